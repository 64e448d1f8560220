package com.rsa.ims.admin.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the unique resource type for a given entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.TYPE )
public @interface ResourceType {
	/**
	 * This annotation goes on types, not methods, and is kept at runtime so the resource type can
	 * be read from the class.
	 */
	String value();
}
