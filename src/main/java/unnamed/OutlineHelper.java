package unnamed;

import android.graphics.Outline;
import android.graphics.Path;

// Sets an outline's shape from a path.
public abstract class OutlineHelper {

    /**
     * Hands the path to Outline.setPath with no checks of its own.
     */
    public static void setOutlinePath(Outline outline, Path path) {
        outline.setPath(path);
    }
}
