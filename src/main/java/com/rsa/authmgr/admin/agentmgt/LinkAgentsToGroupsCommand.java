package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Link agent to group command. It may link multiple agents to multiple groups.
 * This is the public wire use command class to support link agents to groups) operation.
 *
 */
public class LinkAgentsToGroupsCommand extends TargetableCommand {
    /**
     *  Serial version UID.
     */
    static final long serialVersionUID = -5123461678848734092L;

    /**
     * {@link Agent} GUID's.
     */
    private String[] agentIds = null;

    /**
     * {@link AgentGroup} GUID's.
     */
    private String[] groupIds = null;

    /**
     * Identity Source GUID.
     */
    private String identitySourceId = null;

    /**
     * Constructs a linkAgentsToGroup object.
     */
    public LinkAgentsToGroupsCommand() {
        super();
    }

    /**
     * Constructs a linkAgentsToGroups object with the specified parameters.
     * @param agentGUIDs the agent GUID's.
     * @param groupIds the group GUID's.
     */
    public LinkAgentsToGroupsCommand(final String[] agentGUIDs, final String[] groupIds) {
        setAgentGuids(agentGUIDs);
        setGroupGuids(groupIds);
    }

    /**
     * Sets the group GUID's that are to be linked to the agent.
     * @param groupIds the <code>AgentGroup</code> GUID's that are to be linked to the agent.
     */
    public void setGroupGuids(final String[] groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * Gets the group GUID's that are to be linked to the agent.
     * @return the <code>AgentGroup</code> GUID's that are to be linked to the agent.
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

    /**
     * Sets the Identity source GUID.
     * @param identitySourceId the Identity source GUID
     */
    public void setIdentitySourceGuid(final String identitySourceId) {
        this.identitySourceId = identitySourceId;
    }

    /**
     * Returns the Identity source GUID.
     * @return the identity source GUID
     */
    public String getIdentitySourceGuid() {
        return identitySourceId;
    }

    /**
     * Execution is only allowed once both the agent and group arrays are set; the identity source
     * is optional here and is checked later, only when a group GUID parses as a DNGUID.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        return (agentIds != null) && (groupIds != null);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, ObjectInUseException,
            InsufficientPrivilegeException, ConcurrentUpdateException {
        Executive.execute(this);
    }

    /**
     * Clears the agent and group arrays but leaves the identity source GUID as it was, so a reused
     * command keeps its previous identity source.
     */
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
         * Links every given agent to every given group.
         */
        public static void execute(final LinkAgentsToGroupsCommand cmd) throws InvalidArgumentException,
                DataNotFoundException, ObjectInUseException, InsufficientPrivilegeException,
                ConcurrentUpdateException {
            // Both arrays are known to be non-null here because isReadyToCallExecute requires it;
            // an empty array is rejected with INSUFFICIENT_DATA before any lookup or link is
            // attempted.
            if (cmd.getAgentGuids().length == 0) {
                throw new InvalidArgumentException("No agent GUIDs found for assignment.", "INSUFFICIENT_DATA",
                        new Object[0]);
            }
            if (cmd.getGroupGuids().length == 0) {
                throw new InvalidArgumentException("No group GUID found for assignment.", "INSUFFICIENT_DATA",
                        new Object[0]);
            }

            // The product of Agent GUID's and group GUID's can not be larger than a max batch size.
            AgentAdministration agentAdmin = (AgentAdministration)ComponentUtils.getBean("AgentAdministration");
            // Every agent is linked to every group, so the number of links is the product of the
            // two lengths; for example 5 agents and 4 groups give 20 links, which must not exceed
            // this limit.
            int maxLinksBatch = agentAdmin.getMaxLinksBatchSize();
            // The product is computed in int and is not guarded against overflow, so very large
            // arrays can wrap around.
            if ((cmd.getAgentGuids().length * cmd.getGroupGuids().length) > maxLinksBatch) {
                throw new InvalidArgumentException("Product of agents and groups is larger than maximum batch size:"
                                + maxLinksBatch, "COREMGT_MAX_BATCH_SIZE_EXCEEDED",
                                new Object[] {Integer.toString(maxLinksBatch)});
            }
            // All GUIDs are parsed and validated before any link is made, so a malformed GUID
            // fails the whole command without linking anything.
            GUID[] agentGuidArray = new GUID[cmd.getAgentGuids().length];
            for (int a = 0; a < cmd.getAgentGuids().length; a++) {
                try {
                    agentGuidArray[a] = GUID.parse(cmd.getAgentGuids()[a]);
                    // A null result from parse is treated the same as an unparseable GUID and
                    // rejected as INVALID_GUID.
                    if (agentGuidArray[a] == null) {
                        throw new InvalidArgumentException("Invalid agent GUID found.", "INVALID_GUID",
                                new Object[0]);
                    }
                } catch (GUID.UnknownGUIDTypeException e) {
                    throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[0]);
                }
            }

            GUID[] groupGuidArray = new GUID[cmd.getGroupGuids().length];
            boolean hasUnregisteredGroups = false;
            for (int b = 0; b < cmd.getGroupGuids().length; b++) {
                try {
                    groupGuidArray[b] = GUID.parse(cmd.getGroupGuids()[b]);
                    if (groupGuidArray[b] == null) {
                        throw new InvalidArgumentException("Invalid group GUID found.", "INVALID_GUID",
                                new Object[0]);
                    }
                    // A DNGUID group counts as unregistered, and its presence is what makes the
                    // identity source GUID required.
                    if (groupGuidArray[b] instanceof DNGUID) {
                        hasUnregisteredGroups = true;
                    }

                } catch (GUID.UnknownGUIDTypeException e) {
                    throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[0]);
                }
            }

            GUID identitySourceGuid = null;
            // The identity source is parsed only when there is an unregistered group; otherwise
            // null is passed to each link call.
            if (hasUnregisteredGroups) {
                    try {
                        identitySourceGuid = GUID.parse(cmd.getIdentitySourceGuid());
                        // The null check runs after parse, so what happens when the identity
                        // source is null depends on how GUID.parse handles null.
                        if (cmd.getIdentitySourceGuid() == null) {
                            throw new InvalidArgumentException("No identity source GUID found for assignment.",
                                    "INSUFFICIENT_DATA", new Object[0]);
                                }
                    } catch (GUID.UnknownGUIDTypeException e) {
                    throw new InvalidArgumentException(e.getMessage(), "INSUFFICIENT_DATA", new Object[0]);
                }
            }

            // Links are made one pair at a time with no rollback, so a failure partway through
            // leaves the pairs already processed linked.
            try {
                for (int i = 0; i < agentGuidArray.length; i++) {
                    for (int j = 0; j < groupGuidArray.length; j++) {

                        agentAdmin.linkAgentToGroup(agentGuidArray[i], groupGuidArray[j], identitySourceGuid);
                    }
                }
            } catch (com.rsa.common.DataNotFoundException notFoundException) {
                // Each com.rsa.common exception is wrapped in its command-layer counterpart, so
                // callers only see the exception types declared by performExecute.
                throw new DataNotFoundException(notFoundException);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (com.rsa.common.ObjectInUseException inuseException) {
                throw new ObjectInUseException(inuseException);
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.ConcurrentUpdateException ccException) {
                throw new ConcurrentUpdateException(ccException);
            }
        }

    }
}
