/*
 * A CommandException subtype that FileUploadCommand's execute methods also declare. Each
 * constructor forwards its arguments unchanged to CommandException, with no added state.
 */
package com.rsa.filesvc;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class FileServiceIOException extends CommandException {

    private static final long serialVersionUID = 20100615L;


    public FileServiceIOException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }


    public FileServiceIOException(String msg, String messageKey, Throwable cause, Object... params) {
        super(msg, messageKey, cause, params);
    }


    public FileServiceIOException(LocalizableException le) {
        super(le);
    }
}
