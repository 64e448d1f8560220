package com.rsa.ims.admin.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * specifies the physical alias names for a given logical field name
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.METHOD )
public @interface LogicalFieldAliases {
	/**
	 * Each entry is a physical alias for the logical field named on the same method. Retention is
	 * RUNTIME so the aliases can be read by reflection.
	 */
	String[] value();
}
