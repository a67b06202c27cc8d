/*
 * Reads dated archives from the meter over Modbus and turns the records into CSV lines. run reads
 * one archive: it converts the start date to the meter's clock and, through readPeriods, sends one
 * request per period, keeping each record that exists. request builds the custom function frame,
 * sends it through DeviceConnection and checks the answer. keep and csvLine then turn each record
 * into a CSV line for the fragment and, for set reads, a raw entry. ArchiveModeReader and
 * ArchiveSetReader reuse request, keep and stopped, so a generation number taken at start lets a
 * newer read or a disconnect stop this one.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.vzljot.tsrv044.MainActivity;

/**
 * Reads one archive, one request per period from the start date on. Also the record requests,
 * their CSV lines and the stop rule that the journal and set readers share.
 */
public final class ArchiveReader implements Runnable {
    public final ArchiveFragment fragment;
    /**
     * count bounds run's read; type is the record type sent in each request and chooses the CSV
     * layout.
     */
    public final int count, address, type;
    public final boolean debug;
    public final MainActivity main;
    /**
     * mode is the archive's slot in ArchiveFragment's tables and picks its period; recordLength is
     * the answer size request demands.
     */
    public final int mode, recordLength, generation;

    public ArchiveReader(ArchiveFragment fragment, int count, int address, int type, boolean debug,
                         MainActivity main, int mode, int recordLength, int generation) {
        this.fragment = fragment;
        this.count = count;
        this.address = address;
        this.type = type;
        this.debug = debug;
        this.main = main;
        this.mode = mode;
        this.recordLength = recordLength;
        this.generation = generation;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        showProgress(f);
        try {
            // The user's start date is moved into the meter's UTC-field time before it is used as
            // a key.
            int read = readPeriods(deviceCalendar(f.startDate), count, null, null);
            f.log("Прочитано записей: " + read + " из " + count);
            f.setStatus("Прочитано записей: " + read);
        } catch (IOException | InterruptedException e) {
            f.log("❌ Ошибка связи: " + e.getMessage());
        }
        f.finishReading();
    }

    /**
     * Reads up to maxCount periods from the period that holds start, and none after end when
     * end is given. A period the meter has no record for is skipped. Returns the records read.
     */
    public final int readPeriods(Calendar start, int maxCount, Calendar end, List<byte[]> raw)
            throws IOException, InterruptedException {
        // Works on a copy, because ArchiveSetReader passes the same range start for the three
        // archives of a group.
        Calendar c = (Calendar) start.clone();
        ArchiveFragment.truncateToPeriod(c, mode);
        int read = 0;
        // Ends at maxCount periods, after the end period, or on stop. Because the start was
        // truncated, a period whose start equals end is still read.
        for (int i = 0; i < maxCount && (end == null || !c.after(end)) && !stopped(); i++) {
            // The key is the period start in seconds since 1970, read from the UTC fields.
            byte[] record = request(c.getTimeInMillis() / 1000);
            if (record != null) {
                keep(record, raw);
                read++;
            }
            // Advanced whether or not a record came back, so gaps in the archive are skipped, not
            // retried.
            ArchiveFragment.advanceCalendar(c, mode);
        }
        return read;
    }

    /** Stop was pressed, or a disconnect started a new read generation. */
    public final boolean stopped() {
        return fragment.cancelled || fragment.readGeneration.get() != generation;
    }

    /**
     * Asks for the record of this type at key (a period start, or a journal index). Returns null
     * when the meter has no such record (exception 2).
     */
    public final byte[] request(long key) throws IOException, InterruptedException {
        // Frame: address, function 0x41, record type, then the key as four bytes high first, then
        // the CRC. Key 0x12345678 goes out as 12 34 56 78.
        byte[] pkt = ModbusProtocol.appendCrc(new byte[]{(byte) address, 0x41, (byte) type,
                (byte) (key >> 24), (byte) (key >> 16), (byte) (key >> 8), (byte) key});
        fragment.logOutgoing(debug, pkt);
        byte[] resp = ArchiveFragment.sendWithRetry(main.usbConnection, pkt);
        fragment.logIncoming(debug, resp);
        String error = ModbusProtocol.getExceptionMessage(resp);
        // In an exception answer byte 2 holds the exception code. Code 2 means no record for this
        // key; any other code ends the read with an IOException.
        if (error != null && resp[2] == 2) return null;
        if (error != null) throw new IOException(error);
        // A good answer is address, function, byte count, record and a 2-byte CRC, so its length
        // must be recordLength + 5 and its count byte must equal recordLength.
        if (!ModbusProtocol.isValidResponse(resp) || (resp[2] & 0xFF) != recordLength || resp.length != recordLength + 5) {
            throw new IOException("неверный ответ");
        }
        // Only the record bytes are returned; the header and CRC are dropped.
        return Arrays.copyOfRange(resp, 3, 3 + recordLength);
    }

