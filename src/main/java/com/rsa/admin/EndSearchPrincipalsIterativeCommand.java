/*
 * Ends a paged principal search identified by a search context id. performExecute fetches the
 * PrincipalAdministration bean and calls endPagedSearch with the id set through
 * setSearchContextId. No result is returned. isReadyToCallExecute refuses a null or blank id, so
 * the id must be set before execute, and set again after reset. Privilege and argument failures
 * from the administration layer are rewrapped as their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.InvalidSessionException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public class EndSearchPrincipalsIterativeCommand extends TargetableCommand {

	private static final long serialVersionUID = -3570889523759703267L;
	/**
	 * Identifier of the paged search to end; null until set and after reset.
	 */
	private String searchContextId = null;
	
    /**
     * Default constructor.
     */
    public EndSearchPrincipalsIterativeCommand() {
    }

    /**
     * Overrides {@link TargetableCommand#getTxOption()}.
     */
    protected byte getTxOption() {
        return 2;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException {
        PrincipalAdministration princAdmin = 
                (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");

        try {
        	// The id is passed exactly as stored, without trimming.
        	princAdmin.endPagedSearch(searchContextId);
        } catch ( com.rsa.common.InsufficientPrivilegeException ipe ) {
        	throw new InsufficientPrivilegeException( ipe );
        } catch ( com.rsa.common.InvalidArgumentException iae ) {
        	throw new InvalidArgumentException( iae );
        }				

    }

	protected boolean isReadyToCallExecute() {

        // check parameters
        if ((this.searchContextId == null) || (this.searchContextId.trim().equals(""))) {
            // Because of the trim, an id of only spaces such as "   " counts as missing, just like
            // null.
            return false;
        }

        return true;
    }

    protected boolean hasReturnResult() {
        return false;
    }

	public void reset() {
		// Clearing the id makes the command unready until setSearchContextId is called again.
		searchContextId = null;

	}

	public void setSearchContextId( String searchContextId ) {
		this.searchContextId = searchContextId;
		
	}
	
	@NullValidator
	public String getSearchContextId() {
		return searchContextId;
	}
	
}
