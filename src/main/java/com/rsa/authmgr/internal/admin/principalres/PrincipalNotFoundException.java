/*
 * A narrower PrincipalResolutionException for a principal that is not found. Both constructors
 * pass straight to the superclass, which adds the message prefix and stores the reason key.
 */
package com.rsa.authmgr.internal.admin.principalres;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class PrincipalNotFoundException extends PrincipalResolutionException {

    private static final long serialVersionUID = -923295971452453818L;

    public PrincipalNotFoundException(String reason, ReasonKey reasonKey) {
        super(reason, reasonKey);
    }

    public PrincipalNotFoundException(String reason, ReasonKey reasonKey, Exception cause) {
        super(reason, reasonKey, cause);
    }

}
