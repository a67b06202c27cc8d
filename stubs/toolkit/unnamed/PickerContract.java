// Stand-in for the UI toolkit's activity-result contract (the toolkit is not part of this project).
package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Kind 1 gives the picked Uri, or null when nothing was picked; other kinds give the Intent. */
public final class PickerContract {
    public final int kind;

    public PickerContract(int kind) {
        this.kind = kind;
    }

    public Object parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        return kind == 1 ? data.getData() : data;
    }
}
