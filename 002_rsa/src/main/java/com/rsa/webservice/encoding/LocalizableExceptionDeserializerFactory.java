/*
 * Supplies LocalizableExceptionDeserializer instances for one exception class and XML type. The
 * constructor introspects javaType for read-only message, messageKey and parameters properties and
 * keys them by name. A missing getter turns into an Error, so the factory cannot be built for a
 * class that lacks these getters.
 */
package com.rsa.webservice.encoding;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class LocalizableExceptionDeserializerFactory extends BaseDeserializerFactory {
	private static final long serialVersionUID = 20081109L;

    private Map<String, BeanPropertyDescriptor> propertyMap = null;

	public LocalizableExceptionDeserializerFactory(Class javaType, QName xmlType) {
		super(LocalizableExceptionDeserializer.class, xmlType, javaType);
		propertyMap = new HashMap<String, BeanPropertyDescriptor>();
        try {
			PropertyDescriptor pd = new PropertyDescriptor("message", javaType, "getMessage", null);
			BeanPropertyDescriptor myPd = new BeanPropertyDescriptor(pd);
            propertyMap.put(myPd.getName(), myPd);

			pd = new PropertyDescriptor("messageKey", javaType, "getMessageKey", null);
			myPd = new BeanPropertyDescriptor(pd);
            propertyMap.put(myPd.getName(), myPd);

			pd = new PropertyDescriptor("parameters", javaType, "getParameters", null);
			myPd = new BeanPropertyDescriptor(pd);
            propertyMap.put(myPd.getName(), myPd);
        } catch (IntrospectionException e) {
            throw new Error("Unexpected exception inspecting " + javaType, e);
        }

	}
	/**
	 * Each call returns a new deserializer, so per-element fields are never shared; the property
	 * map is shared by all of them.
	 */
	protected Deserializer getGeneralPurpose(String mechanismType) {
		return new LocalizableExceptionDeserializer(javaType, xmlType, propertyMap);
	}
}
