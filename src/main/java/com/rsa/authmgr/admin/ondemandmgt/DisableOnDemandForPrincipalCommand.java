/*
 * Wraps a request to turn off on-demand authentication for a single principal as a command that
 * carries the principal's GUID string. isReadyToCallExecute accepts the command only when a
 * non-empty id is set. performExecute hands off to Executive, which parses the GUID, calls
 * SMSAuthenticatorAdministration.disableSMS and rethrows each library exception as its
 * command-package counterpart.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class DisableOnDemandForPrincipalCommand extends TargetableCommand {

    // --------------------------------------------------

    private static final long serialVersionUID = -4851562381514661587L;

    /**
     * GUID string of the principal; it is null until set by the constructor or setter, and reset
     * clears it again.
     */
    private String            principalId;

    // --------------------------------------------------

    /**
     * Default constructor.
     */
    public DisableOnDemandForPrincipalCommand() {
        super();

        this.principalId = null;
    }

    /**
     * Constructor.
     * 
     * @param principalId
     *            the GUID string of the principal.
     */
    public DisableOnDemandForPrincipalCommand(String principalId) {
        super();

        this.principalId = principalId;

    }

    // --------------------------------------------------

    @Override
    protected void performExecute() throws CommandException, SystemException {

        Executive.execute(this);

    }

    @Override
    public void reset() {
        this.principalId = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {

        // StringUtils.isEmpty treats both null and "" as empty, so either one leaves the command
        // not ready; a non-empty but malformed id passes this check and fails later in GUID.parse.
        if (StringUtils.isEmpty(this.principalId)) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // Nothing is returned, because the only effect is the change made by disableSMS.
        return false;
    }

    // --------------------------------------------------

    private static final class Executive {

        public static void execute(DisableOnDemandForPrincipalCommand cmd) throws CommandException,
                                                                         SystemException {

            SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils
                .getBean("SMSAuthenticatorAdministration");

            GUID principalGuid = null;
            try {
                // Parsing happens in its own try block, so an unknown GUID type is reported as
                // INVALID_GUID before the administration service is called.
                principalGuid = GUID.parse(cmd.principalId);
            } catch (GUID.UnknownGUIDTypeException e) {

                throw new InvalidArgumentException("Invalid GUID specified", "INVALID_GUID");
            }

            try {
                // Each checked exception from disableSMS is rethrown as the command-package class
                // of the same name, wrapping the original.
                smsAuthenticatorAdmin.disableSMS(principalGuid);
            } catch (DataNotFoundException ex) {
                throw new com.rsa.command.exception.DataNotFoundException(ex);
            } catch (InsufficientPrivilegeException ex) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
            } catch (com.rsa.common.InvalidArgumentException ex) {
                throw new InvalidArgumentException(ex);
            } catch (ConcurrentUpdateException ex) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(ex);
            }

        }

    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }
}
