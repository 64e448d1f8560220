package com.rsa.ims.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * A <code>ModificationDTOValidator</code> is used to recursively validate all children of the <code>ModificationDTO</code> class. Allows the
 * caller to define <i>fieldValidators</i> that will be used to compare against the bean's properties. If anyone fail validation, an error is
 * thrown.
 * </p>
 * 
 * @see FieldValidator
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface ModificationDTOValidator 
{

	/** can be used to reference the default error message. */
	public static final String NULL_MESSAGE = "${label} is a required field.";
	/** can be used to reference the default error message. */
	public static final String MIN_LENGTH_FAILURE = "${label} must be at least ${validator.minLength} characters long.";
	/** can be used to reference the default error message. */
	public static final String MAX_LENGTH_FAILURE = "${label} must not be greater than ${validator.maxLength} characters long.";
	/** can be used to reference the default error message. */
	public static final String REGEX_FAILURE = "${label} contains invalid characters.";
	/** can be used to reference the default error message. */
	public static final String MISSING_VALIDATION_METHOD = "The validation method is missing for @{label}";

	/**
	 * Properties which contain a message.
	 */
	Properties properties() default @Properties;

	/** Defines validation for alterations. */
	FieldValidator [] fieldValidators() default @FieldValidator;

	/** Allows the null to be exempt from the validation rules? */
	boolean allowNull() default false;

	/** The failure message when the null validation fails. */
	String nullFailureMsg() default NULL_MESSAGE;

	/** The failure message when the minLength validation fails. */
	String minLengthFailureMsg() default MIN_LENGTH_FAILURE;

	/** The failure message when the maxLength validation fails. */
	String maxLengthFailureMsg() default MAX_LENGTH_FAILURE;

	/** The failure message when the regex validation fails. */
	String regexFailureMsg() default REGEX_FAILURE;
	
	/** The failure message when the validation method is missing. */
	String missingValidationMethodMsg() default MISSING_VALIDATION_METHOD;

	/** The name of the reference. */
	String reference() default "com.rsa.ims.ModificationDTOValidator";
}
