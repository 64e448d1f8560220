package com.rsa.common.license;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to declare the license requirements of a type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RequireLicense
{
    /**
     * Mark product licenses.
     */
    String productId() default "";

    /**
     * Mark feature licensing information.
     */
    String featureId() default "";


    /**
     * This is a descriptive text explaining what features are required - a short phrase or sentence for example.
     */
    String description();

    /**
     * Mark a service to control a particular strategy.
     */
    String strategyId() default "";

}
