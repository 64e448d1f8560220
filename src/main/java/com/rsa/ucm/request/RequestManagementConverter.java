/*
 * Maps UCM request data in both directions between command-layer DTOs and business objects
 * (UCMRequest, UCMAttribute, Modification, WorkflowRequest). It also has two helpers that build
 * DAL rows and IMS attributes. Most mappers return null for null input. Array and list mappers
 * keep length and order, converting each element through the single-item overload. Converting a
 * UCMRequest to a DTO also enriches it: identity source and security domain display names come
 * from the shared UCMConfiguration, and creator and modifier GUIDs become readable principal text.
 */
package com.rsa.ucm.request;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.request.dal.UCMRequestDataAccessDTO;
import com.rsa.ucm.internal.workflow.data.WorkflowRequest;
import com.rsa.ucm.internal.workflow.data.WorkflowRequestAction;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.request.data.WorkflowRequestActionDTO;
import com.rsa.ucm.request.data.WorkflowRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which converts the DTO according to business object and vice-verse.
 */
public final class RequestManagementConverter {
	
	/**
	 * Resolved once, when the class is initialized, through the bean name "UCMConfiguration" and
	 * shared by all calls; only the UCMRequest-to-DTO conversion reads it.
	 */
	private static UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean(UCMConfiguration.class.getSimpleName());

	/**
	 * Null entries in the input become null entries in the output, because the single-item
	 * overload returns null for them.
	 */
	public static UCMRequest[] convert( final UCMRequestDTO[] cmdDTOs )
	throws WorkflowException,InsufficientPrivilegeException {
		if ( cmdDTOs == null )
		{
			return null;
		}
		else
		{
			UCMRequest[] out = new UCMRequest[ cmdDTOs.length ];

			for ( int i = 0; i < cmdDTOs.length; i++ )
			{
				out[ i ] = RequestManagementConverter.convert( cmdDTOs[ i ] );
			}

			return out;
		}

	}
	
