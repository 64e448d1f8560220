/*
 * Produces the XML schema complexType for a bean type from the property descriptors handed to its
 * constructors; LocalizableExceptionSerializerFactory supplies those descriptors. The constructors
 * only forward to BeanSerializer, so serialization itself is inherited and writeSchema is the one
 * override. writeSchema walks the inherited propertyDescriptor array in order, so the order of
 * elements in the sequence follows that array. When the inherited typeDesc is present, it supplies
 * each property's XML name and type.
 */
package com.rsa.webservice.encoding;

import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.FieldPropertyDescriptor;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * A BeanSerializer subclass that depends on the inherited
 * propertyDescriptor not having been modified after the
 * BeanSerializerFactory has constructed them.
 *
 */
public class LocalizableExceptionSerializer extends BeanSerializer
{
    private static final long serialVersionUID = 1;

    public LocalizableExceptionSerializer(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }

    public LocalizableExceptionSerializer(Class javaType, QName xmlType,
            TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    public LocalizableExceptionSerializer(Class javaType, QName xmlType,
            TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor)
    {
        super(javaType, xmlType, typeDesc, propertyDescriptor);
    }

    /**
     * Return XML schema for the specified type.
     */
    public Element writeSchema(Class javaType, Types types) throws Exception
    {
        Element element = types.createElement("complexType");
        Element sequence = types.createElement("sequence");
        element.appendChild(sequence);

        // Abstract Java classes get abstract="true" on the complexType; concrete classes get no
        // such attribute at all.
        if (Modifier.isAbstract(javaType.getModifiers())) {
            element.setAttribute("abstract", "true");
        }

        // write an element for each bean property
        for (BeanPropertyDescriptor descriptor : propertyDescriptor)
        {
            String propName = descriptor.getName();

            // If we have type metadata, use the field's XML name and type.
            if (typeDesc != null) {
                Class propType = descriptor.getType();
                // A property with no FieldDesc in typeDesc goes to the plain writeField call
                // below, with no XML type and minOccurs not relaxed.
                FieldDesc field = typeDesc.getFieldByName(propName);
                if (field != null) {
                    QName fieldName = field.getXmlName();
                    QName qname = field.getXmlType();
                    boolean isAnyType = false;
                    // A type QName whose local part begins with '>' is passed to writeField as the
                    // isAnyType flag; a null type QName leaves the flag false.
                    if (qname != null && qname.getLocalPart().startsWith(">"))
                        isAnyType = true;

                    // if no fieldName then attribute is attribute name so just
                    // use the propertyName
                    if (fieldName != null) propName = fieldName.getLocalPart();

                    // The cast requires each FieldDesc found here to be an ElementDesc, or a
                    // ClassCastException is raised; its item QName and minOccurs setting pass
                    // through unchanged.
                    writeField(types, propName, qname, propType,
                               descriptor.isIndexed(),
                               field.isMinOccursZero(),
                               sequence,
                               isAnyType,
                               ((ElementDesc)field).getItemQName());
                }
                else {
                    writeField(types, propName, null, propType,
                               descriptor.isIndexed(), false, sequence, false, null);
                }
            }
            // No type metadata, so just generate the element.
            else {
            	// Without type metadata, a field-backed property uses the field's declared Java
            	// type, always as non-indexed, when the type registry already has a QName for that
            	// type. Otherwise it uses the descriptor's own type and indexed flag, like any
            	// other descriptor.
            	if((descriptor instanceof FieldPropertyDescriptor))
            	{
	            	Class javaType1 = ((FieldPropertyDescriptor)descriptor).getField().getType();
	            	QName qname = types.getTypeQName(javaType1);
	            	if(qname != null)
	            		writeField(types, propName, null, javaType1, false, false, sequence, false, null);
	            	else
	            	{
	            		writeField(types, propName, null, descriptor.getType(), 
	            				descriptor.isIndexed(), false, sequence, false, null);
	            	}
            	}
            	else
	            	writeField(types, propName, null, descriptor.getType(), 
	            			descriptor.isIndexed(), false, sequence, false, null);
            }
        }

        return element;
    }

}
