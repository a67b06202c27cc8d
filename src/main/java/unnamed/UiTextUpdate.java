/*
 * Carries one piece of text from a background archive read to the views of the archive screen.
 */
package unnamed;

import android.view.View;

/** On the UI thread: kind 0 appends a line to the archive log, kind 1 sets the status line. */
public final class UiTextUpdate implements Runnable {
    public final ArchiveFragment fragment;
    public final String text;
    public final int kind;

    public UiTextUpdate(ArchiveFragment fragment, String text, int kind) {
        this.fragment = fragment;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        if (kind == 0) {
            f.hintText.append(text + "\n");
            // Posted so the scroll runs after the appended line has been laid out; scrolling at
            // once could stop short of it.
            f.logScroll.post(() -> f.logScroll.fullScroll(View.FOCUS_DOWN));
        } else {
            f.summaryText.setText(text);
        }
    }
}
