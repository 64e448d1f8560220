package com.rsa.ims.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nested list of fields for modifications. This is nested within the @ModificationDTOValidator anotation.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface FieldValidator 
{
	/** The name of the field to validate. */
	String fieldName() default "";
	/** Defines the string validator attributes. */
	StringValidator stringValidator() default @StringValidator( empty = true );

	/** Defines the null validator attributes. */
	NullValidator nullValidator() default @NullValidator( empty = true );

	/** Defines the regular expression validator attributes. */
	RegexValidator regexValidator() default @RegexValidator( regex = "" );
}
