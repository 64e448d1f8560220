package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Will validate the content of Object is a valid GUID
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GUIDValidator {

	/**
	 * Message to display if a null or empty string is present and allowNull is
	 * false
	 */
	public static final String NULL_MESSAGE = "${label} is a required field.";

	/**
	 * Message that is generated when a GUID is badly formatted
	 */
	public static final String FAILURE_MESSAGE = "${label} must be a valid GUID value.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Define if null values are allowed
	 */
	boolean allowNull() default false;

	/**
	 * Custom message for null violation
	 */
	String nullFailureMsg() default NULL_MESSAGE;

	/**
	 * Custom message for GUID violation
	 */
	String guidFailureMsg() default FAILURE_MESSAGE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "com.rsa.ims.GUIDValidator";

}
