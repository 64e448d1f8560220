/*
 * Lists the trusted user groups linked to one agent. The caller sets an agent GUID string and the
 * command framework calls performExecute, which hands the command to the nested Executive.
 * Executive fetches the groups through an AgentAdministration component and stores them back on
 * the command as list DTOs. copyResult carries the groups array from an executed instance into
 * this one, so the caller reads the result through getGroups. Business-layer exceptions are
 * rewrapped as the command-layer types of the same name, and a GUID of unknown type is reported as
 * an invalid argument.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class ListTrustedUserGroupsForAgentCommand
extends TargetableCommand
{
    private static final long serialVersionUID = 3268244640577175515L;

    /**
     * Agent GUID in string form. It is parsed with GUID.parse only at execution time, so a
     * malformed value is not caught by isReadyToCallExecute.
     */
    protected String agentGuid;

    /**
     * Result of execution. It is null until Executive calls setGroups or copyResult copies it in,
     * and null again after reset.
     */
    protected ListTrustedUserGroupDTO[] groups =
        null;

    /**
     * default constructor
     */
    public ListTrustedUserGroupsForAgentCommand()
        {
            super();
        }

    /**
     * constructor
     *
     * @param agentGuid agent guid
     */
    public ListTrustedUserGroupsForAgentCommand(final String agentGuid)
        {
            super();

            // Goes through the setter, so this constructor leaves the same state as the default
            // constructor followed by setAgentGuid.
            setAgentGuid(agentGuid);
        }

    /**
     *  group category of the command.
     */
    protected byte getCmdCategory()
        {
            return 66;
        }

    /**
     * transaction option of the command.
     */
    protected byte getTxOption()
        {
            return 0;
        }

    /**
     * list trusted user groups of an identified agent.
     *
     * @exception InvalidArgumentException to be thrown when input argument is not valid
     * @exception InsufficientPrivilegeException to be thrown when user does not have appropriate privilege
     * @exception DataNotFoundException to be thrown when associated data is not found
     */
    protected void performExecute()
    throws InvalidArgumentException,
        InsufficientPrivilegeException,
        DataNotFoundException,
        ObjectInUseException
        {
            // All validation and lookup work happens in Executive, which writes its result onto
            // this same instance.
            ListTrustedUserGroupsForAgentCommand.Executive.execute(this);
        }

    /**
     * copy command execution result.
     */
    protected void copyResult(final TargetableCommand srcCmd)
        {
            // Assumes the source command is of this class; any other TargetableCommand subclass
            // causes a ClassCastException here.
            ListTrustedUserGroupsForAgentCommand tmpCmd =
                (ListTrustedUserGroupsForAgentCommand)srcCmd;

            // Copies the array reference, not its elements, so both commands then share one array.
            groups = tmpCmd.groups;
        }

    /**
     * 	have all required properties/data been set? Basic check only.
     *
     * @return true if ready, otherwise false
     */
    protected boolean isReadyToCallExecute()
        {
            // Only null is rejected here. An empty string passes this check and is rejected later
            // by Executive with an InvalidArgumentException.
            if (agentGuid != null)
                {
                    return true;
                }
            else
                {
                    return false;
                }
        }

    /**
     * reset this command.
     */
    public void reset()
        {
            // Clears the input and the result together, so a reused instance cannot return groups
            // that belong to a previous agent.
            agentGuid = null;
            groups = null;
        }

    public void setAgentGuid(final String agentGuid)
        {
            this.agentGuid = agentGuid;
        }

    public String getAgentGuid()
        {
            return this.agentGuid;
        }

    public void setGroups(final ListTrustedUserGroupDTO[] groups)
        {
            this.groups = groups;
        }

    public ListTrustedUserGroupDTO[] getGroups()
        {
            return this.groups;
        }

    /**
     * Executive class
     *
     */
    private static final class Executive
        {
            /**
             * Built once when Executive is initialised, by passing each literal through toChars
             * and then decode. Entry 0 is the identifier passed to ComponentUtils.getBean. Entry 1
             * is the message key for an unknown GUID type. Entries 2 and 3 are the message and key
             * used when the agent GUID is missing.
             */
            private static final String[] STRINGS = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
            };

            /**
             * execute the command
             *
             * @param cmd the parent command
             */
            public static void execute(
                    final ListTrustedUserGroupsForAgentCommand cmd)
            throws
                InvalidArgumentException,
                InsufficientPrivilegeException,
                DataNotFoundException
                {

                    // A null GUID and an empty GUID both end in the same InvalidArgumentException
                    // built from entries 2 and 3.
                    if (cmd.agentGuid != null)
                        {
                            if (cmd.agentGuid.length() != 0)
                                {
                                    try
                                        {
                                            // The component is looked up on every execution rather
                                            // than cached in Executive.
                                            AgentAdministration aaBean =
                                                (AgentAdministration)com.rsa.ims.components.ComponentUtils.getBean(STRINGS[0]);

                                            // GUID.parse may throw GUID.UnknownGUIDTypeException,
                                            // which is mapped to InvalidArgumentException below.
                                            TrustedUserGroup []groups =
                                                aaBean.searchTrustedUserGroupsByAgentID(
                                                    GUID.parse(cmd.getAgentGuid()));

                                            // The output array has the same length as the search
                                            // result, so an agent with no groups yields an empty
                                            // array.
                                            ListTrustedUserGroupDTO []listGroups =
                                                new ListTrustedUserGroupDTO[groups.length];

                                            for(int i = 0; i < groups.length; i++)
                                                {
                                                    // One DTO per entity, in the order the search
                                                    // returned them.
                                                    listGroups[i] = Converter.convertBizToCmdListObject(groups[i]);
                                                }

                                            cmd.setGroups(listGroups);
                                        }
                                    catch (com.rsa.common.InvalidArgumentException e)
                                        {
                                            // Keeps only the message and message key of the
                                            // original exception. The other branches wrap the
                                            // whole exception instead.
                                            throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
                                        }
                                    catch (com.rsa.common.InsufficientPrivilegeException e)
                                        {
                                            throw new InsufficientPrivilegeException(e);
                                        }
                                    catch (com.rsa.common.DataNotFoundException e)
                                        {
                                            throw new DataNotFoundException(e);
                                        }
                                    catch (GUID.UnknownGUIDTypeException e)
                                        {
                                            // The message comes from the parse failure, and the
                                            // message key comes from entry 1.
                                            throw new InvalidArgumentException(e.getMessage(),
                                                                        STRINGS[1], null);
                                        }
                                }
                            else
                                {
                                    throw new InvalidArgumentException(
                                        STRINGS[2], STRINGS[3]);
                                }
                        }
                    else
                        {
                            throw new InvalidArgumentException(STRINGS[2], STRINGS[3]);
                        }
                }

            /**
             * first step of restoring an encoded string constant.
             */
            private static char[] toChars(final String s)
                {
                    // When the string has fewer than two characters, its first character is XORed
                    // with 0xa before decode applies its own key.
                    char[] chars = s.toCharArray();

                    if (chars.length < 2)
                        {
                            chars[0] ^= 0xa;
                        }

                    return chars;
                }

            /**
             * second step of restoring an encoded string constant.
             */
            private static String decode(final char[] chars)
                {
                    // Each character is XORed with a key picked by its index modulo 5 from a cycle
                    // of five values. For example, index 7 gives 7 % 5 = 2 and therefore key 91.
                    // Applying the same XOR twice restores the input.
                    for (int i = 0; i < chars.length; i++)
                        {
                            int key;

                            switch (i % 5)
                                {
                                    case 0:
                                        key = 11;
                                        break;
                                    case 1:
                                        key = 115;
                                        break;
                                    case 2:
                                        key = 91;
                                        break;
                                    case 3:
                                        key = 35;
                                        break;
                                    default:
                                        key = 10;
                                        break;
                                }

                            chars[i] = (char) (chars[i] ^ key);
                        }

                    // intern returns the pooled instance, so equal strings decoded anywhere share
                    // one object.
                    return new String(chars).intern();
                }

        }




}
