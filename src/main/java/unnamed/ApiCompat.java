/*
 * Static pass-throughs that call one platform method on the object each is given and return its
 * result, so callers reach these framework calls through a single class.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.view.ViewConfiguration;
import android.widget.TextView;

public abstract class ApiCompat {
    public static String[] digitStrings(DecimalFormatSymbols decimalFormatSymbols) {
        return decimalFormatSymbols.getDigitStrings();
    }

    public static int iconResId(Object obj) {
        // Casts the untyped argument to Icon, so anything else throws ClassCastException.
        return ((Icon) obj).getResId();
    }

    public static PrecomputedText.Params textMetricsParams(CompatTextView textView) {
        return textView.getTextMetricsParams();
    }

    public static void setFirstBaselineToTop(
            TextView textView,
            int firstBaselineToTopHeight
    ) {
        textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
    }

    public static boolean shouldShowMenuShortcuts(ViewConfiguration vc) {
        return vc.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
