/*
 * Axis factory for JavaStackTraceElementDeserializer that looks up the type's TypeDesc and bean
 * properties once and shares them with every deserializer it creates. Both are transient, so
 * readObject recomputes them from javaType after the factory itself is deserialized.
 */
package com.rsa.webservice.encoding;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class JavaStackTraceElementDeserializerFactory extends BaseDeserializerFactory {

    private static final long serialVersionUID = 20130219L;

    private transient TypeDesc typeDesc;
    private transient Map<String, BeanPropertyDescriptor> propertyMap;

    public JavaStackTraceElementDeserializerFactory(Class<?> javaType, QName xmlType) {
        super(JavaStackTraceElementDeserializer.class, xmlType, javaType);

        this.init(javaType);
    }

    private void init(final Class<?> javaType) {
        this.typeDesc = TypeDesc.getTypeDescForClass(javaType);
        this.propertyMap = BeanDeserializerFactory.getProperties(javaType, this.typeDesc);
    }

    @Override
    protected Deserializer getGeneralPurpose(final String mechanismType) {
        return new JavaStackTraceElementDeserializer(this.javaType, this.xmlType, this.typeDesc,
                this.propertyMap);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores the transient metadata; without this step, a deserialized factory would pass
        // null typeDesc and propertyMap to new deserializers.
        this.init(this.javaType);
    }

}
