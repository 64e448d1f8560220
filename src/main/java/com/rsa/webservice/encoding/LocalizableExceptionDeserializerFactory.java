/*
 * Axis factory for LocalizableExceptionDeserializer that builds one property map for the exception
 * class and hands it to every deserializer it creates. The map comes from Axis bean introspection
 * plus two added descriptors. Because the map is transient, readObject rebuilds it after the
 * factory is deserialized.
 */
package com.rsa.webservice.encoding;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class LocalizableExceptionDeserializerFactory extends BaseDeserializerFactory {

    private static final long serialVersionUID = 20081109L;

    private transient Map<String, BeanPropertyDescriptor> propertyMap = null;

    public LocalizableExceptionDeserializerFactory(final Class<?> javaType, final QName xmlType) {
        super(LocalizableExceptionDeserializer.class, xmlType, javaType);
        this.init(javaType);
    }

    private void init(final Class<?> javaType) {
        try {
            TypeDesc typeDesc = TypeDesc.getTypeDescForClass(javaType);
            this.propertyMap = BeanDeserializerFactory.getProperties(javaType, typeDesc);
            // Adds a read-only message property backed by getLocalizedMessage, replacing any
            // introspected entry of that name, so that the deserializer accepts a message element
            // and passes it to the constructor.
            BeanPropertyDescriptor myPd = new BeanPropertyDescriptor(new PropertyDescriptor("message", javaType, "getLocalizedMessage", null));
            this.propertyMap.put(myPd.getName(), myPd);
            // Added "stackTrace"
            myPd = new BeanPropertyDescriptor(new PropertyDescriptor("stackTrace", javaType, "getStackTrace", "setStackTrace"));
            // stackTrace is both readable and writable, so the deserializer's property loop
            // restores it through setStackTrace.
            this.propertyMap.put(myPd.getName(), myPd);
        } catch (IntrospectionException e) {
            // An introspection failure here is treated as unrecoverable and raised as an Error.
            throw new Error("Unexpected exception inspecting " + javaType, e);
        }
    }

    @Override
    protected Deserializer getGeneralPurpose(final String mechanismType) {
        return new LocalizableExceptionDeserializer(this.javaType, this.xmlType, this.propertyMap);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.init(this.javaType);
    }
}
