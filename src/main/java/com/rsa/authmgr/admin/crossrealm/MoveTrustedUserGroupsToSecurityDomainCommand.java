package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

/**
 * Command for moving trusted user group definitions to a different security domain.
 */
public final class MoveTrustedUserGroupsToSecurityDomainCommand extends TargetableCommand
{
    protected String[] guids;  // The guids of the TrustedUserGroups.
    protected String securityDomainId; // The security domain id.
    
    /**
     * Creates a command for moving the specified trusted user Group definitions.
     */
    public MoveTrustedUserGroupsToSecurityDomainCommand() {
    }

    /**
     * Creates a command for moving the specified trusted user Group definitions.
     *
     * @param someGuids An array of trusted user group guids.
     * @param securityDomainId The security domain id.
     */
    public MoveTrustedUserGroupsToSecurityDomainCommand(
        final String[] someGuids, String securityDomainId) 
    {
        setGuids(someGuids);
        setSecurityDomainId(securityDomainId);
    }

    /**
     * Executes the command.  This method is invoked by the <code>Command</code>
     * interface <code>execute()</code> method and, depending on the type of
     * command, may be invoked using the command target object.  After this
     * method executes successfully, the result of the method can be obtained by
     * calling <code>getResult()</code>.
     *
     * @throws  InvalidArgumentException
     *          If the command object has invalid settings.
     * @throws  InsufficientPrivilegeException
     *          If the client lacks sufficient privileges to execute the command.
     * @throws  DataNotFoundException
     *          If the trusted user group definition is not found.
     * @throws  ConcurrentUpdateException
     *          If an attempt is made to write an object over one modified
     *          by another instance of the system and the object persists.
     */
    protected void performExecute()
        throws InvalidArgumentException, InsufficientPrivilegeException,
               DataNotFoundException, ConcurrentUpdateException
    {
        Executive.execute(this);
    }

    /**
     * Indicates if this command has a result.
     *
     * @return  True if this command has a result.
     */
    protected boolean hasReturnResult()
    {
        return false;
    }

    
    /**
     * Indicates if the command is complete and ready to call the execute method.
     *
     * @return  True if ready to call execute method or false if some field is
     *          not set.
     */
    protected boolean isReadyToCallExecute()
    {
        // Requires at least one guid and a domain id before execute; the checks in Executive
        // repeat the guid rule.
        return guids != null && guids.length != 0 && securityDomainId != null;
    }

    /**
     * Resets the command by removing all settings from the command.
     */
    public void reset()
    {
        guids = null;
        securityDomainId = null;
    }

    /**
     * Returns the trusted user group guids for this command.
     *
     * @return  An array of guids, or null if no guids have been set for this
     *          command.
     */
    public String[] getGuids()
    {
        return guids;
    }

    /**
     * Sets the trusted user group guids for this command.
     *
     * @param someGuids An array of guids, or null if no guids should be moved
     *                 as part of this command.
     */
    public void setGuids(String[] someGuids)
    {
        guids = someGuids;
    }

    /**
     * Gets the security domain id.
     *
     * @return The security domain id.
     */
    public String getSecurityDomainId() {
        return securityDomainId;
    }

    /**
     * Sets the security domain id.
     *
     * @param securityDomainId The security domain id.
     */
    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * Encapsulates all of the business logic for this command.
     */
    private static final class Executive
    {
        /**
         * Executes the command.
         *
         * @param   cmd The incoming command object request.
         * @throws InvalidArgumentException
         *          If no guids are given or a guid is not valid.
         * @throws  InsufficientPrivilegeException
         *          If the caller lacks sufficient privileges.
         * @throws  DataNotFoundException
         *          If the trusted user group definition is not found.
         * @throws  ConcurrentUpdateException
         *          If the trusted user group definition was modified concurrently.
         */
        public static void execute(
            final MoveTrustedUserGroupsToSecurityDomainCommand cmd)
            throws InvalidArgumentException, InsufficientPrivilegeException, 
               DataNotFoundException, ConcurrentUpdateException
        {
        	if (null == cmd.guids || cmd.guids.length == 0) {
        		throw new InvalidArgumentException(
        				"No trusted user group GUIDs found to delete.", 
        				"TRUSTED_USER_GROUP_GUIDS_NOT_FOUND", new Object[0]);
        	}
        	
            TrustedUserGroupAdministration trustedUserGroupAdmin =
            	(TrustedUserGroupAdministration) ComponentUtils.getBean("TrustedUserGroupAdministration");
            GUID moveKey = null;

            try {
            	// The target domain is parsed and checked once before any group is touched, so a
            	// bad domain changes nothing.
            	GUID securityDomainGuid = GUID.parse(cmd.securityDomainId);
            	if (null == securityDomainGuid)
            	{
            		throw new InvalidArgumentException(
            				"Invalid security domain GUID received.", 
            				"INVALID_GUID", new Object[0]);
            	}

            	// Check that the security domain exists.
            	checkDomainValid(securityDomainGuid);
            	
            	// Each group is looked up, given the new domain and updated in turn; a failure
            	// stops the loop with earlier groups already moved.
            	for (int index = 0; index < cmd.guids.length; index++) {
            		moveKey = GUID.parse(cmd.guids[index]);
            		TrustedUserGroup group = trustedUserGroupAdmin.lookup(moveKey);
            		group.setSecurityDomainId(securityDomainGuid);
            		
            		// This check runs after lookup and setSecurityDomainId have already used
            		// moveKey.
            		if (null == moveKey) {
            			throw new InvalidArgumentException(
            					"Trusted user Group GUID not valid.", 
            					"TRUSTED_USER_GROUP_BAD_GUID", new Object[0]);
            		}
            		trustedUserGroupAdmin.update(group);
            	}
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.ConcurrentUpdateException ipe) {
                throw new ConcurrentUpdateException(ipe);
            } catch (DuplicateDataException ipe) {
                // A duplicate conflict on update is reported to the caller as an invalid argument.
                throw new InvalidArgumentException("Duplicate Exception thrown.", 
                  "TRUSTED_USER_GROUP_INVALID_ARGUMENT", new Object[0]);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                throw new InvalidArgumentException(ugex.getMessage(), "TRUSTED_USER_GROUP_BAD_GUID", (Object[])null);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg.getMessage(),
                       invalidArg.getMessageKey(), (Object[]) null);
            }            
        }
        
        /**
         * Check that the security domain exists.
         *
         * @param securityDomainGuid GUID of the security domain to check.
         * @throws DataNotFoundException If the target security domain does not exist.
         * @throws InvalidArgumentException If the target security domain argument is invalid.
         */
        private static void checkDomainValid(final GUID securityDomainGuid)
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
        {
            // Check that the target security domain is valid.
            final SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            // The lookup runs as the system subject, so the existence check does not depend on the
            // caller's own rights to view the domain.
            PrivilegedExceptionAction pea = new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    sdAdmin.lookup(securityDomainGuid);
                    return null;
                }
            };
            try
            {
                SecurityContext.doAs(SecurityContext.getSystemSubject(), pea);
            }
            catch (DataNotFoundException e1)
            {
                throw e1;
            }
            catch (UnexpectedDataStoreException e2)
            {
                throw e2;
            }
            catch (InvalidArgumentException e3)
            {
                throw e3;
            }
            catch (InsufficientPrivilegeException e4)
            {
                throw e4;
            }
            catch (Exception e)
            {
                throw new InvalidArgumentException(
                            "Did not find security domain:" +
                            securityDomainGuid.getId(),
                            "DATA_NOT_FOUND_1",
                            new Object[] {securityDomainGuid.getId()});
            }
        }
    }
}
