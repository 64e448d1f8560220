package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.DomainToCommandServerConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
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
 * LookupAgentProtocolServerCommand class looks up an Agent Protocol Server for
 * which the GUID is given.
 */
public final class LookupAgentProtocolServerCommand extends TargetableCommand
{
    /*
     * The serialVersionUID should be updated when we change the interface or
     * the representation of this class.
     */
    static final long serialVersionUID = -5107069707557268190L;

    private static final class Executive
    {
        private static final String[] lookupKeys = new String[] {
                decodeString(toMaskedChars(
                        "")),
                decodeString(toMaskedChars(
                        "")),
                decodeString(toMaskedChars(
                        "")) };

        public static void execute(LookupAgentProtocolServerCommand command)
                throws InvalidArgumentException,
                       InsufficientPrivilegeException,
                       DataNotFoundException
        {
            ServerAdministration serverAdmin = (ServerAdministration) ComponentUtils
                    .getBean(lookupKeys[0]);

            DomainToCommandServerConverter visitor = (DomainToCommandServerConverter) ComponentUtils
                    .getBean(lookupKeys[2]);

            try
            {
                AgentProtocolServer proxy = serverAdmin.lookupProxy(GUID
                        .parse(command.guid));

                AgentProtocolServerDTO anAgentProtocolServerDTO = visitor
                        .convert(new AgentProtocolServerDTO(), proxy);

                command.agentProtocolServerDTO = anAgentProtocolServerDTO;

            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe)
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch (GUID.UnknownGUIDTypeException uiae)
            {
                throw new InvalidArgumentException(uiae.getMessage(), lookupKeys[1], null);
            }
            catch (com.rsa.common.DataNotFoundException dnfe)
            {
                throw new DataNotFoundException(dnfe);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
        }

        private static char[] toMaskedChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x4d);
            }
            return chars;
        }

        private static String decodeString(char[] maskedChars) {
            int limit = maskedChars.length;
            for (int i = 0; i < limit; i++) {
                switch (i % 5) {
                case 0:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x60);
                    break;
                case 1:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x64);
                    break;
                case 2:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x79);
                    break;
                case 3:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x68);
                    break;
                default:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x4d);
                    break;
                }
            }
            return new String(maskedChars).intern();
        }
    }

    private AgentProtocolServerDTO agentProtocolServerDTO = null;

    private String guid;

    /**
     * Returns the command category.
     * 
     * @return the command category
     */
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Returns the commands transaction options.
     * 
     * @return the command's transaction options
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Executes the LookupAgentProtocolServerCommand
     * 
     * @throws InsufficientPrivilegeException
     *                 when the caller does not have sufficient privileges to
     *                 perform this function
     * @throws DataNotFoundException
     *             when the request agent protocol server could not be found
     * @throws InvalidArgumentException
     *             if an argument value did not match the definition
     */
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException,
            CommandException, SystemException
    {
        super.execute();
    }

    /**
     * Executes the command against the target.
     * 
     * @param target
     *                A non-null command target. This is the target where the
     *                command should be executed.
     * @throws InsufficientPrivilegeException
     *                 when the user does not have sufficient privileges to
     *                 execute this command
     * @throws DataNotFoundException
     *                 when the requested agent protocol server could not be found
     * @throws InvalidArgumentException
     *                 if any of the required argument fields does not have a
     *                 valid value
     * @throws SystemException
     *                 if a runtime/unexpected error occurs
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException,
            CommandException, SystemException
    {
        super.execute(target);
    }

    /**
     * Looks up the agent protocol server with the given GUID and converts it
     * to a DTO.
     * 
     * @throws InsufficientPrivilegeException
     *                 when the caller does not have sufficient privileges to
     *                 perform this function
     * @throws DataNotFoundException
     *             when the request agent protocol server could not be found
     * @throws InvalidArgumentException
     *                 if the GUID is invalid or an argument value did not
     *                 match the definition
     */
    protected void performExecute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException
    {
        Executive.execute(this);
    }

    /**
     * Validates internal state to see if all required data has been set.
     * 
     * @return <code>true</code> only if internal state is correct for
     *         execution.
     */
    protected boolean isReadyToCallExecute()
    {
        if (this.guid == null)
        {
            return false;
        }

        return true;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand fromCommand)
    {
        this.agentProtocolServerDTO = ((LookupAgentProtocolServerCommand) fromCommand).getAgentProtocolServerDTO();
    }

    /**
     * Resets the LookupAgentProtocolServerCommand.
     */
    public void reset()
    {
        this.agentProtocolServerDTO = null;
        this.guid = null;
    }

    /**
     * Get the received value.
     * 
     * @return The received value of AgentProtocolServerDTO.
     */
    public AgentProtocolServerDTO getAgentProtocolServerDTO()
    {
        return this.agentProtocolServerDTO;
    }

    /**
     * Set a value for agentProtocolServer.
     * 
     * @param agentProtocolServerDTO
     *                A AgentProtocolServerDTO to sent to Server.
     */
    public void setAgentProtocolServerDTO(
            AgentProtocolServerDTO agentProtocolServerDTO)
    {
        this.agentProtocolServerDTO = agentProtocolServerDTO;
    }

    /**
     * Set a value for guid.
     * 
     * @param guid
     *                A GUID to look up.
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * Get the wanted value.
     * 
     * @return The wanted value of GUID.
     */
    public String getGuid()
    {
        return this.guid;
    }
}
