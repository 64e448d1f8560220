/*
 * Bean serializer factory whose serializers are plain Axis BeanSerializers built over the parent
 * class's filtered property list, with hidden properties removed and abstract-typed ones reported
 * as Object.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class AnyTypeBeanSerializerFactory extends
		AbstractPropertyHidingSerializerFactory {
	private static final long serialVersionUID = -4096765037227010627L;

	/** 
	 * Constructor
     * @param javaType - Java Type
     * @param xmlType - XML Type
	 */
	public AnyTypeBeanSerializerFactory(Class<?> javaType, QName xmlType) {
		super(BeanSerializer.class, xmlType, javaType);
	}

	@Override
	protected Serializer newBeanSerializerInstance(Class<?> javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] descriptors) {
		// Receives descriptors the parent has already prepared, so no filtering happens here.
		return new BeanSerializer(javaType, xmlType, typeDesc, descriptors);
	}

}
