/*
 * Updates one agent protocol server list from the DTO the caller sets. isReadyToCallExecute blocks
 * execution until the DTO is non-null. performExecute then looks up a ServerListAdministration
 * bean and a CommandToDomainServerListConverter bean by the names in Strings.VALUES. It converts
 * the DTO into a new AgentProtocolServerList and passes it to update. Each common-layer failure
 * from the conversion or the update is rewrapped as the matching command-layer exception. No
 * result is returned, and reset clears the DTO so the instance can be reused.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.CommandToDomainServerListConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command updates {@link com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO}.
 * @see com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO
 */
public final class UpdateAgentProtocolServerListCommand extends TargetableCommand {

    // Encoded bean and argument names, decoded on first use
    private static final class Strings {
        /**
         * Index 0 is the converter bean name, index 1 is the argument name reported on a bad GUID,
         * and index 2 is the ServerListAdministration bean name.
         */
        private static final String[] VALUES = {decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};

        /**
         * When the input has fewer than two characters, its first character is XORed with a fixed
         * mask before decoding.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0xd;
            }
            return chars;
        }

        /**
         * Each char is XORed with one of five keys chosen by index mod 5. For example, index 6
         * gives 6 % 5 = 1, so it uses key 21. The interned result is shared by equal values.
         */
        private static String decode(char[] chars) {
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 81;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    public UpdateAgentProtocolServerListCommand() {
    }




    @Override
    protected boolean isReadyToCallExecute() {
        // A null DTO keeps the base class from calling execute. The DTO's own contents are not
        // checked here.
        if (agentProtocolServerListDTO == null) {

                return false;

        }
            return true;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }




    public void execute() throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException,
            CommandException,
            SystemException {
        super.execute();
    }

    public void execute(final CommandTarget paramCommandTarget) throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException,
            CommandException,
            SystemException {
        super.execute(paramCommandTarget);
    }



    /**
     * Runs only after isReadyToCallExecute has found a non-null DTO.
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException {
        // Get a ServerListAdministration reference
        ServerListAdministration serverListAdmin =
                (ServerListAdministration) ComponentUtils
                        .getBean(Strings.VALUES[2]);

        // Get a dto to domain object converter
        CommandToDomainServerListConverter converter =
                (CommandToDomainServerListConverter) ComponentUtils
                        .getBean(Strings.VALUES[0]);


        // The converter receives a new, empty domain object, and its return value replaces
        // serverList. Whatever object convert returns is the one sent to update.
        try {
            // Create a AgentProtocolServerList
            AgentProtocolServerList serverList = new AgentProtocolServerList();
            // Convert to domain object
            serverList =
                    converter.convert(serverList, getAgentProtocolServerListDTO());

            // Execute the server list administration call
            serverListAdmin.update(serverList);


        } catch (GUID.UnknownGUIDTypeException e) {
            // UnknownGUIDTypeException comes from converting the DTO. It is reported against the
            // argument name in Strings.VALUES[1], with null passed as the third argument.
            throw new InvalidArgumentException(e.getMessage(),
                    Strings.VALUES[1],
                    null);
        } catch (com.rsa.common.DuplicateDataException e) {
            // Each common-layer exception is rewrapped one-for-one as its command-layer
            // counterpart, so callers see only the types declared on execute.
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        }
    }



    @Override
    public void reset() {
    	// Clears the only input; the command then stays not ready until a new DTO is set.
    	agentProtocolServerListDTO = null;
    }



    public AgentProtocolServerListDTO getAgentProtocolServerListDTO() {
        return agentProtocolServerListDTO;
    }

    public void setAgentProtocolServerListDTO(final AgentProtocolServerListDTO paramAgentProtocolServerListDTO) {
        this.agentProtocolServerListDTO = paramAgentProtocolServerListDTO;
    }


    /**
     * Single input of the command, required to be non-null before execution.
     */
    private AgentProtocolServerListDTO agentProtocolServerListDTO = null;


    static final long serialVersionUID = 9219784232751159769L;
}
