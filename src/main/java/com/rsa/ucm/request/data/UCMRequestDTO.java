package com.rsa.ucm.request.data;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.NameValuePair;
import com.rsa.ucm.common.LegacyConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a Data Transfer Object which represents information about a UCM
 * request.
 * <p>
 * The UCMRequestDTO contains information about the creation and current status
 * of the request. Additionally, the enclosed UCMAttributeDTO 
 * array specifies the resulting state of an identity in a Identity source
 * as defined by the default or chosen UCM. The modification
 * list is used to represent a change to the requested attribute.
 * </p>
 * 
 * 
 * @see ModificationDTO
 * @see UCMAttributeDTO
 */
public final class UCMRequestDTO implements Serializable
{

   /**
    * The serial version UID used in serialization.
    */
   private static final long serialVersionUID = -5053968639557754040L;

   /**
    * This attribute holds user membership attributes as the result of
    * attempting the request to define the end state of the target identity
    * source.
    */
   private UCMAttributeDTO[] attributeDTO;

   /**
    * This attributes holds the information about the workflow process.
    */
   private WorkflowRequestDTO workflowRequest;

   /**
    * ID of this request.
    */
   private String requestID;

   /**
    * Creation time of the request.
    */
   private Date createdOn;
   
   /**
    * Last modification time of the request.
    */
   private Date modifiedOn;
   
   /**
    * Identity Source containing the user refered to by this Token Request.
    */
   private String identitySourceID;
   
   /**
    * Security Domain containing the user refered to by this Token Request.
    */
   private String securityDomainID;

   /**
    * The display name of the Identity Source for this request.
    */
   private String identitySourceDisplayName;

   /**
    * The display name of the Security Domain for this request.
    */
   private String securityDomainDisplayName;

   /**
    * The name of the Identity Source for this request.
    */
   private String identitySourceName;

   /**
    * The name of the Security Domain for this request.
    */
   private String securityDomainName;

   /**
    * ID of the user who created this Token Request.
    */
   private String createdBy;
   
   /**
    * ID of the user who modified this Token Request last time.
    */
   private String modifiedBy;
   
   /**
    * Description specified by user when creating this request.
    */
   private String notes;
   
   /**
    * Operation requested by the user.
    */
   private String selfServiceOperationID;
   
   /**
    * Operation requested by the user.
    */
   private String selfServiceOperationName;
   
   /**
    * Modifications requested by the user.
    */
   private ModificationDTO[] modificationDTO;

   /**
    * The confirmation number of this UCM Request
    */
   private String confirmNumber;

   @SuppressWarnings("javadoc")
   private String requestedBy;
   
   @SuppressWarnings("javadoc")
   private String modifiedByText;

   @SuppressWarnings("javadoc")
   private String[] activityStatus;

   @SuppressWarnings("javadoc")
   private String statusText;

   /**
    * The status of the request.
    */
   private int status;
   
   /**
    * Either set directly or derived from workflowRequest on first read; see getWorkitemDTO and
    * setWorkflowRequest.
    */
   private WorkitemDTO[] workitemDTO;
   
   /**
    * Overwritten from workflowRequest on every getProcessInstanceID call while a workflow request
    * is present.
    */
   private String processInstanceID;
   
   private long rowVersion;


   /**
    * @return the attributeDTO
    */
   public UCMAttributeDTO[] getAttributeDTO()
   {
      return this.attributeDTO;
   }

   /**
    * @param attributeDTO the attributeDTO to set
    */
   public void setAttributeDTO(UCMAttributeDTO[] attributeDTO)
   {
      // The caller's array itself is stored, not a copy, so later changes to it show through. The
      // same holds for the other array fields.
      this.attributeDTO = attributeDTO;
   }

   /**
    * @return the createdBy
    */
   public String getCreatedBy()
   {
      return createdBy;
   }

