/*
 * Holds the USB device, connection and bulk endpoints that ConnectTask fills, and performs one
 * request and answer at a time. exchange sends the frame on the OUT endpoint and then reads from
 * IN until expectedLength, working from the bytes already received, says the frame is complete or
 * the deadline passes. The method is synchronized, so calls from different threads cannot
 * interleave frames.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.util.Arrays;

/** The open USB link to the meter: one Modbus RTU frame out, one whole answer back. */
public final class DeviceConnection {
    public UsbDevice device;
    public UsbDeviceConnection connection;
    public UsbEndpoint endpointIn;
    public UsbEndpoint endpointOut;

    /**
     * Sends the request and collects the answer, which may come in several USB packets, until
     * the frame is complete. Throws when nothing is connected, the send fails, or no whole
     * answer comes within timeoutMs. Works on the link as it was at the start, so a disconnect
     * meanwhile ends in that timeout.
     */
    public synchronized byte[] exchange(byte[] request, int timeoutMs) throws IOException {
        // Local copies, so the fields can change meanwhile without mixing two links in one
        // exchange.
        UsbDeviceConnection c = connection;
        UsbEndpoint in = endpointIn, out = endpointOut;
        if (c == null || in == null || out == null) throw new IOException("Нет подключения");
        // bulkTransfer returns the byte count, or a negative value on failure; a partial send
        // counts as failure.
        if (c.bulkTransfer(out, request, request.length, timeoutMs) != request.length) {
            throw new IOException("Ошибка отправки");
        }
        byte[] answer = new byte[512];
        // At least 64 bytes, even if the endpoint reports a smaller packet size.
        byte[] packet = new byte[Math.max(in.getMaxPacketSize(), 64)];
        int length = 0;
        long deadline = System.currentTimeMillis() + timeoutMs;
        // expectedLength is recomputed after every chunk, since the header decides the final
        // length.
        while (length < expectedLength(answer, length)) {
            int left = (int) (deadline - System.currentTimeMillis());
            if (left <= 0) throw new IOException(length == 0 ? "Нет ответа" : "Неполный ответ");
            // Each wait is limited to the time left, so the whole answer keeps one deadline; a
            // read with no data just loops.
            int n = c.bulkTransfer(in, packet, packet.length, left);
            if (n > 0) {
                // Clamped so a long answer cannot overflow the 512-byte buffer.
                n = Math.min(n, answer.length - length);
                System.arraycopy(packet, 0, answer, length, n);
                length += n;
            }
        }
        return Arrays.copyOf(answer, length);
    }

    /** The length of the whole frame as far as its first bytes tell; more than length while unknown. */
    private static int expectedLength(byte[] frame, int length) {
        // Until function and count are known, asking for 5 keeps the loop reading.
        if (length < 2) return 5;
        int fc = frame[1] & 0xFF;
        // An exception answer is always address, function, code and CRC: 5 bytes.
        if ((fc & 0x80) != 0) return 5;
        // These write functions answer with a fixed 8-byte frame.
        if (fc == 5 || fc == 6 || fc == 15 || fc == 16) return 8;
        // Example: answer 01 03 04 ... has count 4, so the frame is 3 + 4 + 2 = 9 bytes.
        return length < 3 ? 5 : 3 + (frame[2] & 0xFF) + 2;
    }
}