	/**
	 * Builds a business UCMRequest from the command DTO. Attributes, the workflow request and
	 * modifications go through their own overloads, and the remaining fields are copied one by
	 * one; this direction does no lookups.
	 */
	public static UCMRequest convert( UCMRequestDTO cmdDTO)
	{
		if ( cmdDTO == null )
		{
			return null;
		}
		else
		{
			UCMRequest out  = new UCMRequest();
            // A null attribute array is passed on as null rather than as an empty array.
            if(cmdDTO.getAttributeDTO() != null) {
            	UCMAttribute[] attribute = new UCMAttribute[cmdDTO.getAttributeDTO().length];
            	attribute = RequestManagementConverter.convert(cmdDTO.getAttributeDTO());
            	out.setAttribute(attribute);
            }
            else {
            	out.setAttribute(null);
            }
            
            if ( cmdDTO.getWorkflowRequest() == null && cmdDTO.getWorkitemDTO() != null ) {
            	cmdDTO.setWorkitemDTO(cmdDTO.getWorkitemDTO());
            }
            
            // All these overloads share the name convert, so the argument's static type selects
            // the private WorkflowRequestDTO overload here; a null workflow request yields null.
            out.setWorkflowRequest(RequestManagementConverter.convert(cmdDTO.getWorkflowRequest()));
		
            
            
            if(cmdDTO.getModificationDTO() != null) {
            	Modification[] modification = new Modification[cmdDTO.getModificationDTO().length];
            	modification = RequestManagementConverter.convert(cmdDTO.getModificationDTO());
            	out.setModification(modification);
            }else {
            	out.setModification(null);
            }
            // Only stored fields are copied. The text fields the reverse conversion derives
            // (display names, requested-by, modified-by text, status text, activity status) are
            // not read here.
            out.setCreatedBy(cmdDTO.getCreatedBy());
            out.setCreatedOn(cmdDTO.getCreatedOn());
            out.setIdentitySourceID(cmdDTO.getIdentitySourceID());
            out.setModifiedBy(cmdDTO.getModifiedBy());
            out.setModifiedOn(cmdDTO.getModifiedOn());
            out.setNotes(cmdDTO.getNotes());
            out.setRequestID(cmdDTO.getRequestID());
            out.setConfirmNumber(cmdDTO.getConfirmNumber());
            out.setSecurityDomainID(cmdDTO.getSecurityDomainID());
            out.setSelfServiceOperationID(cmdDTO.getSelfServiceOperationID());
            out.setStatus(cmdDTO.getStatus());
			out.setRowVersion(cmdDTO.getRowVersion());

			
			return out;
		}
	}
	/**
	 * Null elements are skipped and stay null, so the result always has the input's length.
	 */
	public static UCMRequestDTO[] convert( UCMRequest[] bizDTOs )
	throws DataNotFoundException, GUID.UnknownGUIDTypeException
	{
		if ( bizDTOs == null )
		{
			return null;
		}
		else
		{
			UCMRequestDTO[] out = new UCMRequestDTO[ bizDTOs.length ];
			for ( int i = 0; i < bizDTOs.length; i++ )
			{
				if ( bizDTOs[ i ] != null )
				{
					out[ i ] = RequestManagementConverter.convert( bizDTOs[ i ] );
				}
			}

			return out;
		}
	}
	/**
	 * Builds the command DTO from a business UCMRequest and adds derived text fields. Besides the
	 * field copies, it parses the identity source and security domain IDs into GUIDs and looks
	 * them up in ucmConfig. It also resolves createdBy and modifiedBy through getPrincipalDetails,
	 * so each call can make several lookups.
	 */
	public static UCMRequestDTO convert( UCMRequest bizDTO)
	throws GUID.UnknownGUIDTypeException, DataNotFoundException
	{
		if ( bizDTO == null )
		{
			return null;
		}
		else
		{
			UCMRequestDTO out  = new UCMRequestDTO();
			// A null or empty attribute array leaves attributeDTO unset instead of storing an
			// empty array.
			if(bizDTO.getAttribute() != null && bizDTO.getAttribute().length > 0) {
				UCMAttributeDTO[] attributeDTO = new UCMAttributeDTO[bizDTO.getAttribute().length];
				attributeDTO = RequestManagementConverter.convert(bizDTO.getAttribute());
				out.setAttributeDTO(attributeDTO);
			}
			
			if(bizDTO.getWorkflowRequest()!=null){
				out.setWorkflowRequest(convert(bizDTO.getWorkflowRequest()));
				// statusText is the workflow request's state, so it stays unset when there is no
				// workflow request.
				out.setStatusText(bizDTO.getWorkflowRequest().getState());
			}
			
			//activity status is ;-separated; we need to split it
			if(bizDTO.getActivityStatus()!=null){
				out.setActivityStatus(bizDTO.getActivityStatus().split(";"));
			}
			
			out.setCreatedBy(bizDTO.getCreatedBy());
			out.setCreatedOn(bizDTO.getCreatedOn());
			out.setModifiedBy(bizDTO.getModifiedBy());
			out.setModifiedOn(bizDTO.getModifiedOn());
			out.setNotes(bizDTO.getNotes());
			out.setConfirmNumber(bizDTO.getConfirmNumber());
			//if confirmation number is null, use request id instead
			if(out.getConfirmNumber()==null){
				// For example, a null confirmNumber with requestID "R1" gives confirmNumber "R1".
				out.setConfirmNumber(bizDTO.getRequestID());
			}
			out.setRequestID(bizDTO.getRequestID());
			out.setSelfServiceOperationID(bizDTO.getSelfServiceOperationID());
			out.setStatus(bizDTO.getStatus());
			out.setIdentitySourceID(bizDTO.getIdentitySourceID());
			out.setSecurityDomainID(bizDTO.getSecurityDomainID());
			GUID identitySourceGUID = null;
			GUID securityDomainGUID = null;
			UCMIdentitySource ucmIdentitySource = null;
			UCMSecurityDomain ucmSecurityDomain = null;
			// Nothing here catches the declared GUID.UnknownGUIDTypeException or
			// DataNotFoundException, so parse or lookup failures reach the caller;
			// LookupUCMRequestCommand maps them to command-layer exceptions.
			identitySourceGUID = GUID.parse(bizDTO.getIdentitySourceID());
			if(identitySourceGUID !=null){
				ucmIdentitySource = ucmConfig.lookupUCMIdentitySource(identitySourceGUID);
			}
			securityDomainGUID = GUID.parse(bizDTO.getSecurityDomainID());
			if(securityDomainGUID != null){
				// The security domain is looked up by the GUID's string form, while the identity
				// source lookup above takes the GUID object.
				ucmSecurityDomain = ucmConfig.getUCMSecurityDomain(securityDomainGUID.toString());
			}
			
	        // Display names prefer the friendly name and fall back to the plain name; for example,
	        // a null friendly name with name "ds1" gives display name "ds1". The plain name is
	        // copied in either case. When a lookup finds nothing, all of these fields stay unset.
	        if(ucmIdentitySource!=null){
	        	if(ucmIdentitySource.getIdentitySourceFriendlyName()!=null){
	        		out.setIdentitySourceDisplayName(ucmIdentitySource.getIdentitySourceFriendlyName());
	        	}else{
	        		out.setIdentitySourceDisplayName(ucmIdentitySource.getIdentitySourceName());
	        	}
	        	out.setIdentitySourceName(ucmIdentitySource.getIdentitySourceName());
	        }
	        if(ucmSecurityDomain != null){
	        	if(ucmSecurityDomain.getSecurityDomainFriendlyName()!=null){
	        		out.setSecurityDomainDisplayName(ucmSecurityDomain.getSecurityDomainFriendlyName());
	        	}else{
	        		out.setSecurityDomainDisplayName(ucmSecurityDomain.getSecurityDomainName());
	        	}
	        	out.setSecurityDomainName(ucmSecurityDomain.getSecurityDomainName());
	        }
	        
	        // Only real values are resolved: null, blank text such as "  " and the literal text
	        // "null" are skipped, leaving requestedBy unset. Each resolution is a separate
	        // principal lookup.
	        if(bizDTO.getCreatedBy() != null && !bizDTO.getCreatedBy().trim().equals("") && !bizDTO.getCreatedBy().equals("null")) {
	        	String requestedBy = RequestManagementConverter.getPrincipalDetails(bizDTO.getCreatedBy());
	        	out.setRequestedBy(requestedBy);
	        }
	        if(bizDTO.getModifiedBy() != null && !bizDTO.getModifiedBy().trim().equals("") && !bizDTO.getModifiedBy().equals("null")) {
	        	String modifiedBy = RequestManagementConverter.getPrincipalDetails(bizDTO.getModifiedBy());
	        	out.setModifiedByText(modifiedBy);
	        }
			out.setRowVersion(bizDTO.getRowVersion());				
			
			
			return out;
		}
	}
	/**
	 * Maps a WorkflowRequestDTO to a new WorkflowRequest and converts its actions through the
	 * array overload; null gives null.
	 */
	private static WorkflowRequest convert(WorkflowRequestDTO workflowRequestDTO) {
		if(workflowRequestDTO == null){
			return null;
		}
		WorkflowRequest workflowRequest = new WorkflowRequest();
		workflowRequest.setWorkflowId(workflowRequestDTO.getWorkflowId());
		workflowRequest.setWorkflowRequestId(null);
		
		workflowRequest.setCreatedBy(workflowRequestDTO.getModifiedBy());
		workflowRequest.setCreatedOn(workflowRequestDTO.getModifiedOn());
		workflowRequest.setCurrentAction(workflowRequestDTO.getCurrentAction());
		workflowRequest.setCurrentWorkflowStep(workflowRequestDTO.getCurrentWorkflowStep());
		workflowRequest.setNotes(workflowRequestDTO.getNotes());
		workflowRequest.setPendingApprovals(workflowRequestDTO.getPendingApprovals());
		workflowRequest.setPendingDistributions(workflowRequestDTO.getPendingDistributions());
		workflowRequest.setState(workflowRequestDTO.getState());
		
		
		workflowRequest.setWorkflowRequestActions(convert(workflowRequestDTO.getWorkflowRequestActions()));
		
		return workflowRequest;
	}
	
