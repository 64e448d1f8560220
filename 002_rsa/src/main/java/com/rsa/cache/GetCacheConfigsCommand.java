/*
 * Fetches the cache configurations of one instance, named by a GUID string, and returns them as
 * DTOs. The caller sets instance, runs execute or execute(target) through TargetableCommand, then
 * reads getConfigs. performExecute parses the GUID, asks the cache administration component for
 * the configs of its id, and converts the returned collection to an IMSCacheConfigDTO array.
 * copyResult moves configs from the command that ran back into this one.
 */
package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

/**
 * Command to get the configuration of all the IMS Caches. 
 * 
 */
public class GetCacheConfigsCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -6494616083342196592L;
    /**
     * GUID string of the instance to query; isReadyToCallExecute reports ready only once this is
     * non-null.
     */
    private String instance = null;
    /**
     * Result array, filled by performExecute or copyResult; null before execution and after reset.
     */
    private IMSCacheConfigDTO[] configs = null;
    
    public GetCacheConfigsCommand() {
    }
    
    public GetCacheConfigsCommand(String inst) {
        this.instance = inst;
    }

    /**
     * Set the instance that we want.
     * 
     * @param inst The instance of the IMS Cache that we want configuration for.
     */
    public void setInstance(String inst) {
        this.instance = inst;
    }
    
    /**
     * Get the instance that we want.
     * 
     * @return The instance of the IMS Cache that we want to get configuration.
     * 
     */
    public String getInstance() {
        return instance;
    }
    
    public void setConfigs(IMSCacheConfigDTO[] configs) {
        this.configs = configs;
    }
    
    public IMSCacheConfigDTO[] getConfigs() {
        return configs;
    }
  
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
    	super.execute();
    }
    
    /*
     * (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(target);
    }

    public void reset() {
        this.instance = null;
		this.configs = null;
    }
    
    protected byte getCmdCategory() {
        return 66;
    }

    protected boolean isReadyToCallExecute() {
        return this.instance != null;
    }

    protected byte getTxOption() {
        return 0;
    }

    /**
     * Copies only configs from the command that ran; the cast throws ClassCastException if that
     * command is not a GetCacheConfigsCommand.
     */
    protected void copyResult(TargetableCommand command) {
        GetCacheConfigsCommand cmd = (GetCacheConfigsCommand)command;
        this.configs = cmd.configs;
    }
    
    protected void performExecute() throws CommandException, SystemException {
        try {
            this.configs = IMSCacheConfigUtils.convert(IMSCacheConfigUtils.getAdministration().getConfigs(GUID.parse(instance).getId()));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID specified", "INVALID_GUID");
        }
    }

}
