/*
 * Stand-in for org.iscreen.SimpleBean, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * Holds one value to validate.
 */
public class SimpleBean {

    private Object value;

    public SimpleBean() {
    }

    public SimpleBean(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
