package com.rsa.webservice.encoding;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;

/**
 * This factory returns appropriate deserializer object for deserializing XML into object of type
 * RSAPrincipal
 * 
 */
public class RSAPrincipalDeserializerFactory extends BaseDeserializerFactory {
    private static final long serialVersionUID = -1153185373336110479L;
    private TypeDesc typeDesc = null;
    private Map propertyMap = null;

    /**
     * Constructor sole constructor
     * 
     * @param javaType the java type that the generated deserialiser creates
     * @param xmlType the XML type that this deserialiser parses from XML into the <code>javaType
     * </code>
     */
    public RSAPrincipalDeserializerFactory(Class javaType, QName xmlType) {
        super(RSAPrincipalDeserializer.class, xmlType, javaType);
        // Type description and property map are computed once here and shared by every
        // deserializer this factory returns.
        typeDesc = TypeDesc.getTypeDescForClass(javaType);
        // The property map is built from the type description when there is one, so the
        // deserializer can skip repeating this introspection per call.
        propertyMap = BeanDeserializerFactory.getProperties(javaType, typeDesc);
    }

    /**
     * Returns a <code>Deserializer</code> for Java type <code>javaType</code> and XML type
     * <code>xmlType</code> associated with this factory Unlike base class, this method does not use
     * reflection or <code>getProperties</code> to initialize this deserializer
     * 
     * @param mechanismType the desired mechanism type (ignored by this factory)
     */
    @Override
    protected Deserializer getGeneralPurpose(String mechanismType) {
        // Only with both types known can the precomputed deserializer be built; otherwise the base
        // class chooses.
        if (null != javaType && null != xmlType) {
            return new RSAPrincipalDeserializer(javaType, xmlType, typeDesc, propertyMap);
        } else {
            return super.getGeneralPurpose(mechanismType);
        }
    }
}
