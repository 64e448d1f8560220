/*
 * Stand-in for org.iscreen.impl.ContextBean, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen.impl;

/**
 * What a validation runs on: the bean, its label and the validator.
 */
public class ContextBean {

    private Object bean;
    private String label;
    private Object validator;

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getValidator() {
        return validator;
    }

    public void setValidator(Object validator) {
        this.validator = validator;
    }
}
