package com.rsa.ucm.request.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;
import java.util.Date;

/**
 * Legacy representation of a workflow workitem.
 */
@Deprecated
public final class WorkitemDTO implements Serializable
{

   /**
    * The serial version UID used in serialization.
    */
   private static final long serialVersionUID = -5043914358267116222L;

   /**
    * Set from the action's ID when derived from a workflow request.
    */
   private String workitemID;
   
   private String activityID;
   
   /**
    * Not filled in by the UCMRequestDTO conversion, so derived items leave it null.
    */
   private String processInstanceID;
   
   /**
    * "AVAILABLE" marks the one actionable stage and "PENDING" the later ones; completed items
    * carry the action status string.
    */
   private String status;
   
   /**
    * 1 approved, 2 rejected, 3 distributed, 0 undecided, matching the UCMRequestDTO mappings.
    */
   private int selectedCompletionOption;
   
   /**
    * Holds the creator of the completed action when derived from a workflow request.
    */
   private String resourceID;
   
   /**
    * Looked up from the workflow type with an APPROVED_ or DISTRIBUTED_ prefix, and may be null if
    * the lookup has no entry.
    */
   private String workitemName;
   
   // Whether this is an approval workitem rather than a distribution one.
   private boolean isApproverWorkitem;

   /**
    * The date when this workitem was modified.
    */
   private Date workitemModifiedOn;
   
   /**
    * Field to hold the applicable notes from the workflow item. Null if no
    * notes.
    */
   private String notes;
   
   /**
    * The status shown for display.
    */
   private String statusForDisplay;

   
   /**
    * The user data at this object level.
    */
   private NameValuePair[] userData;
   
 
   /**
    * @return the statusForDisplay
    */
   public String getStatusForDisplay()
   {
      return this.statusForDisplay;
   }

   /**
    * @param statusForDisplay statusForDisplay
    */
   public void setStatusForDisplay(String statusForDisplay)
   {
      this.statusForDisplay = statusForDisplay;
   }

   
   /**
    * @return the processInstanceID
    */
   @SuppressWarnings("unused")
   public String getProcessInstanceID()
   {
      return this.processInstanceID;
   }


   /**
    * @param processInstanceID the processInstanceID to set
    */
   @SuppressWarnings("unused")
   public void setProcessInstanceID(String processInstanceID)
   {
      this.processInstanceID = processInstanceID;
   }


   /**
    * @return the resourceID
    */
   public String getResourceID()
   {
      return resourceID;
   }


   /**
    * @param resourceID the resourceID to set
    */
   public void setResourceID(String resourceID)
   {
      this.resourceID = resourceID;
   }


   /**
    * @return the selectedCompletionOption
    */
   public int getSelectedCompletionOption()
   {
      return selectedCompletionOption;
   }


   /**
    * @param selectedCompletionOption the selectedCompletionOption to set
    */
   public void setSelectedCompletionOption(int selectedCompletionOption)
   {
      this.selectedCompletionOption = selectedCompletionOption;
   }


   /**
    * @return the status
    */
   public String getStatus()
   {
      return status;
   }


   /**
    * @param status the status to set
    */
   public void setStatus(String status)
   {
      this.status = status;
   }


   /**
    * @return the workitemID
    */
   public String getWorkitemID()
   {
      return workitemID;
   }


   /**
    * @param workitemID the workitemID to set
    */
   public void setWorkitemID(String workitemID)
   {
      this.workitemID = workitemID;
   }


   /**
    * @return the activityID
    */
   public String getActivityID()
   {
      return activityID;
   }


   /**
    * @param activityID the activityID to set
    */
   public void setActivityID(String activityID)
   {
      this.activityID = activityID;
   }

   /**
    * @return the workitemName
    */
   public String getWorkitemName()
   {
      return this.workitemName;
   }

   /**
    * @param workitemName the workitemName to set
    */
   public void setWorkitemName(String workitemName)
   {
      this.workitemName = workitemName;
   }

   /**
    * @return the isApproverWorkitem
    */
   public boolean isApproverWorkitem()
   {
      return this.isApproverWorkitem;
   }

   /**
    * @param isApproverWorkitem the isApproverWorkitem to set
    */
   public void setApproverWorkitem(boolean isApproverWorkitem)
   {
      this.isApproverWorkitem = isApproverWorkitem;
   }

   /**
    * @return the workitemModifiedOn
    */
   public Date getWorkitemModifiedOn()
   {
      return this.workitemModifiedOn;
   }

   /**
    * @param workitemModifiedOn the workitemModifiedOn to set
    */
   public void setWorkitemModifiedOn(Date workitemModifiedOn)
   {
      // For completed actions this is the action's creation time; pending stages leave it null.
      this.workitemModifiedOn = workitemModifiedOn;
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
    * @return UserData
    */
   public NameValuePair[] getUserData()
   {
      // Returns the internal array; the derived list gives each item an empty array, and the last
      // item holds IS_LAST_ACTIVITY.
      return this.userData;
   }

   /**
    * @param userData UserData to set
    */
   public void setUserData(NameValuePair[] userData)
   {
      // Stores the caller's array itself.
      this.userData = userData;
   }
}
