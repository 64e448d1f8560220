package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Factory class to create an AnyTypeArraySerializer.
 */
public class AnyTypeArraySerializerFactory extends BaseSerializerFactory {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6141413039259335942L;
    
    /**
     * Type of component.
     */
    private QName componentType = null;
    /**
     * QName of component.
     */
    private QName componentQName = null;
    
    /**
     * Constructor.
     */
    public AnyTypeArraySerializerFactory() {
        // Defaults to a SOAP array of Object.
        this(Object[].class, Constants.SOAP_ARRAY);
    }
    
    /**
     * Constructor.
     * 
     * @param javaType Java class type
     * @param xmlType XML Type
     */
    public AnyTypeArraySerializerFactory(Class javaType, QName xmlType) {
        super(AnyTypeArraySerializer.class, xmlType, javaType);
    }
    
    /**
     * Constructor.
     * 
     * @param componentType Type of component
     */
    public AnyTypeArraySerializerFactory(QName componentType) {
        // Always a SOAP array of Object, whatever the component type.
        super(AnyTypeArraySerializer.class, Constants.SOAP_ARRAY, Object[].class);
        this.componentType = componentType;
    }
    
    /**
     * Constructor.
     * 
     * @param componentType Type of component
     * @param componentQName QName of component
     */
    public AnyTypeArraySerializerFactory(QName componentType, QName componentQName) {
        this(componentType);
        this.componentQName = componentQName;
    }

    /**
     * Sets the QName for the component of the type.
     * 
     * @param componentQName the QName of the component.
     */
    public void setComponentQName(QName componentQName) {
        this.componentQName = componentQName;
    }

    /**
     * Sets the type for the component of the type.
     * 
     * @param componentType the type of the component.
     */
    public void setComponentType(QName componentType) {
        this.componentType = componentType;
    }
    
    /**
     * Returns the QName for the component of the type.
     * 
     * @return the QName for the component of the type.
     */
    public QName getComponentQName() {
        return componentQName;
    }
    
    /**
     * Returns the type for the component of the type.
     * 
     * @return the type for the component of the type.
     */
    public QName getComponentType() {
        return componentType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Serializer getGeneralPurpose(String mechanism) {
        // With no component type, the Axis default array serializer is used instead of the anyType
        // one.
        if (componentType == null) {
            return super.getGeneralPurpose(mechanism);
        }
        return new AnyTypeArraySerializer(javaType, xmlType, componentType, componentQName);
    }
}
