/*
 * Binds the settings screen to the private preferences file app_settings. On view creation each
 * control is loaded from its stored value, with defaults of logs shown, archive debug off,
 * Downloads and 30 ms. A listener on each control then writes any change back at once. Other
 * screens read these keys when they need them, so there is no save step.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import ru.vzljot.tsrv044.R;

/**
 * The settings screen. Each setting is kept in "app_settings" as soon as it changes: show_logs,
 * debug_archive_log, save_location (0 Downloads, 1 Documents, 2 the system picker) and
 * write_delay_ms. About opens the About dialog.
 */
public class ActivityHost extends BaseFragment {
    /**
     * The position in this array is the stored save_location value, so a stored value must be 0 to
     * 2.
     */
    public static final int[] SAVE_LOCATION_IDS = {R.id.saveDownloads, R.id.saveDocuments, R.id.savePicker};

    public CheckBox showLogsCheckBox, debugArchiveCheckBox;
    public RadioGroup saveLocationGroup;
    public EditText writeDelayInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        SharedPreferences prefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        showLogsCheckBox = view.findViewById(R.id.showLogsCheckBox);
        debugArchiveCheckBox = view.findViewById(R.id.debugArchiveCheckBox);
        saveLocationGroup = view.findViewById(R.id.saveLocationGroup);
        writeDelayInput = view.findViewById(R.id.writeDelayInput);

        showLogsCheckBox.setChecked(prefs.getBoolean("show_logs", true));
        debugArchiveCheckBox.setChecked(prefs.getBoolean("debug_archive_log", false));
        // With no stored value, index 0 checks the Downloads button.
        saveLocationGroup.check(SAVE_LOCATION_IDS[prefs.getInt("save_location", 0)]);
        writeDelayInput.setText(String.valueOf(prefs.getInt("write_delay_ms", 30)));

        // apply() updates the preferences in memory at once and writes the file in the background,
        // so the UI thread never waits.
        showLogsCheckBox.setOnCheckedChangeListener((b, checked) -> prefs.edit().putBoolean("show_logs", checked).apply());
        debugArchiveCheckBox.setOnCheckedChangeListener((b, checked) -> prefs.edit().putBoolean("debug_archive_log", checked).apply());
        // Maps the checked button id back to its index. An id not in the array, such as the one
        // passed when the group is cleared, stores nothing.
        saveLocationGroup.setOnCheckedChangeListener((g, id) -> {
            for (int i = 0; i < SAVE_LOCATION_IDS.length; i++) {
                if (SAVE_LOCATION_IDS[i] == id) prefs.edit().putInt("save_location", i).apply();
            }
        });
        writeDelayInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Parsed after each edit, with spaces trimmed: " 50 " stores 50.
            public void afterTextChanged(Editable s) {
                try {
                    // Empty or non-numeric text throws here, and the catch leaves the last stored
                    // number in place.
                    prefs.edit().putInt("write_delay_ms", Integer.parseInt(s.toString().trim())).apply();
                } catch (NumberFormatException ignored) {
                }
            }
        });
        // Kind 2 of ActionClickListener opens the About dialog.
        view.findViewById(R.id.aboutButton).setOnClickListener(new ActionClickListener(2, this));
    }
}
