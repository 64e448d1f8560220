/*
 * Stand-in for org.iscreen.FailureMessage, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text reported when a validation fails. "${label}" in it stands for the
 * label of the value, "${validator.name}" for a property of the validator.
 */
public class FailureMessage {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private String message;

    public FailureMessage() {
    }

    public FailureMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the message with its placeholders filled in
     */
    public String getMessage(String label, Object validator) {
        if (message == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1).trim();
            String value;
            if (key.equals("label")) {
                value = label;
            } else if (key.startsWith("validator.") && validator != null) {
                value = property(validator, key.substring("validator.".length()));
            } else {
                value = m.group(0);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String property(Object bean, String name) {
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method method = bean.getClass().getMethod(getter);
            return String.valueOf(method.invoke(bean));
        } catch (Exception e) {
            return "${validator." + name + "}";
        }
    }
}
