package com.rsa.ims.authn;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

/**
 * Interface for Authentication Audit Log details
 * 
 * 
 */
public interface AuthnAuditLogDetails {

    /**
     * Set the auxillary message key (for details description) in the audit log
     * @param auxillaryMessageKey the message key
     */
    void setAuxiliaryMessageKey(String auxillaryMessageKey);

    /**
     * Set the auxillary message arguments (for details description) in the audit log
     * @param auxillaryMessageArgs the message arguments
     */
    void setAuxiliaryMessageArgs(String[] auxillaryMessageArgs);

    /**
     * Set the authenticator in the audit log
     * @param authenticator the authenticator
     */

    void setAuthenticator(Authenticator authenticator);    

    /**
     * Set the authentication action (i.e. registration complete) in the audit log
     * @param action
     */
    void setAction(AuthnActionKey action);
    
    /**
     * Set the result (SUCCESS, FAILURE) for the authentication action in the audit log
     * @param result
     */
    void setResult(Result result);
    
    /**
     * Set the reason that the authentication action failed
     * @param reason
     */
    void setReason(ReasonKey reason);
    
    
    /**
     * Get the auxillary message key (for details description) in the audit log
     */
    String getAuxiliaryMessageKey();

    /**
     * Get the auxillary message arguments (for details description) in the audit log
     */
    String[] getAuxiliaryMessageArgs();

    /**
     * Get the authenticator in the audit log
     */

    Authenticator getAuthenticator();    

    /**
     * Get the authentication action (i.e. registration complete) in the audit log
     */
    AuthnActionKey getAction();
    
    /**
     * Get the result (SUCCESS, FAILURE) for the authentication action in the audit log
     */
    Result getResult();
    
    /**
     * Get the reason that the authentication action failed
     */
    ReasonKey getReason();

}
