package com.rsa.admin.util;

import com.rsa.admin.LookupPrincipalCommand;
import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.admin.UnRegisterExternalPrincipalsCommand;
import com.rsa.admin.UpdatePrincipalCommand;
import com.rsa.admin.data.AttributeDTO;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.common.search.Filter;
import com.rsa.riat.admin.data.DelegationPermissionDTO;

/**
 * Static helpers that run admin commands against a command target; each overload without a target
 * passes null as the target.
 */
public class PrincipalUtils {

	public static void deleteRegisteredPrincipals(String identitySourceGuid) throws CommandException {		
		deleteRegisteredPrincipals(null, identitySourceGuid);
	}
	/**
	 * Unregisters all registered principals of the named identity source, in batches.
	 * @param target the command target
	 * @param identitySourceGuid the identity source from which to delete registered principals
	 * @throws CommandException if an unexpected error occurs
	 */
	public static void deleteRegisteredPrincipals(CommandTarget target, String identitySourceGuid) throws CommandException {
		// get default security domain - required for the principal search
		SecurityDomainDTO sdto = SecurityDomainUtils.getDefaultSecurityDomain(target);		
		
		SearchPrincipalsCommand spc = new SearchPrincipalsCommand();
		int limit = 5000;
		PrincipalDTO[] results;
		// Each pass searches again from the start rather than paging, because the principals found
		// in the previous pass have already been unregistered and drop out of the results.
		do {
			// The command is reused across passes, so reset clears the previous pass's inputs and
			// outputs before they are set again.
			spc.reset();
			spc.setIdentitySourceGuid(identitySourceGuid);
			spc.setFilter(Filter.empty());
			spc.setOnlyRegistered(true);
			spc.setSecurityDomainGuid(sdto.getGuid());
			// Only the GUID is used from each result, so a single attribute is requested to keep
			// batches of up to 5000 small.
			spc.setAttributeMask(new String[]{"LOGINUID"});
			spc.setLimit(limit);
			spc.execute(target);
			
			results = spc.getPrincipals();
			// A null or empty result means nothing registered is left, and this ends the loop
			// before an empty unregister is sent.
			if(null == results || results.length==0) break;
			
			// Example: a pass returning 5000 principals unregisters all 5000 and loops again; a
			// pass returning 1200 unregisters those and stops.
			String[] principalIds = new String[results.length];
			for(int ii=0;ii<results.length;ii++)
				principalIds[ii] = results[ii].getGuid();
			
			UnRegisterExternalPrincipalsCommand upc = new UnRegisterExternalPrincipalsCommand();
			upc.setGuids(principalIds);
			upc.execute(target);
		} while(results.length >= limit );
	}
	
	public static void setDelegate(String principalGuid, DelegationPermissionDTO delegate) throws CommandException {
		setDelegate(null, principalGuid, delegate);
	}
	
	/**
	 * Set the delegated administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to update
	 * @param delegate the permission to set, or null to clear it
	 * @throws CommandException
	 */
	public static void setDelegate(CommandTarget target, String principalGuid, DelegationPermissionDTO delegate) throws CommandException {
		
		// The lookup supplies the row version and identity source that the update needs, so it
		// must run before the update is built.
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		ModificationDTO modificationDTO = new ModificationDTO();
		modificationDTO.setName("Delegate");
		// Operation 3 is used when the delegate is null and operation 2 when a value is given; the
		// value is stored as the string form of the permission.
		if(delegate == null)
		    modificationDTO.setOperation(3);
		else {
        		modificationDTO.setOperation(2);
        		modificationDTO.setValues(new String[] {delegate.toString()});
		}
		
		UpdatePrincipalDTO updatePrincipalDTO = new UpdatePrincipalDTO();
		updatePrincipalDTO.setGuid(principalGuid);
		updatePrincipalDTO.setModifications(new ModificationDTO[]{modificationDTO});		
		// The row version read by the lookup goes with the update, so a change made to the
		// principal in between can cause this update to fail.
		updatePrincipalDTO.setRowVersion(lookupCmd.getPrincipal().getRowVersion());
		
		UpdatePrincipalCommand updateCmd = new UpdatePrincipalCommand();
		updateCmd.setPrincipalModification(updatePrincipalDTO);
		updateCmd.setIdentitySourceGuid(lookupCmd.getPrincipal().getIdentitySourceGuid());
		updateCmd.execute(target);
	}
	
	public static DelegationPermissionDTO getDelegate(String principalGuid) throws CommandException {
		return getDelegate(null, principalGuid);
	}
	
	/**
	 * Get the delegated administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to look up
	 * @return the permission, or null if none is set
	 * @throws CommandException
	 */
	public static DelegationPermissionDTO getDelegate(CommandTarget target, String principalGuid) throws CommandException {
		
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		PrincipalDTO principal = lookupCmd.getPrincipal();
		
		// Stays null when the principal has no Delegate attribute or it has no values.
		DelegationPermissionDTO delegate = null;
		AttributeDTO[] attributes = principal.getAttributes();
		if(attributes != null){
			for(AttributeDTO attr: attributes){
				// If the attribute appears more than once, the last match wins; only the first
				// value of that attribute is parsed.
				if(attr.getName().equals("Delegate") && attr.getValues() != null && attr.getValues().length > 0){
					delegate = DelegationPermissionDTO.fromString((String) attr.getValues()[0]);
				}
			}
		}
		return delegate;
	}

