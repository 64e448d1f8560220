/*
 * Checked exception for a failed agent access check that carries a ReasonKey alongside its
 * message. The key may stay null, and it can be replaced after construction through the setter.
 */
package com.rsa.authmgr.internal.admin.principalres;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class AgentAccessCheckException extends Exception {

    private static final long serialVersionUID = -2873235855093344224L;
    private ReasonKey reasonKey = null;

    public AgentAccessCheckException(String reason, ReasonKey reasonKey) {
        // The reason follows the colon directly, so reason "disabled" gives "Agent Access Check
        // Failure:disabled". Concatenation turns a null reason into the text null.
        super(new String("Agent Access Check Failure:" + reason));
        this.reasonKey = reasonKey;
    }

    public AgentAccessCheckException(String reason, ReasonKey reasonKey, Exception cause) {
        super(new String("Agent Access Check Failure:" + reason), cause);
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