   /**
    * @param createdBy the createdBy to set
    */
   public void setCreatedBy(String createdBy)
   {
      this.createdBy = createdBy;
   }

   /**
    * @return the createdOn
    */
   public Date getCreatedOn()
   {
      return createdOn;
   }


   /**
    * @param createdOn the createdOn to set
    */
   public void setCreatedOn(Date createdOn)
   {
      this.createdOn = createdOn;
   }


   /**
    * @return the identitySourceID
    */
   public String getIdentitySourceID()
   {
      return identitySourceID;
   }


   /**
    * @param identitySourceID the identitySourceID to set
    */
   public void setIdentitySourceID(String identitySourceID)
   {
      this.identitySourceID = identitySourceID;
   }


   /**
    * @return the modifiedBy
    */
   public String getModifiedBy()
   {
      return modifiedBy;
   }


   /**
    * @param modifiedBy the modifiedBy to set
    */
   public void setModifiedBy(String modifiedBy)
   {
      this.modifiedBy = modifiedBy;
   }


   /**
    * @return the modifiedOn
    */
   public Date getModifiedOn()
   {
      return modifiedOn;
   }


   /**
    * @param modifiedOn the modifiedOn to set
    */
   public void setModifiedOn(Date modifiedOn)
   {
      this.modifiedOn = modifiedOn;
   }


   /**
    * @return the notes
    */
   public String getNotes()
   {
      return notes;
   }


   /**
    * @param notes the notes to set
    */
   public void setNotes(String notes)
   {
      this.notes = notes;
   }


   /**
    * @return the requestID
    */
   public String getRequestID()
   {
      return this.requestID;
   }


   /**
    * @param requestID the requestID to set
    */
   public void setRequestID(String requestID)
   {
      this.requestID = requestID;
   }


   /**
    * Stored and returned unchanged; defaults to 0 when never set.
    */
   public long getRowVersion()
   {
      return this.rowVersion;
   }


   public void setRowVersion(long version)
   {
      this.rowVersion = version;
   }


   /**
    * @return the securityDomainID
    */
   public String getSecurityDomainID()
   {
      return securityDomainID;
   }


   /**
    * @param securityDomainID the securityDomainID to set
    */
   public void setSecurityDomainID(String securityDomainID)
   {
      this.securityDomainID = securityDomainID;
   }


   /**
    * @return the selfServiceOperationID
    */
   public String getSelfServiceOperationID()
   {
      return selfServiceOperationID;
   }


   /**
    * @param selfServiceOperationID the selfServiceOperationID to set
    */
   public void setSelfServiceOperationID(String selfServiceOperationID)
   {
      this.selfServiceOperationID = selfServiceOperationID;
   }


   /**
    * @return the status
    */
   public int getStatus()
   {
      return status;
   }


   /**
    * @param status the status to set
    */
   public void setStatus(int status)
   {
      this.status = status;
   }


   /**
    * @return the modificationDTO
    */
   public ModificationDTO[] getModificationDTO()
   {
      return modificationDTO;
   }


   /**
    * @param modificationDTO the modificationDTO to set
    */
   public void setModificationDTO(ModificationDTO[] modificationDTO)
   {
      // The update commands read this array. Null or empty makes them send the request without
      // validation.
      this.modificationDTO = modificationDTO;
   }


   /**
    * @return the selfServiceOperationName
    */
   public String getSelfServiceOperationName()
   {
      return selfServiceOperationName;
   }


   /**
    * @param selfServiceOperationName the selfServiceOperationName to set
    */
   public void setSelfServiceOperationName(String selfServiceOperationName)
   {
      this.selfServiceOperationName = selfServiceOperationName;
   }