    /**
     * Adds the record's CSV line to the read (unless the read has been replaced meanwhile); a set
     * read (raw given) also keeps the raw record for the .asd file.
     */
    public final void keep(byte[] record, List<byte[]> raw) {
        String line = csvLine(type, record);
        // The line is built first, then dropped if a newer read has started, so a stale reader
        // never adds to a newer read's view.
        if (fragment.readGeneration.get() != generation) return;
        fragment.addLine(mode, line);
        if (raw == null) return;
        (type == 10 ? fragment.eventLines : fragment.dataLines).add(line);
        // Raw entry layout: type byte, length byte, record bytes. ExportTask writes these entries
        // as they are.
        byte[] entry = new byte[record.length + 2];
        entry[0] = (byte) type;
        entry[1] = (byte) record.length;
        System.arraycopy(record, 0, entry, 2, record.length);
        raw.add(entry);
    }

    public static void showProgress(ArchiveFragment f) {
        // Posted only while the fragment is added, since requireActivity needs an activity.
        if (f.isAdded()) f.requireActivity().runOnUiThread(new ReadingUiTask(f, 0));
    }

    /** The meter keeps its clock in UTC fields: the same wall-clock fields, read as UTC. */
    public static Calendar deviceCalendar(Calendar c) {
        Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, milliseconds included, so the key has no leftover sub-second
        // part.
        u.clear();
        // Copies the wall-clock fields: 14:30:00 local on 5 March becomes 14:30:00 UTC on 5 March.
        u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return u;
    }

    /** One CSV line with exactly csvHeader's columns for the record type. */
    public static String csvLine(int type, byte[] r) {
        // Types 0, 3 and 6 have their own parser; every other layout starts with the record time,
        // a 32-bit value at offset 0.
        if (type == 0 || type == 3 || type == 6) return StationRecord.parse(r).toCsv();
        StringBuilder b = new StringBuilder(StationRecord.formatTime(StationRecord.readInt32(r, 0)));
        if (type == 10) {
            // Journal record: two unsigned 16-bit values at offsets 4 and 6, then two floats at 8
            // and 12.
            return b.append(';').append(StationRecord.readUnsignedShort(r, 4))
                    .append(';').append(StationRecord.readUnsignedShort(r, 6))
                    .append(';').append(StationRecord.formatFloat4(Float.intBitsToFloat((int) StationRecord.readInt32(r, 8))))
                    .append(';').append(StationRecord.formatFloat4(Float.intBitsToFloat((int) StationRecord.readInt32(r, 12))))
                    .toString();
        }
        if (type == 1 || type == 4 || type == 7) {
            // Channels 7-9: V7-V9, M7-M9, three durations, nine flag bytes of three marks.
            appendAccumulated(b, r, 4, 6);
            // After six 8-byte accumulated values (offsets 4 to 51) come three 4-byte durations
            // (52 to 63), flags at 64 to 72 and status bytes 73 and 74.
            appendDurations(b, r, 52, 3);
            for (int i = 0; i < 9; i++) b.append(';').append(StationRecord.formatMarks(r[64 + i] & 0xFF, 3));
            return b.append(';').append(StationRecord.statusCells(r[73] & 0xFF, r[74] & 0xFF)).toString();
        }
        // Heat systems: three durations, energy and mass of TC1-3, leak and sum, their normal-work
        // and error times, then per TC energy, mass and NS1-4 times, and six flag bytes.
        appendDurations(b, r, 4, 3);
        appendAccumulated(b, r, 16, 10);
        appendDurations(b, r, 96, 10);
        for (int tc = 0; tc < 3; tc++) {
            // Each TC block holds two accumulated values (16 bytes) and four durations (16 bytes);
            // TC3 ends at offset 231.
            appendAccumulated(b, r, 136 + tc * 32, 2);
            appendDurations(b, r, 152 + tc * 32, 4);
        }
        // Flag bytes 232 to 237: the first holds five marks, the other five hold four. Status is
        // read from bytes 240 and 241.
        for (int i = 0; i < 6; i++) b.append(';').append(StationRecord.formatMarks(r[232 + i] & 0xFF, i == 0 ? 5 : 4));
        return b.append(';').append(StationRecord.statusCells(r[240] & 0xFF, r[241] & 0xFF)).toString();
    }

    /** n accumulated values from offset o: an unsigned 32-bit integer part, then a float fraction. */
    private static void appendAccumulated(StringBuilder b, byte[] r, int o, int n) {
        // Each value takes 8 bytes: an integer part of 1234 and a float of 0.5 give 1234.5.
        for (int i = 0; i < n; i++, o += 8) {
            b.append(';').append(StationRecord.formatDouble3(
                    StationRecord.readInt32(r, o) + Float.intBitsToFloat((int) StationRecord.readInt32(r, o + 4))));
        }
    }

    private static void appendDurations(StringBuilder b, byte[] r, int o, int n) {
        // Durations are consecutive 32-bit values, 4 bytes apart.
        for (int i = 0; i < n; i++) b.append(';').append(StationRecord.formatDuration(StationRecord.readInt32(r, o + i * 4)));
    }
}
