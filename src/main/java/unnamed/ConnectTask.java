/*
 * Runs connection work for UsbStatusFragment, selected by kind. Kind 0 runs on a worker thread:
 * open scans the attached USB devices for an interface with a bulk IN and a bulk OUT endpoint,
 * asks for permission when missing, opens the device and claims the interface. It then stores the
 * link in MainActivity.usbConnection, after which readDeviceInfo queries the meter. Kind 3 only
 * updates the status line and must run on the UI thread. connectMode is reset in every outcome, so
 * another connect can start.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import ru.vzljot.tsrv044.MainActivity;

/**
 * Kind 0 connects off the UI thread: finds the meter, asks for permission where it is missing,
 * opens it, claims the interface with the bulk endpoints, then reads the device info. Kind 3 shows
 * the reading state on the UI thread.
 */
public final class ConnectTask implements Runnable {
    public final UsbStatusFragment fragment;
    /**
     * 0 connects, 3 shows the reading status; any other kind takes the connect path.
     */
    public final int kind;

    public ConnectTask(UsbStatusFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UsbStatusFragment f = fragment;
        if (kind == 3) {
            f.statusText.setText("● Чтение данных...");
            f.statusText.setTextColor(0xFFFF9800);
            return;
        }
        MainActivity activity = f.activity;
        try {
            if (open(f, activity)) {
                // Set before readDeviceInfo so that code sees a live connection.
                activity.connected = true;
                f.readDeviceInfo();
                // Neither identification nor serial number came back: nothing answers.
                if (activity.rawResponses[0] == null && activity.rawResponses[1] == null) {
                    f.postToUi(() -> f.setDisconnected("Прибор не отвечает", false));
                }
            }
        } finally {
            // Reset even when open fails or an exception escapes, so the app can try again.
            activity.connectMode = 0;
        }
    }

    private static boolean open(UsbStatusFragment f, MainActivity activity) {
        Context context = f.requireContext();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The first interface in map and interface order with both bulk directions is taken; later
        // devices are not tried once one is found.
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                UsbEndpoint in = null, out = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    // Any bulk endpoint that is not IN is taken as OUT; with several of one
                    // direction the last found wins.
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep; else out = ep;
                }
                // Interfaces lacking either direction are skipped, so devices without bulk pairs
                // never match.
                if (in == null || out == null) continue;
                f.appendLog("Найдено устройство: " + device.getDeviceName());
                if (!manager.hasPermission(device)) {
                    // Only asks; the answer comes as a broadcast later, so this attempt ends and
                    // the user must connect again.
                    manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                            new Intent("unnamed.USB_PERMISSION").setPackage(context.getPackageName()),
                            PendingIntent.FLAG_IMMUTABLE));
                    f.appendLog("❌ Нет разрешения на доступ к USB. Разрешите доступ и подключитесь снова");
                    return false;
                }
                UsbDeviceConnection connection = manager.openDevice(device);
                if (connection == null) {
                    f.appendLog("❌ Не удалось открыть устройство");
                    return false;
                }
                // force set to true lets Android detach a kernel driver that holds the interface.
                if (!connection.claimInterface(intf, true)) {
                    // Closed here because a failed claim leaves nothing to hold the connection.
                    connection.close();
                    f.appendLog("❌ Не удалось захватить интерфейс");
                    return false;
                }
                // The shared link is only filled once the claim has succeeded, so a failed connect
                // leaves it as it was.
                DeviceConnection link = activity.usbConnection;
                link.device = device;
                link.connection = connection;
                link.endpointIn = in;
                link.endpointOut = out;
                f.appendLog("--- Подключено ---");
                return true;
            }
        }
        f.appendLog("❌ Прибор не найден");
        return false;
    }
}
