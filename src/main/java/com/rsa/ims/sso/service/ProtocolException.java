/*
 * Checked failure of SSOService.checkAccess; any reason text is HTML-encoded through UriUtil
 * before it becomes the message.
 */
package com.rsa.ims.sso.service;

import com.rsa.common.uri.UriUtil;

public class ProtocolException extends Exception {
    private static final long serialVersionUID = -2785476338279863378L;

    public ProtocolException() {
        super();
    }

    public ProtocolException(String aReason) {
        super(UriUtil.HTMLEncode(aReason));
    }

    public ProtocolException(String aReason, Throwable cause) {
        super(UriUtil.HTMLEncode(aReason), cause);
    }

}
