package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Unlink agent from group command. It may unlink multiple agents from multiple groups.
 * This is the public wire use command class to support unlink agent from groups operation.
 *
 */
public class UnlinkAgentsFromGroupCommand extends TargetableCommand {
    /**
     *  Serial version UID.
     */
    static final long serialVersionUID = 5688920609269135152L;

    /**
     * {@link Agent} GUID's.
     */
    private String[] agentIds = null;

    /**
     * {@link AgentGroup} GUID's.
     */
    private String[] groupIds = null;

    /**
     * Constructs a unlinkAgentFromGroup object.
     */
    public UnlinkAgentsFromGroupCommand() {
        super();
    }

    /**
     * Constructs an unlinkAgentsFromGroup object with the specified parameters.
     * @param agentGUIDs the agent GUID's.
     * @param groupIds the group GUID's.
     */
    public UnlinkAgentsFromGroupCommand(final String[] agentGUIDs, final String[] groupIds) {
        setAgentGuids(agentGUIDs);
        setGroupGuids(groupIds);
    }

    /**
     * Sets the group GUID's that are to be unlinked from the agent.
     * @param groupIds the <code>AgentGroup</code> GUID's that are to be unlinked from the agent.
     */
    public void setGroupGuids(final String[] groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * Gets the group GUID's that are to be unlinked from the agent.
     * @return the <code>AgentGroup</code> GUID's that are to be unlinked from the agent.
     */
    public String[] getGroupGuids() {
        return groupIds;
    }

    /**
     * Sets the agent GUID's.
     * @param agentIds the agent GUID's.
     */
    public void setAgentGuids(final String[] agentIds) {
        this.agentIds = agentIds;
    }

    /**
     * Gets the agent GUID's.
     * @return the agent GUID's.
     */
    public String[] getAgentGuids() {
        return agentIds;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Execution is only allowed once both the agent and group arrays are set.
        return (agentIds != null) && (groupIds != null);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, ObjectInUseException,
            InsufficientPrivilegeException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        setAgentGuids(null);
        setGroupGuids(null);
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Nested class to hide the actual "work" in the performExecute() method.
     *
     */
    private static final class Executive {
        /**
         * hide from public so no one can instantiate this class.
         */
        protected Executive() {
            super();
        }

        /**
         * Unlinks every given agent from every given group.
         */
        public static void execute(final UnlinkAgentsFromGroupCommand cmd) throws InvalidArgumentException,
                DataNotFoundException, ObjectInUseException, InsufficientPrivilegeException {
            // Both arrays are known to be non-null here because isReadyToCallExecute requires it;
            // an empty array is rejected with INSUFFICIENT_DATA.
            if (cmd.getAgentGuids().length == 0) {
                throw new InvalidArgumentException("No agent GUIDs found for assignment.", "INSUFFICIENT_DATA",
                        new Object[0]);
            }
            if (cmd.getGroupGuids().length == 0) {
                throw new InvalidArgumentException("No group GUID found for assignment.", "INSUFFICIENT_DATA",
                        new Object[0]);
            }

            // Unlike linking, GUIDs are parsed inside the loop, so an invalid GUID stops the batch
            // after earlier pairs have already been unlinked.
            try {
                AgentAdministration agentAdmin = (AgentAdministration)ComponentUtils.getBean("AgentAdministration");

                for (int i = 0; i < cmd.getAgentGuids().length; i++) {
                    GUID agentGUID = GUID.parse(cmd.getAgentGuids()[i]);
                    if (agentGUID == null) {
                        throw new InvalidArgumentException("Invalid agent GUID found.", "INVALID_GUID",
                                new Object[0]);
                    }
                    for (int j = 0; j < cmd.getGroupGuids().length; j++) {
                        // Each group GUID is parsed again for every agent; a bad group GUID at
                        // index j is only detected after all pairs before it have been processed.
                        GUID groupGUID = GUID.parse(cmd.getGroupGuids()[j]);
                        if (groupGUID == null) {
                            throw new InvalidArgumentException("Invalid group GUID found.", "INVALID_GUID",
                                    new Object[0]);
                        }
                        try {
                            // A DataNotFoundException is caught per pair, so a pair that is not
                            // linked is skipped and the batch continues with the remaining pairs.
                            agentAdmin.unlinkAgentFromGroup(agentGUID, groupGUID);
                        } catch (com.rsa.common.DataNotFoundException notFoundException) {
                            /* if the agent group pair does not exist just ignore and proceed to unlink
                            others in a batch */
                        }
                    }
                }
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                    // The GUID parse error is reported with a null parameter array, unlike the
                    // empty arrays used by the other INVALID_GUID errors.
                    throw new InvalidArgumentException(unknownGUID.getMessage(), "INVALID_GUID", (Object[])null);
            } catch (com.rsa.common.ObjectInUseException inuseException) {
                throw new ObjectInUseException(inuseException);
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            }
        }
    }
}
