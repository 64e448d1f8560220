package com.rsa.authmgr.internal.admin.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation will be used to annotate a method which is used to extract a property
 * which is either
 * <li>an object type (collection of objects) or</li>
 * <li> a property that needs to be decrypted</li>
 * 
 * 
 * <br/>
 * In both the cases it becomes necessary to have a list of properties for the object that
 * are used to uniquely identify an instance of the property object
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DbReader {
    
    public boolean isSecurityBlock() default false;
    
    public boolean isObjectRelation() default false;
    
    public String propertyDisplayName() default "";

}
