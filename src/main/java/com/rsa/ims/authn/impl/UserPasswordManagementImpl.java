package com.rsa.ims.authn.impl;

import com.rsa.authn.UserPasswordManagement;
import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.command.exception.PasswordPolicyViolationException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

/**
 * Changes a user's password by first logging in with the old password through the "RSA_Password"
 * method, then either updating the password record directly or answering the new-password prompts
 * the login returns.
 */
public class UserPasswordManagementImpl implements UserPasswordManagement {

    /**
     * The audit log for this class.
     */
    protected static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(
            UserPasswordManagementImpl.class);
    private AuthenticationContextFactory authenticationContextFactory = null;

    /**
     * Interface for converting policy-level parameters into agent-level parameters.
     */
    private ParameterConverter parameterConverter = null;

    /**
     * Authentication broker.
     */
    private AuthenticationBroker authenticationBroker = null;

    /**
     * Interface for performing principal management.
     */
    private PrincipalAdministration principalAdministration = null;

    
    /**
     * Sets the PrincipalAdministration object.
     * 
     * @param principalAdministration the principalAdministration to set
     */
    public void setPrincipalAdministration(
            PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }
    
    /**
     * Sets the {@link AuthenticationBroker} to be used.
     * @param authenticationBroker the authenticationBroker to set
     */
    public void setAuthenticationBroker(
            AuthenticationBroker authenticationBroker) {
        this.authenticationBroker = authenticationBroker;
    }

    /**
     * Sets the parameterConverter to be used.
     * 
     * @param parameterConverter the parameterConverter to set
     */
    public void setParameterConverter(ParameterConverter parameterConverter) {
        this.parameterConverter = parameterConverter;
    }

    /**
     * Sets the authenticationContextFactory to be used.
     * @param authenticationContextFactory the authenticationContextFactory to set
     */
    public void setAuthenticationContextFactory(
            AuthenticationContextFactory authenticationContextFactory) {
        this.authenticationContextFactory = authenticationContextFactory;
    }

    /* (non-Javadoc)
     * @see com.rsa.authn.UserPasswordManagement#changePassword(
     *          com.rsa.common.GUID, 
     *          java.lang.String, 
     *          java.lang.String, 
     *          java.lang.String)
     */
    public void changePassword(GUID identitySourceHint, String loginuid,
            String oldPassword, String newPassword) 
        throws AuthenticationException, PasswordPolicyViolationException {
        

        // locate authentication chain for RSA_PASSWORD
        

        AbstractParameterDTO[] parameters = new AbstractParameterDTO[2];
        
        // The login request carries two parameters, the principal ID and the old password as the
        // credential.
        parameters[0] = new FieldParameterDTO("AUTHENTICATIONSERVICE_PRINCIPALID",
                loginuid);
        parameters[1] = new FieldParameterDTO("PASSWORD_CREDENTIAL", 
                oldPassword);

        // assemble and authentication context
        AuthenticationContext ctx = authenticationContextFactory.getLoginContext(null, false, false, null,
                "RSA_Password", false, parameterConverter
                .convertParameterDTOs(parameters), null, identitySourceHint,
                null, false, null);

        // login
        
        authenticationBroker.login(ctx);

        // Built before the state check so the direct-update branch can run as this principal,
        // using the GUID and session ID the login just set on the context.
        RSAPrincipal authenticatedPrincipal = new RSAPrincipal(loginuid, ctx
                .getPrincipalGuid(), ctx.getSessionId(), null);

        // Any exception other than a policy violation ends in a failure audit entry and a bare
        // AuthenticationException, so the original cause is not passed on to callers.
        try {

            // get context from login operation
            if (ctx.getAuthenticationState()
                    .equals(AuthenticationState.AUTHENTICATED)) {
                // A login that finishes at once has no prompts to answer, so the new password is
                // written straight into the principal record instead.
                changePasswordForAuthenticatedPrincipal(newPassword, ctx,
                        authenticatedPrincipal);

            } else if (ctx.getAuthenticationState().equals(
                    AuthenticationState.IN_PROGRESS)) {
                // we have a response that would be new password prompts

                // assert that there is two prompts from the response
                List<Parameter> responseParameters = ctx
                        .getResponsePromptParameters();


                // Both the new-password and confirm-new-password prompt keys must be present. The
                // count rises once per matching parameter, so a repeated key also counts toward
                // the 2 needed.
                int count = 0;

                Iterator<Parameter> parameterIterator = responseParameters
                        .iterator();

                while (parameterIterator.hasNext()) {
                    Parameter p = (parameterIterator.next());

                    if (p.getPromptKey().equals("PASSWORD_NEW_PASSWORD")) {
                        count++;
                    } else if (p.getPromptKey().equals(
                            "PASSWORD_CONFIRM_NEW_PASSWORD")) {
                        count++;
                    }
                }

                // Any other mix of prompts means the flow is not a password-change flow, so it is
                // treated as a failed authentication.
                if (count != 2) {
                    throw new AuthenticationException();

                }

                // construct update parameters
                // prompt one: CREDENTIAL
                // prompt two: NEW_PASSWORD
                // prompt three: CONFIRM_NEW_PASSWORD

                HashMap<String, Parameter> response = new HashMap<String, Parameter>();
                // The map is keyed by prompt key. The old password is sent again as the
                // credential, and the same new password fills both the new and confirm prompts.
                response.put("PASSWORD_CREDENTIAL", new FieldParameter(
                        "PASSWORD_CREDENTIAL", oldPassword));
                response.put("PASSWORD_NEW_PASSWORD", new FieldParameter(
                        "PASSWORD_NEW_PASSWORD", newPassword));
                response.put("PASSWORD_CONFIRM_NEW_PASSWORD", new FieldParameter(
                        "PASSWORD_CONFIRM_NEW_PASSWORD", newPassword));

                // These answers are only sent when the second login call on the same context runs.
                ctx.setRequestPromptParameters(response);

                // update password
                authenticationBroker.login(ctx);

                // check for a PPV (Password Policy Violation)
                Message info = ctx.getMessage();
                // A message is optional. With none, the outcome depends only on the authentication
                // state.
                if (info != null)
                {
                  // Reason code 6 is handled here as a password policy violation. It is audited as
                  // a failure and rethrown as itself, so the catch-all below does not turn it into
                  // an AuthenticationException.
                  if (info.getReasonCode() == 6) {  
                      AUDIT_LOG.logAuthnEvent(AuthnActionKey.CHANGE_PASSWORD_AUTHN_FAIL, 
                              ctx.getUserDetails(), ctx.getAgentDetails(), ctx.getAuthnPolicyDetails(),
                              new String [] {loginuid});
                      throw new PasswordPolicyViolationException();
                  }
                }

                // If the prompt round does not end AUTHENTICATED, the change is treated as failed.
                if (!ctx.getAuthenticationState().equals(
                        AuthenticationState.AUTHENTICATED)) {
                    throw new AuthenticationException();
                }

            } else {
                // Any state other than AUTHENTICATED or IN_PROGRESS counts as a failed login.
                throw new AuthenticationException();
            }

            // Success is audited only after one of the two branches has finished without throwing.
            AUDIT_LOG.logAuthnEvent(AuthnActionKey.CHANGE_PASSWORD_SUCCESS,
                    ctx.getUserDetails(), ctx.getAgentDetails(), ctx.getAuthnPolicyDetails(), 
                    new String [] {loginuid});
            return;

        } catch (com.rsa.common.PasswordPolicyViolationException pve) {
            // The common-package policy exception is wrapped in the command-package type this
            // method declares.
            throw new PasswordPolicyViolationException(pve);
        } catch (PasswordPolicyViolationException pve) {
            throw pve;
        } catch (Exception pe) {
            AUDIT_LOG.logAuthnEvent(AuthnActionKey.CHANGE_PASSWORD_AUTHN_FAIL,
                    ctx.getUserDetails(), ctx.getAgentDetails(), ctx.getAuthnPolicyDetails(), 
                    new String [] {loginuid});
            throw new AuthenticationException();

        }
    }

