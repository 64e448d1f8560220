/*
 * Looks up one workflow policy by a GUID string and returns it as a WorkflowPolicyDTO. The GUID
 * comes from the constructor or setGuid, and isReadyToCallExecute reports ready only once it is
 * non-null. performExecute passes the command to Executive, which converts the string with
 * UCMGuidUtil, parses it with GUID.parse2 and asks the WorkflowPolicyAdministration bean for a
 * proxy. A non-null proxy is converted with PolicyConverter into workflowPolicyDTO. Common-layer
 * privilege, not-found and argument exceptions are mapped to their command-layer counterparts.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.WorkflowPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.WorkflowPolicyAdministration;
import com.rsa.ucm.internal.common.UCMGuidUtil;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;

public final class LookupWorkflowPolicyCommand extends TargetableCommand {
	private static final long serialVersionUID = -7411793863567286981L;

	/**
	 * Input of the lookup; output goes to workflowPolicyDTO.
	 */
	protected String guid;
    protected WorkflowPolicyDTO workflowPolicyDTO;

    /**
     * Empty constructor
     */
    public LookupWorkflowPolicyCommand() {
        super();
    }
    
    /**
     * Constructor that initializes the class with input GUID 
     * @param aGuid input
     */
    public LookupWorkflowPolicyCommand(String aGuid) {
    	super();
    	this.guid = aGuid;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }    
    
    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Only null is refused here; an empty or malformed string passes and is left to the GUID
        // parsing in Executive.
        if(guid != null) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        this.guid = null;
        // Input and output are both cleared, so a reused command is not ready until a GUID is set
        // again.
        this.workflowPolicyDTO = null;
    }

    /**
     * @return Returns the guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid The guid to set.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return Returns the workflowPolicy.
     */
    public WorkflowPolicyDTO getWorkflowPolicyDTO() {
        return this.workflowPolicyDTO;
    }

    public void setWorkflowPolicyDTO(WorkflowPolicyDTO workflowPolicyDTO) {
        this.workflowPolicyDTO = workflowPolicyDTO;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#copyResult(com.rsa.command.AbstractCommand)
     */
    protected void copyResult(TargetableCommand tc) {
        LookupWorkflowPolicyCommand result = (LookupWorkflowPolicyCommand) tc;
        // Only the looked-up DTO is copied back; this instance keeps its own guid.
        this.workflowPolicyDTO = result.getWorkflowPolicyDTO();
    }
    
    private static final class Executive {

        /**
         * Executes the supplied command, after which command's output values will have been set.
         * @param cmd input command
         */
        public static void execute(LookupWorkflowPolicyCommand cmd) 
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            WorkflowPolicyAdministration workflowPolicyAdmin = (WorkflowPolicyAdministration) ComponentUtils.getBean("WorkflowPolicyAdministration");
            WorkflowPolicy workflowPolicy = null;
            try {
                // The raw string is first passed through UCMGuidUtil.guidToTypedGuid, and only
                // that result is handed to GUID.parse2.
                workflowPolicy = workflowPolicyAdmin.lookupProxy(GUID.parse2(UCMGuidUtil.guidToTypedGuid(cmd.guid)));
                // When the lookup returns null, workflowPolicyDTO is left as it was (null after
                // construction or reset) and no not-found error is raised here.
                if (workflowPolicy != null) cmd.workflowPolicyDTO = PolicyConverter.convertBizToCmdObject(workflowPolicy);
            } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
                throw new InsufficientPrivilegeException(noPrivs);
            } catch (com.rsa.common.DataNotFoundException notFound) {
                throw new DataNotFoundException(notFound);
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                // The parser's message is kept, but the key is fixed to
                // UCM_WORKFLOW_POLICY_NULL_GUID.
                throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICY_NULL_GUID", null);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                // The message and message key of the lower-layer exception are carried into the
                // command-layer one.
                throw new InvalidArgumentException(invalidArg.getMessage(), invalidArg.getMessageKey(), null);
            }
        }
    }
}
