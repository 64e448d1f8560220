package com.rsa.authmgr.admin.common.data;

import java.util.Set;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.StringArrayConverter;

/**
 * Converts HashSet<String> to String[].
 */
public final class HashSetToArrayStringConverter
    implements Converter
{
    private Converter defaultStrArrConverter = null; // The default String[] converter.

    /**
     * Constructs the conversion object.
     */
    public HashSetToArrayStringConverter()
    {
        defaultStrArrConverter = new StringArrayConverter();
    }
    /**
     * Converts from "typeStr" to "toType".
     *
     * @param toType The Converter will convert to this type.
     *
     */
    public Object convert(Class toType, Object typeStr)
    {
        // A null input is not a Set, so it goes to the default converter; the null test below can
        // never be true.
        if (typeStr instanceof Set)
        {
            // The set's elements must all be Strings, or toArray into a String array throws
            // ArrayStoreException.
            Set setStr = (Set)typeStr;
            // We need to returns an empty array for null or empty sets.
            return (typeStr == null || setStr.isEmpty()) ? new String[0] :
                    setStr.toArray(new String[setStr.size()]);
        }
        else
        {
            // Anything that is not a Set, including a single String or null, gets the standard
            // String array conversion.
            return defaultStrArrConverter.convert(toType, typeStr);
        }
    }
}
