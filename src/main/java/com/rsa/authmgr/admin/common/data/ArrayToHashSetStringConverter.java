package com.rsa.authmgr.admin.common.data;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.beanutils.Converter;

/**
 * Bean-utilities converter from a string array to a HashSet of its strings.
 */
public class ArrayToHashSetStringConverter implements Converter {

    /** A HashSet of the array's strings (empty for null); a set is returned as it is. */
    @SuppressWarnings("rawtypes")
    public Object convert(Class type, Object value) {
        if (value == null) {
            return new HashSet<String>();
        }
        if (value instanceof String[]) {
            // Duplicate strings collapse, so {"a", "a", "b"} gives a two-element set.
            return new HashSet<String>(Arrays.asList((String[]) value));
        }
        if (value instanceof java.util.Collection) {
            // Any collection, a set included, is copied into a new HashSet. The argument itself is
            // never returned.
            return new HashSet<Object>((java.util.Collection<?>) value);
        }
        // Any other value becomes a one-element set of its toString; 42 gives {"42"}.
        HashSet<String> set = new HashSet<String>();
        set.add(value.toString());
        return set;
    }
}
