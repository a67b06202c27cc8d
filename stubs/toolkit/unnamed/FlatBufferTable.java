// Stand-in for the UI toolkit's flatbuffer table (the toolkit is not part of this project).
package unnamed;

import java.nio.ByteBuffer;

/** A flatbuffer table at position of buffer. */
public class FlatBufferTable {
    public int position;
    public ByteBuffer buffer;

    /** The offset of the field at vtableOffset from the table's start, or 0 when it is absent. */
    public int fieldOffset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
