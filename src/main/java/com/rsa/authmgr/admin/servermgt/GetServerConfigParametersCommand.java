package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.BizToCommandServerConfigParamsConverter;
import com.rsa.authmgr.admin.servermgt.data.ServerConfigParametersDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerator;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command obtains server configuration parameters.
 * 
 */
public final class GetServerConfigParametersCommand
  extends TargetableCommand
{
    private static final class Executive {
        private static final String[] decodedStrings = { decodeXorString(toXorChars("")), decodeXorString(toXorChars("")) };
        public static void execute(GetServerConfigParametersCommand command)
            throws DataNotFoundException, ServerConfigGenerationException {
            ServerConfigGenerator serverConfigGenerator = (ServerConfigGenerator) ComponentUtils
                .getBean(decodedStrings[0]);
            BizToCommandServerConfigParamsConverter converter = (BizToCommandServerConfigParamsConverter) ComponentUtils
                .getBean(decodedStrings[1]);
            try {
                command.serverConfigParametersDTO = converter.convert(serverConfigGenerator.getServerConfigParameters());
            } catch (com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException e) {
                throw new ServerConfigGenerationException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
        private static char[] toXorChars(String s) {
            char[] ca = s.toCharArray();
            if (ca.length < 2) {
                ca[0] ^= '\b';
            }
            return ca;
        }
        private static String decodeXorString(final char[] ca) {
            for (int l,i = 0,i1; i < (l=ca.length); i++) {
                ca[i]^=((i1 = i % 5) == 0)?',':(i1 == 1)?'y':(i1 == 2)?'L':(i1 == 3)?'\022':'\b';
            }
            return new String(ca).intern();
        }
    }
   
    /**
     * serial version UID
     */
    static final long     serialVersionUID = 2957716496137306998L;

    private ServerConfigParametersDTO serverConfigParametersDTO = null;

    /**
     * Constructs a new GetServerConfigParametersCommand.
     */
    public GetServerConfigParametersCommand()
    {
        super();
    }

    @Override
    protected byte getCmdCategory()
    {
        return 0x42;
    }

    @Override
    protected byte getTxOption()
    {
        return 0x00;
    }

    /**
     * Executes the command.
     * 
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     * @throws SystemException
     * @throws CommandException
     */
    @Override
    public void execute() throws DataNotFoundException, ServerConfigGenerationException,
        CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws DataNotFoundException,
        ServerConfigGenerationException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * This method does the real work for this command
     * 
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     */
    @Override
    protected void performExecute() throws DataNotFoundException,
        ServerConfigGenerationException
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
        return true;
    }

    /**
     * Resets the command to its initial state.
     */
    @Override
    public void reset()
    {
        this.serverConfigParametersDTO = null;
    }

    /**
     * Copy result values that performExecution has generated.
     * @param result
     *            update with this result
     */
    @Override
    protected void copyResult(TargetableCommand result)
    {
        this.serverConfigParametersDTO = ((GetServerConfigParametersCommand) result)
            .getServerConfigParametersDTO();
    }

    @Override
    protected boolean hasReturnResult()
    {
        return true;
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
     * Sets the parameters for generating server configuration file.
     * 
     * @param serverConfigParametersDTO the serverConfigParametersDTO to set
     */
    public void setServerConfigParametersDTO(
        ServerConfigParametersDTO serverConfigParametersDTO)
    {
        this.serverConfigParametersDTO = serverConfigParametersDTO;
    }
}
