/*
 * Reads several archives one after another for a CSV+ASD export, each with its own ArchiveReader
 * that shares the generation number, so Stop or a disconnect ends the whole set. Every kept record
 * is added to main.archiveData, which ExportTask later writes out. In range mode the user's from
 * and to dates are converted and aligned once per period group into the fragment's rangeStarts and
 * rangeEnds, then the journal is read last. In auto mode the start and expected count of each
 * archive are given, and the device clock is the end.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import ru.vzljot.tsrv044.MainActivity;

/**
 * Reads every archive shown (channels 7-9 not for the LITE model) for the CSV+ASD reads. Auto
 * modes read each archive from its own start up to the device clock, at most the expected count
 * where one is given; range mode reads each archive over the period, with bounds aligned per
 * group (hourly, daily, monthly), then the journal. Every raw record goes to
 * MainActivity.archiveData.
 */
public final class ArchiveSetReader implements Runnable {
    public final ArchiveFragment fragment;
    /**
     * hide drops the archive types listed in hiddenTypes; auto picks per-archive starts over the
     * shared from/to range.
     */
    public final boolean hide, auto;
    public final Calendar[] starts;
    /**
     * Expected record count per archive slot, or null for no limit.
     */
    public final int[] expected;
    public final Calendar deviceTime;
    public final int address;
    public final boolean debug;
    public final MainActivity main;
    public final Calendar from, to;
    public final int generation;

    public ArchiveSetReader(ArchiveFragment fragment, boolean hide, boolean auto, Calendar[] starts, int[] expected,
                            Calendar deviceTime, int address, boolean debug, MainActivity main,
                            Calendar from, Calendar to, int generation) {
        this.fragment = fragment;
        this.hide = hide;
        this.auto = auto;
        this.starts = starts;
        this.expected = expected;
        this.deviceTime = deviceTime;
        this.address = address;
        this.debug = debug;
        this.main = main;
        this.from = from;
        this.to = to;
        this.generation = generation;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        ArchiveReader.showProgress(f);
        // Cleared first, so the export holds only this read, even when it stops early.
        main.archiveData.clear();
        try {
            if (!auto) {
                // Group g covers archive slots 3g to 3g+2 and is aligned with the period of slot
                // 3g. Slot 4, for example, uses group 1, aligned like slot 3.
                for (int group = 0; group < 3; group++) {
                    f.rangeStarts[group] = ArchiveReader.deviceCalendar(from);
                    f.rangeEnds[group] = ArchiveReader.deviceCalendar(to);
                    ArchiveFragment.truncateToPeriod(f.rangeStarts[group], group * 3);
                    ArchiveFragment.truncateToPeriod(f.rangeEnds[group], group * 3);
                }
            }
            int total = 0;
            for (int i = 0; i < 9; i++) {
                // binarySearch is only correct while hiddenTypes is sorted.
                if (hide && Arrays.binarySearch(ArchiveFragment.hiddenTypes, ArchiveFragment.recordTypes[i]) >= 0) continue;
                ArchiveReader reader = new ArchiveReader(f, 0, address, ArchiveFragment.recordTypes[i], debug, main,
                        i, ArchiveFragment.recordLengths[i], generation);
                // Checked before each archive, so after Stop no further archive is started.
                if (reader.stopped()) break;
                f.setStatus("Чтение: " + ArchiveFragment.archiveTitles[i]);
                // Auto without expected counts reads each archive from its own start up to the
                // device clock.
                int read = auto
                        ? reader.readPeriods(starts[i], expected != null ? expected[i] : Integer.MAX_VALUE, deviceTime, main.archiveData)
                        : reader.readPeriods(f.rangeStarts[i / 3], Integer.MAX_VALUE, f.rangeEnds[i / 3], main.archiveData);
                f.log(ArchiveFragment.archiveTitles[i] + ": " + read
                        + (expected != null ? " из " + expected[i] : "") + " записей");
                total += read;
            }
            // The journal is read only in range mode, after the nine archives, into the same raw
            // list.
            if (!auto) {
                int read = new ArchiveModeReader(f, address, debug, main, generation).readJournal(main.archiveData);
                f.log(ArchiveFragment.archiveTitles[ArchiveFragment.JOURNAL_INDEX] + ": " + read + " записей");
                total += read;
            }
            f.log("Всего прочитано записей: " + total);
            f.setStatus("Прочитано записей: " + total);
        } catch (IOException | InterruptedException e) {
            f.log("❌ Ошибка связи: " + e.getMessage());
        }
        // Runs after an error too, so the UI always leaves the reading state.
        f.finishReading();
    }
}
