/*
 * Method annotation, kept at runtime, that attaches one FieldCategory value so reflective code can
 * read a logical field's category.
 */
package com.rsa.ims.admin.metadata.annotation;

import com.rsa.ims.admin.metadata.FieldCategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * specifies the category for a given logical field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.METHOD )
public @interface LogicalFieldCategory {
	FieldCategory value();
}
