/*
 * An unchecked exception that declares only a serial version ID and no constructors of its own.
 */
package com.rsa.riat.replication.internal.exceptions;

public class FieldLevelUpdatesAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
