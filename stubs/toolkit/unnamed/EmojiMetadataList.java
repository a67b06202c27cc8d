// Stand-in for the UI toolkit's emoji metadata list (the toolkit is not part of this project).
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The root table of a little-endian flatbuffer; field 0 (vtable offset 4) is the version. */
public final class EmojiMetadataList extends FlatBufferTable {
    public EmojiMetadataList(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.buffer = buffer;
        this.position = buffer.getInt(buffer.position()) + buffer.position();
    }
}
