package com.rsa.ims.localis;

import org.apache.commons.lang.StringUtils;

/**
 * A exception class signifying an access error has occured.  It combines the 
 * {@link LocalisStatus} status value 
 * with an additional <code>long</code> extendedError value and accompanying message string value.
 */
public class LocalisAccessError extends Exception {

    private static final long serialVersionUID = 2055197300450637470L;
    
    private final LocalisStatus status;
    private final long extendedError;
    private final String extendedMsg;
    
    public LocalisAccessError(LocalisStatus status, long extendedError, String msg) {
        // The message is built once, here. A blank msg adds no trailing " : " part, while
        // extendedMsg still keeps the raw value, which may be null or blank.
        super("Local O/S Identity Source Error: " + status + ", extended error: " + extendedError + 
                (StringUtils.isBlank(msg) ? "" : " : " + msg));
        this.status = status;
        this.extendedError = extendedError;
        this.extendedMsg = msg;
    }

    public LocalisStatus getStatus() {
        return status;
    }

    public long getExtendedError() {
        return extendedError;
    }

    public String getExtendedMsg() {
        return extendedMsg;
    }

}
