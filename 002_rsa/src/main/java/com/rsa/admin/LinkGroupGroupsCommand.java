/*
 * Links a set of subgroups to each of a set of parent groups within one identity source, through
 * the GroupAdministration bean. Callers set parentGroupGuids, subGroupGuids and identitySourceGuid
 * as strings, and optionally ignoreDuplicateLink, then run execute. performExecute first checks
 * both array lengths against the batch limit from the PrincipalAdministration bean. It then parses
 * every GUID, calls linkGroups once per parent, and turns each library exception into its
 * command-layer counterpart.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command associating subgroups with other parent groups
 */
public final class LinkGroupGroupsCommand extends TargetableCommand{

    private static final long serialVersionUID = -3081007124694054206L;

    private String[] parentGroupGuids = null;
    private String[] subGroupGuids = null;
    private String  identitySourceGuid = null;
    /**
     * Passed unchanged to every linkGroups call. It starts as true, and reset sets it back to
     * true.
     */
    private boolean ignoreDuplicateLink = true;

    
    /**
     * execute groupLink command
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * @param target target
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
     */
    public void execute(CommandTarget target) throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }
    
    /**
     * Performs the command of linking subgroups to parent groups
     *
     * @throws DuplicateDataException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    protected void performExecute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration groupHome =  (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
        PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        // Both array lengths are read without a null check, so both arrays must be set before this
        // runs, which is what isReadyToCallExecute requires.
        int maxBatchSize = principalAdministration.getMaxBatchSize();
        // The limit is checked before any GUID is parsed or linked. With a limit of 100, 101
        // parent GUIDs are rejected with code COREMGT_MAX_BATCH_SIZE_EXCEEDED and "100" as its
        // argument, while exactly 100 pass.
        if (parentGroupGuids.length > maxBatchSize) {
        	throw new InvalidArgumentException("Number of parent groups is larger than maximum batch size:" + maxBatchSize, "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatchSize));
        }
        if (subGroupGuids.length > maxBatchSize) {
        	throw new InvalidArgumentException("Number of subgroups is larger than maximum batch size:" + maxBatchSize, "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatchSize));	        	
        }
        try {
	        // Parsing sits inside the try, so an unknown GUID type in any of the strings is
	        // reported as InvalidArgumentException with code INVALID_GUID.
	        GUID identSrcGuid = GUID.parse(identitySourceGuid);
	        GUID[] subGroupGuuids = new GUID[subGroupGuids.length];
	        GUID parentGroupGuuid;
	        // validate the GUIDs
	        if (null == identSrcGuid) {
	        	// A null parse result for the identity source gets its own error code, and it is
	        	// raised before any subgroup string is parsed.
	        	throw new InvalidArgumentException("Null identity src guid value.", "GROUP_LINK_REQ_IDENTSRC_GUID"); 
	        }
	        // Every subgroup GUID is parsed and null-checked before the first link call, so a bad
	        // subgroup string fails the command with nothing linked.
	        for (int i = 0; i < subGroupGuids.length; i++) {
	        	subGroupGuuids[i] = GUID.parse(subGroupGuids[i]);
	        	if (null == subGroupGuuids[i]) {
	        		throw new InvalidArgumentException("Null subGroup guid value.", "GROUP_LINK_REQ_MEMBER_GUID");
	        	}
	        }
	        // Parent GUIDs are parsed one at a time inside the linking loop, and each parent gets
	        // its own linkGroups call with the whole subgroup array. So 2 parents and 3 subgroups
	        // mean two calls of three subgroups each. With three parents where the third is
	        // unparsable, the first two have already been linked when the exception is thrown.
	        for (int i = 0;  i < parentGroupGuids.length; i++) {
	        	parentGroupGuuid = GUID.parse(parentGroupGuids[i]);
	        	if (null == parentGroupGuuid) {
	        		throw new InvalidArgumentException("Null parentGroup guid value.", "GROUP_LINK_REQ_PARENT_GUID");
	        	}
	            
	            // link to each parent group
	            groupHome.linkGroups(identSrcGuid, parentGroupGuuid, subGroupGuuids, ignoreDuplicateLink);
	        }
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
		    // Each catch names the com.rsa.common exception in full and wraps it in the imported
		    // command-layer class of the same simple name.
		    throw new InsufficientPrivilegeException(e);   
		} catch (com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);   
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DuplicateDataException e) {
		    throw new DuplicateDataException(e);   
		} catch (com.rsa.common.InvalidArgumentException e) {
		    throw new InvalidArgumentException(e);   
		} 
    }

    /**
     * @return false, as this command does not return result
     */
    protected boolean hasReturnResult() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Ready only when both arrays are non-null and non-empty and the identity source string is
        // non-null. The GUID strings themselves are not parsed until performExecute.
        if ((null == parentGroupGuids) || (null == subGroupGuids) || 
            (0 == parentGroupGuids.length) || (0 == subGroupGuids.length) ||
            (null == identitySourceGuid)) {
            return false;
        }
        return true;
    }
    
    /**
     * reset reset param of command
     */
    public void reset(){
        // identitySourceGuid is not cleared here, so a reused instance keeps the previous identity
        // source unless a caller sets a new one.
        parentGroupGuids = null;
        subGroupGuids = null; 
        ignoreDuplicateLink = true;
    }

	/**
	 * @return Returns the subGroupGuids.
	 */
    @GUIDValidator
	public String[] getSubGroupGuids() {
		return subGroupGuids;
	}
	
	/**
	 * @param subGroupGuids The subGroupGuids to set.
	 */
	public void setSubGroupGuids(String[] subGroupGuids) {
		this.subGroupGuids = subGroupGuids;
	}

	/**
	 * @return Returns the parentGroupGuids.
	 */
    @GUIDValidator
	public String[] getParentGroupGuids() {
		return parentGroupGuids;
	}

	/**
	 * @param parentGroupGuids The parentGroupGuids to set.
	 */
	public void setParentGroupGuids(String[] parentGroupGuids) {
		this.parentGroupGuids = parentGroupGuids;
	}

    @GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

    /**
	 * @return Returns the ignoreDuplicateLink.
	 */
	public boolean isIgnoreDuplicateLink() {
		return ignoreDuplicateLink;
	}

	/**
	 * @param ignoreDuplicateLink The ignoreDuplicateLink to set.
	 */
	public void setIgnoreDuplicateLink(boolean ignoreDuplicateLink) {
		this.ignoreDuplicateLink = ignoreDuplicateLink;
	}
}
