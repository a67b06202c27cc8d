/*
 * Walks a SimpleMap by position and hands itself out as the Map.Entry for the current position, so
 * no entry object is created per step. next() advances index and marks the entry valid, and the
 * entry accessors read and write through container at that index. remove() deletes the current
 * position and steps both bounds back. Entry calls made while entryValid is false go to
 * MisuseReporter instead.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class EntryIterator implements Iterator, Map.Entry {
    public final SimpleMap container;
    /**
     * Highest position next() may reach; it is set at construction and only lowered by remove().
     * Example: a map of size 3 gives 2, so next() yields positions 0, 1 and 2.
     */
    public int lastIndex;
    public int index;
    public boolean entryValid;

    public EntryIterator(SimpleMap map) {
        this.container = map;
        // index starts one before the first position. If container.size is 0, hasNext() is false
        // immediately.
        this.lastIndex = container.size - 1;
        this.index = -1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this.entryValid) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }

            Object k = ((Map.Entry)o).getKey();
            // Objects.equals lets null keys and values compare equal to null rather than throw.
            if (!(java.util.Objects.equals(k, this.container.keyAt(this.index))
                    && java.util.Objects.equals(((Map.Entry)o).getValue(), this.container.valueAt(this.index)))) {
                return false;
            } //if
        } //if
        else {
            // Entry accessors work only between next() and remove(). Otherwise MisuseReporter.report
            // is called and a default value is returned.
            MisuseReporter.report("This container does not support retaining Map.Entry objects");
            return false;
        } //else

        return true;
    }

    @Override
    public final Object getKey() {
        if(this.entryValid) {
            return this.container.keyAt(this.index);
        } //if
        else {
            MisuseReporter.report("This container does not support retaining Map.Entry objects");
            return null;
        } //else
    }

    @Override
    public final Object getValue() {
        if (this.entryValid) {
            return this.container.valueAt(this.index);
        } //if
        else {
            MisuseReporter.report("This container does not support retaining Map.Entry objects");
            return null;
        } //else
    }

    @Override
    public final boolean hasNext() {
        return index < this.lastIndex;
    }

    @Override
    public final int hashCode() {
        int r = 0;
        if (this.entryValid) {
            Object k = this.container.keyAt(this.index);
            Object v = this.container.valueAt(this.index);
            // Key hash XOR value hash, with null counted as 0, the form Map.Entry specifies for
            // hashCode.
            r = (k == null ? 0 : k.hashCode()) ^ (v != null ? v.hashCode() : 0);
        } //if
        else {
            MisuseReporter.report("This container does not support retaining Map.Entry objects");
        } //else

        return r;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        } //if
        index++;
        this.entryValid = true;
        return this;
    }

    @Override
    public final void remove() {
        if (!this.entryValid) {
            throw new IllegalStateException();
        } //if
        this.container.removeAt(this.index);
        // Both counters step back by one: next() returns to the same position, and hasNext() ends
        // one step sooner. Clearing entryValid makes a second remove() without next() throw
        // IllegalStateException.
        index--;
        this.lastIndex--;
        this.entryValid = false;
    }

    @Override
    public final Object setValue(Object v) {
        if (this.entryValid) {
            return this.container.setValueAt(this.index, v);
        } //if
        else {
            MisuseReporter.report("This container does not support retaining Map.Entry objects");
            return null;
        } //else
    }

    @Override
    public final String toString() {
        // When the entry is invalid both getters report misuse, so this returns "null=null" after
        // two reports.
        return this.getKey() + "=" + this.getValue();
    }
}