	/**
	 * Presizes the list to the array length and keeps order; a null array gives a null list, not
	 * an empty one.
	 */
	private static List<WorkflowRequestAction> convert(
			WorkflowRequestActionDTO[] workflowRequestActions) {
		List<WorkflowRequestAction> result = null;
		
		if(workflowRequestActions != null){
			result = new ArrayList<WorkflowRequestAction>(workflowRequestActions.length);
			for (WorkflowRequestActionDTO action: workflowRequestActions){
				result.add(convert(action));
			}
		}
		return result;
	}

	private static WorkflowRequestAction convert(
			WorkflowRequestActionDTO action) {
		WorkflowRequestAction result = new WorkflowRequestAction();
		result.setActionStatus(action.getActionStatus());
		result.setActionType(action.getActionType());
		result.setCreatedBy(action.getCreatedBy());
		result.setId(action.getId());
		// The DTO's createdOn is stored as modifiedOn, and the reverse mapping reads modifiedOn
		// back into createdOn, so the timestamp survives a round trip.
		result.setModifiedOn(action.getCreatedOn());
		result.setNotes(action.getNotes());
		result.setWorkflowRequestId(action.getWorkflowRequestId());
		return result;
	}

	/**
	 * Also used by convert(UCMRequest) to fill the DTO's workflow request; the workflow request ID
	 * is exposed as requestId.
	 */
	public static WorkflowRequestDTO convert(WorkflowRequest workflowRequest) {
		if(workflowRequest == null){
			return null; 
		}
		WorkflowRequestDTO dto = new WorkflowRequestDTO();
		dto.setCurrentAction(workflowRequest.getCurrentAction());
		dto.setCurrentWorkflowStep(workflowRequest.getCurrentWorkflowStep());
		dto.setModifiedBy(workflowRequest.getModifiedBy());
		dto.setModifiedOn(workflowRequest.getModifiedOn());
		dto.setNotes(workflowRequest.getNotes());
		dto.setPendingApprovals(workflowRequest.getPendingApprovals());
		dto.setPendingDistributions(workflowRequest.getPendingDistributions());
		dto.setWorkflowId(workflowRequest.getWorkflowId());
		dto.setRequestId(workflowRequest.getWorkflowRequestId());
		dto.setState(workflowRequest.getState());
		dto.setWorkflowRequestActions(convert(workflowRequest.getWorkflowRequestActions()));
		
		return dto;
	}

