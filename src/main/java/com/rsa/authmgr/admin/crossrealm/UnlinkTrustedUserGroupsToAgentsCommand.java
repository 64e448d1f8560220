package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for unlinking trusted user groups from agents.
 *
 */
public final class UnlinkTrustedUserGroupsToAgentsCommand extends TargetableCommand {
    private static final long serialVersionUID = -6750512370283481192L;
    private static final class Executive
    {
        private static final String[] STRINGS = {
            unmask(mask("")),
            unmask(mask("")),
            unmask(mask("")),
            unmask(mask("")),
            unmask(mask("")),
            unmask(mask(""))
        };
        
        public static void execute(UnlinkTrustedUserGroupsToAgentsCommand command)
                throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException,
                DuplicateDataException, ConcurrentUpdateException
        {
            if ((command.agents == null) || (command.agents.length == 0))
            {
                throw new InvalidArgumentException(Executive.STRINGS[2], Executive.STRINGS[1]);
            }
            if ((command.groups == null) || (command.groups.length == 0))
            {
                throw new InvalidArgumentException(Executive.STRINGS[2], Executive.STRINGS[5]);
            }

            try
            {
                GUID[] agentGuids = new GUID[command.agents.length];

                for (int i = 0; i < command.agents.length; i++) {
                    agentGuids[i] = GUID.parse(command.agents[i]);
                    if (agentGuids[i] == null) {
                        throw new InvalidArgumentException(
                                Executive.STRINGS[4], Executive.STRINGS[3]);
                    }
                }

                GUID[] groupGuids = new GUID[command.groups.length];
                for (int i = 0; i < command.groups.length; i++) {
                    groupGuids[i] = GUID.parse(command.groups[i]);
                    if (groupGuids[i] == null) {
                        throw new InvalidArgumentException(
                                Executive.STRINGS[4], Executive.STRINGS[3]);
                    }
                }

                TrustedUserGroupAdministration administration = (TrustedUserGroupAdministration) ComponentUtils
                        .getBean(Executive.STRINGS[0]);

                for (int i = 0; i < agentGuids.length; i++) {
                    for (int j = 0; j < groupGuids.length; j++) {
                        administration.unlinkTrustedUserGroupToAgent(agentGuids[i], groupGuids[j]);
                    }
                }
            }
            catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(
                        e.getMessage(), Executive.STRINGS[3]);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
                throw new ConcurrentUpdateException(e);
            }
            catch (com.rsa.common.DuplicateDataException e)
            {
                throw new DuplicateDataException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e.getMessage(),
                    e.getMessageKey(), null);
            }
        }

        // First decoding step: single-character strings get their only character flipped.
        private static char[] mask(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
            {
                chars[0] ^= 0x46;
            }
            return chars;
        }

        // Second decoding step: XOR with a repeating five-value key.
        private static String unmask(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Group GUIDs
     */
    protected String[] groups  = null;
    /**
     * Agent GUIDs
     */
    protected String[] agents  = null;

    /**
     * Constructs command
     */
    public UnlinkTrustedUserGroupsToAgentsCommand() {
    }

    /**
     * Constructs command given agentGuids and groupGuids
     *
     * @param agentGuids
     *        Agent GUIDs
     * @param groupGuids
     *        Group GUIDs
     */
    public UnlinkTrustedUserGroupsToAgentsCommand(String agentGuids[], String groupGuids[]) {
        setAgentGuids(agentGuids);
        setGroupGuids(groupGuids);
    }

    /**
     * Unlink user groups from agents
     *
     * @throws InvalidArgumentException
     *         invalid or missing GUIDs were given
     * @throws InsufficientPrivilegeException
     *         the user does not have permission to perform this operation
     */
    @Override
    protected void performExecute() throws InvalidArgumentException,
        InsufficientPrivilegeException,
        DataNotFoundException,
        DuplicateDataException,
        ConcurrentUpdateException {
        Executive.execute(this);
    }

    /**
     * Does this command have a return result?
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * is command ready?
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if ((agents != null) &&
                (groups != null)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the data for this command instance.
     */
    @Override
    public void reset()
    {
        agents = null;
        groups = null;
    }

    /**
     * Get a list of agents
     *
     * @return List of agent GUIDs In string format
     */
    public String[] getAgentGuids() {
        return agents;
    }

    /**
     * Set a list of agents
     *
     * @param agentGuids
     *        List of agent GUIDs In string format
     */
    public void setAgentGuids(String[] agentGuids) {
        agents = agentGuids;
    }

    /**
     * Get a list of user groups
     *
     * @return List of group GUIDs
     */
    public String[] getGroupGuids() {
        return groups;
    }

    /**
     * Set a list of user groups
     *
     * @param groupGuids
     *        List of group GUIDs
     */
    public void setGroupGuids(String[] groupGuids) {
        groups = groupGuids;
    }
}
