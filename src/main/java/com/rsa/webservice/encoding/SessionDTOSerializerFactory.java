/*
 * Produces SessionDTOSerializer instances and supplies the property-hiding base factory with two
 * fixed property names to hide.
 */
package com.rsa.webservice.encoding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Specific serializer factory for SessionDTO objects. Hides the attributeNames and clientIP
 * properties from the WSDL.
 * 
 */
@SuppressWarnings(value = { "PMD.CommentRequired" })
public class SessionDTOSerializerFactory extends AbstractPropertyHidingSerializerFactory {

    private static final long serialVersionUID = 5015549158585679184L;

    public SessionDTOSerializerFactory(Class<?> javaType, QName xmlType) {
        super(SessionDTOSerializer.class, xmlType, javaType);
    }

    @Override
    protected Collection<String> retrieveHiddenProperties(Class<?> javaType) {
        // Gives the same two names for every javaType argument, wrapped so that callers cannot
        // change the collection.
        return Collections.unmodifiableCollection(Arrays.asList("attributeNames", "clientIP"));
    }

    @Override
    protected Serializer newBeanSerializerInstance(Class<?> javaType, QName xmlType, TypeDesc typeDesc,
            BeanPropertyDescriptor[] descriptors) {
        // Returning SessionDTOSerializer instead of a plain bean serializer keeps the String-only
        // attribute filtering on every instance this factory builds.
        return new SessionDTOSerializer(javaType, xmlType, typeDesc, descriptors);
    }
}
