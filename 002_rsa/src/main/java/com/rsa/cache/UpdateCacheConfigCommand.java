package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * Command to update the configuration of an IMS Cache.
 * 
 */
public class UpdateCacheConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 5764890567411592006L;

    private String instance = null;
    private IMSCacheConfigDTO config = null;

    /**
     * Constructor to create a UpdateCacheConfigCommand.
     */
    public UpdateCacheConfigCommand() {
    }

    /**
     * Constructor to create a UpdateCacheConfigCommand. It takes the instance of
     * the IMS Cache that we want to update and the new configuration.
     * 
     * @param instance The instance of the IMS Cache to be updated.
     * @param config The new configuration of the IMS Cache.
     */
    public UpdateCacheConfigCommand(String instance, IMSCacheConfigDTO config) {
        this.instance = instance;
        this.config = config;
    }
    
    /**
     * Set the instance that we want to update.
     * 
     * @param instance The instance to be updated.
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }
    
    /**
     * Get the instance that we want to update.
     * 
     * @return The instance to be updated.
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Set the configuration of the caches.
     * 
     * @param config The configuration to be updated.
     */
    public void setConfig(IMSCacheConfigDTO config) {
        this.config = config;
    }
    
    /**
     * Get the configuration of the caches.
     * 
     * @return The new configuration of the caches.
     */
    public IMSCacheConfigDTO getConfig() {
        return this.config;
    }

    public void execute() throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException, CommandException, SystemException {
    	super.execute();
    }
    
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(target);
    }
    public void reset() {
        instance = null;
        this.config = null;
    }

    protected byte getCmdCategory() {
        return 68;
    }
    
    protected boolean isReadyToCallExecute() {
        // Both the instance and the config must be set before execution.
        return instance != null && config != null;
    }

    protected boolean hasReturnResult() {
        return false;
    }
    
    protected void performExecute() throws CommandException, SystemException {
        try {
        	// The DTO is converted, and so gets its config from the administration bean, before
        	// the update is called.
        	IMSCacheConfigUtils.getAdministration().update(GUID.parse(instance).getId(), IMSCacheConfigUtils.convert(config));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.UnexpectedDataStoreException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An instance string that does not parse as a GUID of a known type is reported as an
            // invalid argument.
            throw new InvalidArgumentException("Invalid GUID specified", "INVALID_GUID");
        }
    }
}
