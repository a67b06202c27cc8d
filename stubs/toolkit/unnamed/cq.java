// Stand-in for the UI toolkit's flatbuffer table (the toolkit is not part of this project).
package unnamed;

import java.nio.ByteBuffer;

/** A flatbuffer table at position a of buffer d. */
public class cq {
    public int a;
    public ByteBuffer d;

    /** The offset of the field at vtableOffset from the table's start, or 0 when it is absent. */
    public int a(int vtableOffset) {
        int vtable = a - d.getInt(a);
        return vtableOffset < d.getShort(vtable) ? d.getShort(vtable + vtableOffset) : 0;
    }
}
