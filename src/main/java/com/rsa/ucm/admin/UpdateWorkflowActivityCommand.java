package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ucm.admin.data.ActivityDTO;

/**
 * This command was used to update workflow activities.
 * 
 * @deprecated executing this command has no effect.
 */
@Deprecated
public class UpdateWorkflowActivityCommand extends TargetableCommand {

    private static final long serialVersionUID = -8745999720230239065L;
    private String processDefinitionID = null;
    private ActivityDTO activity = null;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        // Delegates to an Executive that does nothing, so running this command changes no data.
        Executive.execute(this);
    }

    private static final class Executive {
        protected Executive() {

        }

        public static void execute(UpdateWorkflowActivityCommand cmd)
                throws CommandException, SystemException {

            // Workflow processing is disabled; nothing is updated.

        }
    }

    /**
     * Nulls out instance variables. This allows the command to be re-used.
     */
    public void reset() {
        this.processDefinitionID = null;
        this.activity = null;
    }

    public String getProcessDefinitionID() {
        return processDefinitionID;
    }

    public void setProcessDefinitionID(String processDefinitionID) {
        this.processDefinitionID = processDefinitionID;
    }

    public ActivityDTO getActivity() {
        return activity;
    }

    public void setActivity(ActivityDTO activity) {
        this.activity = activity;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (this.processDefinitionID == null || this.activity == null) {
            return false;
        }
        return true;

    }

}
