package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A fixed-layout binary record and its semicolon-separated spreadsheet export. */
public final class StationRecord {

    /** Unix seconds, exported as a UTC date and time. */
    public long timestamp;

    public double minTemp, maxTemp, avgTemp;

    public double minHumidity, maxHumidity, avgHumidity;

    public double minPressure, maxPressure, avgPressure;

    public double minWind, maxWind, avgWind;

    public double minDew, avgDew;

    /** Six durations in seconds, exported as "D HH:MM:SS". */
    public long[] durations;

    /** Signed 16-bit values in hundredths. */
    public float percent1, percent2, percent3, percent4, percent5, percent6, percent7;

    /** Unsigned 16-bit values scaled by 0.0001. */
    public float rate1, rate2, rate3, rate4, rate5, rate6, rate7, rate8;

    /**
     * 27 flag bytes from offsets 170..196. The first 26 are exported as six bit marks ("X " or "- "),
     * the last one as seven.
     */
    public int[] flagBytes;

    /** Bytes 213 and 214 of the record. */
    public int statusA, statusB;

    /**
     * Parses a big-endian record of at least 215 bytes. Each double field is an unsigned 32-bit integer part
     * plus a float read from the following 4 bytes.
     * Returns null if the array is shorter than 215 bytes.
     */
    public static StationRecord parse(byte[] x) {
        // The highest offset read is 214 (statusB), so 215 bytes is the minimum. Shorter input
        // returns null instead of throwing ArrayIndexOutOfBoundsException.
        if (x.length < 215) return null;
        StationRecord r = new StationRecord();

            r.durations = new long[6];

            r.timestamp = readInt32(x, 0);
                    // The cast keeps the low 32 bits so intBitsToFloat sees the raw pattern. For
                    // example, integer part 21 plus float bits 0x3F000000 (0.5) gives 21.5.
                    r.minTemp = readInt32(x, 4) + Float.intBitsToFloat((int) readInt32(x, 8));
                    r.maxTemp = readInt32(x, 12) + Float.intBitsToFloat((int) readInt32(x, 16));
                    r.avgTemp = readInt32(x, 20) + Float.intBitsToFloat((int) readInt32(x, 24));
            r.minHumidity = readInt32(x, 28) + Float.intBitsToFloat((int) readInt32(x, 32));
            r.maxHumidity = readInt32(x, 36) + Float.intBitsToFloat((int) readInt32(x, 40));
            r.avgHumidity = readInt32(x, 44) + Float.intBitsToFloat((int) readInt32(x, 48));
            r.minPressure = readInt32(x, 52) + Float.intBitsToFloat((int) readInt32(x, 56));
            r.maxPressure = readInt32(x, 60) + Float.intBitsToFloat((int) readInt32(x, 64));
            r.avgPressure = readInt32(x, 68) + Float.intBitsToFloat((int) readInt32(x, 72));
                  r.minWind = readInt32(x, 76) + Float.intBitsToFloat((int) readInt32(x, 80));
                  r.maxWind = readInt32(x, 84) + Float.intBitsToFloat((int) readInt32(x, 88));
                  r.avgWind = readInt32(x, 92) + Float.intBitsToFloat((int) readInt32(x, 96));
                   r.minDew = readInt32(x, 100) + Float.intBitsToFloat((int) readInt32(x, 104));
                   r.avgDew = readInt32(x, 108) + Float.intBitsToFloat((int) readInt32(x, 112));

            for (int i = 0; i < 6; i++) {
                // Six 4-byte values fill offsets 116..139, ending just before the first 16-bit
                // value at 140.
                r.durations[i] = readInt32(x, 116 + i * 4);
            }
 // Signed, so raw 0xFF38 (-200) becomes -2.0.
 r.percent1 = readShort(x, 140) / 100f;
 r.percent2 = readShort(x, 142) / 100f;
 r.percent3 = readShort(x, 144) / 100f;
 r.percent4 = readShort(x, 146) / 100f;
 r.percent5 = readShort(x, 148) / 100f;
 r.percent6 = readShort(x, 150) / 100f;
 r.percent7 = readShort(x, 152) / 100f;
        // Unsigned, so raw 12345 becomes 1.2345 and 0xFFFF becomes 6.5535, never negative.
        r.rate1 = readUnsignedShort(x, 154) * 1e-4f;
        r.rate2 = readUnsignedShort(x, 156) * 1e-4f;
        r.rate3 = readUnsignedShort(x, 158) * 1e-4f;
        r.rate4 = readUnsignedShort(x, 160) * 1e-4f;
        r.rate5 = readUnsignedShort(x, 162) * 1e-4f;
        r.rate6 = readUnsignedShort(x, 164) * 1e-4f;
        r.rate7 = readUnsignedShort(x, 166) * 1e-4f;
        r.rate8 = readUnsignedShort(x, 168) * 1e-4f;
        r.flagBytes = new int[27];
        for (int i = 0; i < 27; i++) {
            // Masking gives 0..255; without it, bytes of 0x80 and above would sign-extend to
            // negative ints.
            r.flagBytes[i] = x[170 + i] & 255;
        }
        r.statusA = x[213] & 255;
        r.statusB = x[214] & 255;

        return r;
    }

    /** Reads a big-endian unsigned 32-bit value. */
    public static long readInt32(byte[] x, int o) {
        // The long cast comes before the shift so a first byte of 0x80 or more gives 2147483648
        // and up, not a negative int.
        return ((long) (x[o] & 0xFF) << 24) | ((long) (x[o + 1] & 0xFF) << 16)
                | ((long) (x[o + 2] & 0xFF) << 8) | (x[o + 3] & 0xFF);
    }

