/*
 * Applies a message from ConfigFragment work to the screen, chosen by kind. Kind 0 adds it as a
 * line to the log view; any other kind ends a configuration write and resets the controls.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

public final class UiMessageRunnable implements Runnable {
    public final int kind;
    public final ConfigFragment host;
    public final String message;

    public UiMessageRunnable(ConfigFragment host, String message, int kind) {
        this.kind = kind;
        this.host = host;
        this.message = message;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                ConfigFragment f = this.host;
                String s = this.message;
                // The message is appended only when f.isAdded() is true. Otherwise it is dropped.
                if (f.isAdded()) {
                    f.logView.append(s.concat("\n"));
                    // After appending, a TaskRunnable of kind 6 is posted to logScroll, so it runs
                    // after this pass.
                    f.logScroll.post(new TaskRunnable(6, f));
                } //if
                return;
            default:
                ConfigFragment f2 = this.host;
                String s2 = this.message;
                f2.writing = false;
                f2.busy = false;
                f2.writeButton.setText("Записать конфигурацию");
                f2.progressView.setVisibility(View.GONE);
                f2.updateUi();
                // The toast appears only while logPanel is not VISIBLE, whether INVISIBLE or GONE.
                if (f2.logPanel.getVisibility() != View.VISIBLE) {
                    Toast.makeText(f2.requireContext(), s2, Toast.LENGTH_LONG).show();
                } //if
        } //switch
    } //method
}
