/*
 * Adds one report query through the ReportAdministration component and keeps the identifier it
 * returns. The caller sets reportQuery by constructor or setter. performExecute looks up the
 * component bean, calls addReportQuery and stores getTypedGuid() of the result in guid. copyResult
 * then carries that guid across from another instance of this command. Service exceptions from
 * com.rsa.common are rethrown as the command exceptions of the same name.
 */
package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuery;

/**
 *
 * AddReportQueryCommand -  adds a report query .
 *
 */
public final class AddReportQueryCommand extends TargetableCommand {

	private static final long serialVersionUID = 7972464249838523169L;
	/**
	 * The guid for the query to be added .
	 */
	private String guid;
	
	/**
	 * The report query to be added .
	 */
	private ReportQuery reportQuery;
	
	/**
	 * Constructor
	 */
	public AddReportQueryCommand() {

	}

	/**
	 * Constructor - takes in the report query to be added as the parameter
	 * @param dto ReportQuery - The report query to be added 
	 */
	public AddReportQueryCommand(ReportQuery dto) {
		this.reportQuery = dto;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			CommandException, SystemException {
		super.execute();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
	        InsufficientPrivilegeException, DuplicateDataException,
	        CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException,
			DuplicateDataException, InvalidArgumentException, DataNotFoundException {
		ReportAdministration admin = null;
		try {
			admin = (ReportAdministration) ComponentUtils
					.getBean("ReportAdministration");
			// guid is written only when addReportQuery returns normally; if one of the mapped
			// exceptions is thrown, guid keeps whatever value it had before, such as one set
			// through setGuid.
			this.guid = admin.addReportQuery(this.reportQuery).getTypedGuid();
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// The command counts as ready only when the query and its template ID, owner and name are
		// all non-null; a query with a name and owner but no template ID makes this return false.
		if (this.reportQuery != null && this.reportQuery.getTemplateID() != null
				&& this.reportQuery.getOwner() != null && this.reportQuery.getName() != null) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		// Copies just the guid and leaves this instance's reportQuery as it was; tc must be an
		// AddReportQueryCommand or the cast throws ClassCastException.
		this.guid = ((AddReportQueryCommand) tc).guid;

	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		// Clears both input and result so the instance can be refilled; after this,
		// isReadyToCallExecute returns false until a new query is set.
		this.reportQuery = null;
		this.guid = null;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String id) {
		this.guid = id;
	}

	public ReportQuery getReportQuery() {
		return this.reportQuery;
	}

	public void setReportQuery(ReportQuery dto) {
		this.reportQuery = dto;
	}

}
