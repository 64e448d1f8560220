package com.rsa.ims.localis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * Simple annotation used internally to provide a means to match a getter property of the {@link GroupInfoHelper}
 * to a field name.
 * </pre>
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttributeNameMapping {
    /**
     * The field name for the getter property.
     * @return the field name value as a string
     */
    public String name();
    
}
