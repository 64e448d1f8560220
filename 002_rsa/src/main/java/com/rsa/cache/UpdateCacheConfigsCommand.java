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
 * Command to update the configuration of all IMS Cache(s) of an instance.
 * 
 */
public class UpdateCacheConfigsCommand extends TargetableCommand {

    /**
     * This has the same value as in UpdateCacheConfigCommand; they are separate classes, so the
     * streams do not clash.
     */
    private static final long serialVersionUID = 5764890567411592006L;

    private String instance = null;
    private IMSCacheConfigDTO[] configs = null;

    /**
     * Constructor to create a UpdateCacheConfigsCommand.
     */
    public UpdateCacheConfigsCommand() {
    }

    /**
     * Constructor to create a UpdateCacheConfigsCommand. It takes the instance of
     * the IMS Cache that we want to update and the new configuration.
     * 
     * @param instance The instance of the IMS Cache to be updated.
     * @param configs The new configuration of the IMS Cache.
     */
    public UpdateCacheConfigsCommand(String instance, IMSCacheConfigDTO[] configs) {
        this.instance = instance;
        this.configs = configs;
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
     * @param configs The configuration to be updated.
     */
    public void setConfigs(IMSCacheConfigDTO[] configs) {
        this.configs = configs;
    }
    
    /**
     * Get the configuration of the caches.
     * 
     * @return The new configuration of the caches.
     */
    public IMSCacheConfigDTO[] getConfigs() {
        return this.configs;
    }

    public void execute() throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException, CommandException, SystemException {
    	super.execute();
    }
    
    /*
     * (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(target);
    }
    
    public void reset() {
        instance = null;
        this.configs = null;
    }

    protected byte getCmdCategory() {
        return 68;
    }
    
    protected boolean isReadyToCallExecute() {
        // An empty array passes this check and is sent to update as an empty collection.
        return instance != null && configs != null;
    }

    protected boolean hasReturnResult() {
        return false;
    }
    
    protected void performExecute() throws CommandException, SystemException {
        try {
        	// The conversion throws NullPointerException if any element is null.
        	IMSCacheConfigUtils.getAdministration().update(GUID.parse(instance).getId(), IMSCacheConfigUtils.convert(configs));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.UnexpectedDataStoreException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID specified", "INVALID_GUID");
        }        
    }

}
