package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * All fields which are String types will be checked to make sure a null string
 * or empty string is not present, and that the length is within the given bounds.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StringValidator {

	/**
	 * Failure Message that is used if the
	 * validation fails and minLengthFailureMsg() is not defined.
	 */
	public static final String MIN_LENGTH_FAILURE = "${label} must be at least ${validator.minLength} characters long.";

	/**
	 * Failure Message that is used if the
	 * validation fails and maxLengthFailureMsg() is not defined.
	 */
	public static final String MAX_LENGTH_FAILURE = "${label} must not be greater than ${validator.maxLength} characters long.";
	
	
	/**
	 * null failure
	 */
	public static final String NULL_FAILURE = "${label} is a required field.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Minimum length constraint, will be set so it will pass no string length
	 * by default
	 */
	int minimumLength() default Integer.MAX_VALUE;

	/**
	 * Maximum length constraint, will be set so it will pass no string length
	 * by default
	 */
	int maximumLength() default Integer.MIN_VALUE;

	/**
	 * Default failure message using the ${label} name format to give fields
	 * proper names in the Exception String. Uses the minLength for the length.
	 */
	String minLengthFailureMsg() default MIN_LENGTH_FAILURE;

	/**
	 * Default failure message using the ${label} name format to give fields
	 * proper names in the Exception String. Uses the maxLength for the length.
	 */
	String maxLengthFailureMsg() default MAX_LENGTH_FAILURE;
	
	/**
	 * Default failure message if the field is null
	 */
	String nullFailureMsg() default NULL_FAILURE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "org.iscreen.StringValidator";

	/**
	 * True marks an annotation that stands for "no validator", as used for the
	 * defaults of {@link FieldValidator}.
	 */
	boolean empty() default false;

}
