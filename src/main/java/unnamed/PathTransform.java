/*
 * Base for transformations that apply a Matrix to a Path; each instance owns one Matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class PathTransform {
    public final Matrix matrix;

    public PathTransform ()
    { super();
      this.matrix = new Matrix();
    }

    public abstract void transformPath(Matrix matrix, Path path);
}
