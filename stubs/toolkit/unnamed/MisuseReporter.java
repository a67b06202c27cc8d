// Stand-in for the UI toolkit's misuse reporter (the toolkit is not part of this project).
package unnamed;

import android.util.Log;

/** Reports a misuse and lets the caller go on with its default value. */
public final class MisuseReporter {
    public static void report(String message) {
        Log.e("MisuseReporter", message);
    }
}
