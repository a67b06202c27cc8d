// Stand-in for the UI toolkit's menu inflater (the toolkit is not part of this project).
package unnamed;

import android.content.Context;
import android.view.MenuInflater;

public final class AppMenuInflater extends MenuInflater {
    public AppMenuInflater(Context context) {
        super(context);
    }
}
