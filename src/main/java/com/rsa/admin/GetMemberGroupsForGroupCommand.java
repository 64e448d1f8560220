/*
 * Runs a paged search for the groups that are members of a given parent group within an identity
 * source. It extends GetGroupGroupsCommand: it uses that class's processIdentitySourceGuid and
 * processParentGroupGuid to obtain the two GUIDs, builds on its readiness check, and adds a
 * PagedSearchRequest input and a PagedSearchResult output. performExecute passes both GUIDs and
 * the request to the GroupSearchAdministration bean and stores the result. Lower-layer exceptions
 * are rethrown as their command-layer versions.
 */
package com.rsa.admin;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.identity.GroupSearchAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to return the groups that are member of a group.
 *
 */
public final class GetMemberGroupsForGroupCommand extends
        GetGroupGroupsCommand {

    private static final long serialVersionUID = 4742228306560882531L;

    private PagedSearchRequest request;

    private PagedSearchResult result;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {

        GroupSearchAdministration groupSearchAdmin = (GroupSearchAdministration) ComponentUtils
                .getBean("GroupSearchAdministration");
        try {
            // Both GUIDs are produced inside the try, so an unknown GUID type becomes an
            // InvalidArgumentException with the INVALID_GUID code.
            GUID identitySourceGuid = this.processIdentitySourceGuid();
            GUID parentGroupGuid = this.processParentGroupGuid();
            result = groupSearchAdmin.getMemberGroupsForGroup(
                    identitySourceGuid, parentGroupGuid, request);
        } catch (com.rsa.common.InsufficientPrivilegeException exc) {
            throw new InsufficientPrivilegeException(exc);
        } catch (com.rsa.common.DataNotFoundException exc) {
            throw new DataNotFoundException(exc);
        } catch (GUID.UnknownGUIDTypeException exc) {
            throw new InvalidArgumentException(exc.getMessage(),
                    "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        GetMemberGroupsForGroupCommand commandResult = (GetMemberGroupsForGroupCommand) tc;
        // Only the search result is copied from tc; the request stays as it was set on this
        // object.
        result = commandResult.getResult();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Both the inherited conditions and the sort field check must pass, and a missing request
        // on its own makes the command not ready.
        if (super.isReadyToCallExecute() && validateSortFieldName(request)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        // super.reset runs first so the inherited fields are cleared too; then this class's result
        // and request are cleared.
        super.reset();
        this.result = null;
        request = null;
    }

    /**
     * @return the request
     */
    public PagedSearchRequest getRequest() {
        return request;
    }

    /**
     * @param request the request to set
     */
    public void setRequest(PagedSearchRequest request) {
        this.request = request;
    }

    /**
     * @return the result
     */
    public PagedSearchResult getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(PagedSearchResult result) {
        this.result = result;
    }

    private boolean validateSortFieldName(PagedSearchRequest request) {
        // A null sort field means no sort was requested and is accepted. Any other value must
        // match NAME ignoring case, so "name" passes and "DESCRIPTION" fails.
        if (request == null)
            return false;
        String sortFieldName = request.getSortFieldName();
        if (sortFieldName == null) {
            return true;
        } else {
            String[] VALID_NAMEs = { "NAME" };
            for (String name : VALID_NAMEs) {
                if (name.equalsIgnoreCase(sortFieldName))
                    return true;
            }
            return false;
        }
    }
}
