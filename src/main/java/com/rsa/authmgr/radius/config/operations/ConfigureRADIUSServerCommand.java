/*
 * Applies a RADIUS server configuration as a command that carries a RADIUSConfigDTO and returns no
 * result. The execute overloads pass straight to TargetableCommand. performExecute hands the
 * command to the nested Executive, which reads the config field directly and passes it to the
 * administration bean. Errors from that call are rewrapped as command-layer exceptions. reset
 * clears the config, so a new one must be set before the command reports ready again.
 */
package com.rsa.authmgr.radius.config.operations;

import com.rsa.authmgr.internal.radius.config.operations.RADIUSConfigAdministration;
import com.rsa.authmgr.radius.config.operations.dto.RADIUSConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to configure RADIUS Server.
 * 
 */
public class ConfigureRADIUSServerCommand extends TargetableCommand
{

    private static final long serialVersionUID = -3042732999138071625L;
    
    /**
     * Null until setRadiusConfig is called and again after reset; while null, isReadyToCallExecute
     * returns false.
     */
    private RADIUSConfigDTO radiusConfig;
    
    
    @Override
    public void execute() throws InvalidConfigurationException,
            CommandException, SystemException
    {
        super.execute();
        
    }

    @Override
    public void execute(CommandTarget ct)
            throws InvalidConfigurationException, CommandException,
            SystemException
    {
        super.execute(ct);
        
    }

    @Override
    protected boolean hasReturnResult()
    {
        // No result is produced, which is why copyResult is left empty.
        return false;
    }

    @Override
    protected void performExecute() throws InvalidConfigurationException,
            InvalidArgumentException, SystemException
    {
        
        Executive.performExecute(this);
        
    }

    @Override
    protected void copyResult(TargetableCommand tc)
    {
        // since no return result, just do nothing.
        
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only checks that a config object is present; its fields are not inspected here.
        return (radiusConfig != null);
    }

    @Override
    public void reset()
    {
        this.radiusConfig = null;
        
    }

    
    /**
     * @return the radiusConfig
     */
    public RADIUSConfigDTO getRadiusConfig()
    {
        return radiusConfig;
    }

    /**
     * @param radiusConfig the radiusConfig to set
     */
    public void setRadiusConfig(RADIUSConfigDTO radiusConfig)
    {
        this.radiusConfig = radiusConfig;
    }


    private static final class Executive
    {
        static public void performExecute(ConfigureRADIUSServerCommand cmd)
                throws InvalidConfigurationException, InvalidArgumentException,
                SystemException 
        {
            // The bean is looked up by name on every execution and cast to the administration
            // type.
            RADIUSConfigAdministration admin = 
                (RADIUSConfigAdministration) ComponentUtils
                    .getBean("RADIUSConfigAdministration");
            
            try {
                admin.configureRADIUSServer(cmd.radiusConfig);
            } catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
            	// Rewraps the com.rsa.common exception as the command-layer exception of the same
            	// simple name, passing the original to its constructor.
            	throw new InvalidConfigurationException(invCfgExp);
            } catch (com.rsa.common.InvalidArgumentException invArgExp) {
            	// Same rewrapping for argument errors, which the command's performExecute
            	// signature declares.
            	throw new InvalidArgumentException(invArgExp);
            }
        }
    }
}
