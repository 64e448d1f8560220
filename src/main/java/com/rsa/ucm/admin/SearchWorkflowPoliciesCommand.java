package com.rsa.ucm.admin;

import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.WorkflowPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.WorkflowPolicyAdministration;
import com.rsa.ucm.internal.common.UCMGuidUtil;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;

/**
 * Searches for all workflow policies that match the search parameters.
 */
public final class SearchWorkflowPoliciesCommand extends TargetableCommand {
    /** For Serializable */
    private static final long serialVersionUID = -5950796617667853143L;
    /** The guid of the security domain that the entity belongs to. */
    private String securityDomainGuid;
    /**
     * Holds the search result; stays null when the administration search returns null, and
     * copyResult copies it back to the caller.
     */
    protected WorkflowPolicyDTO[] workflowPolicyDTOs;
    /**
     * Starts as the empty filter so a command built with the no-argument constructor still passes
     * isReadyToCallExecute.
     */
    private Filter filter = Filter.empty();
    /**
     * Passed unchanged to the administration search; a negative value makes isReadyToCallExecute
     * return false.
     */
    private int limit;

    /**
     * Constructor
     */
    public SearchWorkflowPoliciesCommand() {
        super();
    }

    /**
     * Constructor
     * 
     * @param aFilter
     *            the filter
     * @param aLimit
     *            the limit
     */
    public SearchWorkflowPoliciesCommand(final Filter aFilter, final int aLimit) {
        super();
        this.setFilter(aFilter);
        this.setLimit(aLimit);
    }

    /**
     * Constructor
     * 
     * @param guid
     *            the guid
     * @param aFilter
     *            the filter
     * @param aLimit
     *            the limit
     */
    public SearchWorkflowPoliciesCommand(final String guid, final Filter aFilter, final int aLimit) {
        super();
        this.setSecurityDomainGuid(guid);
        this.setFilter(aFilter);
        this.setLimit(aLimit);
    }

    /** @return the command category */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // A null filter, set through setFilter or a constructor, or a negative limit stops
        // execution before performExecute runs.
        if (filter == null || limit < 0) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        Executive.execute(this);
    }

    /** {@inheritDoc} */
    protected void copyResult(TargetableCommand tc) {
        // The target always runs an instance of this class, so the cast holds; only the result
        // array is copied back, not the search inputs.
        SearchWorkflowPoliciesCommand result = (SearchWorkflowPoliciesCommand) tc;
        this.workflowPolicyDTOs = result.workflowPolicyDTOs;
    }

    /**
     * Set the workflowPolicyDTOs.
     * 
     * @param aWorkflowPolicyDTOs
     *            The workflowPolicyDTOs to set.
     */
    public void setWorkflowPolicies(final WorkflowPolicyDTO[] aWorkflowPolicyDTOs) {
        this.workflowPolicyDTOs = aWorkflowPolicyDTOs;
    }

    /**
     * Get the workflowPolicyDTOs.
     * 
     * @return The workflowPolicyDTOs.
     */
    public WorkflowPolicyDTO[] getWorkflowPolicies() {
        return workflowPolicyDTOs;
    }

    /** {@inheritDoc} */
    public void reset() {
        // Restores the same state as the no-argument constructor, with the empty filter rather
        // than null so the command stays ready to execute.
        filter = Filter.empty();
        limit = 0;
        workflowPolicyDTOs = null;
        securityDomainGuid = null;
    }

    /**
     * Sets the security domain guid.
     * 
     * @param aSecurityDomainGuid
     *            The security domain guid
     */
    public void setSecurityDomainGuid(final String aSecurityDomainGuid) {
        this.securityDomainGuid = aSecurityDomainGuid;
    }

    /**
     * Get the security domain guid.
     * 
     * @return the security domain guid
     */
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * Set the filter for search.
     * 
     * @param aFilter
     *            the filter
     */
    public void setFilter(final Filter aFilter) {
        this.filter = aFilter;
    }

    /**
     * Get the search filter.
     * 
     * @return The search filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Set the limit for the number of workflow policies.
     * 
     * @param aLimit
     *            The maximum number of policies to search for
     */
    public void setLimit(final int aLimit) {
        this.limit = aLimit;
    }

    /**
     * Get the maximum number of policies to search for.
     * 
     * @return The maximum number of polices to search for
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Does the server-side work and turns the common exceptions into their command counterparts.
     */
    private final static class Executive {
        public static void execute(SearchWorkflowPoliciesCommand cmd) throws InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException {
            WorkflowPolicyAdministration workflowPolicyAdmin = (WorkflowPolicyAdministration) ComponentUtils
                    .getBean("WorkflowPolicyAdministration");
            WorkflowPolicy[] workflowPolicies = (WorkflowPolicy[]) null;

            try {
                // The plain domain guid is first made into a typed guid before parsing; a guid
                // that cannot be typed ends in UnknownGUIDTypeException and is reported as an
                // invalid argument.
                GUID guid = GUID.parse2(UCMGuidUtil.guidToTypedGuid(cmd.getSecurityDomainGuid()));
                workflowPolicies = workflowPolicyAdmin.search(guid, cmd.getFilter(), cmd.getLimit());

                // A null search result leaves workflowPolicyDTOs untouched instead of setting an
                // empty array.
                if (workflowPolicies != null) {
                    cmd.workflowPolicyDTOs = new WorkflowPolicyDTO[workflowPolicies.length];

                    for (int index = 0; index < workflowPolicies.length; index++) {
                        cmd.workflowPolicyDTOs[index] = PolicyConverter
                                .convertBizToCmdObject(workflowPolicies[index]);
                    }
                }
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.DataNotFoundException dataNFException) {
                throw new DataNotFoundException(dataNFException);
            } catch (com.rsa.common.InvalidArgumentException argException) {
                // Only the message and message key are kept, with no message arguments.
                throw new InvalidArgumentException(argException.getMessage(), argException.getMessageKey(),
                        (String[]) null);
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICY_NULL_GUID",
                        (String[]) null);
            }
        }
    }
}
