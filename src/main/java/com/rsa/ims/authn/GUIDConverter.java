package com.rsa.ims.authn;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * GUID converting DTOs.
 * 
 * 
 */
public class GUIDConverter implements Converter
{
    /**
     * {@inheritDoc}
     */
    public Object convert(Class type, Object value)
    {
        // A null value maps to null; otherwise the string form of value is parsed.
        try
        {
            // Check for null and convert from DTOs to actual GUIDs.
            return value == null ? null : GUID.parse(value.toString());
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // An unrecognised GUID type becomes the BeanUtils ConversionException.
            throw new ConversionException(e);
        }
    }

}
