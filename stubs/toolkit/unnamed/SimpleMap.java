// Stand-in for the UI toolkit's array map (the toolkit is not part of this project).
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/** Keys and values in two parallel arrays, in insertion order; c is the size. */
public final class SimpleMap {
    public Object[] keys;
    public Object[] values;
    public int c;

    public SimpleMap(int capacity) {
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    public Object e(int index) {
        return keys[index];
    }

    public Object h(int index) {
        return values[index];
    }

    /** Sets the value at index and returns the old one. */
    public Object g(int index, Object value) {
        Object old = values[index];
        values[index] = value;
        return old;
    }

    /** Removes the entry at index and returns its value. */
    public Object f(int index) {
        Object old = values[index];
        System.arraycopy(keys, index + 1, keys, index, c - index - 1);
        System.arraycopy(values, index + 1, values, index, c - index - 1);
        c--;
        keys[c] = values[c] = null;
        return old;
    }

    public Object put(Object key, Object value) {
        for (int i = 0; i < c; i++) {
            if (Objects.equals(keys[i], key)) return g(i, value);
        }
        if (c == keys.length) {
            keys = Arrays.copyOf(keys, c * 2 + 4);
            values = Arrays.copyOf(values, c * 2 + 4);
        }
        keys[c] = key;
        values[c++] = value;
        return null;
    }
}
