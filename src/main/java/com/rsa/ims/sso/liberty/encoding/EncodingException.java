package com.rsa.ims.sso.liberty.encoding;

import com.rsa.common.uri.UriUtil;

/**
 * Encoding exceptions occur when encoding a message into raw data as well
 * as when decoding a message from raw data.
 */
public class EncodingException extends Exception {
    /**
     * Messages are HTML-encoded, so text that reaches a page as an error message cannot carry
     * markup from the decoded input.
     */
    private static final long serialVersionUID = -5784678614835427645L;

    public EncodingException(String msg) {
        super(UriUtil.HTMLEncode(msg));
    }

    public EncodingException(String msg, Throwable ex) {
        super(UriUtil.HTMLEncode(msg), ex);
    }
}
