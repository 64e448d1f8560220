package com.rsa.ims.authn.impl.policy;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.impl.PasswordHistoryConverter;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;

import java.util.Iterator;

/**
 * This policy requirement makes sure that the password that is
 * being validated is not in the history of previously used passwords.
 */
public class PasswordPolicyHistoryRequirement implements PasswordPolicyRequirement {

    /**
     * A history size of zero turns reuse checking off, both in enforce and in
     * mustRecordPasswordChange.
     */
    private static final int DISABLED_HISTORY_SIZE = 0;
    /**
     * Package-visible so the upper bound can be checked outside this class. validate rejects sizes
     * above it and below zero.
     */
    static final int MAX_HISTORY_SIZE = 50;

    private KeyManager keyManager;
    private PasswordHandler passwordHandler;

    /**
     * This stays 0 until set, so a bean whose size is never configured neither checks reuse nor
     * records changes.
     */
    private int historySize;
    
    /**
     * Bean constructor.
     */
    public PasswordPolicyHistoryRequirement() {
    }


    /**
     * Gets the number of generations that are checked.
     * 
     * @return the history size
     */
    public int getHistorySize() {
        return historySize;
    }

    /**
     * Sets the number of generations that are checked.
     * 
     * @param historyGenerations
     *          the history size to set
     */
    public void setHistorySize(int historyGenerations) {
        this.historySize = historyGenerations;
    }

    
    /**
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#validate()
     */
    public void validate() throws InvalidRuntimePolicyException {
        // Neither enforce nor isHistoryConstraintSatisfied calls this, so a negative size that was
        // never validated still turns checking on there.
        if ((getHistorySize() < 0) || (getHistorySize() > MAX_HISTORY_SIZE)) {
            throw new InvalidRuntimePolicyException(
                    "Password history size must be greater than (feature enabled) "
                    + "or equal to (feature disabled) zero, and can not be greater than "
                    + MAX_HISTORY_SIZE + '.', "AUTHN_PWD_INVALID_HISTORY_SIZE",
                    new Object[]{new Integer(MAX_HISTORY_SIZE)});
        }
    }
    
    
    /**
     * @see com.rsa.ims.authn.policy.PasswordPolicyRequirement#enforce(java.lang.String,
     *      java.lang.Object)
     */
    public PolicyEvaluationResponse enforce(String password, Object ctx) {
        // The context must be an EvaluationData. Any other type throws ClassCastException, and a
        // null context throws NullPointerException on the next line.
        EvaluationData passwordHistoryData = (EvaluationData)ctx;
        
        // A null history DTO is passed on as null and is then accepted, the same as an empty
        // history.
        PolicyEvaluationResponse response = isHistoryConstraintSatisfied(
                passwordHistoryData.getPrincipalGuid(), password, 
                (passwordHistoryData.getHistory() == null) ? null
                        : PasswordHistoryConverter.convertToDal(passwordHistoryData.getHistory()),
                passwordHistoryData.getSaltSize());
        return response;
    }
    
    /**
     * Checks run in this order: disabled size, then missing or empty history, then the hash
     * comparison. The password handler is therefore never needed when either earlier check passes.
     */
    public PolicyEvaluationResponse isHistoryConstraintSatisfied(
            String principalGuid, String password, PasswordHistory history, int saltSize) { 
        
        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        
        // check whether the history enforcement is turned off
        if (getHistorySize() == DISABLED_HISTORY_SIZE) {
            response.setPolicySatisfied(true);
            return response;
        }
        
        // if no history, then allow it.
        if ((history == null) || (history.getEntries().size() == 0)) {
            response.setPolicySatisfied(true);
            return response;
        }
        
        // if it's in the history, it's not acceptable.
        if (inHistory(principalGuid, password, history, saltSize)) {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_CANNOT_REUSE");
            // The configured size is passed as the message argument, e.g. 5 gives "cannot reuse
            // the last 5".
            response.setMessageArguments(new Object[]{new Integer(getHistorySize())});
            return response;
        }
        
        response.setPolicySatisfied(true);
        return response;
    }

    /**
     * Determines whether this instance of the requirement implies an obligation
     * to record the password change in history.
     * 
     * @return true when {@link #getHistorySize()} is non-zero; false otherwise.
     */
    public boolean mustRecordPasswordChange(){
        // Recording depends only on the size, so with a size of 3 changes are recorded even when
        // the stored history is empty.
        return (getHistorySize() != DISABLED_HISTORY_SIZE);
    }
    
    /*
     * Determines whether the plain text password string is "in" a previously-hashed
     * password found in the history object.
     */
    private boolean inHistory(String principalGuid, String plainPassword, PasswordHistory history, int saltSize) {
        // Only entries the history counts as valid for this size are compared, and the loop stops
        // at the first match.
        for (Iterator iter = history.validEntryIterator(getHistorySize()); iter.hasNext();) {
            PasswordHistory.Entry histEntry = (PasswordHistory.Entry)iter.next();
            String passwordString = histEntry.getPassword();
            
            // The handler reads the algorithm and salt from the recorded hash, hashes the
            // password being checked the same way and compares; a match is a hit.
            if (getPasswordHandler().compare(plainPassword, passwordString, saltSize)) {
                return true;
            }
        }
        // No valid entry matched, which includes the iterator yielding nothing for this size.
        return false;
    }


    /**
     * Set the key manager. 
     * @param keymgr
     */
    public void setKeyManager(KeyManager keymgr) {
        keyManager = keymgr;
    }


    /**
     * Get the PasswordHandler. Lazy init.
     *  
     * @return PasswordHandler
     */
    private PasswordHandler getPasswordHandler() {
        if (null == passwordHandler) {
            // The handler is fetched on the first comparison only, so a check with the size
            // disabled or an empty history never looks up the bean.
            passwordHandler = (PasswordHandler)ComponentUtils.getBean(
                    "PasswordHandler");
        }
        return passwordHandler;
    }

    
    /**
     * This class encapsulates the data required to carry out policy evaluation
     * when the policy involved is PasswordPolicyHistoryRequirement.
     */
    public static class EvaluationData {
        private String principalGuid;
        private PasswordHistoryDTO history;
        private int saltSize;

        public void setPrincipalGuid(String principalGuid) {
            this.principalGuid = principalGuid;
        }

        public String getPrincipalGuid() {
            return principalGuid;
        }

        public void setHistory(PasswordHistoryDTO history) {
            this.history = history;
        }

        public PasswordHistoryDTO getHistory() {
            return history;
        }

        public void setSaltSize(int saltSize) {
            this.saltSize = saltSize;
        }

        public int getSaltSize() {
            return saltSize;
        }
    }
}
