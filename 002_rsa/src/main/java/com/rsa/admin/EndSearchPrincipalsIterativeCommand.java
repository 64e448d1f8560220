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

/**
 * This command is used to tell the ims server to cancel the search for
 * principals that match criteria (if the search is still ongoing).  If the
 * user pages through all the pages, it is not necessary to call this
 * command.  This command is only for if the user still has pages in the list
 * but chooses to stop searching.
 * 
 * <p>This command corresponds to 
 * {@link com.rsa.ims.admin.PrincipalAdministration#endPagedSearch}.
 * </p>


 * @see com.rsa.ims.admin.PrincipalAdministration#endPagedSearch
 */
public class EndSearchPrincipalsIterativeCommand extends TargetableCommand {
    /**
     * Serializable id.
     */
    private static final long serialVersionUID = -3570889523759703267L;

    /** The search context id */
    private String searchContextId = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget aTarget) throws CommandException, SystemException {
        super.execute(aTarget);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
        InvalidArgumentException, InvalidSessionException {
        PrincipalAdministration pa = (PrincipalAdministration)
            ComponentUtils.getBean("PrincipalAdministration");

        // The command exceptions are wrapped around the server exceptions so callers see the
        // command's own exception types. Other failures propagate unchanged.
        try {
            // The id is passed through as given, without parsing or trimming; an id made only of
            // spaces never gets here because of the readiness check.
            pa.endPagedSearch(searchContextId);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }


    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only a non-blank search context id makes the command ready; null, empty or
        // whitespace-only ids are rejected before the server is contacted.
        return (this.searchContextId != null &&
                !this.searchContextId.trim().equals(""));
    }
    
    /**
     * This command does not have a return result, so it returns
     * always false.
     * @return false
     */
    @Override
    protected boolean hasReturnResult() {
        // Ending a search yields nothing to copy back, so no result is transferred to the caller's
        // command.
        return false;
    }

    /**
     * Serves to reset all member variables back to a fresh command state.
     */
    public void reset() {
        // Clearing the id leaves the command not ready to execute until a new id is set.
        this.searchContextId = null;
    }
    
    /**
     * Sets the search context id of the search to end.
     * 
     * @param searchContextId  The search context GUID
     */
    public void setSearchContextId(String searchContextId) {
        this.searchContextId = searchContextId;
    }

    /**
     * Gets the search context id of the search to end.
     * 
     * @return The current searchContextId for the search
     */
    @NullValidator
    public String getSearchContextId() {
        return searchContextId;
    }

}
