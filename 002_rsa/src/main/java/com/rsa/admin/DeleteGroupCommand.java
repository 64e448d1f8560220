/*
 * Deletes groups within one identity source, named by an array of group GUID strings and an
 * identity source GUID string. The execute overloads defer to the TargetableCommand base, and
 * isReadyToCallExecute requires a non-empty group array and a non-null identity source GUID.
 * performExecute rejects the request before deleting anything if the array is longer than the
 * maximum batch size reported by PrincipalAdministration. It then parses the identity source GUID
 * once and deletes each group through GroupAdministration in array order. A parse result of null
 * raises INSUFFICIENT_DATA, an unknown GUID type raises INVALID_GUID, and the com.rsa.common
 * exceptions are rethrown as the command exceptions of the same name.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete command to delete groups given their GUIDs.
 */
public final class DeleteGroupCommand extends TargetableCommand {
        
    /**
     * UID required by Java Serialization spec dictating the 
     * versioning of instances of this class.
     * */
    private static final long serialVersionUID = 7347235510582120542L;
    
    /**
     * Group GUIDs
     */
    private String[] guids = null;
    
    /**
     * Identity Source GUID
     */
    private String identitySourceGuid = null;
    
    /**
     * Default constructor.
     */
    public DeleteGroupCommand() {
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InsufficientPrivilegeException,
                                 DataNotFoundException,
                                 ObjectInUseException,
                                 InvalidArgumentException,
                                 CommandException,
                                 SystemException {
        // Delegates to the base class, which governs the readiness check and the call to
        // performExecute.
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(final CommandTarget theTarget) throws InsufficientPrivilegeException,
                                                              DataNotFoundException,
                                                              ObjectInUseException,
                                                              InvalidArgumentException,
                                                              CommandException,
                                                              SystemException {
        super.execute(theTarget);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
	protected void performExecute() throws InsufficientPrivilegeException,
                                           DataNotFoundException,
                                           ObjectInUseException,
                                           InvalidArgumentException { 

        try {
        	// Both beans are looked up by name on each execution.
        	GroupAdministration groupAdminSvc = (GroupAdministration)
	        ComponentUtils.getBean("GroupAdministration");
        	PrincipalAdministration principalAdminSvc = (PrincipalAdministration)
        	    ComponentUtils.getBean("PrincipalAdministration");
        	
        	// The batch limit comes from principal administration, not from group administration.
        	int batchLimit=principalAdminSvc.getMaxBatchSize();
        	
        	// The size is checked before any parsing or deletion, so an oversized request deletes
        	// nothing. With a limit of 100, 100 GUIDs pass and 101 are rejected with code
        	// COREMGT_MAX_BATCH_SIZE_EXCEEDED and the limit as its argument.
        	if(guids.length > batchLimit){
        		throw new InvalidArgumentException(
        				"Number of groups is larger than maximum batch size:"+batchLimit,
        				"COREMGT_MAX_BATCH_SIZE_EXCEEDED",
        				Integer.toString(batchLimit));
        	}
        	        	
        	GUID identitySourceId = GUID.parse(identitySourceGuid);

        	// A null parse result counts as missing data (INSUFFICIENT_DATA), which is distinct
        	// from an unknown GUID type (INVALID_GUID).
        	if (null == identitySourceId) {
                throw new InvalidArgumentException("IdentitySrc GUID required.", "INSUFFICIENT_DATA");
        	}

        	// Each group is parsed just before it is deleted. A bad entry stops the loop, and
        	// groups earlier in the array stay deleted.
        	for (int i = 0; i < guids.length; i++) {
        		GUID groupId = GUID.parse(guids[i]);

        		if (null == groupId) {
        			throw new InvalidArgumentException("Group GUID required.", "INSUFFICIENT_DATA");
        		}

        		// Each delete is scoped to the parsed identity source, so the same group GUID
        		// under another source is not affected.
        		groupAdminSvc.delete(identitySourceId, groupId);
        	}
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        } catch (final GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
    	// Blank strings are not rejected here. A blank identity source GUID passes readiness and
    	// is handled by the parse in performExecute.
    	if ((null != guids) && (0 != guids.length) && (null != identitySourceGuid)) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }

    /**
     * Clears the group guids and the identity source guid.
     */
    public void reset() {
        // Both fields are cleared, so the command must be fully reconfigured before it can run
        // again.
        guids = null;
        identitySourceGuid = null;
    }
    
    /**
     * Returns the guid of the identity source
     * @return the guid of the identity source
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Sets the guid of the identity source.
     * 
     * @param theIdentitySourceGuid The GUID of the identity source to set.
     */
    public void setIdentitySourceGuid(final String theIdentitySourceGuid) {
        // The string is stored as given and only parsed when performExecute runs.
        this.identitySourceGuid = theIdentitySourceGuid;
    }

    /**
     * Returns the guids of the groups
     * @return the guids of the groups
     */
    @NullValidator
    @GUIDValidator
    public String[] getGuids() {
        return guids;
    }

    /**
     * Sets the guids of the groups.
     * 
     * @param theGroupGuids The GUIDs of the groups to set.
     */
    public void setGuids(final String[] theGroupGuids) {
        // The array reference is stored as given, and its length is checked against the batch
        // limit at execution.
        this.guids = theGroupGuids;
    }

}
