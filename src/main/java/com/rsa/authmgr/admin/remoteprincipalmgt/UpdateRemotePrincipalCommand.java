/*
 * Updates a stored remote principal from a caller-supplied DTO. The command is ready only when it
 * holds a DTO with a GUID; performExecute then hands itself to the nested Executive. Executive
 * rejects a DTO lacking trust ID, login name or security domain, looks up the stored principal by
 * parsed GUID and clones it. It then passes a merge of the DTO over the stored record, together
 * with that clone, to the administration component's update. Component-layer exceptions are
 * rethrown as their command-layer counterparts of the same name.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Modify a remote principal.
 */
public class UpdateRemotePrincipalCommand extends TargetableCommand
{
	private static final long serialVersionUID = 2040360763511341250L;
	/**
	 * Serves as both input and getRemotePrincipal's value; the shown execute path never reassigns
	 * it, so after execution it still holds what the caller set.
	 */
	private RemotePrincipalDTO remotePrincipalDTO;
		
	/**
	 * Constructor.
	 */
    public UpdateRemotePrincipalCommand()
    {
    	super();
    }
    
	/**
	 * Constructor.
	 * 
	 * @param remotePrincipal The remote principal to update.
	 */
    public UpdateRemotePrincipalCommand(RemotePrincipalDTO remotePrincipal)
    {
    	super();
    	this.remotePrincipalDTO = remotePrincipal;
    }

	/**
	 * {@inheritDoc}
	 */
    protected boolean hasReturnResult()
    {
    	// Reports no result, which matches the class defining no copyResult override.
    	return false;
    }

	/**
	 * {@inheritDoc}
	 */
	protected boolean isReadyToCallExecute()
	{
		// Only the DTO and its GUID are checked here; the remaining required fields are validated
		// later inside Executive.execute.
		if (this.remotePrincipalDTO == null || this.remotePrincipalDTO.getGuid() == null)
			return false;
		else
			return true;
	}
    
    /**
     * {@inheritDoc}
     */
    protected void performExecute() 
		throws CommandException, 
			   SystemException,
	           InsufficientPrivilegeException, 
	           DataNotFoundException, 
	           InvalidArgumentException, 
	           DuplicateDataException,
	           ConcurrentUpdateException
    {
    	Executive.execute(this);
    }
    
	/**
	 * Resets the command for a new ready-call-execute cycle.
	 */
	public void reset()
	{
		this.remotePrincipalDTO = null;
	}
	
	/**
	 * Return the updated remote principal DTO.
	 * 
	 * @return The updated remote principal DTO.
	 */
    public RemotePrincipalDTO getRemotePrincipal()
	{
		return remotePrincipalDTO;
	}
    
    /**
     * Set up the updated remote principal DTO.
     * 
     * @param remotePrincipalDTO The updated remote principal DTO.
     */
	public void setRemotePrincipal(RemotePrincipalDTO remotePrincipalDTO)
	{
		this.remotePrincipalDTO = remotePrincipalDTO;
	}

	private static final class Executive
    {
        /**
         * Built once at class initialisation by passing each literal through toKeyChars then
         * unmask. Index 1 names the component bean, indexes 0 and 2 feed the validation failure,
         * and index 3 the GUID parse failure.
         */
        private static final String[] strings = {
        		unmask(toKeyChars("")),
        		unmask(toKeyChars("")),
        		unmask(toKeyChars("")),
        		unmask(toKeyChars(""))
        		};
    
        public static void execute(UpdateRemotePrincipalCommand arg) 
			throws CommandException, 
				   SystemException,
	               InsufficientPrivilegeException, 
	               DataNotFoundException, 
	               InvalidArgumentException, 
	               DuplicateDataException,
	               ConcurrentUpdateException
        {
    		final RemotePrincipalAdministration rpAdmin = (RemotePrincipalAdministration) ComponentUtils.getBean(strings[1]);
    		final RemotePrincipalDTO toBeUpdated = arg.getRemotePrincipal();

			// trust ID, login name and security domain must all be present and non-empty
			if (toBeUpdated == null
					|| toBeUpdated.getTrustID() == null || toBeUpdated.getTrustID().compareTo("") == 0
					|| toBeUpdated.getLoginName() == null || toBeUpdated.getLoginName().compareTo("") == 0
					|| toBeUpdated.getSecurityDomainId() == null || toBeUpdated.getSecurityDomainId().compareTo("") == 0) {
				// compareTo("") == 0 is how emptiness is tested, so null and empty strings fail
				// alike. The bean is already fetched, but no lookup or update has happened yet.
				throw new InvalidArgumentException(strings[0], strings[2], null);
			}
        	
        	try {
    			// GUID.parse can throw UnknownGUIDTypeException, which is caught below and turned
    			// into an InvalidArgumentException.
    			RemotePrincipal oldVersion = rpAdmin.lookup(GUID.parse(toBeUpdated.getGuid()));
    			RemotePrincipal newVersion = Converter.cloneForUpdate(oldVersion);  
                // The first argument is the DTO's fields merged over the stored record; the second
                // is a clone made before the merge.
                rpAdmin.update(Converter.convertCmdDTO2DalDTO(toBeUpdated, oldVersion), newVersion);
    		} catch (GUID.UnknownGUIDTypeException e) {
    			throw new InvalidArgumentException(e.getMessage(), strings[3], null);
    		} catch (com.rsa.common.InsufficientPrivilegeException e) {
    			// Each component-layer exception is wrapped in the command-layer type of the same
    			// name. SystemException and CommandException are not caught and propagate
    			// unchanged.
    			throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
    			throw new DataNotFoundException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
    			throw new ConcurrentUpdateException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
    			throw new DuplicateDataException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
    			throw new InvalidArgumentException(e);
			}
        }

        // First step of decoding the stored strings: masks a single-character value.
        private static char[] toKeyChars(String s)
        {
        	char[] cs = s.toCharArray();
        	// Arrays shorter than two characters get their first character XORed with a fixed mask
        	// before unmask runs.
        	if (cs.length < 2) {
        		cs[0] ^= 0x16;
        	}
        	return cs;
        }

        // Second step of decoding the stored strings: XOR with a repeating five-value key.
        private static String unmask(char[] cs)
        {
        	for (int i = 0; i < cs.length; i++) {
        		int key;
        		// The key is chosen by position modulo 5. For example, index 7 gives 7 % 5 = 2, so
        		// key 1, and index 5 gives 0, so key 56.
        		switch (i % 5) {
        			case 0:
        				key = 56;
        				break;
        			case 1:
        				key = 74;
        				break;
        			case 2:
        				key = 1;
        				break;
        			case 3:
        				key = 114;
        				break;
        			default:
        				key = 22;
        				break;
        		}
        		cs[i] = (char) (cs[i] ^ key);
        	}
        	// Interning makes equal decoded strings share one instance.
        	return new String(cs).intern();
        }
    }

}
