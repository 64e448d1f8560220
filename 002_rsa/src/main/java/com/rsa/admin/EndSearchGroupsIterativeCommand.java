package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.InvalidSessionException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * This command ends an iterative (paged) search for groups that was
 * previously started, identified by its search context identifier.
 */
public class EndSearchGroupsIterativeCommand extends TargetableCommand {

    private static final long serialVersionUID = -8810249565003745239L;
    private String searchContextId = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.CommandBean#getTxOption()
     */
    protected byte getTxOption() {
        // The transaction option value is passed through to the base class as it stands.
        return 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        // The command category value is passed through to the base class as it stands.
        return 66;
    }

    /**
     * Executes without a result
     */
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute(CommandTarget)
     */
    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException {
        // The bean is fetched outside the try block, so errors from getBean are not translated.
        GroupAdministration bean = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        try {
            // Ends the paged search named by the identifier; errors from the bean come back as
            // command exceptions.
            bean.endPagedSearch(searchContextId);
        } catch (com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException(ex);
        } catch (com.rsa.common.InvalidArgumentException ex) {
            throw new InvalidArgumentException(ex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Null, empty and whitespace-only identifiers all block execution.
        return searchContextId != null && !searchContextId.trim().equals("");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.CommandBean#reset()
     */
    public void reset() {
        this.searchContextId = null;
    }

    /**
     * @param searchContextId the search context identifier of the search to end
     */
    public void setSearchContextId(String searchContextId) {
        this.searchContextId = searchContextId;
    }

    /**
     * @return the search context identifier of the search to end
     */
    @NullValidator
    public String getSearchContextId() {
        return searchContextId;
    }

}
