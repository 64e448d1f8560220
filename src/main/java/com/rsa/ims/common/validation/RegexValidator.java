package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validates a value based on a regular expression pattern that is passed in by
 * the developer.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RegexValidator {

	/**
	 * Failure Message that is used if the
	 * validation fails and defaultFailureMsg() is not defined.
	 */
	public static final String FAILURE_MESSAGE = "The value for ${label} contains invalid characters.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Regular expression used for string to be valid
	 */
	String regex();
	
	/**
	 * Define if null values are allowed
	 */
	boolean allowNull() default true;

	/**
	 * Default message if validation fails, uses the ${label} to provide
	 * field specific names
	 */
	String defaultFailureMsg() default FAILURE_MESSAGE;
	
	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "org.iscreen.RegexValidator";

}
