package unnamed;

import android.text.InputFilter;
import android.widget.TextView;

/**
 * Calls go to nb only when cb.k is non-null. Otherwise input filters pass through unchanged.
 */
public final class SkippingEmojiHelper extends bb {
    public final nb helper;

    public SkippingEmojiHelper(TextView v) {
        this.helper = new nb(v);
    }

    @Override
    public final InputFilter[] I(InputFilter[] i) {
        boolean isCompat = cb.k != null;
        if (!isCompat) {
            return i;
        } //if
        return helper.I(i);
    }

    @Override
    public final void k0(boolean b) {
        boolean isCompat = cb.k != null;
        if (!isCompat) {
            return;
        } //if
        helper.k0(b);
    }

    @Override
    public final void l0(boolean b) {
        boolean isCompat = cb.k != null;
        if (!isCompat) {
            // Even when cb.k is null, the flag is still recorded in helper.g.
            helper.g = b;
        } //if
        else {
            helper.l0(b);
        } //else
    }
}
