package com.rsa.webservice.encoding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the properties to hide when serializing an object.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface XMLSerializerHiddenProperties {
	// Names of bean properties to leave out when serializing.
	String[] hiddenProperties();
}
