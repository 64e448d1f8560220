/*
 * Serializes StackTraceElement values with Axis's standard BeanSerializer, leaving out the
 * nativeMethod property through the property-hiding base factory.
 */
package com.rsa.webservice.encoding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class JavaStackTraceElementSerializerFactory extends AbstractPropertyHidingSerializerFactory {

    private static final long serialVersionUID = 20130219L;

    public JavaStackTraceElementSerializerFactory(final Class<?> javaType, final QName xmlType) {
        super(BeanSerializer.class, xmlType, javaType);
    }

    @Override
    protected Collection<String> retrieveHiddenProperties(final Class<?> javaType) {
        return Collections.unmodifiableCollection(Arrays.asList("nativeMethod"));
    }

    @Override
    protected Serializer newBeanSerializerInstance(final Class<?> javaType, final QName xmlType,
            final TypeDesc typeDesc, final BeanPropertyDescriptor[] descriptors) {
        return new BeanSerializer(javaType, xmlType, typeDesc, descriptors);
    }

}
