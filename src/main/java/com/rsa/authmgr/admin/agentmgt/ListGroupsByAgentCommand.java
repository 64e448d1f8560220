/*
 * Retrieves the groups an agent belongs to as a GroupDTO array, given the agent's GUID string,
 * along with a warning key when the lookup reports only partial results. The id is set through
 * setAgentId or the deprecated setAgentGuid, which the constructor still calls.
 * isReadyToCallExecute requires the id to be non-null, and performExecute passes the command to
 * the nested Executive, which writes groupDTOs and the warning key straight into this instance.
 * Executive clears CommandExecutionContext before searching, so the partial-result flag it reads
 * afterwards comes from this search. copyResult carries both result fields back to the caller's
 * instance.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.admin.data.GroupDTO;
import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.CommandExecutionContext;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Group;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * The command is usd to retrieve all groups an agents is a member of.
 *
 *
 */
// hide the property
@XMLSerializerHiddenProperties(hiddenProperties = "agentGuid")
public final class ListGroupsByAgentCommand extends TargetableCommand
{
    /**
     * Serial version UID
     */
    static final long serialVersionUID = 5326010258469813668L;

    /**
     * Null until execution, and still null when the search finds no groups, because the array is
     * allocated only for a non-empty result.
     */
    private GroupDTO[] groupDTOs = null;

    /**
     * Written by both setAgentId and setAgentGuid and read by getAgentId; it is parsed only during
     * execution.
     */
    private String guid;

    /**
     * Set only when the execution context flags partial results; reset does not clear it.
     */
    private String partialResultWarningMessageKey;


    public ListGroupsByAgentCommand()
    {
    }

    public ListGroupsByAgentCommand(String guid)
    {
        // Goes through the deprecated setter, which stores into the same field as setAgentId.
        this.setAgentGuid(guid);
    }

    @Override
    protected byte getCmdCategory()
    {
        // Same category value that ListAgentsByGroupCommand returns.
        return 66;
    }

    /**
     * Sets the agent id warning message key.
     *
     * @param partialResultWarningMessageKey warning message key
     */
    public void setPartialResultWarningMessageKey(String partialResultWarningMessageKey)
    {
        this.partialResultWarningMessageKey = partialResultWarningMessageKey;
    }

    /**
     * Gets the agent warning message key.
     *
     * @return warning message key
     */
    public String getPartialResultWarningMessageKey()
    {
        return partialResultWarningMessageKey;
    }

    @Override
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Sets the groups list
     *
     * @param grpArr
     *
     */
    public void setGroups(GroupDTO[] grpArr)
    {
        this.groupDTOs = grpArr;
    }

    /**
     * Gets the groups list
     *
     * @return GroupDTO
     */
    public GroupDTO[] getGroups()
    {
        return groupDTOs;
    }

    /**
     * Sets the agent id.
     *
     * @param agentGuid String
     */
    public void setAgentId(String agentGuid)
    {
      this.guid = agentGuid;
    }

    /**
     * Sets the agent id.
     *
     * @param agentGuid String
     * @deprecated use {@link #setAgentId(String)}
     */
    @Deprecated
    public void setAgentGuid(String agentGuid)
    {
        this.guid = agentGuid;
    }

    /**
     * Gets the agent id.
     *
     * @return String guid
     */
    public String getAgentId()
    {
        return guid;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
         // Only null is rejected; an empty string passes and reaches GUID.parse during execution.
         if (guid == null)
         {
             return false;
         }
         return true;
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException
    {
        Executive.execute(this);
    }

    /**
     * Clears the id and groups, but partialResultWarningMessageKey keeps its value.
     */
    public void reset()
    {
        guid = null;
        groupDTOs = null;
    }

    /**
     * copies the result of the executed command
     */
    protected void copyResult(TargetableCommand commandResult)
    {
        // The cast assumes the result is an instance of this class. Both result fields are copied,
        // so a null warning key on the result also clears this one.
        ListGroupsByAgentCommand cmd = (ListGroupsByAgentCommand) commandResult;
        this.groupDTOs = cmd.getGroups();
        this.partialResultWarningMessageKey = cmd.getPartialResultWarningMessageKey();
    }

    private static final class Executive
    {
        /**
         * Built once when Executive is loaded. strings[1] names the AgentAdministration bean, and
         * the other entries are exception arguments.
         */
        private static final String[] strings = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        };

        protected Executive()
        {
        }

       /**
        * executes the command creates GroupDT objects
        *
        * @throws InsufficientPrivilegeException
        * @throws DataNotFoundException
        * @throws InvalidArgumentException
        */
        public static void execute(ListGroupsByAgentCommand cmd)
                throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
        {
            // Cleared before the search so that the isPartialResults check below sees only what
            // this search recorded.
            CommandExecutionContext.clear();
            try
            {
                AgentAdministration agentAdm = (AgentAdministration) ComponentUtils
                        .getBean(strings[1]);

                // An unclassifiable string raises GUID.UnknownGUIDTypeException, which is handled
                // below; a null result throws with the fixed arguments strings[3] and strings[0].
                GUID agentGUID = GUID.parse(cmd.getAgentId());
                if (agentGUID == null)
                {
                    throw new InvalidArgumentException(strings[3], strings[0]);
                }
                Group[] groups = null;

                groups = agentAdm.searchGroupsByAgentId(agentGUID);
                // A null or empty result leaves groupDTOs unchanged, which is null for a fresh
                // command, not the empty array that ListAgentsByGroupCommand produces.
                if (groups != null && groups.length > 0)
                {
                    cmd.groupDTOs = new GroupDTO[groups.length];
                    for (int grpCnt=0; grpCnt < groups.length; ++grpCnt)
                    {
                        // Each DTO goes to the same index as its group, so the output order
                        // follows the search result.
                        cmd.groupDTOs[grpCnt] = Converter.convertGroupToCmdDTO(groups[grpCnt]);
                    }

                }

                // pass on the warnings when only partial results were found
                if (CommandExecutionContext.isPartialResults())
                {
                    cmd.partialResultWarningMessageKey = CommandExecutionContext.getPartialResultWarnings();
                }
            }
            catch(com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                // The library exception is wrapped whole here; only the GUID-type failure below is
                // rebuilt from its message with strings[2] and null.
                throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                throw new InvalidArgumentException(e.getMessage(), strings[2], null);
            }
        }

        // Decodes the obfuscated string constants.
        private static char[] prepare(String s)
        {
            char[] chars = s.toCharArray();
            // Only inputs shorter than two characters get this extra XOR on their first character;
            // longer inputs reach decode unchanged.
            if (chars.length < 2)
            {
                chars[0] ^= 0xa;
            }
            return chars;
        }

        private static String decode(char[] chars)
        {
            // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat
            // every five characters; index 6, for example, uses the case 1 key. Running the same
            // loop again restores the input.
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 85;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // intern makes equal results share one canonical String instance.
            return new String(chars).intern();
        }
    }
}
