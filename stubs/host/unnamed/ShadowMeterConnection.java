// Stand-in for the USB link to the heat meter: a Robolectric shadow of UsbDeviceConnection whose
// bulk transfers go to StandInMeter.current (registered in src/test/resources/robolectric.properties).
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OUT transfers are requests; IN transfers hand back the answer, at most one packet at a time.
 * Once closed, every transfer fails.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowMeterConnection {
    private byte[] pending = new byte[0];
    private volatile boolean closed;

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // Ignores intf and force and succeeds whenever a meter is attached, unlike the platform
        // call, which claims the given interface.
        return StandInMeter.current != null;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInMeter meter = StandInMeter.current;
        boolean out = endpoint.getDirection() == UsbConstants.USB_DIR_OUT;
        if (meter == null || closed) return -1;
        synchronized (this) {
            if (out) {
                byte[] answer = meter.answer(java.util.Arrays.copyOfRange(buffer, offset, offset + length));
                pending = answer == null ? new byte[0] : answer;
                return length;
            }
            int n = Math.min(Math.min(length, endpoint.getMaxPacketSize()), pending.length);
            if (n > 0) {
                System.arraycopy(pending, 0, buffer, offset, n);
                pending = java.util.Arrays.copyOfRange(pending, n, pending.length);
                return n;
            }
        }
        try {
            // Waits at most 20 ms before failing, whatever timeout is passed; the platform's
            // bulkTransfer may block for the full timeout.
            Thread.sleep(Math.min(timeout, 20));
        } catch (InterruptedException ignored) {
        }
        return -1;
    }
}
