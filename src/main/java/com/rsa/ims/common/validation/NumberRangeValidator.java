package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Will validate an objects number to make sure it is within the boundaries for
 * the system.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NumberRangeValidator {

	/**
	 * Error message that is created if the integer is outside of the range
	 * constraints
	 */
	public static final String RANGE_FAILURE = "${label} must be at least ${validator.minimumValue} and no greater than ${validator.maximumValue}.";

	/**
	 * Error message that is created if the field is not a number
	 */
	public static final String INVALID_FAILURE = "${label} must be a number.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Minimum value range. Defaults to the largest int value unless this is set.
	 */
	int minimumValue() default Integer.MAX_VALUE;

	/**
	 * Maximum value range. Defaults to the smallest int value unless this is set.
	 */
	int maximumValue() default Integer.MIN_VALUE;

	/**
	 * The failure message once we are outside the number range
	 */
	String rangeFailureMsg() default RANGE_FAILURE;

	/**
	 * The failure reason if the value is not a valid Number
	 */
	String invalidNumberFailure() default INVALID_FAILURE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "org.iscreen.NumberRangeValidator";

}
