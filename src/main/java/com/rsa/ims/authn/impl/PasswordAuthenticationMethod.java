package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.PrincipalResolver;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the password authentication methods. The password given in the PASSWORD_CREDENTIAL
 * prompt is checked by the subclass against the principal's store. When the principal must change
 * its password, the method stays in progress and prompts for the new password twice; the new
 * password is checked against the password policy of the principal's security domain, set, and
 * recorded in the password history when the policy asks for it.
 */
public abstract class PasswordAuthenticationMethod extends AuthenticationMethodImpl {

    /** Prompt key of the current password. */
    static final String PASSWORD_CREDENTIAL = "PASSWORD_CREDENTIAL";

    /** Prompt key of the new password. */
    static final String PASSWORD_NEW_PASSWORD = "PASSWORD_NEW_PASSWORD";

    /** Prompt key of the new password, repeated. */
    static final String PASSWORD_CONFIRM_NEW_PASSWORD = "PASSWORD_CONFIRM_NEW_PASSWORD";

    /** The step a login with this method starts from. */
    static final String STEP_PASSWORD = "PASSWORD";

    /** The step that asks for a new password. */
    static final String STEP_NEW_PASSWORD = "PASSWORD_CHANGE";

    /** Method state while the new password is asked for. */
    static final Integer STATE_NEW_PASSWORD = Integer.valueOf(2);

    /**
     * Outcome of checking a password against the principal's store.
     */
    public enum CheckPasswordResult {
        SUCCESS,
        FAILED
    }

    private AuthenticationContextModifier contextModifier;
    private AuthenticationObjectLocator authenticationObjectLocator;
    private AuthenticationCache cache;
    private PrincipalResolver principalResolver;
    private PrincipalAdministration principalAdministration;
    private PasswordHistoryAccess passwordHistoryAccess;
    private PasswordHandler passwordHandler;
    private KeyManager keyManager;

    /**
     * Checks the password against the principal's store.
     *
     * @param principal the principal that authenticates
     * @param password the password given
     * @return whether the password is the principal's
     * @throws AuthenticationException if the store cannot be asked
     */
    protected abstract CheckPasswordResult checkPassword(Principal principal, String password)
        throws AuthenticationException;

    /**
     * Every pass re-checks the current password first, including the pass that carries the new
     * password. That is why the new-password prompts ask for PASSWORD_CREDENTIAL again. A wrong
     * current password fails the method before any new password is read.
     */
    public void login(final AuthenticationContext context) throws AuthenticationException {
        final Principal principal = context.getPrincipal();
        final String password = (String) context.getRequestPromptParameterValue(PASSWORD_CREDENTIAL);

        // A missing principal or password fails without calling checkPassword, so subclasses never
        // receive null arguments.
        if (principal == null || password == null
                || checkPassword(principal, password) != CheckPasswordResult.SUCCESS) {
            contextModifier.modifyContextForMethodFailure(context);
        } else if (STATE_NEW_PASSWORD.equals(context.getMethodState())) {
            changePassword(context, principal);
        } else if (principal.isChangePasswordFlag() || isPasswordExpired(principal)) {
            contextModifier.modifyContextForMethodInProgress(context, STATE_NEW_PASSWORD,
                    new Message("AUTHN_PASSWORD_CHANGE_REQUIRED", null, Message.INFORMATIONAL),
                    STEP_NEW_PASSWORD, getNewPasswordPromptParameters(), null);
        } else {
            contextModifier.modifyContextForMethodAuthenticated(context);
        }
        // The log message is stored for every outcome, failures included.
        storeLogMessage(context);
    }

    /**
     * Sets the new password given in the prompts, once they match and satisfy the password policy;
     * otherwise the prompts are asked again with the reason.
     */
    private void changePassword(final AuthenticationContext context, final Principal principal)
        throws AuthenticationException {
        final String newPassword = (String) context.getRequestPromptParameterValue(PASSWORD_NEW_PASSWORD);
        final String confirmPassword = (String) context.getRequestPromptParameterValue(PASSWORD_CONFIRM_NEW_PASSWORD);
        // A null new password is rejected even when the confirmation is also null. Two equal
        // strings, empty ones included, go on to the policy check.
        if (newPassword == null || !newPassword.equals(confirmPassword)) {
            contextModifier.modifyContextForMethodInProgress(context, STATE_NEW_PASSWORD,
                    new Message("AUTHN_PASSWORD_MISMATCH", null, Message.FAILURE),
                    STEP_NEW_PASSWORD, getNewPasswordPromptParameters(), null);
            return;
        }

        // The policy is looked up again from the cache on each change, by the principal's security
        // domain.
        final RuntimePasswordPolicy policy = cache.locatePasswordPolicyBySecurityDomain(
                authenticationObjectLocator.getPrincipalSecurityDomain(principal));
        final IdentitySource identitySource =
            authenticationObjectLocator.locateIdentitySource(principal.getIdentitySource());
        // The history is read once. The same instance goes to the policy check and to
        // changePrincipalPassword, so the new entry is added to the history that was evaluated.
        final PasswordHistory history = passwordHistoryAccess.getOrderedHistory(principal.getGuid());
        final PolicyEvaluationResponse response = policy.isPolicySatisfied(principal.getGuid().getId(),
                newPassword, principal.getChangePasswordDate(), false,
                PasswordHistoryConverter.convertToBizDTO(history), identitySource.getSaltSize());
        if (!response.isPolicySatisfied()) {
            contextModifier.modifyContextForMethodInProgress(context, STATE_NEW_PASSWORD,
                    new Message(response.getReasonKey(), response.getMessageParameters(), Message.FAILURE),
                    STEP_NEW_PASSWORD, getNewPasswordPromptParameters(), null);
            return;
        }

        // A password that cannot be set ends the method as failed instead of prompting again.
        if (changePrincipalPassword(principal, newPassword, policy, history)) {
            contextModifier.modifyContextForMethodAuthenticated(context);
        } else {
            contextModifier.modifyContextForMethodFailure(context);
        }
    }

