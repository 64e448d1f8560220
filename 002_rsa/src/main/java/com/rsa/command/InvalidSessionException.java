/*
 * A CommandException for a missing session; the message constructor passes SESSION_INVALID and an
 * empty argument array upward.
 */
package com.rsa.command;

/**
 * Session Not Found.
 */

public class InvalidSessionException extends CommandException {

    private static final long serialVersionUID = 7427766114256452232L;

    public InvalidSessionException() {
    }

    public InvalidSessionException(String msg) {
        super(msg, "SESSION_INVALID", new Object[0]);
    }

}
