package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

/**
 * Container for passing audit log details from the responsible object to the
 * authn system for updating
 */
public interface AuthnAuditLogDetails {

    /**
     * Set the Action value for this request
     * @param action
     */
    public void setAction(AuthnActionKey action);

    /**
     * Set the Reason value for this request
     * @param reason
     */
    public void setReason(ReasonKey reason);

    /**
     * Set the Result value for the request
     * @param result
     */
    public void setResult(Result result);

    /**
     * Set the key for the audit log message
     * @param messageKey
     */
    public void setAuxiliaryMessageKey(String messageKey);

    /**
     * Set the args for the message bundle
     * @param args
     */
    public void setAuxiliaryMessageArgs(String [] args);


    /**
     * Get the key for the Auxiliary audit log message
     * @return audit log message key
     */
    public String getAuxiliaryMessageKey();

    /**
     * Get the args for the Auxiliary message bundle
     * @return audit log Auxiliary message args
     */
    public String [] getAuxiliaryMessageArgs();

    /**
     * Get Action value for audit log
     * @return Action for the audit log
     */
    public AuthnActionKey getAction();

    /**
     * Get Result value for audit log
     * @return Result for the audit log
     */
    public Result getResult();

    /**
     * Get Reason value for the audit log
     * @return Reason for the audit log
     */
    public ReasonKey getReason();

}
