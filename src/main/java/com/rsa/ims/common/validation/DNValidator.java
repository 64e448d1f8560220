package com.rsa.ims.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a getter; the DN check is only skipped for null values when allowNull is true,
 * otherwise nullFailureMsg is reported.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface DNValidator 
{
	/** can be used to reference the default error message. */
	public static final String NULL_MESSAGE = "${label} is a required field.";
	/** can be used to reference the default error message. */
	public static final String FAILURE_MESSAGE = "${label} must be a valid LDAP DN value.";

	Properties properties() default @Properties;

	boolean allowNull() default false;

	String nullFailureMsg() default NULL_MESSAGE;

	String dnFailureMsg() default FAILURE_MESSAGE;

	// Names the validator the framework resolves by reference, so changing this string breaks that
	// lookup.
	String reference() default "com.rsa.ims.DNValidator";
}
