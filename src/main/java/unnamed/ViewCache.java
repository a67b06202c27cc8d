/*
 * An OrientationHelper for a LayoutManager, plus one static EmojiDeleteHelper shared by every
 * instance.
 */
package unnamed;

public final class ViewCache extends OrientationHelper {
    public static final EmojiDeleteHelper cache = new EmojiDeleteHelper(10);

    public ViewCache(LayoutManager layoutManager) {
        super(layoutManager);
    }
}
