package com.rsa.ims.authn;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.StringConverter;

/**
 * Helper class to convert a GUID to a String.
 */
public class GUIDStringConverter
    implements Converter
{
    /**
     * Fallback for values that are not GUIDs, so registering this converter for String keeps
     * ordinary string conversion working.
     */
    private StringConverter defaultConverter = new StringConverter();



    /**
     * Default constructor.
     */
    public GUIDStringConverter()
    {
    }



    /**
     * Convenience method for converting GUIDs to GUID strings. Values that are not GUIDs are
     * passed to the default string converter.
     * 
     * @param type
     *        The expected return type after conversion (in this case, {@link String}).
     * @param value
     *        The object to be converted.
     * 
     * @return The converted object
     */
    public Object convert(Class type, Object value)
    {
        // Non-GUID values take the default path, so only GUIDs get the typed-GUID format.
        if (value != null && !(value instanceof GUID))
        {
            return defaultConverter.convert(type, value);
        }
        
        // A null value returns null, not the string "null".
        return value == null ? (String) null : ((GUID) value).getTypedGuid();
    }
}
