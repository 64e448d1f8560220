package com.rsa.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.command.AuthenticatedTarget;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.DelegatingCommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.session.SetSessionAttributeCommand;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * An {@link AuthenticatedTarget} that logs in through the target it wraps and then forwards every
 * command to that target under the subject of the logged-in user.
 */
public class AuthenticatedTargetImpl extends AuthenticatedTarget implements Serializable {

    private static final long serialVersionUID = 20071126L;

    /**
     * The session attribute that constrains the realm used through this target.
     */
    private static final String REALM_ATTRIBUTE = "urn:ims:console:principal:realm";

    private CommandTarget delegate;

    private String sessionID = null;

    private String userGuid = null;

    /**
     * Starts anonymous so commands run before login, and after logout, carry no user identity.
     */
    private Subject subject = SecurityContext.getAnonymousSubject();

    public AuthenticatedTargetImpl(CommandTarget delegate) {
        // Wrapped so that executeCommand can cast delegate to DelegatingCommandTarget. Every
        // assignment to delegate must keep that wrapper.
        this.delegate = new DelegatingCommandTarget(delegate);
    }

    @Override
    public final String getSessionId() {
        return sessionID;
    }

    @Override
    public final String getUserGuid() {
        return userGuid;
    }

    @Override
    protected TargetableCommand executeCommand(final TargetableCommand cmd)
            throws CommandException, SystemException {
        try {
            PrivilegedExceptionAction<TargetableCommand> action =
                new PrivilegedExceptionAction<TargetableCommand>() {
                public TargetableCommand run() throws Exception {
                    return ((DelegatingCommandTarget) delegate).executeCommand(cmd);
                }
            };
            // Runs the command under the stored subject: anonymous before login and after logout,
            // the user's in between.
            return SecurityContext.doAs(subject, action);
        }
        catch (CommandException e) {
            throw e;
        }
        catch (SystemException e) {
            throw e;
        }
        catch (Exception e) {
            // Any other exception from the action is wrapped here, so callers see only
            // CommandException or SystemException.
            throw new SystemException("Unexpected exception during command invocation", e);
        }
    }

    @Override
    public final CommandTarget generateCacheableTarget() throws SystemException {
        // Rewraps the cacheable delegate and returns this object, so the session, user and subject
        // stay with the cached target.
        delegate = new DelegatingCommandTarget(delegate.generateCacheableTarget());
        return this;
    }

    @Override
    public final void login(String name, String password, String realm, String authMethod)
            throws CommandException {
        // The shorter form passes a null identity source.
        login(name, password, realm, authMethod, null);
    }

    @Override
    public final void login(String name, String password, String realm, String authMethod, String identitySourceGuid)
            throws CommandException {
        // The same address goes to the login command and to the principal.
        InetAddress localIp = getLocalAddress();
        LoginCommand cmd = new LoginCommand();
        cmd.setIdentitySourceGuid(identitySourceGuid);
        cmd.setNetAddress(localIp);
        cmd.setAuthenticationMethodId(authMethod);
        cmd.setParameters(new AbstractParameterDTO[] {
            new FieldParameterDTO("AUTHENTICATIONSERVICE_PRINCIPALID", name),
            new FieldParameterDTO("PASSWORD_CREDENTIAL", password)
        });
        // Login goes straight to the delegate, outside the doAs wrapper of this target.
        cmd.execute(delegate);
        if (cmd.checkAuthenticatedState()) {
            sessionID = cmd.getSessionId();
            userGuid = cmd.getPrincipalGuid();
            try {
                // sessionID and userGuid are set before parsing. The subject changes only once the
                // GUID parses.
                GUID guid = GUID.parse(userGuid);
                subject = SecurityContext.getSubject(new RSAPrincipal(name, guid, sessionID, localIp));
            }
            catch (GUID.UnknownGUIDTypeException e) {
                throw new SystemException("Unknown GUID type: " + cmd.getPrincipalGuid(), e);
            }
        }
        else {
            throw new AuthenticationCommandException("Login failed!");
        }

        if (null != realm) {
            // the user constrains the realm used through this target, so set the state in IMS.
            SetSessionAttributeCommand sessionRealmCmd =
                new SetSessionAttributeCommand(null, REALM_ATTRIBUTE, realm);
            // Runs through this target, so it executes as the user who just logged in. A null
            // realm sets nothing.
            sessionRealmCmd.execute(this);
        }
    }

    @Override
    public final void logout() throws CommandException {
        Subject anonSubject = SecurityContext.getAnonymousSubject();
        // Skips the server call when no one is logged in, so a second logout is a no-op.
        if (!subject.equals(anonSubject)) {
            LogoutCommand logout = new LogoutCommand();
            logout.setSessionId(sessionID);
            logout.execute(this);
            // Reverts to anonymous only after the logout command returns. If that command throws,
            // the session state stays as it was.
            subject = anonSubject;
            sessionID = null;
        }
    }

    private static InetAddress getLocalAddress() {
        try {
            return InetAddress.getLocalHost();
        }
        catch (UnknownHostException e) {
            // Thrown without a throws clause, so SystemException is unchecked.
            throw new SystemException("Unexpected unknown host exception", e);
        }
    }
}
