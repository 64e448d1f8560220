/*
 * Sets the Radius profile of each listed agent in one security domain to null and returns no
 * result. The caller supplies agent GUID strings and a domain GUID string, both non-null for
 * isReadyToCallExecute. Executive.execute parses the domain GUID, validates the agent list, then
 * calls updateAgentProfile once per agent, rewrapping com.rsa.common exceptions as the matching
 * command exceptions.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public class UnlinkAgentsFromProfileCommand extends TargetableCommand {

    private static final long serialVersionUID = 8694261562129378980L;

    /**
     * All the selected agent Guids.
     */
    private String[] agentGuids = null;

    /**
     * The Security Domain guid.
     */
    private String securityDomainGuid = null;

    /**
     * Leaves both fields null, so the setters must be called before the command is ready to
     * execute.
     */
    public UnlinkAgentsFromProfileCommand() {
    }

    public UnlinkAgentsFromProfileCommand(String[] agentGuids,
            String securityDomainGuid) {
        super();
        // The caller's array is kept by reference, so changing its elements afterwards changes
        // which agents are processed.
        this.agentGuids = agentGuids;
        this.securityDomainGuid = securityDomainGuid;
    }

    public void setAgentGuids(String[] agentGuids) {
        this.agentGuids = agentGuids;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected here; an empty array or a malformed GUID string passes and is
        // checked later in Executive.
        if (this.agentGuids != null && this.securityDomainGuid != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
    DataNotFoundException, ObjectInUseException,
        InsufficientPrivilegeException, ConcurrentUpdateException,
        DuplicateDataException {

        Executive.execute(this);
    }

    @Override
    public void reset() {
        // Clears both inputs, so a reused command is not ready again until both are set.
        this.agentGuids = null;
        this.securityDomainGuid = null;
    }

    /**
     * Note that the following two methods should hold a contract:
     * If hasReturnResult() method returns true, copyResult() should be called
     * before reset(). (If hasReturnResult() method returns false,
     * copyResult() should not be called.)
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    public String[] getAgentGuids() {
        return this.agentGuids;
    }

    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    private static final class Executive {
        protected Executive() {

        }

        public static void execute(UnlinkAgentsFromProfileCommand cmd)
        throws InvalidArgumentException,
        DataNotFoundException,
        ObjectInUseException,
        InsufficientPrivilegeException,
        ConcurrentUpdateException, DuplicateDataException {

            // Parsed first, so a bad domain GUID fails before the agent list is examined or any
            // agent is touched.
            GUID sdGuid = CmdValidatorUtil.guidParse(
                    cmd.getSecurityDomainGuid(), "Security Domain");

            /**
             * Verifies if the list of Guids is valid.
             * Throws an exception otherwise.
             */
            CmdValidatorUtil.validateList(cmd.getAgentGuids(),
                        "Agent");

            RadiusProfileLinkAdministration linkAdmin =
                (RadiusProfileLinkAdministration) ComponentUtils
               .getBean(
                   "RadiusProfileLinkAdministration");

            try {
                // Agents are processed in array order and the loop stops at the first exception,
                // so agents after a failing one are not processed.
                for (String agentGuidStr : cmd.getAgentGuids()) {
                    GUID agentGuid =
                            CmdValidatorUtil.guidParse(agentGuidStr, "Agent");

                    // The profile argument is null for every agent, and the domain GUID parsed
                    // once above is reused on each call.
                    linkAdmin.updateAgentProfile(agentGuid, null, sdGuid);
                }

            } catch (com.rsa.common.DataNotFoundException e) {
                // Each com.rsa.common exception from the loop is rewrapped as the command
                // exception of the same name.
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            }
        }
    }
}
