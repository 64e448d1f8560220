package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used with user created validators.  Allows a developer to exclude certain fields from the 
 * validation performed by this method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CompositeValidator {

	/**
	 * Exclude fields in the array for validation
	 */
	String[] excludeFields();
}
