/*
 * Reads the report-notification email list from the read-only configuration service and exposes it
 * through emailIDs. performExecute fetches the configuration for the deployment ID under a section
 * name and takes that section's entry from the result. copyResult then moves the value across from
 * another instance of this command. Unlike the report commands, it overrides getTxOption and
 * getCmdCategory and does not override isReadyToCallExecute or hasReturnResult.
 */
package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Command to Lookup with email ids
 */
public class LookupReportNotificationCommand extends TargetableCommand
		implements Serializable {

	static final long serialVersionUID = 8011314815255341858L;

	/**
	 * Starts as an empty string, but reset, and performExecute on a blank or absent value, both
	 * leave it null.
	 */
	private String emailIDs = new String();

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	protected byte getTxOption() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		// Category code 66, which differs from the 70 used by the query and template commands.
		return 66;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute();
    }

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException

	{
		final ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ReadOnlyConfigurationService");

		// The same string serves both as the section requested and as the key read from the
		// returned configuration.
		final String section = "ims.reports_notifications.email_list";

		try {
			// StringUtils.trimToNull strips surrounding whitespace and turns an absent, empty or
			// blank value into null, so "  list  " becomes "list" and "   " becomes null.
			this.emailIDs = StringUtils.trimToNull((String) config.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), section).get(section));
		} catch (final com.rsa.common.InsufficientPrivilegeException ie) {
		    throw new InsufficientPrivilegeException(ie);
		} catch (final com.rsa.common.DataNotFoundException cnfe) {
			throw new DataNotFoundException(cnfe);
		}
	}

	public String getEmailIDs() {
		return this.emailIDs;
	}

	public void setEmailIDs(final String emailIDs) {
		this.emailIDs = emailIDs;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.emailIDs = null;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		final LookupReportNotificationCommand result = (LookupReportNotificationCommand) tc;
		// Reads through the getter, so the value copied is whatever tc last stored, including
		// null.
		this.emailIDs = result.getEmailIDs();
	}

}
