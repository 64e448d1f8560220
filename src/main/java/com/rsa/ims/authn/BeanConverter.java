package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;

/**
 * Helper class to copy properties between (Apache Commons) BeanUtils supported DTO objects.
 */
public final class BeanConverter
{
    /**
     * Registers converters once in the process-wide BeanUtils registry when this class is first
     * loaded, so every BeanUtils conversion in the JVM sees them, not just calls through this
     * class.
     */
    static
    {
        ConvertUtils.register(new GUIDConverter(), GUID.class);
        // Overrides the String converter for all conversions, so GUID values become typed GUID
        // strings while other values still convert as usual.
        ConvertUtils.register(new GUIDStringConverter(), String.class);
        // A null default makes empty or unconvertible wrapper values come back as null instead of
        // a default such as 0 or false.
        ConvertUtils.register(new BooleanConverter(null), Boolean.class);
        ConvertUtils.register(new ByteConverter(null), Byte.class);
        ConvertUtils.register(new CharacterConverter(null), Character.class);
        ConvertUtils.register(new DoubleConverter(null), Double.class);
        ConvertUtils.register(new FloatConverter(null), Float.class);
        ConvertUtils.register(new IntegerConverter(null), Integer.class);
        ConvertUtils.register(new LongConverter(null), Long.class);
        ConvertUtils.register(new ShortConverter(null), Short.class);
    }
    /*
     * This class needs a private constructor since it only has static methods
     */
    private BeanConverter()
    {
    }



    /**
     * Convert all matching properties between two java beans (given their instances) and set the first bean's
     * properties from the second.
     * 
     * @param dest
     *        A reference to the destination bean instance
     * @param orig
     *        A reference to the original bean instance
     */
    public static void convert(Object dest, Object orig)
    {
        // The reflection failures are checked exceptions; they are rethrown unchecked so callers
        // need no throws clause.
        try
        {
            // Argument order is destination first, then source, matching the method's parameters.
            BeanUtils.copyProperties(dest, orig);
        }
        catch (IllegalAccessException e)
        {
            throw new SystemException("Problem converting Bean.", e);
        }
        catch (InvocationTargetException e)
        {
            throw new SystemException("Problem converting Bean.", e);
        }
    }
}
