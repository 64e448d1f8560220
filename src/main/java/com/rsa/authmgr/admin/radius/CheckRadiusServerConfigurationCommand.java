package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Encapsulates the RADIUS server configuration command functionality to check
 * whether a RADIUS realm was configured or not.
 */
public class CheckRadiusServerConfigurationCommand extends TargetableCommand {

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = -5543116593843461186L;
	
	/**
	 * GUID number for the RADIUS realm.
	 */
	private String realmGUID;
	
	/**
	 * Specifies whether the RADIUS server was configured or not for a given realm.
	 */
	private boolean status;
	
	/**
	 * Every command in this file that overrides the category returns the same value, so they are
	 * grouped under one category.
	 */
	@Override
	protected byte getCmdCategory() {
		return 0x42;
	}
	
	/**
	 * Returns the GUID number for the RADIUS realm.
	 * 
	 * @return realmGUID the GUID number of the realm.
	 */
	public String getRealmGUID() {
		return realmGUID;
	}

	/**
	 * Sets the GUID number of the RADIUS realm.
	 * 
	 * @param realmGUID the realmGUID to set
	 */
	public void setRealmGUID(String realmGUID) {
		this.realmGUID = realmGUID;
	}

	/**
	 * Returns the boolean status as true or false whether the RADIUS server
	 * was configured or not for a given realm.
	 * 
	 * @return status true or false.
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * Sets the status of the RADIUS server configuration. True indicating that 
	 * the RADIUS server is configured for the realm.
	 * 
	 * @param status as either true or false.
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#execute()
     */
	@Override
    public void execute() throws InvalidArgumentException, 
        DataNotFoundException, RadiusServerConfigurationException, CommandException, SystemException {

		super.execute();
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#performExecute()
     */
	@Override
    protected void performExecute() throws InvalidArgumentException,
    	DataNotFoundException, RadiusServerConfigurationException, CommandException, SystemException {

		// Delegates to the static Executive, so the work runs on whatever side the base class
		// dispatches performExecute to.
		Executive.execute(this);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#execute(com.rsa.command.CommandTarget)
     */
	@Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
        DataNotFoundException, RadiusServerConfigurationException, CommandException, SystemException {
	    
		super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#reset()
     */
	@Override
    public void reset() {
	   // Clears both the input and the result, so a reused instance starts from the state
	   // isReadyToCallExecute rejects.
	   realmGUID = null;
	   status = false;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
	@Override
	protected void copyResult(TargetableCommand tc) {
		CheckRadiusServerConfigurationCommand result 
				= (CheckRadiusServerConfigurationCommand)tc;
		// Only the result is copied back from the executed instance; realmGUID stays as the caller
		// set it.
		status = result.getStatus();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only a null realmGUID blocks execution; an empty or malformed string gets through and
		// fails in GUID.parse2 instead.
		if (realmGUID != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encapsulates the RADIUS server configuration functionality.
	 */
	private static final class Executive {
	
		/**
		 * This class does not have any construction.
		 */
		protected Executive() {
		}
		
		/**
		 * This method encapsulates the RADIUS server configuration functionality.
		 * 
		 * @param cmd Encapsulates the RADIUS server configuration command functionality..
		 * @throws InvalidArgumentException If the command encounters an error with the input arguments.
		 * @throws DataNotFoundException If the desired RADIUS server is not found.
		 * @throws RadiusServerConfigurationException If the desired RADIUS server could not be configured.
		 */
		public static void execute(CheckRadiusServerConfigurationCommand cmd)
			throws InvalidArgumentException, DataNotFoundException, RadiusServerConfigurationException {
			// The bean is looked up by type here, while the other commands look theirs up by name.
			RadiusServerAdministration admin = ComponentUtils.getBean(RadiusServerAdministration.class);
			try {
	            // The status is written straight into the field; copyResult then carries it back
	            // to the caller's instance.
	            cmd.status = admin.isRadiusConfigured(GUID.parse2(cmd.realmGUID));
            }  catch (com.rsa.common.InvalidArgumentException e) {
	            throw new InvalidArgumentException(e);
            }  catch (com.rsa.common.DataNotFoundException e) {
	            throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException exp) {
            	// A GUID string of an unrecognised type becomes an argument error with the
            	// RADIUS_INVALID_GUIDS key and no value attached.
            	throw new InvalidArgumentException(exp.getMessage(), 
            		"RADIUS_INVALID_GUIDS", null);
            } catch (RadiusServerConfigurationException e) {
	            // Rethrown as is, because this exception is already declared on the command's
	            // execute methods.
	            throw e;
            } 
		}
	}
}
