// Stand-in for the UI toolkit's emoji delete helper (the toolkit is not part of this project).
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.style.ReplacementSpan;
import android.view.inputmethod.InputConnection;

/** Deletes emoji spans (replacement spans) whole when a deletion reaches into them. */
public final class EmojiDeleteHelper {
    public final int capacity;

    public EmojiDeleteHelper(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Handles a deletion of before/after units around a collapsed cursor. Returns true when it
     * deleted a span-bearing range, false when the caller must delete.
     */
    public static boolean handleDeleteSurroundingText(InputConnection connection, Editable editable, int before, int after, boolean inCodePoints) {
        if (connection == null || editable == null || before < 0 || after < 0) return false;
        int cursor = Selection.getSelectionStart(editable);
        if (cursor == -1 || cursor != Selection.getSelectionEnd(editable)) return false;
        int start = cursor, end = cursor;
        if (inCodePoints) {
            for (int i = 0; i < before && start > 0; i++) start = Character.offsetByCodePoints(editable, start, -1);
            for (int i = 0; i < after && end < editable.length(); i++) end = Character.offsetByCodePoints(editable, end, 1);
        } else {
            start = Math.max(cursor - before, 0);
            end = Math.min(cursor + after, editable.length());
        }
        ReplacementSpan[] spans = editable.getSpans(start, end, ReplacementSpan.class);
        if (spans.length == 0) return false;
        for (ReplacementSpan span : spans) {
            start = Math.min(start, editable.getSpanStart(span));
            end = Math.max(end, editable.getSpanEnd(span));
        }
        connection.beginBatchEdit();
        editable.delete(start, end);
        connection.endBatchEdit();
        return true;
    }
}
