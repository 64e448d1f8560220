/*
 * Checked exception raised when a configuration edit session fails or is aborted. Constructors
 * given no message supply a generic "aborted" text, optionally wrapping the cause.
 */
package com.rsa.ims.container.weblogic;

public class ConfigurationEditorException extends Exception {
    private static final long serialVersionUID = -2958105883791562636L;

    public ConfigurationEditorException() {
        super("Configuration edit session aborted");
    }

    public ConfigurationEditorException(String s) {
        super(s);
    }

    public ConfigurationEditorException(Throwable t) {
        super("Configuration edit session aborted with exception", t);
    }

    public ConfigurationEditorException(String message, Throwable t) {
        super(message, t);
    }

}
