package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Add a trust to the realm. Creates a trust object based on
 * the common configuration object. Adds it to the realm.
 */
public final class AddTrustCommand extends TargetableCommand {

	private TrustDTO trustDTO = null;
	private String guid = null;
	private static final long serialVersionUID = -3945658531076213417L;
	
	public AddTrustCommand() {
		super();
	}

	/** Command will invoke add(..) on the TrustAdministration bean 
	 * 
	 * @throws DuplicateDataException 
	 * @throws InsufficientPrivilegeException 
	 * @throws InvalidArgumentException 
	 */
	public void execute() throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}
	
	
	/**
	 * The command object that accesses the TrustAdministration bean
	 * to create a trust.
	 */
	protected void performExecute() throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {
		// The work is delegated to the nested Executive class, which writes guid back onto this
		// command.
		Executive.performExecute(this);
	}
	
	/**
	 * Helper class that performs the business logic for this command.
	 * 
	 */
	private static final class Executive {
		private static void performExecute(AddTrustCommand command) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {
			// Instantiate the TrustAdministration bean
			TrustAdministration trustBean = (TrustAdministration)ComponentUtils.getBean("TrustAdministration");
			// and call the  method on the bean
			try {
				// trust type 2 is a legacy trust
				if (command.trustDTO.getType() == 2)
				{
					// This check runs before the bean is called, so no type 2 trust is ever
					// created through this command. The exception is the command type, which the
					// catches below do not intercept, so it propagates unchanged.
					throw new InvalidArgumentException(
						"Adding a legacy trust through the api is not supported",
						"TRUST_API_CANNOT_ADD_LEGACY");
				}
				// The stored result is the typed string form of the guid the bean returns.
				command.guid = trustBean.add(Converter.convert(command.trustDTO)).getTypedGuid();
			}
			// Throw system exception
			catch (SystemException exception) {
				// SystemException is rethrown as is rather than wrapped.
				throw exception;
			}
			catch (com.rsa.common.DataNotFoundException exception) {
				throw new DataNotFoundException(exception);
			}
	        catch (com.rsa.common.InsufficientPrivilegeException exception) {
	            throw new InsufficientPrivilegeException(exception);
	        }
	        catch (com.rsa.common.DuplicateDataException exception) {
	            throw new DuplicateDataException(exception);
	        }
	        catch (com.rsa.common.InvalidArgumentException exception) {
	            throw new InvalidArgumentException(exception);
	        }
	        catch (GUID.UnknownGUIDTypeException exception) {
	            // A guid of unknown type is reported as an invalid argument under the INVALID_GUID
	            // key.
	            throw new InvalidArgumentException(exception.getMessage(), "INVALID_GUID");
	        }
	    }
	} // End Executive class
    
	/**
	 * Copies the return values from the specified command to this command. 
	 */
	protected void copyResult(
		TargetableCommand command) {
		guid = ((AddTrustCommand)command).getGuid();
	}
    
	/**
	 * Returns true if all fields that are not initialized at 
	 * this command's defininition have been set.
	 */
	protected boolean isReadyToCallExecute() {
		// if the trust DTO is not set, then we're not ready
		if (trustDTO == null)
			return false;
		
		// if we don't have a security domain specified, then we're not ready
		String secdomain = trustDTO.getSecurityDomainGuid();
		// An empty security domain guid is treated the same as a missing one.
		if ((secdomain == null) || ("".equals(secdomain)))
			return false;
		
		// trust types 3 and 1 need the deployment certificate.
		int trustType = trustDTO.getType();
		String deploymentCert = trustDTO.getDeploymentCert();
		// Only types 3 and 1 require a deployment certificate; every other type is ready without
		// one.
		if (((trustType == 3) || (trustType == 1)) &&
			((deploymentCert == null) || ("".equals(deploymentCert))))
			return false;
		
		// we have everything we need
		return true;
	}

	/** Initializes class member variables to their initialized
	 * state
	 */
	public void reset() {
		trustDTO = null;
		// The guid is cleared too, so a reused command cannot report the previous trust.
		guid = null;
	}	

	/**
	 * @return String identifying new trust
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @param trustDTO the trust to add
	 * 
	 * @ims.bean.parameter descriptionKey="t.7767.description"
	 * displayName="t.7767.displayName"
	 */
	public void setTrustDTO(TrustDTO trustDTO) {
		this.trustDTO = trustDTO;
	
	}

	/**
	 * @return the trust DTO.
	 *
	 * @ims.bean.parameter descriptionKey="t.7767.description"
	 * displayName="t.7767.displayName"
	 */
	public TrustDTO getTrustDTO() {
		return trustDTO;
	}

	/**
	 * Sets the guid of the new trust created.
	 * @param guid guid identifying the new trust record
	 *  
	 * @ims.bean.parameter descriptionKey="t.4"
	 * displayName="t.5"
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

}
