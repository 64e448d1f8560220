/*
 * Checks a user's password by resolving the user's domain to an identity source GUID, building a
 * password validation command for that source, and running it through the CommandExecutor. A
 * failed validation or an authentication exception becomes InvalidCredentialsException, and any
 * other command error becomes SystemException.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.authn.AuthenticationCommandException;
import com.rsa.authn.ValidateCommand;
import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.command.CommandException;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.server.ims.Authenticator;
import com.vmware.vim.sso.admin.server.ims.InvalidCredentialsException;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookup;

public class AuthenticatorImpl implements Authenticator {

    private final CommandExecutor _exec;
    private final DomainLookup _domainLookup;

    public AuthenticatorImpl(CommandExecutor exec, DomainLookup domainLookup) {
        assert exec != null;
        assert domainLookup != null;

        _exec = exec;
        _domainLookup = domainLookup;
    }

    @Override
    public void authenticate(PrincipalId userId, char[] password) throws InvalidCredentialsException {
        DomainLookup.Domain userDomain = _domainLookup.getDomainByName(userId.getDomain());
        // An unknown domain is reported as bad credentials rather than as a system error.
        if (userDomain == null) {
            throw new InvalidCredentialsException("Invalid domain name: " + userId.getDomain());
        }

        // The char array password is copied into a String because the command parameters take
        // string values.
        ValidateCommand cmd = createLoginCommand(userDomain.getIdentitySourceGuid(), userId.getName(),
                                                 new String(password));

        boolean authenticated = true;
        try {
            _exec.execute(cmd);
            // Success is read from the command's failed state after execution, because a command
            // that returns without an exception can still mark the validation as failed.
            authenticated = !cmd.checkFailedState();
        } catch (AuthenticationCommandException e) {
            // Treated as invalid user credentials
            authenticated = false;
        } catch (CommandException e) {
            // Any other command failure is an infrastructure problem rather than a wrong password,
            // so it propagates as SystemException.
            throw new SystemException("Command execution error", e);
        }

        if (!authenticated) {
            throw new InvalidCredentialsException("Password authentication failure with user " + userId);
        }

        assert cmd.checkAuthenticatedState();
    }

    private static ValidateCommand createLoginCommand(String isGuid, String userName, String password) {
        ValidateCommand cmd = new ValidateCommand();
        cmd.setIdentitySourceGuid(isGuid);
        // Uses a fixed authentication method ID. The principal name and password are passed as two
        // named field parameters.
        cmd.setAuthenticationMethodId("RSA_Password");

        AbstractParameterDTO[] params = { new FieldParameterDTO("AUTHENTICATIONSERVICE_PRINCIPALID", userName),
                                         new FieldParameterDTO("PASSWORD_CREDENTIAL", password) };
        cmd.setParameters(params);

        return cmd;
    }
}
