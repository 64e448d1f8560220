package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workflow;

/**
 * Used to update a workflow process
 */
public class UpdateProcessDefinitionCommand extends TargetableCommand {
    /** For Serializable. */
    private static final long serialVersionUID = -8745999720230239065L;
    /** The process definition. */
    private ProcessDefinitionDTO processDefinition = null;

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException {
        // No readiness check is overridden here, so a null process definition reaches the
        // conversion.
        Executive.execute(this);
    }

    private final static class Executive {
        /** Protected constructor */
        protected Executive() {
        }

        /**
         * Perform the actual work of the command.
         * 
         * @param cmd
         *            the command object
         * @throws CommandException
         *             the command exception
         * @throws SystemException
         *             the system exception
         * @throws InsufficientPrivilegeException
         *             the insufficient privilege exception
         */
        public static void execute(final UpdateProcessDefinitionCommand cmd) throws CommandException,
                SystemException, InsufficientPrivilegeException {
            try {
                WorkflowService workflowService = (WorkflowService) ComponentUtils.getBean("WorkflowService");
                // Two conversions in turn: the DTO to an intermediate object, then to the Workflow
                // that the service updates.
                Workflow bizWorkflow = AdminConverter.convert(AdminConverter.convert(cmd.processDefinition));
                workflowService.updateWorkflowData(bizWorkflow);
            } catch (WorkflowException e) {
                // Workflow failures are reported as system errors, not as bad input.
                throw new SystemException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void reset() {
        this.processDefinition = null;
    }

    /**
     * Get the process definition.
     * 
     * @return processDefinition the process definition
     */
    public ProcessDefinitionDTO getProcessDefinition() {
        return processDefinition;
    }

    /**
     * Set the process definition.
     * 
     * @param processDefinition
     *            the process definition
     */
    public void setProcessDefinition(final ProcessDefinitionDTO processDefinition) {
        this.processDefinition = processDefinition;
    }
}
