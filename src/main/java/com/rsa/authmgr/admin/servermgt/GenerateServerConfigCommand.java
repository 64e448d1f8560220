package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.CommandToBizServerConfigParamsConverter;
import com.rsa.authmgr.admin.servermgt.data.ServerConfigParametersDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerator;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command executes generation of the server configuration file.
 * 
 */
public final class GenerateServerConfigCommand
  extends TargetableCommand
{
    private static final class Executive {
        private static final String[] decodedStrings = { decodeXorString(toXorChars("")), decodeXorString(toXorChars("")) };
        public static void execute(GenerateServerConfigCommand command)
            throws InsufficientPrivilegeException, ServerConfigGenerationException,
            DataNotFoundException, InvalidArgumentException {
            ServerConfigGenerator serverConfigGenerator = (ServerConfigGenerator) ComponentUtils
                .getBean(decodedStrings[0]);
            CommandToBizServerConfigParamsConverter converter = (CommandToBizServerConfigParamsConverter) ComponentUtils
                .getBean(decodedStrings[1]);
            try {
                GUID guid = null;
                if (command.serverConfigParametersDTO != null) {
                    guid = serverConfigGenerator.generateServerConfig(converter
                        .convert(command.getServerConfigParametersDTO()));
                } else {
                    guid = serverConfigGenerator.generateServerConfig();
                }
                command.fileId = guid.getTypedGuid();
            } catch (com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException e) {
                throw new ServerConfigGenerationException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
        private static char[] toXorChars(String s) {
            char[] ca = s.toCharArray();
            if (ca.length < 2) {
                ca[0] ^= '+';
            }
            return ca;
        }
        private static String decodeXorString(final char[] ca) {
            for (int l,i = 0,i1; i < (l=ca.length); i++) {
                ca[i]^=((i1 = i % 5) == 0)?'N':(i1 == 1)?'Z':(i1 == 2)?')':(i1 == 3)?'b':'+';
            }
            return new String(ca).intern();
        }
    }
    /**
     * serial version UID
     */
    static final long     serialVersionUID = -6370427392237839233L;
    /**
     * File GUID.
     */
    private String        fileId           = null;

    /**
     * File configuration parameters.
     */
    private ServerConfigParametersDTO serverConfigParametersDTO = null;

    private boolean       executeWithParameters = false;

    /**
     * Constructs a new Server Configuration command.
     */
    public GenerateServerConfigCommand()
    {
        super();
    }

    /**
     * Executes the command.
     * 
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     * @throws SystemException
     * @throws CommandException
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, ServerConfigGenerationException,
        DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Executes the command on the given target.
     * 
     * @param target
     *            the command target
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     * @throws SystemException
     * @throws CommandException
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
        ServerConfigGenerationException, DataNotFoundException, InvalidArgumentException,
        CommandException, SystemException {
        super.execute(target);
    }

    /**
     * This method does the real work for this command
     * 
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
        ServerConfigGenerationException, DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    /**
     * This method returns true when all the required parameters for this
     * command have been set.
     * 
     * @return true if all the required parameters have been set, false otherwise.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        boolean flag = true;
        if (this.executeWithParameters) {
            if (this.serverConfigParametersDTO == null || !this.serverConfigParametersDTO.validate()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Resets the command to its initial state.
     */
    @Override
    public void reset()
    {
        this.fileId = null;
        this.serverConfigParametersDTO = null;
        this.executeWithParameters = false;
    }

    /**
     * Copy result values that performExecution has generated.
     * @param result
     *            update with this result
     */
    @Override
    protected void copyResult(TargetableCommand result)
    {
        fileId = ( (GenerateServerConfigCommand) result).getFileId();
    }

    /**
     * Will this command execute using server configuration parameters.
     * 
     * @return the executeWithParameters
     */
    public boolean isExecuteWithParameters()
    {
        return this.executeWithParameters;
    }

    /**
     * Will execute this command using server configuration parameters.
     * 
     * @param executeWithParameters the executeWithParameters to set
     */
    public void setExecuteWithParameters(boolean executeWithParameters)
    {
        this.executeWithParameters = executeWithParameters;
    }

    /**
     * Returns the parameters for generating server configuration file.
     * 
     * @return the serverConfigParametersDTO
     */
    public ServerConfigParametersDTO getServerConfigParametersDTO()
    {
        return this.serverConfigParametersDTO;
    }

    /**
     * Set the parameters for generating server configuration file.
     * 
     * @param serverConfigParametersDTO the serverConfigParametersDTO to set
     */
    public void setServerConfigParametersDTO(
        ServerConfigParametersDTO serverConfigParametersDTO)
    {
        this.serverConfigParametersDTO = serverConfigParametersDTO;
    }

    /**
     * Get the GUID of the File.
     * 
     * @return File GUID.
     */
    public String getFileId()
    {
        return this.fileId;
    }

    /**
     * Set the GUID of the File.
     * 
     * @param fileId File GUID.
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
}
