/*
 * Keeps a TextView's emoji handling in step with one enabled flag. setEnabled stores the flag,
 * updates the transformation method and rebuilds the filter array. onInitialized repeats the
 * transformation update only after a successful initialization. When enabled, the helper appends
 * its own EmojiInputFilter once and wraps the transformation. When disabled, it drops every
 * EmojiInputFilter and unwraps the transformation.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class TextEmojiHelper extends EmojiHelperBase {
    public final TextView textView;

    public boolean enabled;
    public final EmojiInputFilter emojiFilter;

    public TextEmojiHelper(TextView textView) {
        this.textView = textView;
        enabled = true;
        emojiFilter = new EmojiInputFilter(textView);
    }

    @Override
    public final InputFilter[] filterInputs(InputFilter[] filters) {
        if (!enabled) {
            // Collects the index of every EmojiInputFilter, not only this helper's own, so filters
            // added by other instances are removed too.
            SparseArray<InputFilter> toRemove = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    toRemove.put(i, filter);
                }
            }
            // Returns the same array when nothing matches. Otherwise, for example, [A, E, B] with
            // E at index 1 becomes [A, B].
            if (toRemove.size() == 0) return filters;
            int newLen = filters.length - toRemove.size(), j = 0;
            InputFilter[] newFilters = new InputFilter[newLen];
            for (int i = 0; i < filters.length; i++) {
                if (!(toRemove.indexOfKey(i) >= 0)) {
                    newFilters[j] = filters[i];
                    j++;
                }
            }
            return newFilters;
        }
        int newLen = filters.length;
        for (int i = 0; i < filters.length; i++) {
            // This is an identity check, so only this exact instance prevents the append; a
            // different EmojiInputFilter already present does not.
            if (filters[i] == emojiFilter) {
                return filters;
            }
        }
        InputFilter[] newFilters = new InputFilter[newLen + 1];
        System.arraycopy(filters, 0, newFilters, 0, newLen);
        newFilters[newLen] = emojiFilter;
        return newFilters;
    }

    @Override
    public final void onInitialized(boolean initializedSuccessfully) {
        if (initializedSuccessfully) {
            updateTransformationMethod();
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateTransformationMethod();
        textView.setFilters(filterInputs(textView.getFilters()));
    }

    public final void updateTransformationMethod() {
        TextView tv = textView;
        TransformationMethod transformationMethod = tv.getTransformationMethod();
        if (enabled) {
            // A password transformation is left untouched, and an existing wrapper is not wrapped
            // a second time.
            if (!(transformationMethod instanceof EmojiTransformationMethod)
                    && !(transformationMethod instanceof PasswordTransformationMethod)) {
                transformationMethod = new EmojiTransformationMethod(transformationMethod);
            }
        } else {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // Unwrapping restores the transformation method that the wrapper was built around.
                transformationMethod = ((EmojiTransformationMethod) transformationMethod).original;
            }
        }
        tv.setTransformationMethod(transformationMethod);
    }
}
