package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * All fields which are String types will be checked to make sure a null string
 * or empty string is not present
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NullValidator {

	/**
	 * Failure message that is used if the
	 * validation fails and defaultFailureMsg() not specified
	 */
	public static final String FAILURE_MESSAGE = "${label} is a required field.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Default failure message using the ${label} name format to give fields
	 * proper names in the Exception String
	 */
	String defaultFailureMsg() default FAILURE_MESSAGE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "org.iscreen.NullValidator";

	/**
	 * True marks an annotation that stands for "no validator", as used for the
	 * defaults of {@link FieldValidator}.
	 */
	boolean empty() default false;

}
