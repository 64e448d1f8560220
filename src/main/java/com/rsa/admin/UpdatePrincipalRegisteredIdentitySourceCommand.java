/*
 * Sets a principal's registered identity source from two GUID strings. performExecute rejects the
 * command when either string is unset, then hands off to the nested Executive. Executive looks up
 * the PrincipalAdministration bean, parses both strings into GUIDs and calls
 * setPrincipalRegisteredIdentitySource. Checked exceptions from the common package are rewrapped
 * into the command-layer exception types, and a GUID that cannot be parsed becomes
 * InvalidArgumentException with the code INVALID_GUID. reset clears both fields, so both setters
 * must be called again before another run.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministrationSystem;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to set identity source for a Principal.
 * 
 */
public final class UpdatePrincipalRegisteredIdentitySourceCommand extends TargetableCommand {

    static final long serialVersionUID = 7636573917599772316L;

    /**
     * GUID string of the principal whose identity source is set, read through
     * getPrincipals/setPrincipals. It is parsed only inside Executive, so a malformed value passes
     * the readiness check and fails later with INVALID_GUID.
     */
    private String principal;

    private String identitySource;

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException {

        if (!isReadyToCallExecute()) {
            throw new InvalidArgumentException("Missing principal or identity source GUID", "INSUFFICIENT_DATA");
        }

        Executive.performExecute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Only nullness is tested here: an empty or malformed string is accepted and left for
        // GUID.parse to reject.
        if (this.principal == null || this.identitySource == null) {
            return false;
        } else {
            return true;
        }
    }

    public void reset() {
        // After reset the readiness check fails until both setters are called again.
        this.principal = null;
        this.identitySource = null;
    }

    public String getPrincipals() {
        return principal;
    }

    public void setPrincipals(final String principal) {
        this.principal = principal;
    }

    public String getIdentitySource() {
        return this.identitySource;
    }

    public void setIdentitySource(final String identitySource) {
        this.identitySource = identitySource;
    }

    private static final class Executive {

        private static void performExecute(final UpdatePrincipalRegisteredIdentitySourceCommand cmd)
                throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
                UnexpectedDataStoreException, ConcurrentUpdateException {

            try {

                final PrincipalAdministrationSystem principalAdmin = (PrincipalAdministrationSystem) ComponentUtils.getBean("PrincipalAdministration");

                // The principal is parsed first; if that fails, the identity source is never
                // parsed and no update is made.
                final GUID principal = GUID.parse(cmd.principal);
                final GUID identitySource = GUID.parse(cmd.identitySource);
                principalAdmin.setPrincipalRegisteredIdentitySource(principal, identitySource);

            } catch (final com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);

            } catch (final GUID.UnknownGUIDTypeException uex) {
                // The parser's own message is kept and tagged with the code INVALID_GUID.
                throw new InvalidArgumentException(uex.getMessage(), "INVALID_GUID");

            } catch (final com.rsa.common.InvalidArgumentException uex) {
                throw new InvalidArgumentException(uex);

            } catch (final com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);

            } catch (final com.rsa.common.ConcurrentUpdateException cue) {
                throw new ConcurrentUpdateException(cue);
            }

        }
    }

}
