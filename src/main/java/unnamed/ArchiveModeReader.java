/*
 * Reads the service journal, which the meter addresses by record index rather than by date. It
 * drives one ArchiveReader with record type 10 and the journal's archive slot, requesting indexes
 * 0, 1, 2 and so on until a request finds no record, Stop is pressed, or 3000 records are read.
 * run is the journal-only read with its own progress and status. ArchiveSetReader calls
 * readJournal directly and passes a list so the raw records are kept as well.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import ru.vzljot.tsrv044.MainActivity;

/** Reads the service journal by index, up to 3000 records, ending at the first that does not exist. */
public final class ArchiveModeReader implements Runnable {
    public final ArchiveFragment fragment;
    public final int address;
    public final boolean debug;
    public final MainActivity main;
    public final int generation;

    public ArchiveModeReader(ArchiveFragment fragment, int address, boolean debug, MainActivity main, int generation) {
        this.fragment = fragment;
        this.address = address;
        this.debug = debug;
        this.main = main;
        this.generation = generation;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        ArchiveReader.showProgress(f);
        try {
            // Passing null keeps no raw records, so this read only fills the CSV lines.
            int read = readJournal(null);
            f.log("Прочитано записей журнала: " + read);
            f.setStatus("Прочитано записей журнала: " + read);
        } catch (IOException | InterruptedException e) {
            f.log("❌ Ошибка связи: " + e.getMessage());
        }
        // Called after an error too, so the fragment always leaves the reading state.
        f.finishReading();
    }

    /** Returns the records read; a set read passes raw to keep them for the .asd file. */
    public final int readJournal(List<byte[]> raw) throws IOException, InterruptedException {
        // The count of 3000 here only labels the reader; the loop below enforces the limit. The
        // archive slot picks the record length that request checks.
        ArchiveReader reader = new ArchiveReader(fragment, 3000, address, 10, debug, main,
                ArchiveFragment.JOURNAL_INDEX, ArchiveFragment.recordLengths[ArchiveFragment.JOURNAL_INDEX], generation);
        int read = 0;
        // stopped() is checked before each request, so Stop or a new read generation ends the read
        // between records.
        for (int index = 0; index < 3000 && !reader.stopped(); index++) {
            byte[] record = reader.request(index);
            // null means the meter answered exception 2, meaning no record at this index, which is
            // taken as the end of the journal.
            if (record == null) break;
            reader.keep(record, raw);
            read++;
        }
        return read;
    }
}