	private static WorkflowRequestActionDTO[] convert(
			List<WorkflowRequestAction> workitems) {
		if(workitems==null){
			return null;
		}
		List<WorkflowRequestActionDTO> workflowItemDTOList = new ArrayList<WorkflowRequestActionDTO>();
		
		for(WorkflowRequestAction item: workitems){
			workflowItemDTOList.add(convert(item));
		}
		// Keeps list order; null items become null entries because the single-item overload
		// returns null for them.
		return workflowItemDTOList.toArray(new WorkflowRequestActionDTO[0]);
	}

	private static WorkflowRequestActionDTO convert(WorkflowRequestAction item) {
		if(item==null){
			return null;
		}
		WorkflowRequestActionDTO dto = new WorkflowRequestActionDTO();
		dto.setId(item.getId());
		dto.setActionType(item.getActionType());
		dto.setCreatedBy(item.getCreatedBy());
		dto.setCreatedOn(item.getModifiedOn());
		dto.setNotes(item.getNotes());
		dto.setWorkflowRequestId(item.getWorkflowRequestId());
		dto.setActionStatus(item.getActionStatus());
		
		return dto;
	}



	/**
	 * Looks up a principal by GUID string under SecurityContext.doAsSystem and formats it as the
	 * user ID followed by last and first name in parentheses. For example, user ID "u42", last
	 * name "Last" and first name "First" give "u42 (Last, First)"; a blank first name gives "u42
	 * (Last, )". Returns null when the principal is not found or when its last name or user ID is
	 * null.
	 */
	private static String getPrincipalDetails(final String provisioneeOrParticipantGUID) {
		Principal p = null;
		String principalInfoInDetail = null;
		try {
			p = SecurityContext.doAsSystem(new PrivilegedExceptionAction<Principal>()
			{ 
					public Principal run() 
						throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
						
						PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
						GUID principalGUID;
						principalGUID = new IMSGUID(provisioneeOrParticipantGUID);
						return principalAdmin.trustedLookup(null, principalGUID, false, true);
					}  
			});
				
		} catch (DataNotFoundException e){
				// Principal not found: no details are returned.
		} catch(Exception e){
			// Any failure other than not-found is rethrown as SystemException. The method declares
			// no checked exceptions, so SystemException must be unchecked and reaches callers of
			// convert(UCMRequest) without a throws clause.
			throw new SystemException(e);
		}
		// Both lastName and userID are required; a principal that lacks either yields null,
		// whatever its first name.
		if(p != null && p.getLastName() != null && p.getUserID() != null){
			if(p.getFirstName() != null && !p.getFirstName().trim().equals("")){
				principalInfoInDetail = new StringBuilder(String.valueOf(p.getUserID())).append(" (").append(p.getLastName()).append(", ").append(p.getFirstName()).append(")").toString();
			}else{
				principalInfoInDetail = new StringBuilder(String.valueOf(p.getUserID())).append(" (").append(p.getLastName()).append(", )").toString();
				
			}
		}
		return principalInfoInDetail;
	}

	public static UCMAttributeDTO convert( UCMAttribute bizDTO)
	{
		if ( bizDTO == null )
		{
			return null;
		}
		else
		{
			UCMAttributeDTO out  = new UCMAttributeDTO();
			out.setName(bizDTO.getName());
			out.setValues(bizDTO.getValues());
			out.setType(bizDTO.getType()); 
			 
			
			return out;
		}
	}
	public static UCMAttributeDTO[] convert( UCMAttribute[] bizDTOs )
	{
		if ( bizDTOs == null )
		{
			return null;
		}
		else
		{
			UCMAttributeDTO[] out = new UCMAttributeDTO[ bizDTOs.length ];

			for ( int i = 0; i < bizDTOs.length; i++ )
			{
				out[ i ] = RequestManagementConverter.convert( bizDTOs[ i ] );
			}

			return out;
		}

	}
	public static UCMAttribute[] convert( final UCMAttributeDTO[] cmdDTOs )
	{
		if ( cmdDTOs == null )
		{
			return null;
		}
		else
		{
			UCMAttribute[] out = new UCMAttribute[ cmdDTOs.length ];

			for ( int i = 0; i < cmdDTOs.length; i++ )
			{
				out[ i ] = RequestManagementConverter.convert( cmdDTOs[ i ] );
			}

			return out;
		}

	}
	public static UCMAttribute convert( UCMAttributeDTO cmdDTO)
	{
		if ( cmdDTO == null )
		{
			return null;
		}
		else
		{
			UCMAttribute out  = new UCMAttribute();
			out.setName(cmdDTO.getName());
			out.setValues(cmdDTO.getValues());
			out.setType(cmdDTO.getType()); 
			 
			
			return out;
		}
	}
	
	public static ModificationDTO convert( com.rsa.ims.admin.Modification bizDTO)
	{
		if ( bizDTO == null )
		{
			return null;
		}
		else
		{
			ModificationDTO out  = new ModificationDTO();
			out.setName(bizDTO.getName());
			out.setOperation(bizDTO.getOperation());
			out.setValues(bizDTO.getValues()); 
			 
			
			return out;
		}
	}
	public static ModificationDTO[] convert( com.rsa.ims.admin.Modification[] bizDTOs )
	{
		if ( bizDTOs == null )
		{
			return null;
		}
		else
		{
			ModificationDTO[] out = new ModificationDTO[ bizDTOs.length ];

			for ( int i = 0; i < bizDTOs.length; i++ )
			{
				out[ i ] = RequestManagementConverter.convert( bizDTOs[ i ] );
			}

			return out;
		}

	}
	public static com.rsa.ims.admin.Modification[] convert( final ModificationDTO[] cmdDTOs )
	{
		if ( cmdDTOs == null )
		{
			return null;
		}
		else
		{
			com.rsa.ims.admin.Modification[] out = new com.rsa.ims.admin.Modification[ cmdDTOs.length ];

			for ( int i = 0; i < cmdDTOs.length; i++ )
			{
				out[ i ] = RequestManagementConverter.convert( cmdDTOs[ i ] );
			}

			return out;
		}

	}
	public static com.rsa.ims.admin.Modification convert( ModificationDTO cmdDTO)
	{
		if ( cmdDTO == null )
		{
			return null;
		}
		else
		{
			// Modification is built through its constructor, with the operation first, then the
			// name and the values.
			com.rsa.ims.admin.Modification out  = new com.rsa.ims.admin.Modification(cmdDTO.getOperation(), cmdDTO.getName(), cmdDTO.getValues());
			
			return out;
		}
	}
	
	/**
	 * Builds one DAL row for a single modified attribute, keyed by requestID; the modification's
	 * operation is not carried over. A null modification gives null.
	 */
	public static UCMRequestDataAccessDTO convertToDalAttributes(String requestID,
			Modification modUCMAttribute) {

			if ( modUCMAttribute == null )
			{
				return null;
			}
			else
			{
				UCMRequestDataAccessDTO requestData = new UCMRequestDataAccessDTO();
				requestData.setRequestAttributeName(modUCMAttribute.getName());
				requestData.setRequestID(requestID);
				requestData.setValues(modUCMAttribute.getValues());
				
				return requestData;
			}
		}
	public static Attribute convertToIMSAttribute(UCMAttribute ucmAttribute) {
	
			if ( ucmAttribute == null )
			{
				return null;
			}
			else
			{
				Attribute out  = new Attribute();
				out.setName(ucmAttribute.getName());
				// Both the single value and the values array are copied, so the IMS attribute
				// carries whatever each UCMAttribute getter returns.
				out.setValue(ucmAttribute.getValue());
				out.setValues(ucmAttribute.getValues()); 
				
				return out;
			}
	
	}
	
	/**
	 * Converts element by element, keeping length and order; null entries stay null.
	 */
	public static Attribute[] convertToIMSAttribute(UCMAttribute[] ucmAttribute) {
	
			if ( ucmAttribute == null )
			{
				return null;
			}
			else
			{
				Attribute[] out = new Attribute[ucmAttribute.length];
				
				for(int i=0; i< ucmAttribute.length; i++) {
					out[i] = RequestManagementConverter.convertToIMSAttribute(ucmAttribute[i]);
				}
				
				return out;
			}
	
	}

}
