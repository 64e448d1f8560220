package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.DomainToCommandServerListConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This command allows the user to lookup a Agent Protocol Server List
 * information. It has the agent protocol server list GUID of the Agent Protocol
 * Server List to look up.
 */
public final class LookupAgentProtocolServerListCommand extends
        TargetableCommand
{

    /**
     * The serialVersionUID should be updated when we change the interface or
     * the representation of this class.
     */
    static final long serialVersionUID = -6895555115931204981L;

    private static final class Executive
    {

        private static final String[] lookupKeys = new String[] {
                decodeString(toMaskedChars(
                        "")),
                decodeString(toMaskedChars(
                        "")),
                decodeString(toMaskedChars(
                        "")) };

        public static void execute(LookupAgentProtocolServerListCommand command)
                throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException
        {
            ServerListAdministration serverAdmin = (ServerListAdministration) ComponentUtils
                    .getBean(lookupKeys[2]);

            DomainToCommandServerListConverter visitor = (DomainToCommandServerListConverter) ComponentUtils
                    .getBean(lookupKeys[1]);

            try
            {

                AgentProtocolServerListDTO agentProtocolServerListDTO = visitor
                        .convert(serverAdmin.lookup(GUID.parse(command.apsListGuid)));

                command.agentProtocolServerList = agentProtocolServerListDTO;
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe)
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch (com.rsa.common.DataNotFoundException dnfe)
            {
                throw new DataNotFoundException(dnfe);
            }
            catch (GUID.UnknownGUIDTypeException uiae)
            {
                throw new InvalidArgumentException(uiae.getMessage(), lookupKeys[0]);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
        }

        private static char[] toMaskedChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x7b);
            }
            return chars;
        }

        private static String decodeString(char[] maskedChars) {
            int limit = maskedChars.length;
            for (int i = 0; i < limit; i++) {
                switch (i % 5) {
                case 0:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x08);
                    break;
                case 1:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x42);
                    break;
                case 2:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x54);
                    break;
                case 3:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x40);
                    break;
                default:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x7b);
                    break;
                }
            }
            return new String(maskedChars).intern();
        }
    }

    private String apsListGuid = null;

    private AgentProtocolServerListDTO agentProtocolServerList = null;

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
     * Looks up the Agent Protocol Server List with the given GUID.
     * 
     * @throws InsufficientPrivilegeException
     *                 when the caller does not have sufficient privileges to
     *                 perform this function
     * @throws DataNotFoundException
     *                 when the agent protocol server list could not be found.
     * @throws InvalidArgumentException
     *                 if an argument value did not match the definition
     * @throws CommandException
     *                 when a command-related processing error occurs
     * @throws SystemException
     *                 when a runtime/unexpected error occurs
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
     *                 when the agent protocol server list could not be found
     * @throws InvalidArgumentException
     *                 if any of the required argument fields does not have a
     *                 valid value
     * @throws CommandException
     *                 when a command-related processing error occurs.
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
     * Looks up the Agent Protocol Server List with the given GUID.
     * 
     * @throws InsufficientPrivilegeException
     *                 when the caller does not have sufficient privileges to
     *                 perform this function
     * @throws DataNotFoundException
     *                 when the agent protocol server list could not be found
     * @throws InvalidArgumentException
     *                 if an argument value did not match the definition
     */

    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        return !StringUtils.isEmpty(apsListGuid);
    }

    /**
     * Resets the command.
     */
    public void reset()
    {
        this.apsListGuid = null;
        this.agentProtocolServerList = null;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand fromCommand)
    {
        this.agentProtocolServerList = ((LookupAgentProtocolServerListCommand) fromCommand)
                .getAgentProtocolServerList();
    }

    /**
     * Returns the Agent Protocol Server List that is found.
     * 
     * @return AgentProtocolServerListDTO the found APS List.
     */
    public AgentProtocolServerListDTO getAgentProtocolServerList()
    {
        return agentProtocolServerList;
    }

    /**
     * Set the Agent Protocol Server List that is found.
     * 
     * @param anAgentProtocolServerList
     *                the AgentProtocolServerListDTO to set.
     */
    public void setAgentProtocolServerList(
            AgentProtocolServerListDTO anAgentProtocolServerList)
    {
        this.agentProtocolServerList = anAgentProtocolServerList;
    }

    /**
     * Returns the GUID of the Agent Protocol Server List to look up.
     * 
     * @return the Agent Protocol Server List GUID to lookup.
     */
    public String getApsListGuid()
    {
        return apsListGuid;
    }

    /**
     * Sets the GUID of the Agent Protocol Server List to fetch.
     * 
     * @param apsListGuid
     *                the GUID of the Agent Protocol Server List to fetch.
     */
    public void setApsListGuid(String apsListGuid)
    {
        this.apsListGuid = apsListGuid;
    }
}
