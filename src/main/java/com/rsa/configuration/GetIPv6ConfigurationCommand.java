/*
 * Reports whether IPv6 networking is enabled for the deployment, as a command that needs no input
 * and returns one boolean flag. performExecute reads the flag through ConfigUtils.getIPV6Enabled,
 * which looks up the ims.ipv6.enabled deployment property. It rewraps that call's common-package
 * privilege and not-found exceptions into the command-package types its throws clause declares.
 * copyResult takes the flag from another instance of this command, and reset returns it to false.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * This command is used to retrieve the IPv6 configuration.
 */
public class GetIPv6ConfigurationCommand extends TargetableCommand {

	/**
	 * This field holds the serial version ID.
	 */
    @SuppressWarnings("compatibility:8651926720317925285")
    static final long serialVersionUID = 8651926720317925285L;


    // command output properties
    private boolean isIpV6Enabled = false;

    /**
     * Transaction option 0 and category 66 match the other configuration commands in this package.
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }
    
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    // overrides SOAPCommand.execute
    @Override
    public void execute() throws DataNotFoundException,
                                 InsufficientPrivilegeException,
                                 UnexpectedDataStoreException,
                                 CommandException, SystemException {
        super.execute();
    }

    // overrides SOAPCommand.execute
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws DataNotFoundException,
                   InsufficientPrivilegeException,
                   UnexpectedDataStoreException,
                   CommandException, SystemException {
        super.execute(cmdTarget);
    }

    // overrides Command.performExecute
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException {
        try {
            // The property string is parsed with Boolean.valueOf, so "TRUE" gives true while a
            // missing value or "yes" gives false.
            isIpV6Enabled = ConfigUtils.getIPV6Enabled();
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Wrapping keeps the declared command-package throws clause; the not-found case below
            // is handled the same way.
            throw new InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new DataNotFoundException(cnfe);
        }
    }

    /**
     * Is IPv6 enabled.
     *
     * @return true if IPv6 is enabled, otherwise false.
     */
    public boolean isIpV6Enabled() {
        return this.isIpV6Enabled;
    }

    public void setIpV6Enabled(boolean isIpV6Enabled) {
        this.isIpV6Enabled = isIpV6Enabled;
    }

    // overrides Command.reset
    @Override
    public void reset() {
        // Restores the field's initial false so that a reused command reports no stale flag.
        isIpV6Enabled = false;
    }

    // overrides TargetableCommand.copyResult
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // tc must be a GetIPv6ConfigurationCommand, otherwise the cast throws ClassCastException.
        final GetIPv6ConfigurationCommand result = (GetIPv6ConfigurationCommand)tc;
        this.isIpV6Enabled = result.isIpV6Enabled();
    }

    @Override
    protected boolean hasReturnResult() {

    	return true;
    }

	/**
	 * Always ready because the command reads none of its own fields, unlike
	 * GetConfigurationCommand, which waits for a scope.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		return true;
	}
}
