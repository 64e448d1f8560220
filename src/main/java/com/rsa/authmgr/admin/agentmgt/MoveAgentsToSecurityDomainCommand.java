package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class MoveAgentsToSecurityDomainCommand
extends TargetableCommand
{

    static final long serialVersionUID =
        -595350481763690308L;

    private String[] agentIds = null;

    private String securityDomainId = null;

    /**
     * default constructor
     */
    public MoveAgentsToSecurityDomainCommand()
        {
            super();
        }

    /**
     * constructor
     *
     * @param agentIds the identifiers of the agents to be moved.
     * @param securityDomainId the identifier of the target security domain.
     */
    public MoveAgentsToSecurityDomainCommand(final String[] agentIds,
                                             final String securityDomainId)
        {
            super();
            setAgentGuids(agentIds);
            setSecurityDomainGuid(securityDomainId);
        }

    /**
     * Set the agent GUIDs to be moved to a different security domain
     *
     * @param agentIds
     */
    public void setAgentGuids(final String[] agentIds)
        {
            this.agentIds = agentIds;
        }

    /**
     * Get the agent GUIDs of the agents to be moved to a different security domain
     *
     * @return the agent GUIDs
     */
    public String[] getAgentGuids()
        {
            return this.agentIds;
        }

    /**
     * Set the GUID of the security domain to which the agents will be moved
     *
     * @param securityDomainId
     */
    public void setSecurityDomainGuid(final String securityDomainId)
        {
            this.securityDomainId = securityDomainId;
        }

    /**
     * Get the GUID of the security domain to which the agents will be moved
     *
     * @return the GUID of the security domain
     */
    public String getSecurityDomainGuid()
        {
            return this.securityDomainId;
        }

    /**
     * It determines if the comamnd has been set up correctly and is ready to be sent for execution to
     * the server. The method implements the base {code}TargetableCommand.isReadyToCallExecute(){code}.
     */
    protected boolean isReadyToCallExecute()
        {

            if ( agentIds == null
                 ||
                 agentIds.length == 0
                 ||
                 securityDomainId == null )
                {
                    return false;
                }
            else
                {
                    int numberOfEmptyAgentIds = 0;

                    for (int i = 0; i < agentIds.length; i++)
                        {
                            if (agentIds[i].length() == 0)
                                {
                                    numberOfEmptyAgentIds++;
                                }
                        }

                    if (numberOfEmptyAgentIds != 0)
                        {
                            return false;
                        }
                }

            return true;
        }

    /**
     * Delegates to the business logic responsible for moving agents from one security domain to another.
     * The method implements the base {code}TargetableCommand.performExecute(){code}.
     */
    protected void performExecute()
    throws InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        InvalidArgumentException,
        DuplicateDataException,
        ObjectInUseException
        {

            AgentAdministration aaBean =
                (AgentAdministration)ComponentUtils.getBean("AgentAdministration");

            try
                {
                    GUID secDomainGUID = GUID.parse(this.getSecurityDomainGuid());

                    if (secDomainGUID == null)
                        {
                            throw new InvalidArgumentException(
                                "Invalid security domain GUID received.", "INVALID_GUID");
                        }

                    for (int i = 0; i < this.getAgentGuids().length; i++)
                        {

                            GUID agentGuid = GUID.parse(this.getAgentGuids()[i]);

                            if (agentGuid == null)
                                {
                                    throw new InvalidArgumentException(
                                        "Invalid agent GUID received.", "INVALID_GUID");
                                }

                            aaBean.moveAgentToSecurityDomain(agentGuid, secDomainGUID);
                        }

                    return;

                }
            catch ( com.rsa.common.InvalidArgumentException iae )
                {
                    throw new InvalidArgumentException(iae);
                }
            catch (GUID.UnknownGUIDTypeException gte)
                {
                    throw new InvalidArgumentException(gte.getMessage(), "INVALID_GUID", null);
                }
            catch (com.rsa.common.ObjectInUseException oue)
                {
                    throw new ObjectInUseException(oue);
                }
            catch ( com.rsa.common.InsufficientPrivilegeException ipe )
                {
                    throw new InsufficientPrivilegeException(ipe);
                }
            catch ( com.rsa.common.DataNotFoundException dnfe )
                {
                    throw new DataNotFoundException(dnfe);
                }
            catch ( com.rsa.common.DuplicateDataException dde )
                {
                    throw new DuplicateDataException(dde);
                }
            catch ( com.rsa.common.ConcurrentUpdateException cue )
                {
                    throw new ConcurrentUpdateException(cue);
                }
        }


    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult()
        {
            return false;
        }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset()
        {
            this.agentIds = null;
            this.securityDomainId = null;
        }

}
