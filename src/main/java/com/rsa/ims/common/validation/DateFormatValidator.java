package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Will validate the content of a field is in a valid date format as defined by
 * {@link java.text.SimpleDateFormat}.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DateFormatValidator {

	/**
	 * Failure Message that is used if the validation fails
	 * and defaultFailureMsg() is not defined.
	 */
	public static final String FAILURE_MESSAGE = "The date format for ${label} is ${validator.format}.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * Date format used for validation, defined in the
	 * {@link java.text.SimpleDateFormat} format.
	 */
	String format();

	/**
	 * If the date is lenient or not
	 */
	boolean lenient() default false;

	/**
	 * Default message if validation fails, uses the ${label} and ${validator.format}
	 * to provide field specific names
	 */
	String defaultFailureMsg() default FAILURE_MESSAGE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "org.iscreen.DateFormatValidator";

}
