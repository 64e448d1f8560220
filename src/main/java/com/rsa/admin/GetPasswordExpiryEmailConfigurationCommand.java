/*
 * Reads the password-expiry section of the configuration stored for the home instance and turns
 * that key/value map into a PasswordExpiryEmailConfigurationDTO held in a field. performExecute
 * does the lookup and conversion and translates the configuration service's exceptions into
 * command-layer ones. copyResult fills this instance from another instance of the same command,
 * and reset or the setter replace the held DTO.
 */
package com.rsa.admin;

import com.rsa.admin.data.PasswordExpiryEmailConfigurationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PasswordExpiryEmailConfigConverter;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.Map;

public class GetPasswordExpiryEmailConfigurationCommand extends TargetableCommand
{
    private static final long serialVersionUID = 1294250225588417441L;

    /**
     * Holds the last result; performExecute does not clear it first, so a run that throws leaves
     * the previous value in place.
     */
    private PasswordExpiryEmailConfigurationDTO passwordExpiryEmailConfigDTO;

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
    public void execute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException,
            CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException,
            CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException  
    {        
        // The configuration is keyed by the home instance's id, so only that instance's
        // password-expiry section is read.
        GUID instanceId = HomeInstanceID.get(); 
        ConfigurationService config = (ConfigurationService)
        ComponentUtils.getBean("ConfigurationService");

        try
        {
            Map<String,Object> configValues =
                config.getConfiguration(instanceId.getId(),
                                        PasswordExpiryEmailConfigConverter.PASSWORD_EXPIRY_SECTION);
            // The DTO is assigned only after both the read and the conversion return without
            // throwing.
            passwordExpiryEmailConfigDTO = PasswordExpiryEmailConfigConverter.convertToDTO(configValues);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            // Privilege and not-found exceptions from the common package are rewrapped in the
            // command package's types of the same simple names, keeping the original as cause.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } 
        catch (InvalidArgumentException e)
        {
            // An InvalidArgumentException from the read or the conversion reaches the caller only
            // as the cause of a SystemException.
            throw new SystemException(e);
        }
    }

    @Override
    protected boolean hasReturnResult()
    {
        // Returns true, paired with copyResult below, which pulls the DTO from another instance of
        // this command.
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand tc)
    {
        // The cast requires tc to be this same class; any other TargetableCommand fails with
        // ClassCastException. The DTO reference is taken over as it is.
        GetPasswordExpiryEmailConfigurationCommand result = (GetPasswordExpiryEmailConfigurationCommand) tc;

        passwordExpiryEmailConfigDTO = result.getPasswordExpiryEmailConfigDTO();
    }

    public void reset()
    {
        // Clears the result; the getter returns null until performExecute, copyResult or the
        // setter assigns it again.
        passwordExpiryEmailConfigDTO = null;
    }

    /**
     * Sets the passwordExpiryEmailConfigDTO
     * 
     * @param passwordExpiryEmailConfigDTO the passwordExpiryEmailConfigDTO to set
     */
    public void setPasswordExpiryEmailConfigDTO(PasswordExpiryEmailConfigurationDTO passwordExpiryEmailConfigDTO)
    {
        this.passwordExpiryEmailConfigDTO = passwordExpiryEmailConfigDTO;
    }

    /**
     * Gets passwordExpiryEmailConfigDTO
     * 
     * @return configDTO password expiry email configuration DTO
     */
    public PasswordExpiryEmailConfigurationDTO getPasswordExpiryEmailConfigDTO()
    {
        return passwordExpiryEmailConfigDTO;
    }
}
