/*
 * Checks how the archive tab saves what it has read. read() drives a read through the UI, then the
 * archive or journal button writes the result. Depending on the save_location setting, the result
 * lands in the MediaStoreStandIn file list or in a document the user picks. The meter clock comes
 * from ArchiveTest.clock(), so ArchiveTest.local times and record timestamps refer to the same
 * hours.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import ru.vzljot.tsrv044.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    StandInMeter meter;
    MediaStoreStandIn mediaStore;
    MainActivity activity;
    ArchiveFragment archive;

    @Before
    public void connect() {
        mediaStore = AppStart.mediaStore();
        meter = new StandInMeter();
        meter.clock = ArchiveTest.clock();
        activity = AppStart.connected(meter);
        activity.showTab(1);
        archive = (ArchiveFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f1");
    }

    /**
     * Sets the date range and selects the spinner position whose mode code matches. It clicks the
     * action button and blocks until reading ends. If no code matches, the spinner keeps its
     * current choice.
     */
    void read(int mode, Calendar from, Calendar to) {
        archive.startDate = from;
        archive.endDate = to;
        for (int i = 0; i < archive.modeCodes.length; i++) {
            if (archive.modeCodes[i] == mode) archive.modeSpinner.setSelection(i);
        }
        archive.actionButton.performClick();
        AppStart.waitFor(() -> !archive.reading);
    }

    /**
     * Judging by the tests, 0 (the default) saves to Download, 1 to Documents and 2 through the
     * document picker.
     */
    void saveLocation(int location) {
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("save_location", location).commit();
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void oneArchiveGivesOneCsvWithBomHeaderAndLines() throws Exception {
        // Mode 3 over 13:00 to 14:00 yields two lines, which the last assertion pins.
        read(3, ArchiveTest.local(13, 0, 0), ArchiveTest.local(14, 0, 0));
        archive.archiveButton.performClick();
        assertEquals(1, mediaStore.files.size());
        File file = mediaStore.files.get(0);
        assertTrue(file.getName().matches("archive_\\d{8}_\\d{6}\\.csv"));
        assertEquals("Download", file.getParentFile().getName());
        // The file is a UTF-8 BOM, the mode's header and every line, each ending in a newline.
        String expected = "\uFEFF" + ArchiveFragment.csvHeader(3) + "\n"
                + String.join("\n", archive.linesByMode.get(3)) + "\n";
        assertEquals(expected, text(file));
        assertEquals(2, archive.linesByMode.get(3).size());
    }

    @Test
    public void severalArchivesGiveOneFileEach() throws Exception {
        saveLocation(1);
        // MODE_RANGE reads every archive, so ten files are saved. The last one is the journal,
        // named with its fileNames prefix and an underscore.
        read(ArchiveFragment.MODE_RANGE, ArchiveTest.local(14, 10, 0), ArchiveTest.local(14, 11, 0));
        archive.archiveButton.performClick();
        assertEquals(10, mediaStore.files.size());
        File journal = mediaStore.files.get(9);
        assertEquals("Documents", journal.getParentFile().getName());
        assertTrue(journal.getName().startsWith(ArchiveFragment.fileNames[ArchiveFragment.JOURNAL_INDEX] + "_"));
        assertTrue(text(journal).startsWith("\uFEFF" + ArchiveFragment.csvHeader(ArchiveFragment.JOURNAL_INDEX)));
    }

    @Test
    public void thePickerPathWritesToThePickedDocument() throws Exception {
        saveLocation(2);
        read(0, ArchiveTest.local(14, 10, 0), ArchiveTest.local(14, 11, 0));
        archive.archiveButton.performClick();
        // Location 2 saves nothing directly; it only starts an ACTION_CREATE_DOCUMENT request.
        assertTrue(mediaStore.files.isEmpty());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        File picked = File.createTempFile("picked", ".csv");
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A condition that is already true just lets queued work run once, so the write to the
        // picked file completes.
        AppStart.waitFor(() -> true);
        assertTrue(text(picked).startsWith("\uFEFF" + ArchiveFragment.csvHeader(0) + "\n" + archive.linesByMode.get(0).get(0)));
        // The picked Uri is remembered under last_picker_uri.
        assertEquals(Uri.fromFile(picked).toString(),
                activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("last_picker_uri", null));
    }

    @Test
    public void theAsdFileHoldsTheInfoAnswersAndTheRecords() throws Exception {
        // Reads a single hour so that the .asd size stays small and predictable.
        read(ArchiveFragment.MODE_RANGE, ArchiveTest.local(14, 10, 0), ArchiveTest.local(14, 10, 0));
        archive.journalButton.performClick();
        AppStart.waitFor(() -> mediaStore.files.size() == 1 && mediaStore.files.get(0).length() > 0);
        File file = mediaStore.files.get(0);
        assertTrue(file.getName().matches("archive_\\d{8}_\\d{6}\\.asd"));
        byte[] asd = Files.readAllBytes(file.toPath());
        int at = 0;
        // The file starts with every raw info answer, each as a two-byte big-endian length
        // followed by its bytes. A null answer is written as length 0 with no bytes.
        for (byte[] answer : activity.rawResponses) {
            int length = ((asd[at] & 0xFF) << 8) | (asd[at + 1] & 0xFF);
            assertEquals(answer == null ? 0 : answer.length, length);
            if (answer != null) assertArrayEquals(answer, Arrays.copyOfRange(asd, at + 2, at + 2 + length));
            at += 2 + length;
        }
        int records = 0;
        // The first record's type byte is 0, and its 215-byte body must equal the meter's record
        // for the hour 26 hours before the period start.
        long hour = StandInMeter.periodStart(meter.clock, 0) - 26 * 3600;
        assertEquals(0, asd[at]);
        assertArrayEquals(meter.record(0, hour), Arrays.copyOfRange(asd, at + 2, at + 2 + 215));
        // Each record is skipped by the length in its second header byte. The walk must land
        // exactly on the file end.
        for (; at < asd.length; records++) at += 2 + (asd[at + 1] & 0xFF);
        assertEquals(asd.length, at);
        // 9 archive records plus one per journal entry.
        assertEquals(9 + meter.journalLength, records);

        // An unsupported device type only shows the hint and adds no second file.
        activity.deviceType = 9;
        archive.journalButton.performClick();
        AppStart.waitFor(() -> archive.hintText.getText().toString().contains("Тип прибора не поддерживается"));
        assertEquals(1, mediaStore.files.size());
    }

    @Test
    public void nothingReadGivesNothingSaved() {
        // With nothing read, neither button saves anything or opens the picker, and the archive
        // button stays disabled.
        archive.archiveButton.performClick();
        archive.journalButton.performClick();
        saveLocation(2);
        archive.archiveButton.performClick();
        AppStart.waitFor(() -> true);
        assertTrue(mediaStore.files.isEmpty());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(archive.archiveButton.isEnabled());
    }
}
