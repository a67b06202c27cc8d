/*
 * Posted to the UI thread around an archive read. It switches the progress view on at the start
 * and, at the end, resets the action button and decides which save buttons can be used.
 */
package unnamed;

import android.view.View;

/**
 * Kind 1 ends a read on the UI thread: the action button reads again, the save buttons are
 * enabled when there is something to save, and the progress is hidden. Kind 0 shows the progress.
 */
public final class ReadingUiTask implements Runnable {
    public final ArchiveFragment fragment;
    public final int kind;

    public ReadingUiTask(ArchiveFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ArchiveFragment f = fragment;
        if (kind == 0) {
            f.progressView.setVisibility(View.VISIBLE);
            return;
        }
        f.actionButton.setText("Читать архив");
        // Put back because the same button stops a running read; this makes the next tap start a
        // read again.
        f.actionButton.setOnClickListener(v -> f.startRead());
        f.archiveButton.setEnabled(!f.linesByMode.isEmpty());
        f.journalButton.setEnabled(!f.dataLines.isEmpty() || !f.alarmLines.isEmpty() || !f.eventLines.isEmpty());
        f.progressView.setVisibility(View.GONE);
    }
}
