/*
 * Looks up a realm's On-Demand configuration and adds the names of the plugins that can serve SMS.
 * The realm GUID string is the input, and isReadyToCallExecute needs it to be non-empty.
 * performExecute delegates to the nested Executive, which reads the configuration from the
 * SMSConfigurationManager bean and converts it into a fresh OnDemandConfigurationDTO. It then
 * filters the SMSPluginManager's plugin names into that DTO. copyResult takes only the DTO from
 * another instance, and reset clears both fields.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandConfigurationDTO;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.smsplugin.SMSPluginManager;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This command looks up the On-Demand Authenticator Configuration for a realm.
 * 
 */
public final class LookupOnDemandConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = -8247842713771612618L;
    
    private String realmGuid;
    
    /**
     * Output; each execution that gets past the configuration lookup replaces it with a new DTO
     * instead of updating the old one.
     */
    private OnDemandConfigurationDTO onDemandConfigDTO = null;

    /**
     * Constructor
     */
     public LookupOnDemandConfigurationCommand() {
    }

     
    /**
     * Constructor. Command input data is set to the value passed in.
     *  
     * @param realmGuid The realm guid
     */
    public LookupOnDemandConfigurationCommand(String realmGuid)
    {
        this.realmGuid = realmGuid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }

    @Override
    protected byte getTxOption()
    {
        return 0;
    }
    
    
    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        LookupOnDemandConfigurationCommand.Executive.execute( this );
    }    
    
    
    @Override
    protected boolean isReadyToCallExecute()
    {
        // A null or empty realmGuid blocks execution; any other string is left to GUID.parse.
        return (!StringUtils.isEmpty(realmGuid));
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult( TargetableCommand tc )
    {
        LookupOnDemandConfigurationCommand result = ( LookupOnDemandConfigurationCommand ) tc;
        // Only the result is copied; this instance's realmGuid stays as it was.
        onDemandConfigDTO = result.getOnDemandConfigurationDTO();
    }
    
    /**
     * @see com.rsa.command.ICommand#reset()
     */
    @Override
    public void reset()
    {
        realmGuid = null;
        onDemandConfigDTO = null;
    }
    
    /**
     * This class holds the logic associated with the execution of the command.
     */
    private static final class Executive
    {
        
        public static void execute( LookupOnDemandConfigurationCommand cmd )
                throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
        {
            final SMSConfigurationManager smsConfigAdmin = (SMSConfigurationManager) ComponentUtils
                    .getBean( "SMSConfigurationManager" );
            final SMSPluginManager smsPluginAdmin = (SMSPluginManager) ComponentUtils.getBean("SMSPluginManager");
            SMSConfiguration bizSMSConfiguration = null;
            
            
            try {
                
                // If the parse or the lookup throws, cmd.onDemandConfigDTO keeps its previous
                // value, because the new DTO is created only after this line.
                bizSMSConfiguration = smsConfigAdmin.lookup(GUID.parse(cmd.realmGuid));
                // The DTO is attached to the command before it is filled, so an exception thrown
                // after this line leaves the command holding a partly filled DTO.
                cmd.onDemandConfigDTO = new OnDemandConfigurationDTO();
                Converter.convertBizToCmd(cmd.onDemandConfigDTO, bizSMSConfiguration);
                
                // every plugin except the configured SMTP plugin is offered as an SMS plugin
                List<String> plist = smsPluginAdmin.listAllPlugins();
                // A null SMTP plugin name matches no plugin in the equals test below, so in that
                // case every listed plugin is kept.
                String smtpPluginName = bizSMSConfiguration.getSMTPPluginName();
                ArrayList<String> smsList = new ArrayList<String>();
                
                // Example: listed plugins A, B, C with SMTP plugin B give smsList A, C; the
                // listing order and any duplicate names are kept.
                for (String plugin : plist) {
                    if(!plugin.equals(smtpPluginName)) {
                        smsList.add(plugin);
                    }
                }
                
                // With no remaining plugins the setter is skipped, so availableSMSPlugins stays as
                // convertBizToCmd left it rather than being set to an empty array.
                int smslistSize = smsList.size();
                if(smslistSize > 0) {
                    String[] smsPlugins = new String[smslistSize];
                    // The array is sized exactly to the list, so toArray fills that same array and
                    // returns it.
                    cmd.onDemandConfigDTO.setAvailableSMSPlugins(smsList.toArray(smsPlugins));
                }
                
            } catch ( com.rsa.common.InsufficientPrivilegeException noPrivs ) {
                throw new InsufficientPrivilegeException( noPrivs );
            } catch (GUID.UnknownGUIDTypeException ex) {
                // A GUID string the parser cannot type is reported with the INVALID_GUID code,
                // without keeping the original exception as a cause.
                throw new InvalidArgumentException( "Invalid GUID", "INVALID_GUID" );
            } catch ( com.rsa.common.InvalidArgumentException invalidArg ) {
                throw new InvalidArgumentException( invalidArg );
            }
            
        }
    }
    
    /**
     *   Return the on-Demand configuration of a specified realm.
     * 
     * @return The on-Demand configuration for a realm.
     */
    public OnDemandConfigurationDTO getOnDemandConfigurationDTO()
    {
        return onDemandConfigDTO;
    }
    
    public void setOnDemandConfigurationDTO(OnDemandConfigurationDTO dto) {
        // Sets the result directly without a lookup; a later successful execution replaces it with
        // a new DTO.
        onDemandConfigDTO = dto;
    }
    
    /**
     * Get realm GUID.
     * @return guid The input realm guid
     */
    public String getRealmGuid() 
    {
        return realmGuid;
    }

    /**
     * Set realm GUID.
     * @param realmGuid Input realm guid
     */
    public void setRealmGuid(String realmGuid) 
    {
        this.realmGuid = realmGuid;
    }
}
