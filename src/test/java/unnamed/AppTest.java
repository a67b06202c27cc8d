/*
 * Robolectric tests of the main activity's tab screens. One walks the tabs in order and checks
 * that each shows its fragment's view in the manager's container, resumed and visible, with every
 * view id the fragment looks up. It also checks that the tab shown before is paused and hidden.
 * The other checks that pausing and resuming the activity does the same to the shown tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.vzljot.tsrv044.MainActivity;
import ru.vzljot.tsrv044.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void eachTabOpensItsScreenWithTheViewsItsFragmentLooksUp() {
        MainActivity activity = AppStart.launch(false);
        FragmentManager manager = activity.fragments.host.fragmentManager;
        // One row per tab, in the order of showTab's index; each row lists the ids that the tab's
        // layout must contain.
        int[][] ids = {
                {R.id.btnConnect, R.id.tvStatus, R.id.tvFirmware, R.id.tvSerial, R.id.tvTime, R.id.tvMode, R.id.tvVersion, R.id.tvInfo, R.id.scrollLog, R.id.btnClearLog, R.id.cardLog},
                {R.id.modeSpinner, R.id.startText, R.id.endText, R.id.statusText, R.id.startDateButton, R.id.endDateButton, R.id.actionButton, R.id.saveButton, R.id.archiveButton, R.id.journalButton, R.id.logScroll, R.id.hintText, R.id.progressBar, R.id.summaryText},
                {R.id.countInput, R.id.startAddressInput, R.id.valueCountInput, R.id.functionCodeSpinner, R.id.dataTypeSpinner, R.id.writeOptionsRow, R.id.valueInput, R.id.readButton, R.id.writeButton, R.id.unitIdInput, R.id.autoRepeatCheckBox, R.id.sendButton, R.id.progressOverlay, R.id.logScrollView, R.id.logView, R.id.clearLogButton},
                {R.id.pickFileButton, R.id.fileNameText, R.id.writeButton, R.id.progressBar, R.id.logPanel, R.id.logScroll, R.id.logView, R.id.clearLogButton},
                {R.id.showLogsCheckBox, R.id.debugArchiveCheckBox, R.id.saveLocationGroup, R.id.writeDelayInput, R.id.aboutButton}};
        // The archive tab's view does not exist before its tab is first shown, so a screen is
        // built only when it is opened.
        assertNull(manager.states.get(1).fragment.rootView);
        for (int tab = 0; tab < ids.length; tab++) {
            activity.showTab(tab);
            FragmentStateManager state = manager.states.get(tab);
            View root = state.fragment.rootView;
            assertSame(manager.container, root.getParent());
            assertEquals(View.VISIBLE, root.getVisibility());
            assertTrue(state.resumed);
            for (int id : ids[tab]) assertNotNull(root.findViewById(id));
            // From the second tab on, showing a tab must pause and hide the one shown before it.
            if (tab > 0) {
                assertFalse(manager.states.get(tab - 1).resumed);
                assertEquals(View.GONE, manager.states.get(tab - 1).fragment.rootView.getVisibility());
            }
        }
        // The archive fragment is found under tag f1, and its mode spinner starts on the item
        // named here.
        assertSame(manager.states.get(1).fragment, manager.findFragmentByTag("f1"));
        assertEquals("Архивы за месяц (CSV+ASD)", ((ArchiveFragment) manager.findFragmentByTag("f1")).modeSpinner.getSelectedItem());
    }

    @Test
    public void pausingTheActivityPausesTheShownTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentStateManager state = controller.get().fragments.host.fragmentManager.states.get(0);
        assertTrue(state.resumed);
        // Pausing the activity must reach the fragment on the shown tab, and resuming must bring
        // it back.
        controller.pause();
        assertFalse(state.resumed);
        controller.resume();
        assertTrue(state.resumed);
    }
}
