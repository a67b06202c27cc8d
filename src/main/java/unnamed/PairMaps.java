/*
 * Turns a list of android.util.Pair into a Map from first to second. Empty and one-element lists
 * get immutable Collections maps. Longer lists get a LinkedHashMap that keeps list order, where a
 * later duplicate key overwrites the earlier value. A non-Pair element throws ClassCastException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import android.util.Pair;

public abstract class PairMaps extends EmojiHelperBase {

    public static Map toMap(ArrayList pairs) {
        int size = pairs.size();
        if (size == 0) {
            return Collections.emptyMap();
        } else if (size != 1) {
            // Initial capacity large enough to hold all pairs without rehashing
            int expectedSize = pairs.size();
            int capacity;
            if (expectedSize < 0) {
                capacity = expectedSize;
            } else if (expectedSize < 3) {
                capacity = expectedSize + 1;
            } else if (expectedSize < 1073741824) {
                // Sizes the table to stay under the default 0.75 load factor: for 12 pairs, 12 /
                // 0.75 + 1 = 17.
                capacity = (int) (expectedSize / 0.75F + 1.0F);
            } else {
                capacity = Integer.MAX_VALUE;
            }
            LinkedHashMap<Object, Object> linkedHashMap = new LinkedHashMap<>(capacity);
            for (Pair pair : (Iterable<Pair>) pairs) {
                linkedHashMap.put(pair.first, pair.second);
            }
            return linkedHashMap;
        } else {
            Pair pair = (Pair) pairs.get(0);
            Map map = Collections.singletonMap(pair.first, pair.second);
            return map;
        }
    }
}
