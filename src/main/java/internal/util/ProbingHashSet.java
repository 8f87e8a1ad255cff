/*
 * Keeps a set of distinct objects in an open-addressed table whose length is a power of two. Each
 * object is found by a mixed hash masked to the table, probing forward one slot at a time. Removal
 * shifts later entries back into the gap, so lookups stop at the first null slot.
 */
package internal.util;

public final class ProbingHashSet<T> {
    /**
     * Table length minus one; ANDing with it keeps any hash in range and wraps probes past the
     * end.
     */
    public int mask;

    public int size;

    /**
     * Size at which add resizes: 16 slots at the default 0.75 gives 12.
     */
    public int threshold;
    public final float loadFactor;
    public T[] table;

    public ProbingHashSet() {
        this(16, 0.75f);
    }

    public ProbingHashSet(int expectedSize, float loadFactor) {
        this.loadFactor = loadFactor;
        int c = PowerOfTwo.nextPowerOfTwo(expectedSize);
        this.mask = c - 1;
        this.threshold = (int)(c * loadFactor);
        this.table = (T[])new Object[c];
    }

    /**
     * A null value throws at hashCode, and a duplicate found along the probe run returns false
     * with size unchanged.
     */
    @SuppressWarnings("unchecked")
    public boolean add(T value) {
        final T[] tab = table;
        int m = mask;
        int pos = hash(value.hashCode()) & m;
        T curr = tab[pos];
        if (curr != null) {
            if (curr.equals(value)) {
                return false;
            }

            for (; ; ) {
                pos = (pos + 1) & m;
                curr = tab[pos];
                if (curr == null) {
                    break;
                }
                if (curr.equals(value)) {
                    return false;
                }
            }
        }
        tab[pos] = value;
        int s = ++size;
        // The 12th add into a default set doubles it to 32 slots with threshold 24.
        if (s >= threshold) {
            resize();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public boolean remove(T value) {
        final T[] tab = table;
        int m = mask;
        int pos = hash(value.hashCode()) & m;
        T curr = tab[pos];
        if (curr == null) {
            return false;
        }
        if (curr.equals(value)) {
            return removeAt(pos, tab, m);
        }
        for (; ; ) {
            pos = (pos + 1) & m;
            curr = tab[pos];
            if (curr == null) {
                return false;
            }
            if (curr.equals(value)) {
                return removeAt(pos, tab, m);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public boolean removeAt(int pos, T[] tab, int m) {
        size--;

        for (; ; ) {
            int last = pos;
            pos = ((pos + 1) & m);
            for (; ; ) {
                T curr = tab[pos];
                if (curr == null) {
                    tab[last] = null;
                    return true;
                }
                int slot = hash(curr.hashCode()) & m;
                // Moves curr back into the gap unless its home slot lies cyclically in (last,
                // pos]. With mask 7, last 3 and pos 4, an entry whose home is 3 moves, while one
                // whose home is 4 stays.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    tab[last] = curr;
                    break;
                }
                pos = (pos + 1) & m;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void resize() {
        T[] old = table;
        int n = old.length;
        int newCapacity = n << 1;
        int m = newCapacity - 1;
        T[] tab = (T[])new Object[newCapacity];

        // Scans old from the top, skips nulls and stops after size entries, so size must equal the
        // number of occupied slots.
        for (int j = size; j-- != 0; ) {
            while (old[--n] == null)
                ;
            int pos = hash(old[n].hashCode()) & m;
            if (tab[pos] != null) {
                while (tab[pos = (pos + 1) & m] != null)
                    ;
            }
            tab[pos] = old[n];
        }

        mask = m;
        threshold = (int)(newCapacity * loadFactor);
        table = tab;
    }

    public static int hash(int x) {
        // Multiplies by a fixed constant, then folds the high 16 bits into the low ones so small
        // masks still see high-bit differences.
        int h = x * 0x9E3779B9;
        return (h >>> 16) ^ h;
    }

    public Object[] getTable() {
        return table;
    }
}
