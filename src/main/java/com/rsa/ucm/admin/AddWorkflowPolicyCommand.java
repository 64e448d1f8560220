package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.WorkflowPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.WorkflowPolicyAdministration;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;
import com.rsa.ucm.notification.UCMEmailTemplateConverter;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

import java.util.Map;

/**
 * Command to add new Workflow policy.
 */
public final class AddWorkflowPolicyCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -7129486594160701174L;
    
    private WorkflowPolicyDTO policyDTO;
    
    /**
     * Typed GUID of the created policy. execute sets it, and copyResult carries it back to the
     * calling instance.
     */
    private String guid;
    
    /**
     * Set only when copying an existing policy; that policy's email templates are then duplicated
     * onto the new one.
     */
    private String oldPolicyId;
    
    /**
     * execute replaces this array with templates stamped with the new policy's id.
     */
    private UCMEmailTemplateDTO emailTemplates[];
    
    /**
     * Converted by NameValuePair.toMap to String keys and Object values, then saved as the
     * policy's email configuration.
     */
    private NameValuePair configData[] = null;
    
    public AddWorkflowPolicyCommand() {
    }
    
    /**
     * Only the policy is set here; templates, config data and the old policy id come from their
     * setters.
     */
    public AddWorkflowPolicyCommand(WorkflowPolicyDTO newPolicyDTO) {
        setPolicyDTO(newPolicyDTO);
    }
    
    /**
     * Checks whether the command instance is properly constructed with all of its
     * mandatory/important fields set in before attempting to execute it. Please note that
     * this method must be implemented by all of the subclasses.
     * 
     * @return boolean true if the command is ready to be executed, false otherwise.
     */
    protected boolean isReadyToCallExecute() {
        // Templates, config data and old policy id are optional for readiness; only owner id and
        // name are required.
        if (policyDTO != null && policyDTO.getOwnerId() != null && policyDTO.getName() != null)
            return true;
        else
            return false;
    }
    
    /**
     * Copies the execution result from the command passed in to the current instance.
     * This method must be implemented by all the subclasses, that need to return any
     * result back to the caller.
     * 
     * @param tc TargetableCommand that holds the actual result of the command; can be
     * reference avoided if the targetable command is from the same class as the
     * subclass, because you can down-cast the parameter to the subclass type. Some
     * commands do not return an result, so this is an optional method.
     */
    protected void copyResult(TargetableCommand tc) {
        // Only the GUID is copied back; templates filled with the policy id on the target do not
        // return to the caller.
        final AddWorkflowPolicyCommand results = (AddWorkflowPolicyCommand)tc;
        this.guid = results.getGuid();
    }
    
    /**
     * Executes the IMS command. This method must be implemented by all the subclasses.
     * 
     * @exception CommandException if any exception occurs which is known to the callers
     * of this method.
     * @exception SystemException if any unexpected exception occurs.
     */
    protected void performExecute() throws CommandException, SystemException {
        // The work is done in Executive, which writes guid and the stamped templates directly onto
        // this instance.
        Executive.execute(this);
    }
    
    /**
     * Inner class responsible for executing the add workflow policy command.
     */
    private static final class Executive {
        /**
         * Executes the AddWorkflowPolicyCommand.
         * 
         * @param cmd
         * @throws DuplicateDataException
         * @throws DataNotFoundException
         * @throws InvalidArgumentException
         */
        public static void execute(AddWorkflowPolicyCommand cmd) throws DuplicateDataException,
                InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                ConcurrentUpdateException {
            // Looked up on every execution; the cast throws ClassCastException if a bean of
            // another type is registered under this name.
            final WorkflowPolicyAdministration workflowPolicyAdmin = (WorkflowPolicyAdministration)ComponentUtils.getBean("WorkflowPolicyAdministration");
            WorkflowPolicy workflowPolicy = null;
            try {
                // The steps run in this order because the templates and configurations need the
                // GUID that add returns; a failure after add leaves the policy created with only
                // some of its email data.
                workflowPolicy = PolicyConverter.convertCmdToBizObject(cmd.getPolicyDTO());
                
                GUID guid = workflowPolicyAdmin.add(workflowPolicy);
                // Stored before the template steps, which read it through cmd.guid and getGuid.
                cmd.guid = guid.getTypedGuid();
                
                // Update the email templates with the correct id.
                UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
                // Stamps each template with the new policy's typed GUID before conversion, so
                // templates built for another or no policy are attached to this one.
                cmd.emailTemplates = UCMEmailTemplateConverter.fillPolicyIdForTemplatesObject(cmd.emailTemplates, cmd.guid);
                
                UCMEmailTemplate templates[] = UCMEmailTemplateConverter.convert(cmd.emailTemplates);
                templateAdmin.addEmailTemplatesForPolicy(templates);
                
                // configData starts out null; how a null array converts is up to
                // NameValuePair.toMap.
                Map<String, Object> toMap = NameValuePair.toMap(cmd.configData, String.class, Object.class);
                templateAdmin.addUCMPolicyEmailConfigurations(toMap, cmd.getGuid());
                // Only set when copying a policy: the old policy's email templates are then
                // duplicated onto the new GUID, after the templates given in this command were
                // added.
                if (cmd.getOldPolicyId() != null) {
                    templateAdmin.duplicateUCMPolicyEmailTemplates(cmd.getOldPolicyId(), cmd.guid);
                }
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                // Each com.rsa.common exception is rewrapped as the command-layer exception of the
                // same name, wrapping the original.
                throw new InvalidArgumentException(invalidArg);
            } catch (com.rsa.common.DataNotFoundException notFound) {
                throw new DataNotFoundException(notFound);
            } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
                throw new InsufficientPrivilegeException(noPrivs);
            } catch (com.rsa.common.DuplicateDataException dupFound) {
                throw new DuplicateDataException(dupFound);
            } catch (com.rsa.common.ConcurrentUpdateException concurrent) {
                throw new ConcurrentUpdateException(concurrent);
            } catch (GUID.UnknownGUIDTypeException badGuid) {
                // A GUID of unknown type is reported as an invalid argument under its own message
                // key.
                throw new InvalidArgumentException(badGuid.getMessage(), "UCM_WORKFLOW_POLICYMGT_BAD_GUID");
            } catch (InvalidRuntimePolicyException badPolicy) {
                // workflowPolicy is null if the converter threw, so this message argument is only
                // reached safely when add fails.
                throw new InvalidArgumentException(badPolicy.getMessage(), badPolicy.getMessageKey(),
                        workflowPolicy.getName());
            }
            
        }
        
    }
    
    /**
     * Resets this command context.
     */
    public void reset() {
        // configData and oldPolicyId are not cleared, so a reused instance carries them into the
        // next add; the email templates are cleared.
        this.guid = null;
        this.policyDTO = null;
        this.emailTemplates = null;
    }
    
    /**
     * Returns policyDTO.
     * 
     * @return Returns the policyDTO.
     */
    public WorkflowPolicyDTO getPolicyDTO() {
        return policyDTO;
    }
    
    /**
     * Sets newPolicyDTO to policyDTO.
     * 
     * @param newPolicyDTO newPolicyDTO to set.
     */
    public void setPolicyDTO(WorkflowPolicyDTO newPolicyDTO) {
        // Stored as given; whether the owner id and name are set is only checked by
        // isReadyToCallExecute.
        this.policyDTO = newPolicyDTO;
    }
    
    /**
     * Gets guid
     * 
     * @return guid The typed guid of the policy created.
     */
    public String getGuid() {
        return guid;
    }
    
    /**
     * Sets guid
     * 
     * @param guid The typed guid of the policy created.
     */
    public void setGuid(String guid) {
        // Replaced by the new policy's GUID once add succeeds.
        this.guid = guid;
    }
    
    /**
     * Method to get email templates dtos.
     */
    public UCMEmailTemplateDTO[] getEmailTemplates() {
        return emailTemplates;
    }
    
    /**
     * Method to set email templates dtos.
     */
    public void setEmailTemplates(UCMEmailTemplateDTO[] templatesDTO) {
        // Kept as given until execute replaces it with the templates stamped with the new policy
        // id.
        this.emailTemplates = templatesDTO;
    }
    
    /**
     * Method to get config data nvps.
     */
    public NameValuePair[] getConfigData() {
        return configData;
    }
    
    /**
     * Method to set the config nvp s.
     */
    public void setConfigData(NameValuePair[] configData) {
        this.configData = configData;
    }
    
    /**
     * Method to get old policy id.
     */
    public String getOldPolicyId() {
        return oldPolicyId;
    }
    
    /**
     * Method to set policy id while copying.
     */
    public void setOldPolicyId(String oldPolicyId) {
        this.oldPolicyId = oldPolicyId;
    }
    
}