   /**
    * @return the workitemDTO
    */
   public WorkitemDTO[] getWorkitemDTO()
   {
      // Check if proc exists and no workitems are stored yet
      if(this.workflowRequest != null && this.workitemDTO == null)
      {
         // The conversion also stores its result in workitemDTO, so the list is built on the first
         // read only. Later changes to the workflow request's actions or counts are not reflected
         // until setWorkflowRequest runs again.
         return this.convertProcesInstanceToWorkitemDTOArray(
            this.workflowRequest);
      }
      // Null when neither workitems nor a workflow request were set.
      return this.workitemDTO;
   }


   /**
    * @param workitemDTO the workitemDTO to set
    */
   public void setWorkitemDTO(WorkitemDTO[] workitemDTO)
   {
      // Derives the workflow request from the AVAILABLE item before storing the array. Without an
      // AVAILABLE item the workflow request carries no notes or current action.
      this.workflowRequest = UCMRequestDTO.convert(workitemDTO);
      // The derived request replaces any earlier one and holds only the notes and current action
      // that convert sets.
      this.workitemDTO = workitemDTO;
   }


   /**
    * Re-reads and caches the ID from the workflow request. Without one it returns null, even when
    * setProcessInstanceID stored a value.
    */
   public String getProcessInstanceID()
   {
      // Check if proc exists, otherwise return null
      if (this.workflowRequest == null)
      {
         return null;
      }
      else
      {
         this.processInstanceID = this.workflowRequest.getRequestId();
         return this.processInstanceID;
      }
   }


   public void setProcessInstanceID(String processInstanceID)
   {
      this.processInstanceID = processInstanceID;
   }

   
   /**
    * @return the identitySourceDisplayName
    */
   public String getIdentitySourceDisplayName()
   {
      return identitySourceDisplayName;
   }


   /**
    * @param cmdDisplayName the identitySourceDisplayName to set
    */
   public void setIdentitySourceDisplayName(String cmdDisplayName)
   {
      this.identitySourceDisplayName = cmdDisplayName;
   }


   /**
    * @return the securityDomainDisplayName
    */
   public String getSecurityDomainDisplayName()
   {
      return securityDomainDisplayName;
   }


   /**
    * @param scopeDisplayName the securityDomainDisplayName to set
    */
   public void setSecurityDomainDisplayName(String scopeDisplayName)
   {
      this.securityDomainDisplayName = scopeDisplayName;
   }
   
   /**
    * @return the statusText
    */
   public String getStatusText()
   {
      return this.statusText;
   }

   /**
    * @param statusText the statusText to set
    */
   public void setStatusText(String statusText)
   {
      this.statusText = statusText;
   }

   /**
    * @return the requestedBy
    */
   public String getRequestedBy()
   {
      return requestedBy;
   }

   /**
    * @param requestedBy the requestedBy to set
    */
   public void setRequestedBy(String requestedBy)
   {
      this.requestedBy = requestedBy;
   }
  

   /**
    * @return the modifiedByText
    */
   public String getModifiedByText()
   {
      return modifiedByText;
   }

   /**
    * @param modifiedByText the modifiedByText to set
    */
   public void setModifiedByText(String modifiedByText)
   {
      this.modifiedByText = modifiedByText;
   }
   
   /**
    * @return Name of the Identity Source who has the identity whose info is
    * being modified by this request.
    */
   public String getIdentitySourceName()
   {
      return this.identitySourceName;
   }

   /**
    * @param cmdName Name of the Identity Source who has the identity whose info is
    * being modified by this request.
    */
   public void setIdentitySourceName(String cmdName)
   {
      this.identitySourceName = cmdName;
   }

   /**
    * @return Name of the Security Domain containing the identity whose info is
    * being modified by this request.
    */
   public String getSecurityDomainName()
   {
      return this.securityDomainName;
   }

   /**
    * @param scopeName Name of the Security Domain containing the identity whose info is
    * being modified by this request.
    */
   public void setSecurityDomainName(String scopeName)
   {
      this.securityDomainName = scopeName;
   }

   /**
    * @return status of all activities.
    */
   public String[] getActivityStatus()
   {
      return this.activityStatus;
   }


