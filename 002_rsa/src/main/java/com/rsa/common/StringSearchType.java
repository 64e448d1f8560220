/*
 * Defines five fixed string-matching modes, each a singleton holding its display string and a
 * position index. fromString maps an exact, case-sensitive display string to its singleton.
 * readResolve maps a deserialized index back to the singleton, so identity comparisons still hold
 * after serialization.
 */
package com.rsa.common;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type safe enumeration to describe the different ways that names can be searched by the
 * Administrative (Data/Policy) store.
 * 
 * 
 */
public final class StringSearchType implements Serializable
{
    private static final long serialVersionUID = -7424104730297793512L;
    public static final String STRING_EQUALS      = "Equals";
    public static final String STRING_CONTAINS         = "Contains";
    public static final String STRING_DOES_NOT_CONTAIN        = "DoesNotContain";
    public static final String STRING_STARTS_WITH     = "StartsWith";
    public static final String STRING_ENDS_WITH       = "EndsWith";
    
    public static final StringSearchType EQUALS      = new StringSearchType(STRING_EQUALS, 0);
    public static final StringSearchType CONTAINS         = new StringSearchType(STRING_CONTAINS, 1);
    public static final StringSearchType DOES_NOT_CONTAIN        = new StringSearchType(STRING_DOES_NOT_CONTAIN, 2);
    public static final StringSearchType STARTS_WITH      = new StringSearchType(STRING_STARTS_WITH, 3);
    public static final StringSearchType ENDS_WITH     = new StringSearchType(STRING_ENDS_WITH, 4);

    /**
     * Must list the constants in index order, since readResolve uses the serialized index as the
     * array position. It must also follow the constant declarations, or its entries would be null.
     */
    private static final StringSearchType[] VALUES   = { EQUALS, CONTAINS, DOES_NOT_CONTAIN, STARTS_WITH, ENDS_WITH };
    
    /**
     * Transient, so only index is written; the name comes back through the singleton that
     * readResolve returns.
     */
    private final transient String typeName;
    private final int index;

    private StringSearchType(final String typeName, final int index)
    {
        this.typeName = typeName;
        this.index = index;
    }

    public String toString()
    {
        return this.typeName;
    }

    public String getValue()
    {
        return this.typeName;
    }

    public static StringSearchType fromString(final String value) throws IllegalArgumentException
    {
        // Matching is exact and case-sensitive. Null or unknown input such as "equals" matches
        // none of the five and throws IllegalArgumentException with no message.
        if (STRING_EQUALS.equals(value))
        {
            return EQUALS;
        }

        if (STRING_CONTAINS.equals(value))
        {
            return CONTAINS;
        }

        if (STRING_DOES_NOT_CONTAIN.equals(value))
        {
            return DOES_NOT_CONTAIN;
        }

        if (STRING_STARTS_WITH.equals(value))
        {
            return STARTS_WITH;
        }

        if (STRING_ENDS_WITH.equals(value))
        {
            return ENDS_WITH;
        }
    
        throw new IllegalArgumentException();
    }

    public static StringSearchType fromValue(final String value) throws IllegalArgumentException
    {
        return fromString(value);
    }

    /**
     * Replace a deserialized value with the singleton that we use internally.
     */
    private Object readResolve() throws ObjectStreamException
    {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return VALUES[this.index];
    }
}
