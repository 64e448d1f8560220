package com.rsa.authmgr.admin.common.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides conversion utilities for Collections. Specifically, the
 * CollectionConverter provides methods to convert between arrays and Sets.
 */
public final class CollectionConverter {

    /**
     * Converts a Set to an Array.
     * 
     * @param set
     *            The Set to convert to an Array.
     * @param dataArray
     *            The generic data type array.
     * @return Object[] The array.
     */
    public static <T> T[] convertToArray(final Set<T> set, final T[] dataArray) {
        if (set != null && !set.isEmpty()) {
            return set.toArray(dataArray);
        } else {
            return (new HashSet<T>(0)).toArray(dataArray);
        }
    }

    /**
     * Converts an Array to a Set.
     * 
     * @param dataArray
     *            The Array to convert to a Set.
     * @return Set The Set.
     */
    public static <T> Set<T> convertToSet(final T[] dataArray) {
        if (dataArray == null || dataArray.length == 0) {
            return new HashSet<T>(0);
        } else {
            return new HashSet<T>(Arrays.asList(dataArray));
        }
    }
}