   /**
    * @param activityStatus status of all activities.
    */
   public void setActivityStatus(String[] activityStatus)
   {
      this.activityStatus = activityStatus;
   }  
     
   /**
    * @return - WorkflowRequestDTO
    */
   public WorkflowRequestDTO getWorkflowRequest()
   {
      // After setWorkitemDTO, this is the derived request, with only notes and current action set
      // by this class.
      return this.workflowRequest;
   }

   /**
    * Sets the workflow request and derives the legacy workitems and the
    * process instance ID from it.
    */
   public void setWorkflowRequest(WorkflowRequestDTO workflowRequest)
   {
      // Keeps workflowRequest, workitemDTO and processInstanceID consistent; passing null clears
      // all three.
      this.workflowRequest = workflowRequest;
      // Rebuilt even when workitems were set before, which replaces the array given to
      // setWorkitemDTO.
      this.workitemDTO = this.convertProcesInstanceToWorkitemDTOArray(
         workflowRequest);
      // Reads the field just assigned, so it matches the request passed in.
      this.processInstanceID = this.workflowRequest == null ? null
         : this.workflowRequest.getRequestId();
   }
   
   
   /**
    * Builds the legacy workitem list from the completed actions and the
    * pending stages of the given workflow request.
    */
   private WorkitemDTO[] convertProcesInstanceToWorkitemDTOArray(
      WorkflowRequestDTO proc)
   {
      if(proc == null)
      {
         // Does not touch the workitemDTO field; setWorkflowRequest assigns the null itself.
         return null;
      }
      // Completed actions come first, followed by the pending stages that setIncompleteWorkitems
      // appends.
      final WorkflowRequestActionDTO[] newDtos = proc.getWorkflowRequestActions();
      final List<WorkitemDTO> legacyList = new ArrayList<WorkitemDTO>();
      if(newDtos != null)
      {
         for(final WorkflowRequestActionDTO item : newDtos)
         {
            // Each completed action becomes one item. It is an approver item only when the action
            // type equals the string APPROVE; any other type, null included, is named as a
            // distribution.
            final WorkitemDTO legacyItem = new WorkitemDTO();
            legacyItem.setNotes(item.getNotes());
            // This value is overwritten two lines later by the action's own ID.
            legacyItem.setWorkitemID(item.getWorkflowRequestId());
            // The resource ID holds the action's creator.
            legacyItem.setResourceID(item.getCreatedBy()); 
            
            // Action status must not be null, because getCompletionOptionFromStatus calls equals
            // on it. Statuses other than APPROVED, REJECTED or DISTRIBUTED give option 0.
            legacyItem.setSelectedCompletionOption(
               this.getCompletionOptionFromStatus(item.getActionStatus()));
            legacyItem.setStatus(item.getActionStatus());
            legacyItem.setWorkitemID(item.getId());
            
            // Set up front so every item has non-null user data; only the last item is replaced
            // below.
            legacyItem.setUserData(new NameValuePair[0]);
            
            // Now set the approver name fields
            this.setIsApproverItemFields(proc, legacyItem,
                                         "APPROVE".equals(item.getActionType()));
            // Activity ID and workitem ID both end up as the action's own ID.
            legacyItem.setActivityID(item.getId());
            legacyItem.setWorkitemModifiedOn(item.getCreatedOn()); // this item is completed, so it was modified at this stage
            legacyItem.setStatusForDisplay(item.getActionStatus());
            legacyList.add(legacyItem);
         }
      }
      // Pending stages are appended after all completed actions, so the list holds history first
      // and then future stages.
      this.setIncompleteWorkitems(proc, legacyList);
      // Also caches the result in the field as a side effect of a getter-driven call.
      this.workitemDTO = legacyList.toArray(new WorkitemDTO[0]);
      
      // Mark the last activity as "IS_LAST_ACTIVITY" using the user data
      // field
      if(legacyList.size() > 0)
      {
         // Only the final item, either the last pending stage or else the last completed action,
         // carries IS_LAST_ACTIVITY=true. With an empty list no item is flagged.
         final Map<String, String> itemUserData = new HashMap<String, String>();
         // Example: 2 completed actions and 1 pending approval give 3 items. Only index 2, the
         // pending approval, gets this map in place of its empty user data.
         itemUserData.put("IS_LAST_ACTIVITY", "true");
         // This is the same array that is cached and returned, so the flag is visible through
         // workitemDTO.
         this.workitemDTO[legacyList.size() - 1].setUserData(
            NameValuePair.fromMap(itemUserData));
      }
      
      return this.workitemDTO;
   }
   
   
   /**
    * Marks the workitem as approver or distributor item and sets its name
    * from the workflow type.
    */
   private void setIsApproverItemFields(WorkflowRequestDTO proc,
      WorkitemDTO legacyDto, boolean isApproverWorkitem)
   {
      // The name comes from the lookup with the prefix "APPROVED_" or "DISTRIBUTED_" plus the
      // workflow ID; a missing key yields whatever the map returns for an absent key.
      legacyDto.setApproverWorkitem(isApproverWorkitem);
      if(isApproverWorkitem)
      {
         legacyDto.setWorkitemName(
            LegacyConstants.workflowType.get("APPROVED_" + proc.getWorkflowId())); // $NON-NLS-1$
      }
      else
      {
         legacyDto.setWorkitemName(
            LegacyConstants.workflowType.get(
               "DISTRIBUTED_" + proc.getWorkflowId())); // $NON-NLS-1$
      }
   }
   
   
   /**
    * Appends a workitem for each pending approval and distribution.
    */
   private void setIncompleteWorkitems(WorkflowRequestDTO proc,
      List<WorkitemDTO> legacyList)
   {
      // Example: 2 approvals and 1 distribution give AVAILABLE/APPROVAL_REQUIRED, then
      // PENDING/APPROVAL_PENDING_APPROVAL, then PENDING/DISTRIBUTION_PENDING_APPROVAL.
      final int pendingApprovals = proc.getPendingApprovals();
      final int pendingDistributions = proc.getPendingDistributions();
                  
      // Zero or negative totals add nothing; the int sum is used directly as the item count.
      for(int i = 0; i < pendingApprovals + pendingDistributions; i++)
      {
         // Pending items carry no ID, notes, resource or modification date. Only status, display
         // status, approver flag, name and empty user data are set.
         final WorkitemDTO item = new WorkitemDTO();
         
         // Handle required fields
         item.setUserData(new NameValuePair[0]);         
      
         // If this is the first one, make it available and make sure
         // that approvals come before distributions
         if(i == 0)
         {
            // Only the first pending stage is AVAILABLE; that status is also what convert searches
            // for.
            item.setStatus("AVAILABLE");
            // Approval wins over distribution whenever any approval is pending.
            if(pendingApprovals > 0)
            {
               item.setStatusForDisplay(STAGE_STATUS_APPROVAL_REQUIRED);
               this.setIsApproverItemFields(proc, item, true);
            }
            else
            {
               // With no approvals pending, the first stage is the first distribution. For
               // example, 0 approvals and 2 distributions give DISTRIBUTION_REQUIRED, then
               // DISTRIBUTION_PENDING_APPROVAL.
               item.setStatusForDisplay(STAGE_STATUS_DISTRIBUTION_REQUIRED);
               this.setIsApproverItemFields(proc, item, false);
            }
         }
         else
         {
            item.setStatus("PENDING");
            // Again I need to ensure that appropvals come first
            if(pendingApprovals > i)
            {
               item.setStatusForDisplay(STAGE_STATUS_APPROVAL_PENDING_APPROVAL);
               this.setIsApproverItemFields(proc, item, true);
            }
            else
            {
               item.setStatusForDisplay(STAGE_STATUS_DISTRIBUTION_PENDING_APPROVAL);
               this.setIsApproverItemFields(proc, item, false);
            }
         }
         
         
         legacyList.add(item);
      }
   }

