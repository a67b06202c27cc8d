/*
 * Robolectric tests of the archive screen against a StandInMeter whose clock is fixed in UTC. Most
 * tests select a mode on the spinner, tap the action button and wait for the background read to
 * clear the reading flag. They then check the CSV lines per mode, the raw records the activity
 * keeps, and the buttons. Others stop a read midway, cut the link during one, or check the period
 * arithmetic and CSV layouts directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.vzljot.tsrv044.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    StandInMeter meter;
    MainActivity activity;
    ArchiveFragment archive;

    /** 15.03.2026 12:34:56 UTC. */
    static long clock() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2026, Calendar.MARCH, 15, 12, 34, 56);
        return c.getTimeInMillis() / 1000;
    }

    static Calendar local(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, minute);
        return c;
    }

    @Before
    public void connect() {
        meter = new StandInMeter();
        meter.clock = clock();
        meter.idText = "HEAT-METER FW 2.07 TYPE 1";
        activity = AppStart.connected(meter);
        activity.showTab(1);
        archive = (ArchiveFragment) activity.fragments.host.fragmentManager.findFragmentByTag("f1");
    }

    void read(int mode) {
        // Selects the spinner item whose code matches; if none does, the assert on selectedMode
        // fails before any read starts.
        for (int i = 0; i < archive.modeCodes.length; i++) {
            if (archive.modeCodes[i] == mode) archive.modeSpinner.setSelection(i);
        }
        assertEquals(mode, archive.selectedMode());
        archive.actionButton.performClick();
        AppStart.waitFor(() -> !archive.reading);
    }

    static int columns(String line) {
        // A limit of -1 keeps trailing empty cells, so a line that ends in blank columns still
        // counts them.
        return line.split(";", -1).length;
    }

    @Test
    public void singleArchiveReadsEachPeriodAndSkipsThoseAfterTheClock() {
        // From the 13th to the 17th, with the clock on the 15th at 12:34:56: lines come back for
        // the 13th, 14th and 15th, and the 16th and 17th are skipped because they lie after the
        // clock.
        archive.startDate = local(13, 0, 0);
        archive.endDate = local(17, 0, 0);
        read(3);
        List<String> lines = archive.linesByMode.get(3);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("=\"13.03.2026 00:00:00\";"));
        assertTrue(lines.get(2).startsWith("=\"15.03.2026 00:00:00\";"));
        assertEquals(columns(ArchiveFragment.csvHeader(3)), columns(lines.get(0)));
        assertEquals("Читать архив", archive.actionButton.getText().toString());
        assertTrue(archive.archiveButton.isEnabled());
        assertFalse(archive.journalButton.isEnabled());
        assertTrue(activity.archiveData.isEmpty());
    }

    @Test
    public void journalReadsUntilTheFirstMissingIndex() {
        read(ArchiveFragment.JOURNAL_INDEX);
        List<String> lines = archive.linesByMode.get(ArchiveFragment.JOURNAL_INDEX);
        // The journal ends at the first index the meter lacks, so the line count equals the
        // meter's journal length.
        assertEquals(meter.journalLength, lines.size());
        assertEquals(5, columns(lines.get(0)));
        assertTrue(lines.get(3).contains(";3;21;4,5000;3,0000"));
    }

    @Test
    public void monthSetReadsEveryShownArchiveUpToTheClockAndKeepsTheRawRecords() {
        read(ArchiveFragment.MODE_ARCHIVE_MONTH);
        // LITE: no channels 7-9.
        assertEquals(List.of(0, 2, 3, 5, 6, 8), List.copyOf(archive.linesByMode.keySet()));
        assertEquals(840, archive.linesByMode.get(0).size());
        assertEquals(35, archive.linesByMode.get(5).size());
        assertEquals(2, archive.linesByMode.get(8).size());
        // 1754 raw records in all; the first one's bytes are then checked as stored.
        assertEquals(2 * 840 + 2 * 35 + 2 * 2, activity.archiveData.size());
        byte[] first = activity.archiveData.get(0);
        assertEquals(0, first[0]);
        assertEquals(215, first[1] & 0xFF);
        assertTrue(archive.journalButton.isEnabled());
    }

    @Test
    public void rangeAlignsEachGroupsBoundsAndEndsWithTheJournal() {
        archive.startDate = local(14, 10, 30);
        archive.endDate = local(14, 12, 10);
        read(ArchiveFragment.MODE_RANGE);
        // Each group snaps its bounds to its own period: 10:30 on the 14th goes to the hour for
        // one group and to the day for another, and the end goes to the first of the month for the
        // third.
        assertEquals("14.03.2026 10:00:00", ArchiveFragment.formatTimestamp(archive.rangeStarts[0]));
        assertEquals("14.03.2026 00:00:00", ArchiveFragment.formatTimestamp(archive.rangeStarts[1]));
        assertEquals("01.03.2026 00:00:00", ArchiveFragment.formatTimestamp(archive.rangeEnds[2]));
        assertEquals(3, archive.linesByMode.get(2).size());
        assertEquals(1, archive.linesByMode.get(3).size());
        assertEquals(meter.journalLength, archive.linesByMode.get(ArchiveFragment.JOURNAL_INDEX).size());
        assertEquals(2 * 3 + 2 + 2 + meter.journalLength, activity.archiveData.size());
    }

    @Test
    public void stopEndsTheReadEarly() {
        for (int i = 0; i < archive.modeCodes.length; i++) {
            if (archive.modeCodes[i] == ArchiveFragment.MODE_ARCHIVE_3_MONTHS) archive.modeSpinner.setSelection(i);
        }
        archive.actionButton.performClick();
        // Waiting for more than 10 raw records makes sure the read is under way before the second
        // tap stops it.
        AppStart.waitFor(() -> activity.archiveData.size() > 10);
        archive.actionButton.performClick();
        AppStart.waitFor(() -> !archive.reading);
        assertTrue(archive.cancelled);
        assertTrue(activity.archiveData.size() < 2000);
        assertNull(archive.linesByMode.get(8));
        assertEquals("Читать архив", archive.actionButton.getText().toString());
    }

    @Test
    public void aDisconnectDuringAReadStopsItAndClearsTheArchive() {
        for (int i = 0; i < archive.modeCodes.length; i++) {
            if (archive.modeCodes[i] == ArchiveFragment.MODE_ALL) archive.modeSpinner.setSelection(i);
        }
        archive.actionButton.performClick();
        AppStart.waitFor(() -> activity.archiveData.size() > 10);
        // The meter falls silent, so the disconnect comes while a request waits for its answer.
        int asked;
        // Locked, so the count is read and the unit changed together, with no request served in
        // between.
        synchronized (meter) {
            asked = meter.requests;
            meter.unit = 2;
        }
        AppStart.waitFor(() -> meter.requests > asked);
        UsbStatusTest.status(activity).setDisconnected("Отключено", true);
        AppStart.waitFor(() -> !archive.reading && "Читать архив".equals(archive.actionButton.getText().toString()));
        int requests = meter.requests;
        // After one more wait the count must not have moved: nothing is sent once the link is
        // marked down.
        AppStart.waitFor(() -> true);
        assertEquals(requests, meter.requests);
        assertTrue(archive.linesByMode.isEmpty());
        assertFalse(archive.archiveButton.isEnabled());
        assertEquals(android.view.View.GONE, archive.progressView.getVisibility());
    }

    @Test
    public void periodCountsAndAlignment() {
        archive.startDate = local(10, 0, 0);
        archive.endDate = local(13, 12, 0);
        // Both ends count: the 10th to the 13th gives four for code 3, and the 84 hours between
        // the bounds give 85 for code 0.
        assertEquals(4, archive.recordCount(3));
        assertEquals(85, archive.recordCount(0));
        archive.startDate.set(Calendar.MONTH, Calendar.JANUARY);
        archive.endDate.set(Calendar.MONTH, Calendar.APRIL);
        // With the bounds moved to January and April, code 6 counts four, one per month from
        // January to April.
        assertEquals(4, archive.recordCount(6));
        assertEquals(0, archive.recordCount(ArchiveFragment.MODE_ALL));
        archive.startDate = local(10, 0, 0);
        archive.endDate = local(9, 0, 0);
        assertTrue(archive.recordCount(4) <= 0);

        Calendar c = local(31, 14, 37);
        // Codes 1 and 8 cut 14:37 on the 31st down to the hour, and then to the first of the
        // month.
        ArchiveFragment.truncateToPeriod(c, 1);
        assertEquals("31.03.2026 14:00:00", ArchiveFragment.formatTimestamp(c));
        ArchiveFragment.truncateToPeriod(c, 8);
        assertEquals("01.03.2026 00:00:00", ArchiveFragment.formatTimestamp(c));
        c = local(31, 0, 0);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        // From 31 January, code 7 lands on 1 February, and code 4 then moves on by one day.
        ArchiveFragment.advanceCalendar(c, 7);
        assertEquals("01.02.2026 00:00:00", ArchiveFragment.formatTimestamp(c));
        ArchiveFragment.advanceCalendar(c, 4);
        assertEquals("02.02.2026 00:00:00", ArchiveFragment.formatTimestamp(c));
    }

    @Test
    public void eachLayoutGivesTheColumnsOfItsHeader() {
        for (int mode = 0; mode < 10; mode++) {
            // An all-zero record of each layout's length must still give as many cells as that
            // layout's header.
            String line = ArchiveReader.csvLine(ArchiveFragment.recordTypes[mode], new byte[ArchiveFragment.recordLengths[mode]]);
            assertEquals(columns(ArchiveFragment.csvHeader(mode)), columns(line));
        }
        byte[] r = new byte[75];
        r[7] = 21;
        r[8] = 0x3F;
        r[64] = 5;
        r[73] = 2;
        // A type 1 record with a few bytes set. The checks pin cell 1, a number written with a
        // comma as the decimal mark, and cells 10 and 20, which are written as ="..." so a
        // spreadsheet keeps them as text.
        String[] cells = ArchiveReader.csvLine(1, r).split(";");
        assertEquals("21,500", cells[1]);
        assertEquals("=\"X - X \"", cells[10]);
        assertEquals("=\"X -\"", cells[20]);
    }
}