	/**
	 * Set the ActAsDelegate administration permission
	 * 
	 * @param principalGuid the principal to update
	 * @param actAsDelegate the permission to set, or null to clear it
	 * @throws CommandException
	 */
	public static void setActAsDelegate(String principalGuid, DelegationPermissionDTO actAsDelegate) throws CommandException {
		setActAsDelegate(null, principalGuid, actAsDelegate);
	}
	
	/**
	 * Set the ActAsDelegate administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to update
	 * @param actAsDelegate the permission to set, or null to clear it
	 * @throws CommandException
	 */
	public static void setActAsDelegate(CommandTarget target, String principalGuid, DelegationPermissionDTO actAsDelegate) throws CommandException {
		
		// Same lookup-then-update sequence as setDelegate, applied to the ActAsDelegate attribute.
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		ModificationDTO modificationDTO = new ModificationDTO();
		modificationDTO.setName("ActAsDelegate");
		if(actAsDelegate == null)
		    modificationDTO.setOperation(3);
		else {
		    modificationDTO.setOperation(2);
		    modificationDTO.setValues(new String[] {actAsDelegate.toString()});
		}
		
		UpdatePrincipalDTO updatePrincipalDTO = new UpdatePrincipalDTO();
		updatePrincipalDTO.setGuid(principalGuid);
		updatePrincipalDTO.setModifications(new ModificationDTO[]{modificationDTO});		
		updatePrincipalDTO.setRowVersion(lookupCmd.getPrincipal().getRowVersion());
		
		UpdatePrincipalCommand updateCmd = new UpdatePrincipalCommand();
		updateCmd.setPrincipalModification(updatePrincipalDTO);
		updateCmd.setIdentitySourceGuid(lookupCmd.getPrincipal().getIdentitySourceGuid());
		updateCmd.execute(target);
	}
	
	public static DelegationPermissionDTO getActAsDelegate(String principalGuid) throws CommandException {
		return getActAsDelegate(null, principalGuid);
	}
	
	/**
	 * Get the ActAsDelegate administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to look up
	 * @return the permission, or null if none is set
	 * @throws CommandException
	 */
	public static DelegationPermissionDTO getActAsDelegate(CommandTarget target, String principalGuid) throws CommandException {
		
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		PrincipalDTO principal = lookupCmd.getPrincipal();
		
		DelegationPermissionDTO actAsDelegate = null;
		AttributeDTO[] attributes = principal.getAttributes();
		if(attributes != null){
			for(AttributeDTO attr: attributes){
				// The last matching attribute wins and only its first value is parsed; the result
				// stays null when none is found.
				if(attr.getName().equals("ActAsDelegate") && attr.getValues() != null && attr.getValues().length > 0){
					actAsDelegate = DelegationPermissionDTO.fromString((String) attr.getValues()[0]);
				}
			}
		}
		return actAsDelegate;
	}
	
	public static void setCreateDelegable(String principalGuid, Boolean createDelegable) throws CommandException {
		setCreateDelegable(null, principalGuid, createDelegable);
	}
	
	/**
	 * Set the CreateDelegable administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to update
	 * @param createDelegable the value to set, or null to clear it
	 * @throws CommandException
	 */
	public static void setCreateDelegable(CommandTarget target, String principalGuid, Boolean createDelegable) throws CommandException {
		
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		ModificationDTO modificationDTO = new ModificationDTO();
		modificationDTO.setName("CreateDelegable");
		if (createDelegable == null) {
			modificationDTO.setOperation(3);
		} else {
			modificationDTO.setOperation(2);
			// Unlike the delegate attributes, this value is stored as a Boolean rather than as a
			// string.
			modificationDTO.setValues(new Boolean[]{createDelegable});
		}
		
		UpdatePrincipalDTO updatePrincipalDTO = new UpdatePrincipalDTO();
		updatePrincipalDTO.setGuid(principalGuid);
		updatePrincipalDTO.setModifications(new ModificationDTO[]{modificationDTO});		
		updatePrincipalDTO.setRowVersion(lookupCmd.getPrincipal().getRowVersion());
		
		UpdatePrincipalCommand updateCmd = new UpdatePrincipalCommand();
		updateCmd.setPrincipalModification(updatePrincipalDTO);
		updateCmd.setIdentitySourceGuid(lookupCmd.getPrincipal().getIdentitySourceGuid());
		updateCmd.execute(target);
	}
	
	public static boolean isCreateDelegable(String principalGuid) throws CommandException {
		return isCreateDelegable(null, principalGuid);
	}
	
	/**
	 * Get the CreateDelegable administration permission
	 * 
	 * @param target the command target
	 * @param principalGuid the principal to look up
	 * @return the permission value, false if none is set
	 * @throws CommandException
	 */
	public static boolean isCreateDelegable(CommandTarget target, String principalGuid) throws CommandException {
		
		LookupPrincipalCommand lookupCmd = new LookupPrincipalCommand();
		lookupCmd.setGuid(principalGuid);
		lookupCmd.execute(target);
		
		PrincipalDTO principal = lookupCmd.getPrincipal();
		
		// Defaults to false when the attribute is missing or has no values.
		boolean isCreateDelegable = false;
		AttributeDTO[] attributes = principal.getAttributes();
		Boolean value = null;
		
		if(attributes != null){
			for(AttributeDTO attr: attributes){
				if(attr.getName().equals("CreateDelegable") && attr.getValues() != null && attr.getValues().length > 0){
					// The first value is cast straight to Boolean, so a value of any other type
					// fails with a ClassCastException.
					value = (Boolean) attr.getValues()[0];
					isCreateDelegable = value.booleanValue();
				}
			}
		}
		return isCreateDelegable;
	}
}
