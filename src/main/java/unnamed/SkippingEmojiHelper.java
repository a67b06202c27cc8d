package unnamed;

import android.text.InputFilter;
import android.widget.TextView;

/**
 * Calls go to TextEmojiHelper only when EmojiCompat.instance is non-null. Otherwise input filters pass through unchanged.
 */
public final class SkippingEmojiHelper extends EmojiHelperBase {
    public final TextEmojiHelper helper;

    public SkippingEmojiHelper(TextView v) {
        this.helper = new TextEmojiHelper(v);
    }

    @Override
    public final InputFilter[] filterInputs(InputFilter[] i) {
        boolean isCompat = EmojiCompat.instance != null;
        if (!isCompat) {
            return i;
        } //if
        return helper.filterInputs(i);
    }

    @Override
    public final void onInitialized(boolean b) {
        boolean isCompat = EmojiCompat.instance != null;
        if (!isCompat) {
            return;
        } //if
        helper.onInitialized(b);
    }

    @Override
    public final void setEnabled(boolean b) {
        boolean isCompat = EmojiCompat.instance != null;
        if (!isCompat) {
            // Even when EmojiCompat.instance is null, the flag is still recorded in helper.enabled.
            helper.enabled = b;
        } //if
        else {
            helper.setEnabled(b);
        } //else
    }
}
