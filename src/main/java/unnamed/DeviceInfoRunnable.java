/*
 * Puts the firmware, model, serial, time and mode strings into UsbStatusFragment's views and
 * switches the status and connect button to the connected state. It touches views, so it must run
 * on the UI thread.
 */
package unnamed;

/** Shows what readDeviceInfo read, on the UI thread, in the same views onViewCreated restores. */
public final class DeviceInfoRunnable implements Runnable {
    public final UsbStatusFragment fragment;
    public final String firmware, model, serial, time, mode;

    public DeviceInfoRunnable(UsbStatusFragment fragment, String firmware, String model, String serial, String time, String mode) {
        this.fragment = fragment;
        this.firmware = firmware;
        this.model = model;
        this.serial = serial;
        this.time = time;
        this.mode = mode;
    }

    @Override
    public final void run() {
        UsbStatusFragment f = fragment;
        f.firmwareText.setText(firmware);
        f.modelText.setText(model);
        f.serialText.setText(serial);
        f.timeText.setText(time);
        f.modeText.setText(mode);
        // Status and button text change only here, once the info is shown, not when the link is
        // opened.
        f.statusText.setText("● Подключено");
        f.statusText.setTextColor(0xFF4CAF50);
        f.connectButton.setText("Отключить");
    }
}