    /**
     * Sets the principal's new password and records it in the password history when the policy
     * asks for it.
     *
     * @return whether the password was changed
     */
    protected boolean changePrincipalPassword(Principal principal, String newPassword,
            RuntimePasswordPolicy policy, PasswordHistory passwordHistory) {
        try {
            // The password is set before the history entry is written. An exception from the
            // history steps still returns false, with the new password already in place.
            principalAdministration.trustedChangePassword(principal, newPassword);
            if (policy.mustRecordPasswordChange()) {
                final IdentitySource identitySource =
                    authenticationObjectLocator.locateIdentitySource(principal.getIdentitySource());
                final String hashedPassword = passwordHandler.encode(newPassword,
                        authenticationObjectLocator.getConfig().getPasswordHistoryHashAlgorithm(),
                        identitySource.getSaltSize());
                // The policy's history size is passed so that addEntry can bound the history.
                passwordHistoryAccess.addEntry(passwordHistory, hashedPassword, policy.getHistorySize());
            }
            return true;
        } catch (DataNotFoundException e) {
            return false;
        } catch (ConcurrentUpdateException e) {
            return false;
        } catch (DuplicateDataException e) {
            return false;
        } catch (AuthenticationException e) {
            return false;
        }
    }

    /**
     * A password expires when the password policy of the principal's security domain says so.
     */
    private boolean isPasswordExpired(final Principal principal) throws AuthenticationException {
        // A principal with no change date is never treated as expired here, whatever the policy
        // says.
        if (principal.getChangePasswordDate() == null) {
            return false;
        }
        final RuntimePasswordPolicy policy = cache.locatePasswordPolicyBySecurityDomain(
                authenticationObjectLocator.getPrincipalSecurityDomain(principal));
        return policy.isPasswordChangeRequired(principal.getChangePasswordDate());
    }

    private List<Parameter> getNewPasswordPromptParameters() {
        // The prompts come in this order: current password, new password, confirmation. All three
        // are masked and editable.
        final List<Parameter> parameters = new ArrayList<Parameter>(3);
        parameters.add(newMaskedParameter(PASSWORD_CREDENTIAL));
        parameters.add(newMaskedParameter(PASSWORD_NEW_PASSWORD));
        parameters.add(newMaskedParameter(PASSWORD_CONFIRM_NEW_PASSWORD));
        return parameters;
    }

    private static FieldParameter newMaskedParameter(final String promptKey) {
        final FieldParameter param = new FieldParameter();
        param.setEditable(true);
        param.setMasked(true);
        param.setPromptKey(promptKey);
        return param;
    }

    public List<Parameter> getPromptParameters(final AuthenticationContext context) {
        final List<Parameter> parameters = new ArrayList<Parameter>(1);
        // The initial step asks only for the current password.
        parameters.add(newMaskedParameter(PASSWORD_CREDENTIAL));
        return parameters;
    }

    public String getInitialStep() {
        return STEP_PASSWORD;
    }

    public PrincipalResolver getPrincipalResolver(final AuthenticationContext context) {
        return principalResolver;
    }

    public void setContextModifier(final AuthenticationContextModifier contextModifier) {
        this.contextModifier = contextModifier;
    }

    public void setAuthenticationObjectLocator(final AuthenticationObjectLocator authenticationObjectLocator) {
        this.authenticationObjectLocator = authenticationObjectLocator;
    }

    protected AuthenticationObjectLocator getAuthenticationObjectLocator() {
        return authenticationObjectLocator;
    }

    public void setCache(final AuthenticationCache cache) {
        this.cache = cache;
    }

    public void setPrincipalResolver(final PrincipalResolver principalResolver) {
        this.principalResolver = principalResolver;
    }

    public void setPrincipalAdministration(final PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }

    public void setPasswordHistoryAccess(final PasswordHistoryAccess passwordHistoryAccess) {
        this.passwordHistoryAccess = passwordHistoryAccess;
    }

    public void setPasswordHandler(final PasswordHandler passwordHandler) {
        this.passwordHandler = passwordHandler;
    }

    protected PasswordHandler getPasswordHandler() {
        return passwordHandler;
    }

    public void setKeyManager(final KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    protected KeyManager getKeyManager() {
        return keyManager;
    }
}
