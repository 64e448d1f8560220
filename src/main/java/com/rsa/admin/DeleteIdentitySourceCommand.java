package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.HashMap;
import java.util.Map;

/**
 * Command that deletes an identity source and then releases or clears the connection slot
 * configuration it used.
 */
public final class DeleteIdentitySourceCommand extends TargetableCommand {

	private static final long serialVersionUID = -3594020098710328385L;

    /**
     * Prefix shared by every key cleared from the deployment configuration for a non-internal
     * source of type 9 or higher.
     */
    private static final String PREFIX = "ims.jdbc-slot.";
	private String guid = null;
	/** Whether the principals and groups of the identity source are deleted with it. */
	private boolean deleteLinkedObjects = false;
	
	/**
	 * Command constructor
	 */
	public DeleteIdentitySourceCommand() {
		super();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute()	throws 	InsufficientPrivilegeException, 
									ObjectInUseException,  
									DataNotFoundException,  
									InvalidArgumentException, 
									CommandException, 
									SystemException {
		super.execute();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, 
														ObjectInUseException, 
														DataNotFoundException, 
														InvalidArgumentException, 
														CommandException, 
														SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * delete an identity source by converting arguments and calling the IdentitySourceAdministration business object.
	 * <br><br>
	 * @throws InsufficientPrivilegeException if the caller does not have authorization for the action
	 * @throws ObjectInUseException if the identity source is in use
	 * @throws DataNotFoundException if the specified identity source does not exist
	 * @throws InvalidArgumentException if an argument such as the GUID is invalid
	 */
	protected void performExecute()	throws InsufficientPrivilegeException, 
											ObjectInUseException, 
											DataNotFoundException, 
											InvalidArgumentException, 
											InvalidConfigurationException,
											ConcurrentUpdateException  {

		try   {
			IdentitySourceAdministration identitySourceAdmin = 
				(IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
			// trustedLookup is used to read the source before deletion; a bad GUID string raises
			// UnknownGUIDTypeException and maps to INVALID_GUID.
			IdentitySource bizIdentitySource = identitySourceAdmin.trustedLookup(GUID.parse(guid));

			// The delete comes first, so if it is refused, the slot configuration of the identity
			// source is left in place.
			identitySourceAdmin.delete(GUID.parse(guid), deleteLinkedObjects);
			
			// Source types below 9 release the connection pool slot they use
			if(bizIdentitySource.getSrcType() < 9){
				ConnectionPoolConfigHelper.deleteSlotUsedByIdentitySource(bizIdentitySource);
			}
			else{
				// the internal identity source keeps the slot configuration
				if(!bizIdentitySource.isInternal()){
	                // clear the shared JDBC slot configuration
					Map<String, Object> config = new HashMap<String, Object>();
					// Each key is set to null rather than left out, for example
					// "ims.jdbc-slot.host" mapped to null, so the stored value is overwritten.
					config.put(PREFIX + "type", null);
					config.put(PREFIX + "host", null);
					config.put(PREFIX + "port", null);
					config.put(PREFIX + "instance", null);
					config.put(PREFIX + "user", null);
					config.put(PREFIX + "password", null);
					config.put(PREFIX + "read_write", null);
					
		            ConfigurationService configService = 
	                    (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
		            configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), config);
				}
			}
			// The connection manager is refreshed after either branch so the changed slot
			// configuration takes effect.
			ConnectionPoolConfigHelper.refreshConnectionManager();
     	} 
		catch(com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		}
		catch(com.rsa.common.DataNotFoundException dex) {
			throw new DataNotFoundException(dex);
		}
		catch(com.rsa.common.ObjectInUseException oex) {
			throw new ObjectInUseException(oex);
		}
		catch(com.rsa.common.ConcurrentUpdateException cex) {
			throw new ConcurrentUpdateException(cex);
		}
		catch(GUID.UnknownGUIDTypeException ugex) {
			throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
		}
  		catch(com.rsa.common.InvalidArgumentException ie) {
			throw new InvalidArgumentException(ie);
		}
	
	}
	
	/**
	 * No exceptions/Bean State errors related to argument list. abstact method of the command base.
	 */
	protected boolean isReadyToCallExecute() {
		if(guid == null)	return false;
		else    	return true;
	}
	
	/**
	 * Command has no return result. abstract method of the command base.
	 */	
	protected boolean hasReturnResult() {
		return false;
	}
	
	/**
	 * reset state so the command can be reused. abstact method of the command base.
	 */
	public void reset() {
		guid = null;
		deleteLinkedObjects = false;
	}
	
	@GUIDValidator
	@NullValidator
	public String getGuid() {
		return guid;
	}

	public void setGuid(String argIdentitySourceGuid) {
		this.guid = argIdentitySourceGuid;
	}

	public boolean isDeleteLinkedObjects() {
		return deleteLinkedObjects;
	}

	public void setDeleteLinkedObjects(boolean argDeleteLinkedObjects) {
		this.deleteLinkedObjects = argDeleteLinkedObjects;
	}
}
