/*
 * A CommandException subtype that FileUploadCommand's execute methods declare. Every constructor
 * passes its arguments unchanged to CommandException, so message, key, cause and params are
 * handled there.
 */
package com.rsa.filesvc;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class FileServiceCreateException extends CommandException {

    private static final long serialVersionUID = 20100615L;


    public FileServiceCreateException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }


    public FileServiceCreateException(String msg, String messageKey, Throwable cause, Object... params) {
        super(msg, messageKey, cause, params);
    }


    public FileServiceCreateException(LocalizableException le) {
        super(le);
    }
}
