package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.WorkflowPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.WorkflowPolicyAdministration;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;
import com.rsa.ucm.notification.UCMEmailTemplateConverter;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

import java.util.Map;

/**
 * Command class for updating a workflow policy.
 */
public final class UpdateWorkflowPolicyCommand extends TargetableCommand {

	/**
	 * Default serialVersion UID.
	 */
	private static final long serialVersionUID = 9190510054909538772L;

	/**
	 * Stores workflow policy to be updated.
	 */
	private WorkflowPolicyDTO workflowPolicyDTO;
	 // Stores all templates for this workflow policy.
    private UCMEmailTemplateDTO[] emailTemplates;
    // Stores all the values as name value pair
    private NameValuePair[] configData = null;

	 /**
	 * Constructor.
	 */
    public UpdateWorkflowPolicyCommand(){
    	
    }
	
	 /**
	 * Constructor with workflow policy.
	 * @param policyDTO
	 */
    public UpdateWorkflowPolicyCommand(WorkflowPolicyDTO  policyDTO){
    	// Both constructors leave the same state because this goes through the setter. A null
    	// policy is accepted here; it only stops the command later, in isReadyToCallExecute.
    	setWorkflowPolicyDTO(policyDTO);
    }

    /**
     * Ready only when a workflow policy with a GUID has been set.
     */
    protected boolean isReadyToCallExecute() {
        // A missing DTO or a DTO without a GUID keeps the command from executing, so execute never
        // sees a policy it cannot locate.
        if (workflowPolicyDTO == null  || workflowPolicyDTO.getGuid() == null) return false;
        return true;
    }

    /**
     * Delegates the update of the workflow policy to the Executive.
     */
    protected void performExecute()
    	throws CommandException, SystemException {
        // The static nested Executive does all the work and reads this command's private fields
        // directly, including both arrays.
        Executive.execute(this);
    }

    /**
     * Return false as the workflow policy is updated.
     */
    protected boolean hasReturnResult() {
        // Nothing is handed back to the caller, so failures reach it only as exceptions thrown
        // from execute.
        return false;
    }

    /**
     * The policy and the email templates are cleared; configData survives a reset and is sent
     * again on the next execute.
     */
    public void reset() {
    	workflowPolicyDTO = null;
    	emailTemplates = null;
    }
    
    /**
     * Set workflow policy to be updated.
     * @param policyDTO
     */
    public void setWorkflowPolicyDTO(WorkflowPolicyDTO  policyDTO){
    	workflowPolicyDTO = policyDTO;
    }

    /**
     * Get workflow policy.
     * @return
     */
    public WorkflowPolicyDTO getWorkflowPolicyDTO(){
    	return workflowPolicyDTO;
    }
    
    /**
     * Runs the whole update in one fixed order: policy first, then its templates, then the email
     * configuration, then the shared configuration.
     */
    private static final class Executive
    {
        /**
         * Update workflow policy.
         * @param cmd reference to this command object.
         * @throws InsufficientPrivilegeException
         * @throws ConcurrentUpdateException
         * @throws DataNotFoundException
         * @throws InvalidArgumentException
         * @throws DuplicateDataException
         * @throws InvalidConfigurationException
         */
        public static void execute(UpdateWorkflowPolicyCommand cmd)
			throws InsufficientPrivilegeException, ConcurrentUpdateException,
        		DataNotFoundException, InvalidArgumentException,
                DuplicateDataException, InvalidConfigurationException
        {
        	// The three services are looked up by bean name on every execute, before any update
        	// starts, and each is cast to its interface.
        	WorkflowPolicyAdministration workflowPolicyAdmin = (WorkflowPolicyAdministration) ComponentUtils.getBean("WorkflowPolicyAdministration");
        	UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
            UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
        	WorkflowPolicy workflowPolicy = null;
        	
        	// If a later step throws, the earlier updates are not undone here; the policy may
        	// already be saved when template or configuration updates fail.
        	try {
        		// Conversion runs inside the try block, so any mapped exception it throws is
        		// translated just like one from a later update.
        		workflowPolicy = PolicyConverter.convertCmdToBizObject(cmd.getWorkflowPolicyDTO());
 
				// The policy must be updated before the templates, because its GUID is stamped
				// onto every template below.
				workflowPolicyAdmin.update(workflowPolicy);
				// Replaces the command's own template array with the copies that carry the policy
				// GUID.
				cmd.emailTemplates = UCMEmailTemplateConverter.fillPolicyIdForTemplatesObject(cmd.emailTemplates,workflowPolicy.getGuid());
                // Conversion comes after the GUID is filled in, so the business templates handed
                // to templateAdmin carry the policy GUID.
                UCMEmailTemplate[] templates = UCMEmailTemplateConverter.convert(cmd.emailTemplates);
                // Update templates on policy update
        		
                templateAdmin.updateEmailTemplatesForPolicy(templates);
                // The same map is stored against the policy and then pushed into UCMConfiguration,
                // so both hold identical values.
                Map<String, Object> toMap = NameValuePair.toMap(cmd.configData, String.class, Object.class);
                templateAdmin.updateUCMPolicyEmailConfigurations(toMap, workflowPolicy.getGuid());
                //Set the configurationsMap into UCMConfiguration
                ucmConfig.setConfiguration(toMap);
        	} catch (GUID.UnknownGUIDTypeException unknownGUID) {
				// An unrecognised GUID type is reported as an invalid argument under the null-GUID
				// message key.
				throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICY_NULL_GUID", null);
			} catch ( com.rsa.common.InsufficientPrivilegeException priv) {
				// Each common exception is rewrapped as its command-layer counterpart so callers
				// only see the declared command exceptions.
				throw new InsufficientPrivilegeException(priv);
			} catch ( com.rsa.common.DataNotFoundException notfound) {
				throw new DataNotFoundException(notfound);
			} catch ( com.rsa.common.ConcurrentUpdateException concurrent) {
				throw new ConcurrentUpdateException(concurrent);
			} catch (com.rsa.common.DuplicateDataException dup) {
				throw new DuplicateDataException(dup);
			} catch (com.rsa.common.InvalidConfigurationException ice) {
				throw new InvalidConfigurationException(ice);
			} catch (com.rsa.common.InvalidArgumentException invalidArg) {
				throw new InvalidArgumentException(invalidArg);
			} catch (InvalidRuntimePolicyException badPolicy) {
				// workflowPolicy is non-null here only if conversion succeeded; the policy name is
				// passed as the offending argument.
				throw new InvalidArgumentException(badPolicy.getMessage(),
						badPolicy.getMessageKey(), workflowPolicy.getName());
			}
        } // end execute
        
    }// end block Executive


	public UCMEmailTemplateDTO[] getEmailTemplates() {
		// The array is returned by reference. After a successful execute it holds the copies
		// stamped with the policy GUID, not the array originally set.
		return emailTemplates;
	}

	public void setEmailTemplates(UCMEmailTemplateDTO[] emailTemplates) {
		// The caller's array is stored as given. Execute later replaces it with the array returned
		// by fillPolicyIdForTemplatesObject.
		this.emailTemplates = emailTemplates;
	}
	/**
	 * @return the configData
	 */
	public NameValuePair[] getConfigData() {
		// reset leaves this field alone, so a reused command returns the last value set.
		return configData;
	}

	/**
	 * @param configData the configData to set
	 */
	public void setConfigData(NameValuePair[] configData) {
		// The array is stored by reference, so changes the caller makes before execute are the
		// values that get sent.
		this.configData = configData;
	}
}
