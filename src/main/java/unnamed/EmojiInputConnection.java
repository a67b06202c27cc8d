package unnamed;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

/** {@link InputConnectionWrapper} that lets surrounding-text deletion handle emojis first. */
public final class EmojiInputConnection extends InputConnectionWrapper {

    public final TextView textView;
    public final EmojiDeleteHelper emojiDeleteHelper;

    /**
     * @param editorInfo receives the emoji metadata version and replace-all extras once loading has finished.
     * @param fallbackImpl the wrapped InputConnection.
     * @param targetView the TextView whose editable text is edited.
     */
    public EmojiInputConnection(EditorInfo editorInfo, InputConnection fallbackImpl, TextView targetView) {
        // With false, the wrapped connection is fixed for the lifetime of this wrapper.
        super(fallbackImpl, false);
        this.textView = targetView;
        emojiDeleteHelper = new EmojiDeleteHelper(8);
        // Extras are written only when EmojiCompat.instance is set and its load state is 1.
        // Otherwise editorInfo is left unchanged.
        if (EmojiCompat.instance != null) {
            EmojiCompat emojiCompat = EmojiCompat.get();
            if (emojiCompat.getLoadState() == 1) {
                // The delete helper is already created, so deletions still work when editorInfo is
                // null.
                if (editorInfo == null) return;
                // The bundle is created first so the puts below cannot hit a null extras.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                EmojiMetadataRepo metadataRepo = emojiCompat.metadataRepo;
                BaseBundle extras = editorInfo.extras;
                EmojiMetadataList metadataList = metadataRepo.root.metadataList;
                // A zero offset means the version is absent and 0 is reported
                int versionOffset = metadataList.fieldOffset(4);
                extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                        versionOffset != 0 ? metadataList.buffer.getInt(versionOffset + metadataList.position) : 0);
                // replaceAll is always reported as false here.
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll",
                        false);
            }
        }
    }

    @Override
    public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
        Editable editable = textView.getEditableText();
        // The helper gets the first chance to delete. Only when it returns false does the wrapped
        // connection handle the deletion. The last argument selects char lengths (false) or
        // code-point lengths (true).
        return EmojiDeleteHelper.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(final int beforeLength, final int afterLength) {
        Editable editable = textView.getEditableText();
        return EmojiDeleteHelper.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