    /** Reads a big-endian signed 16-bit value. */
    public static int readShort(byte[] x, int o) {
        // The short cast sign-extends, so bytes 0xFF 0xFE read as -2.
        return (short) (((x[o] & 0xFF) << 8) | (x[o + 1] & 0xFF));
    }

    /** Reads a big-endian unsigned 16-bit value. */
    public static int readUnsignedShort(byte[] x, int o) {
        return ((x[o] & 0xFF) << 8) | (x[o + 1] & 0xFF);
    }

public String toCsv() {
        StringBuilder b = new StringBuilder();
        b.append(formatTime(timestamp)).append(';')
         .append(formatDouble3(minTemp)).append(';').append(formatDouble3(maxTemp)).append(';').append(formatDouble3(avgTemp)).append(';')
         .append(formatDouble3(minHumidity)).append(';').append(formatDouble3(maxHumidity)).append(';').append(formatDouble3(avgHumidity)).append(';')
         .append(formatDouble3(minPressure)).append(';').append(formatDouble3(maxPressure)).append(';').append(formatDouble3(avgPressure)).append(';')
         .append(formatDouble3(minWind)).append(';').append(formatDouble3(maxWind)).append(';').append(formatDouble3(avgWind)).append(';')
         .append(formatDouble3(minDew)).append(';').append(formatDouble3(avgDew)).append(';');
        for (int i = 0; i < 6; i++) {
            b.append(formatDuration(durations[i])).append(';');
        }
        b.append(formatFloat2(percent1)).append(';').append(formatFloat2(percent2)).append(';').append(formatFloat2(percent3)).append(';')
         .append(formatFloat2(percent4)).append(';').append(formatFloat2(percent5)).append(';').append(formatFloat2(percent6)).append(';')
         .append(formatFloat2(percent7)).append(';')
         .append(formatFloat4(rate1)).append(';').append(formatFloat4(rate2)).append(';').append(formatFloat4(rate3)).append(';')
                .append(formatFloat4(rate4)).append(';').append(formatFloat4(rate5)).append(';').append(formatFloat4(rate6)).append(';')
                                .append(formatFloat4(rate7)).append(';').append(formatFloat4(rate8)).append(';');
        for (int i = 0; i < 26; i++) {
            b.append(formatMarks(flagBytes[i], 6)).append(';');
        }
        // Only this last flag byte exports bit 6 as well.
        return b.append(formatMarks(flagBytes[26], 7)).append(';')
                .append(statusCells(statusA, statusB)).toString();
    }

    /** A UTC date and time, quoted. */
    public static String formatTime(long timestamp) {
        // The pattern is all digits, so the default locale does not change the output.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        // UTC makes the exported time independent of the device's time zone.
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The timestamp is a long, so multiplying by 1000 for milliseconds cannot overflow int.
        return quote(f.format(new Date(timestamp * 1000)));
    }

    /** A duration in seconds as a quoted "D HH:MM:SS". */
    public static String formatDuration(long s) {
        // Days are not capped, so 90061 seconds becomes "1 01:01:01".
        return quote(String.format(Locale.US, "%d %02d:%02d:%02d",
                s / 86400, (s % 86400) / 3600, (s % 3600) / 60, s % 60));
    }

    /** The first count bits of a flag byte as quoted marks. */
    public static String formatMarks(int v, int count) {
        // Bit 0 comes first, so a flag byte of 5 becomes "X - X - - - ".
        StringBuilder fb = new StringBuilder();
        for (int k = 0; k < count; k++) fb.append((v & (1 << k)) != 0 ? "X " : "- ");
        return quote(fb.toString());
    }

    /** The nine cells of the two status bytes. */
    public static String statusCells(int statusA, int statusB) {
        // Bits 1-2 and 4-5 of statusA share one cell each. The final cell has no trailing ';'.
        return new StringBuilder()
         .append(flagCell(statusA, 0)).append(';').append(quote(flagText(statusA, 1) + " " + flagText(statusA, 2))).append(';')
         .append(flagCell(statusA, 3)).append(';').append(quote(flagText(statusA, 4) + " " + flagText(statusA, 5))).append(';')
         .append(flagCell(statusA, 6)).append(';').append(flagCell(statusA, 7)).append(';')
         .append(flagCell(statusB, 0)).append(';').append(flagCell(statusB, 1)).append(';')
         .append(flagCell(statusB, 2))
         .toString();
    }

    /** '="X"' if the bit is set, '-' if not. */
    public static String flagCell(int value, int bit) {
        // An unset bit gives a bare "-" rather than a quoted formula.
        return (value & (1 << bit)) != 0 ? "=\"X\"" : "-";
    }

    /** "X" if the bit is set, "-" if not. */
    public static String flagText(int value, int bit) {
        return (value & (1 << bit)) != 0 ? "X" : "-";
    }

    public static String quote(String s) {
        // The ="..." form makes a spreadsheet keep the text literally instead of reparsing it, for
        // example as a date.
        return "=\"" + s + "\"";
    }

    public static String formatDouble3(double v) {
        // Locale.US fixes '.' as the separator before it is swapped for ','. For example, 21.5
        // becomes "21,500".
        return String.format(Locale.US, "%.3f", v).replace('.', ',');
    }

    public static String formatFloat2(float v) {
        return String.format(Locale.US, "%.2f", v).replace('.', ',');
    }

    public static String formatFloat4(float v) {
        return String.format(Locale.US, "%.4f", v).replace('.', ',');
    }
}
