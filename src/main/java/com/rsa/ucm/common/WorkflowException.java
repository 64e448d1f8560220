package com.rsa.ucm.common;

/**
 * Raised when the workflow engine cannot read or change a workflow definition or request.
 */
public class WorkflowException extends Exception {

    /**
     * This is a checked exception because it extends Exception, so callers must catch or declare
     * it.
     */
    private static final long serialVersionUID = 1L;

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
