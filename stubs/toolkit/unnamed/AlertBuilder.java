// Stand-in for the UI toolkit's alert dialog builder (the toolkit is not part of this project).
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** Collects the dialog's parts in params, then builds a platform AlertDialog from them. */
public final class AlertBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        AlertParams p = params;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setView(p.view);
        if (p.positiveText != null) builder.setPositiveButton(p.positiveText, p.positiveListener);
        if (p.negativeText != null) builder.setNegativeButton(p.negativeText, null);
        return builder.create();
    }
}
