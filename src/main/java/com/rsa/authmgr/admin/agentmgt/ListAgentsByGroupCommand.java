/*
 * Asks for the agents that belong to one group, given as a GUID string, and carries back a
 * ListAgentDTO array with each agent's security domain name filled in. The caller sets the group
 * id through the constructor or setGroupGuid. isReadyToCallExecute admits only a non-empty id.
 * performExecute then hands the command to the nested Executive, which writes agentDTOs directly
 * on the same instance. copyResult moves that array from a result command into this one. Executive
 * parses the id, searches through an AgentLocator bean, converts each agent, resolves domain names
 * through a SecurityDomainAdministration bean and rewraps lower-level exceptions into the command
 * exception types.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.ListAgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class ListAgentsByGroupCommand extends TargetableCommand
{
    /**
     * Explicit serial version; changing it makes previously serialized instances of this class
     * unreadable.
     */
    static final long serialVersionUID = -762583472907221312L;

    /**
     * Kept as a string and parsed only during execution, so a malformed id is reported then, not
     * when it is set.
     */
    private String groupId;
    /**
     * One entry per agent found; null until execution or copyResult fills it, and cleared again by
     * reset.
     */
    private ListAgentDTO[] agentDTOs;

    public ListAgentsByGroupCommand()
    {
    }

    public ListAgentsByGroupCommand(String groupId)
    {
        this.setGroupGuid(groupId);
    }

    @Override
    protected byte getCmdCategory()
    {
        // Same category value that ListGroupsByAgentCommand returns.
        return 66;
    }

    @Override
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Sets the guid for the group the agents should be filtered by.
     * @param groupId the guid of the group
     */
    public void setGroupGuid(String groupId)
    {
        this.groupId = groupId;
    }

    /**
     * return the guid for the group the agents should be filtered by.
     */
    public String getGroupGuid()
    {
        return this.groupId;
    }

    /**
     * An empty string fails here as well as null, so Executive never sees a zero-length id;
     * ListGroupsByAgentCommand rejects only null.
     */
    protected boolean isReadyToCallExecute()
    {
        return ((this.groupId != null) && (this.groupId.length() != 0));
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException
    {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand commandResult)
    {
        // The cast assumes the result is an instance of this class; any other type throws
        // ClassCastException. Only the agent array is copied, and groupId keeps the value set on
        // this instance.
        ListAgentsByGroupCommand cmd = (ListAgentsByGroupCommand) commandResult;
        this.agentDTOs = cmd.getAgents();
    }

    public ListAgentDTO[] getAgents()
    {
        return agentDTOs;
    }

    public void setAgents(ListAgentDTO[] agentDTOs)
    {
        this.agentDTOs = agentDTOs;
    }

    /**
     * Clears both input and output so the instance can be reused for another group.
     */
    public void reset()
    {
        agentDTOs = null;
        groupId = null;
    }

    private static final class Executive
    {
        /**
         * Built once when Executive is loaded. Indexes 4 and 5 name the beans fetched in execute,
         * and the other entries feed exception arguments and domain-name fallbacks.
         */
        private static final String[] strings = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        };

        protected Executive()
        {
        }

        /**
         * Executes to list Agents that are members of a group
         * @param cmd ListAgentsByGroupCommand
         * @throws InsufficientPrivilegeException InsufficientPrivilegeException
         * @throws DataNotFoundException DataNotFoundException
         * @throws InvalidArgumentException InvalidArgumentException
         */
        public static void execute(ListAgentsByGroupCommand cmd)
                throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
        {
            try
            {
                // The bean is looked up by the name in strings[5]; if it is of another type, the
                // cast throws ClassCastException.
                AgentLocator agentmgr = (AgentLocator) ComponentUtils.getBean(strings[5]);
                Agent[] agents = null;
                // A string GUID.parse cannot classify raises GUID.UnknownGUIDTypeException, which
                // is turned into an InvalidArgumentException below; a null result gets an
                // InvalidArgumentException with fixed arguments.
                GUID groupGUID = GUID.parse(cmd.getGroupGuid());

                if (groupGUID == null)
                {
                    throw new InvalidArgumentException(strings[2], strings[6]);
                }
                agents = agentmgr.searchAgentsByGroupId(groupGUID);

                // Sized straight from the search result, so a search with no matches yields an
                // empty array rather than null.
                cmd.agentDTOs = new ListAgentDTO[agents.length];
                // Fetched once, outside the loop, and shared by every domain lookup.
                SecurityDomainAdministration domainSvc
                        = (SecurityDomainAdministration) ComponentUtils.getBean(strings[4]);

                for(int agentCount = 0; agentCount < agents.length; agentCount++)
                {
                     // Each DTO goes to the same index as its agent, so the order matches the
                     // search result. The domain name is set after conversion, so it always comes
                     // from the lookup.
                     cmd.agentDTOs[agentCount] = Converter.convertToListAgentDTO(agents[agentCount]);
                     cmd.agentDTOs[agentCount].setSecurityDomainName(
                             lookupSecurityDomainName(domainSvc, agents[agentCount].getSecurityDomainId()));
                }
            }
            catch(com.rsa.common.InsufficientPrivilegeException exp)
            {
                throw new InsufficientPrivilegeException(exp);
            }
            catch(com.rsa.common.InvalidArgumentException exp)
            {
                // Built the same way as the GUID-type failure below: the original message, then
                // strings[3], then null.
                throw new InvalidArgumentException(exp.getMessage(), strings[3], null);
            }
            catch(com.rsa.common.DataNotFoundException exp)
            {
                 throw new DataNotFoundException(exp);
            }
            catch (GUID.UnknownGUIDTypeException exp)
            {
                throw new InvalidArgumentException(exp.getMessage(), strings[3], null);
            }
        }

        /**
         * return SecurityDomain name
         * @param domainSvc SecurityDomainAdministration
         * @param domainId GUID
         * @return SecurityDomainName
         * @throws DataNotFoundException DataNotFoundException
         */
        private static String lookupSecurityDomainName(SecurityDomainAdministration domainSvc, GUID domainId )
                throws DataNotFoundException
        {
            // Each branch below replaces this initial value.
            String secDomainName = new String("");

            try
            {
                 if (domainId != null)
                 {
                    secDomainName = domainSvc.getSecurityDomainName(domainId);
                 }
                 else
                 {
                    // An agent with no domain id gets the fixed strings[1] without calling the
                    // service.
                    secDomainName = strings[1];
                 }
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                // A missing domain does not fail the listing; the agent gets the fallback
                // strings[0], so the declared DataNotFoundException is not raised from this
                // lookup.
                secDomainName = strings[0];
            }

            return secDomainName;
        }

        // Decodes the obfuscated string constants.
        private static char[] prepare(String s)
        {
            char[] chars = s.toCharArray();
            // Only inputs shorter than two characters get this extra XOR on their first character;
            // longer inputs reach decode unchanged.
            if (chars.length < 2)
            {
                chars[0] ^= 0x4c;
            }
            return chars;
        }

        private static String decode(char[] chars)
        {
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the pattern repeats every five characters; indexes 2 and 7, for example, both use
            // the key from case 2. XOR is its own inverse, so applying the same keys again
            // restores the input.
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // intern returns the canonical instance, so equal decoded strings are the same object.
            return new String(chars).intern();
        }
    }
}