    /**
     * Changes an authenticated principal's password.
     * @param newPassword the new password.
     * @param ctx the authentication context.
     * @param authenticatedPrincipal the authenticated principal.
     * @throws InsufficientPrivilegeException if the user does not have sufficient
     *  privileges to perform the change.
     * @throws DataNotFoundException if the user does not exist.
     * @throws GUID.UnknownGUIDTypeException if the guid type is unknown.
     * @throws Exception if any other error occurs.
     */
    private void changePasswordForAuthenticatedPrincipal(String newPassword,
                                                         AuthenticationContext ctx,
                                                         RSAPrincipal authenticatedPrincipal)
            throws InsufficientPrivilegeException, DataNotFoundException,
                   GUID.UnknownGUIDTypeException, Exception {
        // Replaces the PASSWORD attribute with the new value as a single modification.
        final Modification [] mods = {
                Modification.replace("PASSWORD", newPassword) };
        final GUID identitySourceGuid = new IMSGUID(
                ctx.getIdentitySourceGuid().getId());
        // The record is read outside the privileged action. Its row version is then passed to
        // update, which ties the change to the record as it was read.
        final Principal userRecord = principalAdministration.lookup(
                identitySourceGuid, GUID.parse(authenticatedPrincipal.getGuid()
                        .getTypedGuid()));

        // Create the custom privileged action.
        // This can throw exception so it is assigned to a generic type.
        PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {
 
            // Runs the update as the authenticated subject, so the permission checks apply to the
            // user rather than to the caller of this class.
            public Object run() throws Exception {
                        principalAdministration.update(identitySourceGuid,
                                userRecord.getRowVersion(),
                                userRecord.getGuid(), mods);
                        return null;
            }
        };

        // Obtain the authenticated subject and do the update as the
        // authenticated subject.
        Subject authenticatedSubject = SecurityContext
                .getSubject(authenticatedPrincipal);
        // Any exception from the update propagates out, and changePassword turns it into an
        // authentication failure.
        SecurityContext.doAs(authenticatedSubject, action);
    }
}