   /**
    * Only the first AVAILABLE item is used. If none exists, the request is returned without notes
    * or current action.
    */
   private static WorkflowRequestDTO convert(WorkitemDTO[] cmdDTOs)
   {
      // A null array gives a null request, so setWorkitemDTO(null) also clears workflowRequest.
      if(cmdDTOs == null)
      {
         return null;
      }
      final WorkflowRequestDTO proc = new WorkflowRequestDTO();
      int j;
      // Stops at the first item whose status is exactly AVAILABLE; later AVAILABLE items are
      // ignored.
      for(j = 0; j < cmdDTOs.length; j++)
      {
         if("AVAILABLE".equals(cmdDTOs[j].getStatus()))
         {
            break;
         }
      }
      // Reaching the end means there is no AVAILABLE item; the empty request is returned rather
      // than null.
      if(j == cmdDTOs.length)
      {
         return proc;
      }
      proc.setNotes(cmdDTOs[j].getNotes());
      proc.setCurrentAction(UCMRequestDTO.getStatusFromCompletionOption(
         cmdDTOs[j].getSelectedCompletionOption()));
      return proc;
   }
   
   /**
    * Inverse of getCompletionOptionFromStatus: 1 APPROVED, 2 REJECTED, 3 DISTRIBUTED, anything
    * else UNDECIDED. Both must change together.
    */
   private static String getStatusFromCompletionOption(int selectedCompletionOption)
   {
      if(selectedCompletionOption == 1)
      {
         return "APPROVED";         
      }
      else if(selectedCompletionOption == 3)
      {
         return "DISTRIBUTED";         
      }
      else if(selectedCompletionOption == 2)
      {
         return "REJECTED";         
      }
      return "UNDECIDED";         
   }
   
