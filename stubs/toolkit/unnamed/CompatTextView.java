// Stand-in for the UI toolkit's text view (the toolkit is not part of this project).
package unnamed;

import android.content.Context;
import android.widget.TextView;

public class CompatTextView extends TextView {
    public CompatTextView(Context context) {
        super(context);
    }
}
