// Stand-in for the UI toolkit's array map (the toolkit is not part of this project).
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/** Keys and values in two parallel arrays, in insertion order. */
public final class SimpleMap {
    public Object[] keys;
    public Object[] values;
    public int size;

    public SimpleMap(int capacity) {
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    public Object keyAt(int index) {
        return keys[index];
    }

    public Object valueAt(int index) {
        return values[index];
    }

    /** Sets the value at index and returns the old one. */
    public Object setValueAt(int index, Object value) {
        Object old = values[index];
        values[index] = value;
        return old;
    }

    /** Removes the entry at index and returns its value. */
    public Object removeAt(int index) {
        Object old = values[index];
        System.arraycopy(keys, index + 1, keys, index, size - index - 1);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        keys[size] = values[size] = null;
        return old;
    }

    public Object put(Object key, Object value) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(keys[i], key)) return setValueAt(i, value);
        }
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2 + 4);
            values = Arrays.copyOf(values, size * 2 + 4);
        }
        keys[size] = key;
        values[size++] = value;
        return null;
    }
}
