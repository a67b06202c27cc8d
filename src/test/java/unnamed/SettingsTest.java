/*
 * Checks the settings tab and the about dialog. Turning the log checkbox off must reach
 * UsbStatusFragment at once, while the archive log follows only when its tab is shown again. The
 * location, delay and debug controls must write through to the app_settings preferences. Each tab
 * is shown once before its fragment is fetched by tag "f" plus the tab index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void showLogsOffHidesTheUsbLogAtOnceAndTheArchiveLogOnItsNextResume() {
        MainActivity activity = AppStart.launch(false);
        activity.showTab(4);
        ActivityHost settings = (ActivityHost) activity.fragments.host.fragmentManager.findFragmentByTag("f4");
        activity.showTab(1);
        ArchiveFragment archive = (ArchiveFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f1");
        activity.showTab(0);
        UsbStatusFragment status = (UsbStatusFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f0");
        assertEquals(View.VISIBLE, status.logContainer.getVisibility());

        settings.showLogsCheckBox.setChecked(false);
        // The status log hides immediately, but the archive log stays visible until its tab is
        // shown again.
        assertEquals(View.GONE, status.logContainer.getVisibility());
        assertEquals(View.VISIBLE, archive.logScroll.getVisibility());
        activity.showTab(1);
        assertEquals(View.GONE, archive.logScroll.getVisibility());

        // The getInt and getBoolean defaults differ from the expected values, so passing
        // assertions prove the controls wrote to the preferences.
        settings.saveLocationGroup.check(R.id.savePicker);
        settings.writeDelayInput.setText("75");
        settings.debugArchiveCheckBox.setChecked(true);
        android.content.SharedPreferences prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("save_location", 0));
        assertEquals(75, prefs.getInt("write_delay_ms", 30));
        assertTrue(prefs.getBoolean("debug_archive_log", false));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        MainActivity activity = AppStart.launch(false);
        activity.showTab(4);
        activity.findViewById(R.id.aboutButton).performClick();
        // Robolectric records the latest AlertDialog, which lets the test reach it without a
        // reference from the activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String about = ((TextView) dialog.findViewById(R.id.about_text)).getText().toString();
        // The text begins with the app name, a blank line and the version line.
        assertTrue(about.startsWith(activity.getString(R.string.app_name) + "\n\nВерсия 1.0"));
        assertNotNull(((ImageView) dialog.findViewById(R.id.logo)).getDrawable());
    }
}
