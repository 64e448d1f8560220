/*
 * Clears a principal's lockout flag so that a locked user account can be used again. Callers set
 * the principal and identity source GUID strings, and isReadyToCallExecute requires both.
 * performExecute then hands the command to Executive, which refuses anonymous callers and runs the
 * lookup and update under the IMS proxy subject. Library exceptions are rewrapped as the matching
 * command exceptions, and the command returns no result.
 */
package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * UnLockUserAccountCommand Command class.
 * 
 */
public final class UnLockUserAccountCommand extends TargetableCommand {

    private static final long serialVersionUID = -7230580167094614123L;
    /**
     * Identity source GUID as a string; it is parsed only when the update runs, so a malformed
     * value is reported then, not when it is set.
     */
    private String identitySourceGuid = null;
    /**
     * String form of the target principal's GUID; execute parses it twice, once for the lookup and
     * once for the update.
     */
    private String principalGuid = null;

    /**
     * This method is used to execute the command
     */
    @Override
    protected void performExecute()
            throws CommandException, SystemException,
            InvalidArgumentException, DuplicateDataException,
            ConcurrentUpdateException, DataNotFoundException {
        Executive.execute(this);
    }

    /**
     * This is a private inner class Executive, which executes this Command.
     */
    private final static class Executive {

        /**
         * Executive class constructor.
         */
        protected Executive() {
        }

        /**
         * Clears the lockout flag of the principal, running as the IMS proxy subject.
         * 
         */
        public static void execute(final UnLockUserAccountCommand cmd)
                throws CommandException, SystemException,
                InvalidArgumentException, DuplicateDataException,
                ConcurrentUpdateException, DataNotFoundException {

            boolean anonymousUser = false;
            Principal prin = SecurityContext.getCurrentPrincipal();
            anonymousUser = SecurityContext.isAnonymous(prin);
            // Only anonymous callers are refused here; any other principal proceeds, and the
            // update itself runs as the proxy subject.
            if (anonymousUser) {
                throw new InsufficientPrivilegeException(new com.rsa.common.InsufficientPrivilegeException(
                        "Anonymous User can not perform UnLockUserAccount operation",
                        "INSUFFICIENT_PRIVILEGE"));
            } else {

                try {
                    IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
                    // Field values are copied into final locals so that the anonymous action below
                    // can capture them.
                    final String principalGuid = cmd.principalGuid;
                    final String identitySourceGuid = cmd.identitySourceGuid;
                    Subject proxySub = proxy.getSubject();
                    // The lookup and the update both run inside doAs with the proxy subject as the
                    // identity.
                    SecurityContext.doAs(proxySub,
                            new java.security.PrivilegedExceptionAction<Object>() {

                                @Override
                                public Object run() throws Exception {

                                    PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
                                    // The lookup supplies the principal's current row version,
                                    // which update takes together with the identity source and
                                    // principal GUIDs.
                                    com.rsa.ims.admin.Principal principal = principalAdmin.lookup(GUID.parse(principalGuid));
                                    // A single Modification sets LOCKOUT_FLAG to false; no other
                                    // attribute of the principal is changed.
                                    Modification modfication = new Modification(2,
                                            "LOCKOUT_FLAG",
                                            Boolean.valueOf(false));
                                    principalAdmin.update(GUID.parse(identitySourceGuid),
                                            principal.getRowVersion(),
                                            GUID.parse(principalGuid),
                                            new Modification[]{modfication}, true);
                                    return null;
                                }
                            });

                } catch (com.rsa.common.DataNotFoundException dex) {
                    throw new DataNotFoundException(dex);
                } catch (GUID.UnknownGUIDTypeException ugex) {
                    // A GUID string that GUID.parse cannot read becomes an
                    // InvalidArgumentException with code INVALID_GUID, carrying the parse error's
                    // message.
                    throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
                } catch (com.rsa.common.InvalidArgumentException e) {
                    throw new InvalidArgumentException(e);
                } catch (com.rsa.common.DuplicateDataException e) {
                    throw new DuplicateDataException(e);
                } catch (com.rsa.common.ConcurrentUpdateException e) {
                    // A concurrent update failure from the update path is passed on as the
                    // command-level ConcurrentUpdateException instead of a generic
                    // SystemException.
                    throw new ConcurrentUpdateException(e);
                } catch (Exception e) {
                    // This catch must stay last: any exception not matched above, runtime ones
                    // included, becomes a SystemException.
                    throw new SystemException(e);
                }
            }
        }
    }

    /**
     * This method is used to check if arguments are entered or not.It will
     * return true if both the arguments are entered otherwise false.
     */
    @Override
    protected boolean isReadyToCallExecute() {

        boolean readyToCallExecute = false;
        // Only null is checked here; the GUID format is checked only when GUID.parse runs during
        // execute.
        if (principalGuid != null && identitySourceGuid != null) {
            readyToCallExecute = true;
        }
        return readyToCallExecute;
    }

    /**
     * This method is used to reset the UnLockUserAccountCommand Command.
     */
    @Override
    public void reset() {
        // Clears both inputs, so isReadyToCallExecute returns false until both setters are called
        // again.
        principalGuid = null;
        identitySourceGuid = null;
    }
    /** Identity Source GUID of the principal */
    public void setIdentitySourceGuid(String idSrcGuid) {
        this.identitySourceGuid = idSrcGuid;
    }

    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    /** Identity Source GUID of the principal */
    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    @Override
    protected boolean hasReturnResult() {
        // No output is produced; the only effect is the changed lockout flag.
        return false;
    }
}
