package com.rsa.ims.authn;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.StringConverter;

/**
 * Converts GUIDs coming from the UI to their {@link GUID#getTypedGuid() DTO}
 * equivalent and handles Strings going the other way. Use this class in those
 * circumstances where the type of object coming from the UI could be either a
 * String or a GUID DTO and you don't care. The getTypedGuid() of GUID is
 * invertible (GUID.build(GUID.getTypedGuid()).equals(GUID) == true) but only
 * needs to be used when the object is used with other methods in Spring that
 * need the DTO's typeof() method. Spring actually uses three converters in its
 * backing implementation of getting/setting properties of a bean. You can
 * register your own. Spring uses IntrospectorFactory.get(clazz) {
 * getPropertyEditor() | read() | write() | getPropertyConverter() } and uses
 * Spring's ConverterUtils class.
 * 
 * {@inheritDoc}
 */
public class GUIDStringConverter implements Converter
{
    /**
     * Default implementation of the converter for strings.
     */
    private StringConverter defaultConverter = new StringConverter();

    /**
     * {@inheritDoc}
     */
    public Object convert(Class type, Object value)
    {
        // A null value returns null before the default converter or the type test is reached.
        if (value == null)
        {
            return null;
        }

        // Anything other than a GUID is handed to the default string
        // converter; a GUID is converted to its typed DTO form.
        if (!(value instanceof GUID))
        {
            // A String or any other non-GUID value goes to the default string converter.
            return defaultConverter.convert(type, value);
        }
        else
        {
            // The typed DTO form is returned, and the requested type is ignored.
            return ((GUID) value).getTypedGuid();
        }
    }

}
