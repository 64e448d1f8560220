package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workflow;

/**
 * Gets the activities of a workflow.
 */
@Deprecated
public class GetWorkflowActivitiesCommand extends TargetableCommand {

    /**
     * Command is deprecated; the field layout must stay compatible for serialized instances.
     */
    private static final long serialVersionUID = -8168586258812361611L;

    private String processDefinitionID = null;
    private ActivityDTO[] activities = null;

    /**
     * Perform execute override.
     *  
     * @throws CommandException 
     * @throws SystemException 
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }


    /**
     * Executive for performing GetWorkflowActivitiesCommand'ing. Sole responsibility:
     * implementing the "Execute" implementation aspects.
     */
    private final static class Executive {

        /**
         * Ensure no instantiation of Executive. Use static execute method.
         */
        protected Executive() {
        }

        /**
         * Performs the process logic
         * 
         * @param cmd GetWorkflowActivitiesCommand
         * @throws CommandException 
         * @throws SystemException 
         */
        public static void execute(GetWorkflowActivitiesCommand cmd)
        throws CommandException, SystemException {

            try {
                WorkflowService workflowService = (WorkflowService)ComponentUtils
                    .getBean("WorkflowService");
                // processDefinitionID is passed as given, including null; validation is left to
                // the workflow service.
                Workflow workflow = workflowService.getWorkflowFromWorkflowId( cmd.processDefinitionID );
                // Activities are taken from the workflow after converting it to a process
                // definition.
                cmd.activities = AdminConverter.convertWorkflowToProcessDefinition( workflow ).getActivities();
            }
            catch ( WorkflowException e ) {
                // Workflow failures become SystemException; other runtime failures propagate
                // unwrapped.
                throw new SystemException(e);
            }
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        processDefinitionID = null;
        activities = null;
    }


    /*
     * Gets the Txn Options for this command
     */
    protected byte getTxOption() {
        return 0;
    }


    /*
     * Get command category
     * 
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }


    public String getProcessDefinitionID() {
        return processDefinitionID;
    }

    public void setProcessDefinitionID( String processDefinitionID ) {
        this.processDefinitionID = processDefinitionID;
    }

    public ActivityDTO[] getActivities() {
        return activities;
    }

    public void setActivities( ActivityDTO[] activities ) {
        this.activities = activities;
    }

    protected void copyResult( TargetableCommand tc ) throws SystemException {
        GetWorkflowActivitiesCommand result = (GetWorkflowActivitiesCommand)tc;
        // Only the activities result is copied back; the input ID is not.
        this.activities = result.getActivities();
    }

}
