/*
 * List that rejects nulls and elements already present by equals, and trims itself back to LIMIT
 * after each insert. Appends drop the oldest head element, while indexed inserts drop the element
 * pushed past the end.
 */
package com.pelralia.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FixedSizeNonDuplicateArrayList<T> extends ArrayList<T> {

    private final int LIMIT;

    public FixedSizeNonDuplicateArrayList(int limit) {
        this.LIMIT = limit;
    }

    /**
     * A null list counts as empty. LIMIT must be assigned before addAll, because add compares the
     * size against it.
     */
    public FixedSizeNonDuplicateArrayList(int limit, List<T> intialContent) {
        if (intialContent == null) intialContent = new ArrayList<>();
        if (intialContent.size() > limit)
            throw new RuntimeException("The input size must not be bigger than the LIMIT; LIMIT is " + limit + " , Requested input size is " + intialContent.size());
        this.LIMIT = limit;
        addAll(intialContent);
    }

    @Override
    public boolean add(T o) {
        if (o == null)
            return false;
        if (this.contains(o))
            return false;
        super.add(o);
        // With LIMIT 3 holding [a,b,c], add(d) gives [a,b,c,d], then removing index 0 leaves
        // [b,c,d].
        if (this.size() == (LIMIT + 1)) {
            this.remove(0);
        }
        return true;
    }

    @Override
    public void add(int index, T element) {
        if (element == null) return;
        if (this.contains(element)) {
            return;
        }
        super.add(index, element);
        // With LIMIT 3 holding [a,b,c], add(0,d) gives [d,a,b,c] and c is dropped; inserting at
        // index LIMIT drops the new element itself.
        if (this.size() == (LIMIT + 1)) {
            this.remove(LIMIT);
        }
    }

    public boolean addWithResult(int index, T element) {
        if (element == null) return false;
        if (this.contains(element)) {
            return false;
        }
        super.add(index, element);
        if (this.size() == (LIMIT + 1)) {
            this.remove(LIMIT);
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        // Stops at the first rejected item, so a null or duplicate leaves later items unadded and
        // returns false.
        for (T item : collection) {
            if (!add(item)) {
                return false;
            }
        }
        return true;
    }
}
