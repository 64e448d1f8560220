/*
 * Stand-in for org.iscreen.BaseValidator, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * Base of the validators.
 */
public abstract class BaseValidator {

    /**
     * Validates an object, reporting failures to the context.
     */
    public abstract void validate(ValidatorContext context, Object beanToValidate);

    /**
     * @return the text of the object, or of the value of a {@link SimpleBean}; null for null
     */
    protected String getStringValue(Object bean) {
        Object value = bean instanceof SimpleBean ? ((SimpleBean) bean).getValue() : bean;
        return value == null ? null : value.toString();
    }
}
