// Stand-in for the UI toolkit's emoji helper base (the toolkit is not part of this project).
package unnamed;

import android.text.InputFilter;

/** Keeps a text view's emoji support in step with the emoji loader. */
public abstract class EmojiHelperBase {
    public abstract InputFilter[] filterInputs(InputFilter[] filters);

    public abstract void onInitialized(boolean initializedSuccessfully);

    public abstract void setEnabled(boolean enabled);
}
