/*
 * Serializes a SessionDTO with the inherited bean logic, but first removes every session attribute
 * whose value is not a String, so only string-valued attributes reach the XML.
 * SessionDTOSerializerFactory builds it with an already filtered descriptor array.
 */
package com.rsa.webservice.encoding;

import com.rsa.session.SessionDTO;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;

/**
 * A BeanSerializer subclass that depends on the inherited
 * propertyDescriptor not having been modified after the
 * BeanSerializerFactory has constructed them.
 *
 */
public class SessionDTOSerializer extends BeanSerializer
{
	private static final long serialVersionUID = 2473932376348076293L;

	public SessionDTOSerializer(Class javaType, QName xmlType)
	{
		super(javaType, xmlType);
	}

	public SessionDTOSerializer(Class javaType, QName xmlType, TypeDesc typeDesc)
	{
		super(javaType, xmlType, typeDesc);
	}

	public SessionDTOSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor)
	{
		super(javaType, xmlType, typeDesc, propertyDescriptor);
	}

	public void serialize(QName name, Attributes attributes,
			Object value, SerializationContext context)
	throws IOException
	{

		// Because of the cast, any value other than a SessionDTO fails with ClassCastException
		// before anything is written.
		SessionDTO sessionDTO = (SessionDTO) value;

		// drop session attributes whose values are not strings
		for (Iterator sessionAttribsIter = sessionDTO.getAttributes().entrySet().iterator();
		sessionAttribsIter.hasNext(); ) {
			if (!(((Map.Entry) sessionAttribsIter.next()).getValue() instanceof String)) {
				// Removing through the iterator avoids ConcurrentModificationException. Null
				// values are removed too, since null is not an instance of String.
				sessionAttribsIter.remove();
			}
		}
		super.serialize(name, attributes, value, context);
	}


}
