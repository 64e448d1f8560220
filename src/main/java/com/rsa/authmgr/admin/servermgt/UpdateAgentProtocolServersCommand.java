/*
 * Updates a batch of existing agent protocol servers given as a DTO array. The command is ready
 * once the array is non-null. performExecute looks up a CommandToDomainServerConverter bean and a
 * ServerAdministration bean by the names in Strings.VALUES. It then converts and updates each DTO
 * in array order. Each common-layer failure is rewrapped as its command-layer counterpart. The
 * command returns no result, so copyResult has nothing to copy, and reset clears the array.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.CommandToDomainServerConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command updates previously added {@link com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO}s specified in AgentProtocolServerDTO[].
 *
 */
public final class UpdateAgentProtocolServersCommand extends TargetableCommand {

    // Encoded bean names, decoded on first use
    private static final class Strings {
        /**
         * Index 0 is the converter bean name and index 1 is the ServerAdministration bean name.
         */
        private static final String[] VALUES = {decode(toChars("")),
                decode(toChars(""))};

        /**
         * When the input has fewer than two characters, its first character is XORed with a fixed
         * mask before decoding.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x79;
            }
            return chars;
        }

        /**
         * Each char is XORed with one of five keys chosen by index mod 5. For example, index 4
         * gives 4 % 5 = 4, which takes the default key 121. The result is interned.
         */
        private static String decode(char[] chars) {
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    public UpdateAgentProtocolServersCommand() {
    }




    @Override
    protected boolean isReadyToCallExecute() {
        // Only null blocks execution. An empty array passes, and performExecute then updates
        // nothing.
        if (agentProtocolServerDTOs == null) {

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



    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            ConcurrentUpdateException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException {
        // Get a ServerAdministration reference
        ServerAdministration serverAdmin =
                (ServerAdministration) ComponentUtils
                        .getBean(Strings.VALUES[1]);

        // Get a dto to domain object converter
        CommandToDomainServerConverter converter =
                (CommandToDomainServerConverter) ComponentUtils
                        .getBean(Strings.VALUES[0]);


        // An exception on any element ends the loop. Servers earlier in the array have already
        // been sent to update, and later ones are not attempted.
        try {
            // Update each of the servers specified
            for (AgentProtocolServerDTO server : getAgentProtocolServerDTOs()) {
                // Create a AgentProtocolServer
                AgentProtocolServer domainServer = new AgentProtocolServer();
                // Convert to domain object
                domainServer =
                        converter.convert(domainServer, server);

                // Execute the server administration call
                serverAdmin.update(domainServer);
            }


        } catch (com.rsa.common.DuplicateDataException e) {
            // Maps each common-layer exception to the command-layer type of the same name, so
            // callers see only the types declared on execute.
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
    protected void copyResult(final TargetableCommand paramCommand) {
        // Nothing needs to be copied.
    }

    @Override
    public void reset() {
    	// Clears the input, so the command is not ready again until a new array is set.
    	agentProtocolServerDTOs = null;
    }



    public AgentProtocolServerDTO[] getAgentProtocolServerDTOs() {
        return agentProtocolServerDTOs;
    }

    public void setAgentProtocolServerDTOs(final AgentProtocolServerDTO[] paramAgentProtocolServerDTOs) {
        this.agentProtocolServerDTOs = paramAgentProtocolServerDTOs;
    }


    /**
     * Input array of servers to update, required to be non-null before execution.
     */
    private AgentProtocolServerDTO[] agentProtocolServerDTOs = null;


    static final long serialVersionUID = -5501882033180206153L;
}
