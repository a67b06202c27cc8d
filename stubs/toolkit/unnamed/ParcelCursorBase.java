// Stand-in for the UI toolkit's versioned-parcel base (the toolkit is not part of this project).
package unnamed;

/** A cursor over fields in a Parcel; the three maps cache reflection lookups shared by sub-cursors. */
public abstract class ParcelCursorBase {
    public final SimpleMap libraryMap;
    public final SimpleMap dictionaryMap;
    public final SimpleMap cacheMap;

    public ParcelCursorBase(SimpleMap libraryMap, SimpleMap dictionaryMap, SimpleMap cacheMap) {
        this.libraryMap = libraryMap;
        this.dictionaryMap = dictionaryMap;
        this.cacheMap = cacheMap;
    }

    public abstract ParcelCursorBase createSubCursor();

    public abstract boolean seekField(int fieldId);

    public abstract void beginField(int fieldId);
}
