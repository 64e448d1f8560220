package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializer that adds additional properties for a LocalizableException.
 */
public class LocalizableExceptionSerializer extends BeanSerializer {
    /** {@link Serializable} **/
    private static final long serialVersionUID = 1L;
    /**
     * Property list used only while writing the XML schema; the inherited propertyDescriptor stays
     * the runtime list used for serializing values.
     */
    private final BeanPropertyDescriptor[] schemaPropertyDescriptor;

    /**
     * @param javaType the java type existing on the property descriptors
     * @param xmlType the XML representation to serialize the object into
     * @param typeDesc the complex type description
     * @param pd the runtime contents
     * @param pdSchema the schema contents
     */
    public LocalizableExceptionSerializer(Class<?> javaType, QName xmlType, TypeDesc typeDesc,
            final BeanPropertyDescriptor[] pd, final BeanPropertyDescriptor[] pdSchema) {
        super(javaType, xmlType, typeDesc, pd);
        schemaPropertyDescriptor = pdSchema;
    }

    @Override
    public Element writeSchema(Class javaType, Types types) throws Exception {
        // Swaps the schema descriptors in just for the inherited schema writer, and the finally
        // block restores the runtime list even if writing throws, so later serialization on this
        // instance is unaffected. This swap is not synchronized, so concurrent calls on one
        // instance could see the wrong list.
        final BeanPropertyDescriptor[] old = propertyDescriptor;

        try {
            propertyDescriptor = schemaPropertyDescriptor;
            return super.writeSchema(javaType, types);
        } finally {
            propertyDescriptor = old;
        }
    }
}
