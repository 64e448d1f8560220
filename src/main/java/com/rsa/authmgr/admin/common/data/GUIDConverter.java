package com.rsa.authmgr.admin.common.data;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * A simple converter for the BeanUtils populator to convert
 * string representations into GUIDs.
 */
public class GUIDConverter implements Converter
{
    /* (non-Javadoc)
     * @see org.apache.commons.beanutils.Converter#convert(java.lang.Class, java.lang.Object)
     */
    public Object convert(Class type, Object value) {
        try {
            // A null value converts to a null GUID rather than failing; any other value is parsed
            // from its string form.
            return value == null ? (GUID)null : GUID.parse(value.toString());
        } catch (GUID.UnknownGUIDTypeException e) {
            // Wrapping in the BeanUtils exception lets the populator report a bad GUID string as a
            // conversion failure.
            throw new ConversionException(e);
        }
    }
}
