// Stand-in for the UI toolkit's emoji input filter (the toolkit is not part of this project).
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/** The filter that marks a text view as emoji-aware; typed text passes through unchanged. */
public final class EmojiInputFilter implements InputFilter {
    public final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
