package com.rsa.ims.authn.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;

/**
 * A utility class to copy properties between objects.
 * This class uses apache commons beanutils to do most of the work.
 * 
 */
public final class BeanConverter {

	/**
	 * Copies bean properties between objects. Conversion failures become SystemException after an
	 * error trace.
	 */
	private static TraceLog trace = TraceLog.getTraceLogger(BeanConverter.class);

	static {
		// register the primitive wrapper converters
		// with a null default value
		ConvertUtils.register(new BooleanConverter((Boolean) null), Boolean.class);
		ConvertUtils.register(new ByteConverter((Byte) null), Byte.class);
		ConvertUtils.register(new CharacterConverter((Character) null), Character.class);
		ConvertUtils.register(new DoubleConverter((Double) null), Double.class);
		ConvertUtils.register(new FloatConverter((Float) null), Float.class);
		ConvertUtils.register(new IntegerConverter((Integer) null), Integer.class);
		ConvertUtils.register(new LongConverter((Long) null), Long.class);
		ConvertUtils.register(new ShortConverter((Short) null), Short.class);
	}
	
	private BeanConverter() {
		// utility class
	}

	/**
	 * Populates the destination object with values from the source object.
	 * Uses apache commons beanutils to copy properties.
	 * @param daoObj an object into where values of the source will be copied
	 * @param voObj an object with values to be copied
	 */
	public static void convert(Object daoObj, Object voObj) {
		try {
			// Use apache commons util to populate values
			PropertyUtils.copyProperties(daoObj, voObj);
		} catch (IllegalAccessException e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, "Unable to convert data object", e);
			}
			// The checked exceptions are wrapped, so callers see only the unchecked
			// SystemException.
			throw new SystemException(e);
		} catch (InvocationTargetException e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, "Unable to convert data object", e);
			}
			throw new SystemException(e);
		} catch (NoSuchMethodException e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, "Unable to convert data object", e);
			}
			throw new SystemException(e);
		}
	}
}