   /**
    * Unknown statuses map to 0, which maps back to UNDECIDED rather than to the original status.
    */
   private int getCompletionOptionFromStatus(String itemStatus)
   {
      // Matching is exact and case-sensitive, so a lower-case approved maps to 0.
      if (itemStatus.equals("APPROVED"))
      {
         return 1;
      }
      else if (itemStatus.equals("DISTRIBUTED"))
      {
         return 3;
      }
      else if(itemStatus.equals("REJECTED"))         
      {
         return 2;
      }
      return 0;
   }
   

   // Pending due to another higher level approval
   @SuppressWarnings("javadoc")
   private static final String STAGE_STATUS_APPROVAL_PENDING_APPROVAL = "APPROVAL_PENDING_APPROVAL"; 
   // Pending due to higher level approvals
   @SuppressWarnings("javadoc")
   private static final String STAGE_STATUS_DISTRIBUTION_PENDING_APPROVAL = "DISTRIBUTION_PENDING_APPROVAL";
   /**
    * Shown on the first pending approval stage, the one that is currently available.
    */
   @SuppressWarnings("javadoc")
   private static final String STAGE_STATUS_APPROVAL_REQUIRED = "APPROVAL_REQUIRED"; 
   // Pending distribution at the given level
   @SuppressWarnings("javadoc")
   private static final String STAGE_STATUS_DISTRIBUTION_REQUIRED = "DISTRIBUTION_REQUIRED";
   
   
   /**
    * @return the confirmNumber
    */
   public String getConfirmNumber()
   {
      return confirmNumber;
   }

   /**
    * Sets the confirmation number for this UCM Request object. 
    * This should be unique for each Request object.
    * @param confirmNumber the confirmNumber to set
    */
   public void setConfirmNumber(String confirmNumber)
   {
      // Uniqueness is not checked here; the value is stored as given.
      this.confirmNumber = confirmNumber;
   }


  
}
