/*
 * Screen that writes a configuration file from the device to the meter. The user picks a file
 * through openDocumentLauncher, which returns the chosen Uri to PickerResultCallback. Write then
 * starts a task that reads the file with readLines and sends it, and a second press stops the
 * task. The flags writing, stopRequested and busy are volatile because that task and the UI thread
 * both use them, and updateUi derives the button states from them. log posts messages to the UI
 * thread, so it can be called from the task.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

/** Writes a configuration file, picked by the user, to the meter's registers. */
public class ConfigFragment extends BaseFragment {
    public MainActivity activity;
    public Button pickButton, writeButton, clearLogButton;
    public TextView fileNameText, logView;
    public View progressView, logPanel;
    public ScrollView logScroll;

    public Uri selectedFileUri;
    public String selectedFileName;
    /** A write runs; the write button then stops it. */
    public volatile boolean writing;
    public volatile boolean stopRequested;
    /** The write task has not finished yet. */
    public volatile boolean busy;

    /**
     * Created once with the fragment; the picked document comes back to PickerResultCallback with
     * kind 3.
     */
    public final IntentHandler openDocumentLauncher =
            registerForActivityResult(new PickerContract(1), new PickerResultCallback(this, 3));

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_config, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        activity = (MainActivity) requireActivity();
        pickButton = view.findViewById(R.id.pickFileButton);
        fileNameText = view.findViewById(R.id.fileNameText);
        writeButton = view.findViewById(R.id.writeButton);
        progressView = view.findViewById(R.id.progressBar);
        logPanel = view.findViewById(R.id.logPanel);
        logScroll = view.findViewById(R.id.logScroll);
        logView = view.findViewById(R.id.logView);
        clearLogButton = view.findViewById(R.id.clearLogButton);
        // One listener class for all three buttons; the kind tells which action runs.
        pickButton.setOnClickListener(new RecordActionListener(this, 0));
        writeButton.setOnClickListener(new RecordActionListener(this, 1));
        clearLogButton.setOnClickListener(new RecordActionListener(this, 2));
        // Called here so the buttons match the current flags when the view is created again while
        // a write is still running.
        updateUi();
    }

    @Override
    public final void onResume() {
        called = true;
        // Read on every resume, so a change made on the settings tab shows when returning here.
        boolean show = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("show_logs", true);
        logPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A file can be picked while nothing is written; Write needs a file, and stays on as Stop. */
    public final void updateUi() {
        // After a write has stopped but its task is still ending, writing is false and busy true:
        // both buttons are off until the task clears busy.
        pickButton.setEnabled(!writing && !busy);
        writeButton.setEnabled(writing || (selectedFileUri != null && !busy));
    }

    /** Any thread. */
    public final void log(String message) {
        // Dropped when the fragment is not attached, since there is no activity to post to.
        if (isAdded()) requireActivity().runOnUiThread(new UiMessageRunnable(this, message, 0));
    }

    /** The file's lines, or null when it cannot be read. */
    public final ArrayList<String> readLines(Uri uri) {
        // try-with-resources closes the reader and the stream even when reading fails.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            ArrayList<String> lines = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
            // Removes a leading UTF-8 byte order mark, so the first line compares like the rest.
            if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) lines.set(0, lines.get(0).substring(1));
            return lines;
        } catch (Exception e) {
            // Any failure gives null, so the caller tells an unreadable file from an empty one (an
            // empty list).
            return null;
        }
    }
}
