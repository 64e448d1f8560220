/*
 * Reads every workflow definition from the WorkflowService bean and converts them with
 * AdminConverter into process definition DTOs held on the command. performExecute delegates to the
 * nested Executive, which stores the converted array in processDefinitions. copyResult then copies
 * that array onto the caller's instance. A WorkflowException becomes a SystemException, and the
 * other lower-layer exceptions become command-layer ones.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workflow;

/**
 * Command used to gather a list of all Process Definitions. This list is derived from all the Workflow definitions.
 */
@Deprecated
public final class GetProcessDefinitionsCommand extends TargetableCommand {
    
    
    private static final long serialVersionUID = -7441585243104919382L;
    
    /**
     * Null until execute or setProcessDefinitions fills it; reset sets it back to null.
     */
    private ProcessDefinitionDTO processDefinitions[];
    
    protected void performExecute() throws InsufficientPrivilegeException, CommandException, SystemException {
        Executive.execute(this);
    }
    
    private static final class Executive {
        protected Executive() {
        }
        
        public static void execute(GetProcessDefinitionsCommand cmd) throws CommandException, SystemException {
            try {
                // The bean lookup sits inside the try, but only the exceptions listed below are
                // caught and rewrapped.
                final WorkflowService ucmConfig = (WorkflowService)ComponentUtils.getBean("WorkflowService");
                
                Workflow bizDTOs[] = ucmConfig.getWorkflowDefinitions();
                
                cmd.processDefinitions = AdminConverter.convertWorkflowsToProcessDefinitions(bizDTOs);
            } catch (WorkflowException e) {
                // A workflow failure is reported as a system error, not as a command error the
                // caller is expected to handle.
                throw new SystemException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (DataNotFoundException e) {
                // The com.rsa.common versions are imported in this file, so the command-layer
                // types are written fully qualified.
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
        }
    }
    
    /**
     * Resets this command context.
     */
    public void reset() {
        this.processDefinitions = null;
    }
    
    public void setProcessDefinitions(ProcessDefinitionDTO[] processDefinitions) {
        this.processDefinitions = processDefinitions;
    }
    
    public ProcessDefinitionDTO[] getProcessDefinitions() {
        return processDefinitions;
    }
    
    protected void copyResult(TargetableCommand tc) {
        GetProcessDefinitionsCommand result = (GetProcessDefinitionsCommand)tc;
        // Copies the array reference only; both instances then share the same array of DTOs.
        this.processDefinitions = result.getProcessDefinitions();
    }
    
    protected byte getTxOption() {
        return 0;
    }
    
    protected byte getCmdCategory() {
        return 66;
    }
}
