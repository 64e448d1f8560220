package com.rsa.common;

/**
 * Indicates that the object cannot be deleted because another object references this one.
 *
 * @see LocalizableException
 */
public class ObjectInUseException extends LocalizableException {
    private static final long serialVersionUID = -4680898385128178118L;

    /**
     * Constructs an <code>ObjectInUseException</code> with the specified
     * detail message and message key.
     *
     * @param msg           the String that contains the detailed message.
     * @param localizableId key to the exception's text in the Localized files
     */
    public ObjectInUseException(String msg, String localizableId) {
        super(msg, localizableId);
    }

    /**
     * Constructs an <code>ObjectInUseException</code> with the specified
     * detail message, message key and message parameter.
     *
     * @param msg           the String that contains the detailed message.
     * @param localizableId key to the exception's text in the Localized files
     * @param param         parameter used in the exception's text stored in the Localized files
     */
    public ObjectInUseException(String msg, String localizableId, Object param) {
        super(msg, localizableId, param);
    }

    /**
     * Constructs an <code>ObjectInUseException</code> with the specified
     * detail message, message key and message parameters.
     *
     * @param msg           the String that contains the detailed message.
     * @param localizableId key to the exception's text in the Localized files
     * @param params        parameters used in the exception's text stored in the Localized files
     */
    public ObjectInUseException(String msg, String localizableId, Object[] params) {
        super(msg, localizableId, params);
    }
}
