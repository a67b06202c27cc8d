// Stand-in for the UI toolkit's RenderState type (the toolkit is not part of this project); no member is used.
package unnamed;

public class RenderState {
}
