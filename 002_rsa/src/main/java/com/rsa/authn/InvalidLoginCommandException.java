/*
 * Command-layer exception for a login or logout request that the broker rejected as invalid. Both
 * constructors that take an argument tag it with the INSUFFICIENT_DATA code.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;

public class InvalidLoginCommandException extends CommandException {
    private static final long serialVersionUID = -3573822656165134724L;

    public InvalidLoginCommandException() {
    }

    public InvalidLoginCommandException(String message) {
        super(message, "INSUFFICIENT_DATA", null);
    }

    /**
     * Only the message text of e is passed to the superclass, together with a null third argument.
     */
    public InvalidLoginCommandException(Exception e) {
        super(e.getMessage(), "INSUFFICIENT_DATA", null);
    }
}
