/*
 * Abstract hook that paints onto a Canvas using the given RenderState.
 */
package unnamed;

import android.graphics.Canvas;

public abstract class CanvasDrawer {

    public abstract void draw(Canvas canvas, RenderState state);
}
