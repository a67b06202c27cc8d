// Stand-in for the heat meter (a device this project cannot have here): a small Modbus RTU slave
// behind a Robolectric USB device, for the tests and the start. Frames and records as README says.
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Keeps a register map (reads give back what writes stored), a clock, an id text, a serial and a
 * mode, and computes every archive record from its request. Set {@link #current} by attach().
 */
public final class StandInMeter {
    public static volatile StandInMeter current;

    public int unit = 1;
    /** The device clock, seconds since 1970 (UTC). */
    public volatile long clock = System.currentTimeMillis() / 1000;
    public String idText = "HEAT-METER FW 2.07 TYPE 3";
    public long serial = 440123;
    public int mode;
    public int journalLength = 25;
    /** Requests seen, answered or not. */
    public volatile int requests;
    public final HashMap<Integer, Integer> holding = new HashMap<>();
    public final HashMap<Integer, Integer> input = new HashMap<>();
    public final HashMap<Integer, Integer> coils = new HashMap<>();

    /** Adds the meter to Robolectric's UsbManager, with permission, and makes it the current one. */
    public UsbDevice attach(Context context) {
        UsbInterface intf = new UsbInterface(0, 0, "Modbus", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "Modbus", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "Stand-in", "Heat meter", "1.0", new UsbConfiguration[]{configuration}, String.valueOf(serial),
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return String.valueOf(serial);
                    }
                });
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        current = this;
        return device;
    }

    /** The answer to one request frame, or null when the meter keeps silent (other unit, bad CRC). */
    public synchronized byte[] answer(byte[] rq) {
        requests++;
        if (rq.length < 4 || (rq[0] & 0xFF) != unit) return null;
        if (!java.util.Arrays.equals(ModbusProtocol.appendCrc(java.util.Arrays.copyOf(rq, rq.length - 2)), rq)) return null;
        int fc = rq[1] & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(unit);
        out.write(fc);
        if (fc == 0x11) {
            byte[] id = idText.getBytes(StandardCharsets.US_ASCII);
            out.write(id.length);
            out.write(id, 0, id.length);
        } else if (fc == 0x41) {
            long key = ((rq[3] & 0xFFL) << 24) | ((rq[4] & 0xFF) << 16) | ((rq[5] & 0xFF) << 8) | (rq[6] & 0xFF);
            byte[] record = record(rq[2] & 0xFF, key);
            if (record == null) return exception(fc, 2);
            out.write(record.length);
            out.write(record, 0, record.length);
        } else if (fc >= 1 && fc <= 6 || fc == 16) {
            int addr = u16(rq, 2), n = u16(rq, 4);
            if (fc == 1 || fc == 2) {
                byte[] bits = new byte[(n + 7) / 8];
                for (int i = 0; i < n; i++) if (coils.getOrDefault((fc << 16) + addr + i, 0) != 0) bits[i / 8] |= 1 << (i % 8);
                out.write(bits.length);
                out.write(bits, 0, bits.length);
            } else if (fc == 3 || fc == 4) {
                if (n < 1 || n > 125) return exception(fc, 3);
                out.write(n * 2);
                for (int i = 0; i < n; i++) {
                    int v = fc == 3 ? holding(addr + i) : input.getOrDefault(addr + i, 0);
                    out.write(v >> 8);
                    out.write(v);
                }
            } else {
                if (fc == 5) coils.put((1 << 16) + addr, n == 0xFF00 ? 1 : 0);
                if (fc == 6) holding.put(addr, n);
                for (int i = 0; fc == 16 && i < n; i++) holding.put(addr + i, u16(rq, 7 + i * 2));
                out.write(rq, 2, 4);
            }
        } else {
            return exception(fc, 1);
        }
        return ModbusProtocol.appendCrc(out.toByteArray());
    }

    private int holding(int addr) {
        if (addr == 32768 || addr == 32769) return (int) (serial >> (addr == 32768 ? 16 : 0)) & 0xFFFF;
        if (addr == 32790 || addr == 32791) return (int) (clock >> (addr == 32790 ? 16 : 0)) & 0xFFFF;
        if (addr == 642) return mode;
        return holding.getOrDefault(addr, 0);
    }

    private byte[] exception(int fc, int code) {
        return ModbusProtocol.appendCrc(new byte[]{(byte) unit, (byte) (fc | 0x80), (byte) code});
    }

    private static int u16(byte[] b, int o) {
        return ((b[o] & 0xFF) << 8) | (b[o + 1] & 0xFF);
    }

    /**
     * The record of an archive type (0-8) for the period holding time key, or of the journal
     * (type 10) at index key; null when there is none: a period after the clock or deeper than
     * the archive (2400 hours, 1461 days, 144 months), an index past the journal's end.
     */
    public byte[] record(int type, long key) {
        if (type == 10) {
            if (key >= journalLength) return null;
            byte[] r = new byte[16];
            put32(r, 0, clock - (journalLength - key) * 3600);
            put16(r, 4, (int) key);
            put16(r, 6, (int) (key * 7 % 50));
            put32(r, 8, Float.floatToIntBits(key * 1.5f));
            put32(r, 12, Float.floatToIntBits((key - 1) * 1.5f));
            return r;
        }
        if (type > 8) return null;
        int group = type / 3;
        long start = periodStart(key, group), now = periodStart(clock, group);
        long depth = group == 0 ? (now - start) / 3600 : group == 1 ? (now - start) / 86400 : months(start, now);
        if (start > clock || depth > (group == 0 ? 2400 : group == 1 ? 1461 : 144)) return null;
        long s = start / 3600;
        int layout = type % 3;
        byte[] r = new byte[layout == 0 ? 215 : layout == 1 ? 75 : 242];
        put32(r, 0, start);
        if (layout == 0) {
            accumulated(r, 4, 14, s);
            durations(r, 116, 6, s);
            for (int k = 0; k < 15; k++) put16(r, 140 + k * 2, (int) ((s * 31 + k * 97) % 4000));
            flags(r, 170, 27, s);
        } else if (layout == 1) {
            accumulated(r, 4, 6, s);
            durations(r, 52, 3, s);
            flags(r, 64, 9, s);
        } else {
            durations(r, 4, 3, s);
            accumulated(r, 16, 10, s);
            durations(r, 96, 10, s);
            for (int tc = 0; tc < 3; tc++) {
                accumulated(r, 136 + tc * 32, 2, s + tc);
                durations(r, 152 + tc * 32, 4, s + tc);
            }
            flags(r, 232, 6, s);
        }
        r[r.length - 2] = (byte) s;
        r[r.length - 1] = (byte) (s >> 8);
        return r;
    }

    /** The start of the hour (group 0), day (1) or month (2) holding t, all in UTC. */
    public static long periodStart(long t, int group) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t * 1000);
        if (group == 2) c.set(Calendar.DAY_OF_MONTH, 1);
        if (group >= 1) c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static long months(long from, long to) {
        Calendar a = Calendar.getInstance(TimeZone.getTimeZone("UTC")), b = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        a.setTimeInMillis(from * 1000);
        b.setTimeInMillis(to * 1000);
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    /** Growing totals: integer part and a float fraction. */
    private static void accumulated(byte[] r, int o, int n, long s) {
        for (int k = 0; k < n; k++) {
            put32(r, o + k * 8, s * (k + 1) % 1000000);
            put32(r, o + k * 8 + 4, Float.floatToIntBits((s + k) % 8 / 8f));
        }
    }

    private static void durations(byte[] r, int o, int n, long s) {
        for (int k = 0; k < n; k++) put32(r, o + k * 4, (s * 13 + k * 61) % 3600);
    }

    private static void flags(byte[] r, int o, int n, long s) {
        for (int k = 0; k < n; k++) r[o + k] = (byte) (s + k);
    }

    private static void put32(byte[] r, int o, long v) {
        r[o] = (byte) (v >> 24);
        r[o + 1] = (byte) (v >> 16);
        r[o + 2] = (byte) (v >> 8);
        r[o + 3] = (byte) v;
    }

    private static void put16(byte[] r, int o, int v) {
        r[o] = (byte) (v >> 8);
        r[o + 1] = (byte) v;
    }
}
