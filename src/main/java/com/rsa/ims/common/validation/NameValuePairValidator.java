package com.rsa.ims.common.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This validator should only be applied to classes with the methods toString()
 * implemented. An object with name/value pairs use toString() to get the
 * formatted display for the class errors, so the toString() methods should give
 * the following format label1=value1, label2=value2, etc...
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NameValuePairValidator {

	/**
	 * Message to display if a null or empty string is present and allowNull is
	 * false
	 */
	public static final String NULL_MESSAGE = "${label} is a required field.";

	/**
	 * Message to display if a null or empty string is present in the name
	 * field.
	 */
	public static final String NAME_NULL_MESSAGE = "${label} ${validator.name} is a required field.";

	/**
	 * Message to display in the event the value is null or empty.
	 */
	public static final String VALUE_NULL_MESSAGE = "${label} ${validator.value} is a required field.";

	/**
	 * Message that is generated when an object in the Collection is not a
	 * valid name/value object
	 */
	public static final String INVALID_OBJECT_MESSAGE = "${label} contains invalid objects for name/value.";

	/**
	 * Message to display if the name contains invalid characters
	 */
	public static final String NAME_FAILURE_MESSAGE = "${label} ${validator.name} is not valid.";

	/**
	 * Message to display in the event the value contains invalid characters
	 */
	public static final String VALUE_FAILURE_MESSAGE = "${label} ${validator.value} is not valid.";

	/**
	 * Properties of this validation method
	 */
	Properties properties() default @Properties;

	/**
	 * name to actually use in error messages. Useful when multiple
	 * NameValuePairValidators are used on the same screen and each need
	 * seperate context.
	 */
	String name() default "Name";

	/**
	 * value label to actually use in error messages. Useful when multiple
	 * NameValuePairValidators are used on the same screen and each need
	 * seperate context.
	 */
	String value() default "Value";

	/**
	 * Define if null values are allowed
	 */
	boolean allowNull() default false;

	/**
	 * Define if null values are allowed in the name field
	 */
	boolean allowNullName() default false;

	/**
	 * Define if null values are allowed in the value field
	 */
	boolean allowNullValue() default false;

	/**
	 * Regular expression used for the name to be valid
	 */
	String nameRegex() default "";

	/**
	 * Regular expression used for the value to be valid
	 */
	String valueRegex() default "";

	/**
	 * Custom message for null violation
	 */
	String nullFailureMsg() default NULL_MESSAGE;

	/**
	 * Custom message for name null violation
	 */
	String nameNullFailureMsg() default NAME_NULL_MESSAGE;

	/**
	 * Custom message for value null violation
	 */
	String valueNullFailureMsg() default VALUE_NULL_MESSAGE;

	/**
	 * Custom message for invalid object in Collection violation
	 */
	String invalidObjectMsg() default INVALID_OBJECT_MESSAGE;

	/**
	 * Custom message for name violation
	 */
	String nameFailureMsg() default NAME_FAILURE_MESSAGE;

	/**
	 * Custom message for value violation
	 */
	String valueFailureMsg() default VALUE_FAILURE_MESSAGE;

	/**
	 * This String gives a unique name for the validation method so the
	 * validation framework knows if validation has been performed on the
	 * context object.
	 */
	String reference() default "com.rsa.ims.NameValuePairValidator";

}
