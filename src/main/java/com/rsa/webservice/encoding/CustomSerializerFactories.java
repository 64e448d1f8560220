package com.rsa.webservice.encoding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation naming the serializer and deserializer factory classes for a type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface CustomSerializerFactories {
    /**
     * The serializer factory.
     * 
     * @return the serializer factory class name
     */
    String serializer();
    /**
     * The deserializer factory.
     * 
     * @return the deserializer factory class name
     */
    String deserializer();
}
