/*
 * Checked exception raised when a user id cannot be resolved to a principal. It carries a
 * ReasonKey that stays null unless one is passed in or set later.
 */
package com.rsa.authmgr.internal.admin.principalres;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class PrincipalResolutionException extends Exception {

    private static final long serialVersionUID = 7738265838392443852L;
    private ReasonKey reasonKey = null;

    public PrincipalResolutionException(String reason, ReasonKey reasonKey) {
        // The reason is appended with no space, so reason "no alias" gives "Unable to Resolve
        // Principal:no alias", and a null reason yields the text null.
        super(new String("Unable to Resolve Principal:" + reason));
        this.reasonKey = reasonKey;
    }

    public PrincipalResolutionException(String reason, ReasonKey reasonKey, Exception cause) {
        super(new String("Unable to Resolve Principal:" + reason), cause);
        this.reasonKey = reasonKey;
    }

    /**
     * @return the reasonKey
     */
    public ReasonKey getReasonKey() {
        return reasonKey;
    }

    /**
     * @param reasonKey the reasonKey to set
     */
    public void setReasonKey(ReasonKey reasonKey) {
        this.reasonKey = reasonKey;
    }

}
