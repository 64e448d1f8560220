/*
 * Stand-in for com.altova.xml.XmlException, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.xml;

/**
 * An XML document could not be read, written or navigated.
 */
public class XmlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XmlException(String message) {
        super(message);
    }

    public XmlException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
