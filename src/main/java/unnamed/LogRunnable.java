/*
 * Built with a fragment, a time and a line of text, and run on the UI thread, it picks the log
 * view and scroll view of the fragment that the kind names and adds one line to it.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/** Appends a time-stamped line on the UI thread: kind 3 to the USB log, kind 5 to the Modbus log. */
public final class LogRunnable implements Runnable {
    public final BaseFragment fragment;
    public final String time;
    public final String text;
    public final int kind;

    public LogRunnable(BaseFragment fragment, String time, String text, int kind) {
        this.fragment = fragment;
        this.time = time;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TextView log;
        ScrollView scroll;
        // Any kind but 3 is taken as the Modbus screen, so a fragment of the other type makes this
        // cast throw.
        if (kind == 3) {
            UsbStatusFragment f = (UsbStatusFragment) fragment;
            log = f.infoText;
            scroll = f.logScroll;
        } else {
            ModbusRequestFragment f = (ModbusRequestFragment) fragment;
            log = f.logView;
            scroll = f.logScrollView;
        }
        log.append(time + " " + text + "\n");
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }
}
