package com.pelralia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** The live-listener list of a stream keeps the newest LIMIT distinct listeners. */
public class FixedSizeNonDuplicateArrayListTest {

    @Test
    public void appendEvictsOldestAndRejectsDuplicatesAndNulls() {
        FixedSizeNonDuplicateArrayList<String> list = new FixedSizeNonDuplicateArrayList<>(3, Arrays.asList("a", "b", "c"));
        list.add("d");
        assertEquals(Arrays.asList("b", "c", "d"), list);
        assertFalse(list.add("c"));
        assertFalse(list.add(null));
        assertEquals(3, list.size());
    }

    @Test
    public void insertPastLimitEvictsLast() {
        FixedSizeNonDuplicateArrayList<String> list = new FixedSizeNonDuplicateArrayList<>(3, Arrays.asList("a", "b", "c"));
        list.add(0, "z");
        assertEquals(Arrays.asList("z", "a", "b"), list);
    }

    @Test(expected = RuntimeException.class)
    public void initialContentLargerThanLimitIsRefused() {
        new FixedSizeNonDuplicateArrayList<>(1, Arrays.asList("a", "b"));
    }
}
