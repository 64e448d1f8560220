/*
 * A CommandException subtype for command-line tools; each constructor passes its message, message
 * key, optional cause and format parameters unchanged to the matching superclass constructor.
 */
package com.rsa.tools.common;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class CLUCommandException extends CommandException {

	private static final long serialVersionUID = 2793052893915711742L;

	public CLUCommandException() {
        super();
    }

    public CLUCommandException(LocalizableException le) {
        super(le);
    }
    
    public CLUCommandException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }
    
    public CLUCommandException(String msg, String msgKey, Throwable cause, Object... params) {
        super(msg, msgKey, cause, params);
    }
}
