/*
 * Method annotation, kept at runtime, carrying a single string: the logical field name, readable
 * by reflection.
 */
package com.rsa.ims.admin.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a logical field name
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.METHOD )
public @interface LogicalFieldName {
	String value();
}
