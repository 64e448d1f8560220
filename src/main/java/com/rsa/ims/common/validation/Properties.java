package com.rsa.ims.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method-level annotation kept at runtime so validators can read the label reflectively; an empty
 * label is the default when none is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Properties {

	/**
	 * Specify a label for this field.  This label can be used within your validation rules 
	 * using the '${label}' syntax in the failure message of validators. 
	 */
	public String label() default "";
}
