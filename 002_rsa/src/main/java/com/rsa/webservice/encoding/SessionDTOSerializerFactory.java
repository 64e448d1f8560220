/*
 * Creates SessionDTOSerializer instances that leave out the properties named in skippedProps. The
 * constructor takes descriptors from the type's TypeDesc or, when there is none, from bean
 * introspection. It filters them once and stores the result, which getGeneralPurpose hands to each
 * serializer together with typeDesc.
 */
package com.rsa.webservice.encoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;

public class SessionDTOSerializerFactory extends BaseSerializerFactory

{
	private static final long serialVersionUID = 5015549158585679184L;
	
	/**
	 * Property names left out of the serialized form; all factory instances share this set, which
	 * the static block fills once.
	 */
	private static Collection<String> skippedProps = new HashSet<String>();
	static
	{
		skippedProps.add("attributeNames");
		skippedProps.add("clientIP");
	}
	private TypeDesc typeDesc = null;
	private BeanPropertyDescriptor[] propertyDescriptor = null;
	
	public SessionDTOSerializerFactory(Class javaType, QName xmlType)
	{
		super(SessionDTOSerializer.class, xmlType, javaType);
		typeDesc = TypeDesc.getTypeDescForClass(javaType);
		if(typeDesc != null) {
			propertyDescriptor = typeDesc.getPropertyDescriptors();
		} else {
			propertyDescriptor = BeanUtils.getPd(javaType, null);
		}
		List<BeanPropertyDescriptor> providedPropertyDesc = new ArrayList<BeanPropertyDescriptor>();
		for(int i=0; i < propertyDescriptor.length; i++)
		{
			if(!skippedProps.contains(propertyDescriptor[i].getName()))
				providedPropertyDesc.add(propertyDescriptor[i]);
		}
		// Filtering keeps the original order: descriptors [attributeNames, x, clientIP, y] become
		// [x, y].
		propertyDescriptor = providedPropertyDesc.toArray(new BeanPropertyDescriptor[providedPropertyDesc.size()]);
	}

	protected Serializer getGeneralPurpose(
			String mechType)
	{
		// When either type is missing, this falls back to the base factory's lookup.
		if(javaType != null && xmlType != null)
			return new SessionDTOSerializer(javaType, xmlType, typeDesc, propertyDescriptor);
        else
		// completely punt...
		return super.getGeneralPurpose(mechType);
	}

}
