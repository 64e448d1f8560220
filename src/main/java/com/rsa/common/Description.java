package com.rsa.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to define attribute information
 * such as the attribute's title and general information.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Description
{
	/**
	 * The title of the desired attribute
	 */
	public String title();

	/**
	 * The general information pertaining to the attribute
	 */
	public String message() default "";
}
