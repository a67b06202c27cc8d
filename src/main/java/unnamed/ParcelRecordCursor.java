package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Each field is a size int, then the field id int, then the payload. The size counts from the
 * start of that header.
 */
public final class ParcelRecordCursor extends ParcelCursorBase {
    public final SparseIntArray positions = new SparseIntArray();
    public int lastTag = -1;
    public int currentKey = -1;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public int position;
    public final String prefix;

    public ParcelRecordCursor(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
             "", new SimpleMap(0), new SimpleMap(0), new SimpleMap(0));
    }

    public ParcelRecordCursor(Parcel parcel, int startPosition, int endPosition, String prefix, SimpleMap libraryMap, SimpleMap dictionaryMap, SimpleMap cacheMap) {
        super(libraryMap, dictionaryMap, cacheMap);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.prefix = prefix;
    }

    @Override
    public final ParcelRecordCursor createSubCursor() {
        Parcel parcel = this.parcel;
        int pos = parcel.dataPosition();
        int end = this.position;
        if (end == this.startPosition) {
            end = this.endPosition;
        }
        String nestedPrefix = this.prefix + "  ";
        return new ParcelRecordCursor(parcel, pos, end, nestedPrefix, libraryMap, dictionaryMap, cacheMap);
    }

    @Override
    public final boolean seekField(int fieldId) {
        int key;
        while (this.position < this.endPosition) {
            key = this.currentKey;
            if (key == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, so "10" sorts before "9". The seek stops once
            // the current key sorts after fieldId.
            if (String.valueOf(key).compareTo(String.valueOf(fieldId)) <= 0) {
                Parcel parcel = this.parcel;
                parcel.setDataPosition(this.position);
                int size = parcel.readInt();
                int currentKey = parcel.readInt();
                this.currentKey = currentKey;
                this.position = size == 0 ? this.endPosition : this.position + size;
            } else {
                return false;
            }
        }
        return this.currentKey == fieldId;
    }

    @Override
    public final void beginField(int fieldId) {
        int previous = this.lastTag;
        SparseIntArray sparseIntArray = this.positions;
        Parcel parcel = this.parcel;
        // The size of the previous field is known only now, so it is written back into that
        // field's header.
        if (previous >= 0) {
            // Дописываем длину предыдущего поля в его заголовок
            int start = sparseIntArray.get(previous);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(start);
            parcel.writeInt(dataPosition - start);
            parcel.setDataPosition(dataPosition);
        }
        this.lastTag = fieldId;
        sparseIntArray.put(fieldId, parcel.dataPosition());
        // 0 is a placeholder that the next beginField overwrites. The last field written keeps its
        // 0, which seekField reads as running to the end of the record.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }
}
