package com.rsa.common;

import java.io.Serializable;

/**
 * This Java enum contains the set of string search types supported by AM.
 * 
 */
public final class StringSearchType implements Serializable {

    private final static long serialVersionUID = -7424104730297793512L;

    public static final String STRING_EQUALS = "Equals";

    public static final String STRING_CONTAINS = "Contains";

    public static final String STRING_DOES_NOT_CONTAIN = "DoesNotContain";

    public static final String STRING_STARTS_WITH = "StartsWith";

    public static final String STRING_ENDS_WITH = "EndsWith";

    /**
     * Each index must match the constant's position in VALUES, because readResolve looks instances
     * up by index.
     */
    public static final StringSearchType EQUALS = new StringSearchType(STRING_EQUALS, 0);

    public static final StringSearchType CONTAINS = new StringSearchType(STRING_CONTAINS, 1);

    public static final StringSearchType DOES_NOT_CONTAIN = new StringSearchType(STRING_DOES_NOT_CONTAIN, 2);

    public static final StringSearchType STARTS_WITH = new StringSearchType(STRING_STARTS_WITH, 3);

    public static final StringSearchType ENDS_WITH = new StringSearchType(STRING_ENDS_WITH, 4);

    /**
     * The name is transient, so a deserialized copy has a null name until readResolve swaps in the
     * shared constant.
     */
    private final transient String typeName;

    private final int index;

    /**
     * Declared after the constants so they are already built when this array is filled. Moving it
     * above them would fill it with nulls.
     */
    private static final StringSearchType[] VALUES = new StringSearchType[] {
        EQUALS, CONTAINS, DOES_NOT_CONTAIN, STARTS_WITH, ENDS_WITH};

    private StringSearchType(String newType, int newIndex) {
        typeName = newType;
        index = newIndex;
    }

    @Override
    public String toString() {
        return typeName;
    }

    /**
     * Return the type of StringSearchType
     * @return the type of StringSearchType
     */
    public String getValue() {
        return typeName;
    }

    /**
     * Convert a StringSearchType presentation to a StringSearchType. A
     * detectable error such as a passed-in null string or a string that is
     * not a StringSearchType will cause a IllegalArgumentException<br>
     * <b>PRE-CONDITIONS: </b> <li>The passed-in string cannot be null or empty.
     * [ IllegalArgumentException]</li> <li>The string presentation cannot be
     * blank.[IllegalArgumentException]</li><br>
     * 
     * @param s - non-null non-blank string presentation
     * @return The StringSearchType
     */
    public static StringSearchType fromString(String s)
        throws IllegalArgumentException {
        // Matching is exact and case-sensitive. For example, "equals" or " Equals" is rejected.
        if (STRING_EQUALS.equals(s)) {
            return EQUALS;
        }
        if (STRING_CONTAINS.equals(s)) {
            return CONTAINS;
        }
        if (STRING_DOES_NOT_CONTAIN.equals(s)) {
            return DOES_NOT_CONTAIN;
        }
        if (STRING_STARTS_WITH.equals(s)) {
            return STARTS_WITH;
        }
        if (STRING_ENDS_WITH.equals(s)) {
            return ENDS_WITH;
        }

        // Thrown with no message for null, empty or unknown input.
        throw new IllegalArgumentException();
    }

    /**
     * Convert a StringSearchType presentation to a StringSearchType. A
     * detectable error such as a passed-in null string or a string that is
     * not a StringSearchType will cause a IllegalArgumentException<br>
     * <b>PRE-CONDITIONS: </b> <li>The passed-in string cannot be null or empty.
     * [ IllegalArgumentException]</li> <li>The string presentation cannot be
     * blank.[IllegalArgumentException]</li><br>
     * 
     * @param value - non-null non-blank string presentation
     * @return The StringSearchType
     */
    public static StringSearchType fromValue(String value)
        throws IllegalArgumentException {

        return StringSearchType.fromString(value);

    }

    /**
     * Ensure the proper instance is always resolved, for example in using
     * java serialization.
     * 
     * @return a reference to the instance
     */
    private Object readResolve() {
        // Returns the shared constant for the serialized index, so identity comparison with ==
        // keeps working after deserialization. An index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return VALUES[index];
    }
}
