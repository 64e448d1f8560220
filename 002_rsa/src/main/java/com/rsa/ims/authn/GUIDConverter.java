package com.rsa.ims.authn;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Helper class to convert a String to a GUID.
 */
public class GUIDConverter
    implements Converter
{
    /**
     * Default constructor.
     */
    public GUIDConverter()
    {
    }



    /**
     * Convenience method for converting GUID strings to GUIDs.
     * 
     * @param type
     *        The expected return type after conversion (in this case, {@link GUID}).
     * @param value
     *        The object to be converted.
     * 
     * @return The converted object
     * 
     * @throws ConversionException
     *         If something prevented a successful conversion
     */
    public Object convert(Class type, Object value)
    {
        // A null value converts to a null GUID rather than failing.
        try
        {
            // Uses the value's string form, so any object whose toString is a GUID string can be
            // parsed.
            return value == null ? (GUID) null : GUID.parse(value.toString());
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // A malformed GUID string is rethrown as BeanUtils' unchecked ConversionException,
            // which aborts the whole property copy.
            throw new ConversionException(e);
        }
    }
}
