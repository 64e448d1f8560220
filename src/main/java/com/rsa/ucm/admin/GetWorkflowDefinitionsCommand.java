/*
 * Looks up the self-service operations configured for one workflow policy and returns them as
 * DTOs. performExecute hands the command to the private Executive. Executive fetches the
 * WorkflowService bean, queries it with the command's policyId and converts the result with
 * AdminConverter. It then writes the converted array back into the command's selfServiceOperations
 * field. License failures surface as UCMLicenseException, other failures from the query or
 * conversion as SystemException, and copyResult carries only that array between instances.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.workflow.WorkflowService;

/**
 * Gets self service workflow definitions for a workflow policy
 */
public class GetWorkflowDefinitionsCommand extends TargetableCommand {

	private static final long serialVersionUID = 7452231118307619317L;

	/**
	 * Workflow definitions
	 */
	private SelfServiceOperationDTO[] selfServiceOperations;
	
	/**
	 * Policy ID
	 */
	private String policyId;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#performExecute()
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected void performExecute() throws CommandException, SystemException, UCMLicenseException 
	{
		// The nested Executive reads and writes this command's private fields directly, which is
		// what the suppressed synthetic-access warning refers to.
		Executive.execute(this);
	}

	/**
	 * The executive
	 */
	private static final class Executive 
	{
		protected Executive() {
		}

		public static void execute(GetWorkflowDefinitionsCommand cmd)
				throws CommandException, SystemException, UCMLicenseException 
		{	
			/*
			 * Get the beans
			 */
			WorkflowService ucmConfig =  (WorkflowService) ComponentUtils.getBean("WorkflowService");
			
			/* 
			 * Search for the workflows
			 */
			try
			{
				// The policyId set by the caller is passed straight to the service; this class
				// adds no readiness check on it.
				SelfServiceOperation[] bizDTOs = ucmConfig.getSelfServiceOperations(cmd.policyId);
				
				/*
				 *  Convert to DTO
				 */				
				cmd.selfServiceOperations = AdminConverter.convert(bizDTOs);								
			}
			catch (LicenseException le)
			{
				// LicenseException is caught ahead of the general Exception clause so license
				// failures keep their own exception type instead of becoming a SystemException.
				throw new UCMLicenseException(le);
			}
			catch (Exception e)
			{
				// Only failures inside the try are wrapped here; the bean lookup above sits
				// outside it.
				throw new SystemException(e);
			}
		}
	}
	
	@Override
	public void reset() {
		// Only the output is cleared, so policyId survives a reset.
		selfServiceOperations = null;
	}
	
	/**
	 * @return the selfServiceOperations
	 */
	public SelfServiceOperationDTO[] getSelfServiceOperations() {
		return selfServiceOperations;
	}

	/**
	 * @param selfServiceOperations
	 *            the selfServiceOperations to set
	 */
	public void setSelfServiceOperations(SelfServiceOperationDTO[] selfServiceOperations) {
		this.selfServiceOperations = selfServiceOperations;
	}
	
	@Override
	protected void copyResult(TargetableCommand tc) {
		GetWorkflowDefinitionsCommand result = (GetWorkflowDefinitionsCommand) tc;
		// The array reference is taken over as is, not copied element by element.
		this.selfServiceOperations = result.getSelfServiceOperations();
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * @return the policyId
	 */
	public String getPolicyId() {
		return policyId;
	}

	/**
	 * @param policyId the policyId to set
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

}
