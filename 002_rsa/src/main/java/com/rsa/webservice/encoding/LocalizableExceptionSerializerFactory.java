/*
 * Builds LocalizableExceptionSerializer instances for one Java type. Each one gets the type's
 * TypeDesc and a descriptor array that puts a read-only 'message' property first. init fills
 * typeDesc and propertyDescriptor from Axis metadata or from bean introspection, and the
 * constructor then rewrites the array. getGeneralPurpose passes the current fields to every new
 * serializer.
 */
package com.rsa.webservice.encoding;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;

public class LocalizableExceptionSerializerFactory extends BaseSerializerFactory 
{
	private static final long serialVersionUID = 20081109L;
	
	protected transient TypeDesc typeDesc = null;
	protected transient BeanPropertyDescriptor[] propertyDescriptor = null;
	
	public LocalizableExceptionSerializerFactory(Class javaType, QName xmlType) 
	{
		super(LocalizableExceptionSerializer.class, xmlType, javaType);
		init(javaType);
		try {
			// Add the 'message' property descriptor ahead of the first two properties
			BeanPropertyDescriptor[] concatPds = new BeanPropertyDescriptor[3];
			PropertyDescriptor pd = new PropertyDescriptor("message", javaType, "getMessage", null);
			concatPds[0] = new BeanPropertyDescriptor(pd);
			// Only the first two introspected descriptors follow 'message' and any further ones
			// are dropped; fewer than two raises ArrayIndexOutOfBoundsException.
			concatPds[1] = propertyDescriptor[0];
			concatPds[2] = propertyDescriptor[1];
			propertyDescriptor = concatPds;
		} catch (IntrospectionException e) {
			// PropertyDescriptor throws IntrospectionException when javaType has no usable
			// getMessage method; wrapping it in an Error makes construction fail.
			throw new Error("Unexpected exception inspecting " + javaType, e);
		}
	}

	private void init(Class javaType)
	{
		typeDesc = TypeDesc.getTypeDescForClass(javaType);
		if (typeDesc != null) {
			propertyDescriptor = typeDesc.getPropertyDescriptors();
		} else {
			propertyDescriptor = BeanUtils.getPd(javaType, null);
		}
	}

	public Serializer getSerializerAs(String mechanismType) throws JAXRPCException 
	{
		// Every mechanism type gets the same general-purpose serializer.
		return getGeneralPurpose(mechanismType);
	}

	protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechType) 
	{
		return new LocalizableExceptionSerializer(javaType, xmlType, typeDesc, propertyDescriptor);
	}

	private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Both fields are transient, so init rebuilds them from javaType after deserialization.
		init(javaType);
	}

}
