/*
 * Looks up one agent by its GUID string and returns it as an AgentDTO. performExecute delegates to
 * the nested Executive, which parses the GUID, asks an AgentLocator component for the agent entity
 * and converts it with Converter. Not-found and privilege exceptions from the business layer are
 * rewrapped as the command-layer types of the same name. A GUID of unknown type becomes an
 * InvalidArgumentException.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command interface object for looking up for a agent.
 *
 *
 */
public final class LookupAgentCommand
extends TargetableCommand
{
    static final long serialVersionUID = -2758145728830299817L;

    /**
     * the guid of the agent to be looked up.
     */
    private String guid;

    /**
     * the DTO for passing agent to client.
     */
    private AgentDTO agent;

    /**
     * default constructor
     */
    public LookupAgentCommand()
        {
            super();
        }

    /**
     * constructor
     *
     * @param guid the guid of the agent as string.
     */
    public LookupAgentCommand(final String guid)
        {
            // Java inserts the implicit super() call, so this constructor leaves the same state as
            // the default constructor followed by setGuid.
            this.guid = guid;
        }

    /**
     * get the command category of the command.
     *
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory()
        {
            return 66;
        }

    /**
     * get command option.
     *
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption()
        {
            return 0;
        }

    /**
     * execute the command.
     */
    protected void performExecute()
    throws SystemException, InsufficientPrivilegeException,
    DataNotFoundException, InvalidArgumentException
        {
            // Executive writes the converted agent directly into this instance's agent field.
            LookupAgentCommand.Executive.execute(this);
        }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
        {
            // Only null is rejected. An empty or malformed string reaches GUID.parse during
            // execution instead.
            if (this.guid != null)
                {
                    return true;
                }
            else
                {
                    return false;
                }
        }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset()
        {
            // Clears the input and the result together, so a reused command cannot return a
            // previously looked-up agent.
            this.guid = null;
            this.agent = null;
        }

    public AgentDTO getAgent()
        {
            return this.agent;
        }

    public void setAgent(final AgentDTO agent)
        {
            this.agent = agent;
        }

    /**
     * @param guid the agent GUID to set
     */
    public void setGuid(final String guid)
        {
            this.guid = guid;
        }

    /**
     * @return the agent GUID
     */
    public String getGuid()
        {
            return this.guid;
        }

    /**
     * The command execution delegate class
     *
     */
    private static final class Executive
        {
            /**
             * Decoded once when Executive is initialised. Entry 0 is the identifier passed to
             * ComponentUtils.getBean. For an unknown GUID type, entry 2 is used as the message and
             * entry 1 as the key, the reverse index order of the other argument positions.
             */
            private static final String[] STRINGS = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
            };

            protected Executive()
                {
                    super();
                }

            /**
             * execute agent lookup.
             *
             * @param cmd
             */
            public static void execute(final LookupAgentCommand cmd)
            throws SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
                {
                    // Converter is only reached when lookup returns normally, because every caught
                    // exception below is rethrown.
                    Agent agent = null;

                    // Obtained outside the try block, so failures from getBean are not mapped by
                    // the catch clauses below.
                    AgentLocator agentLocator =
                        (AgentLocator) ComponentUtils.getBean(STRINGS[0]);

                    try
                        {
                            // Parsing and lookup share one try block, so a GUID type failure and a
                            // lookup failure are mapped in the same place.
                            agent = agentLocator.lookup(GUID.parse(cmd.guid));
                        }
                    catch (com.rsa.common.DataNotFoundException e)
                        {
                            throw new DataNotFoundException(e);
                        }
                    catch (com.rsa.common.InsufficientPrivilegeException e)
                        {
                            throw new InsufficientPrivilegeException(e);
                        }
                    catch (GUID.UnknownGUIDTypeException ugte)
                        {
                            // The parse exception's own message is discarded in favour of the
                            // fixed message and key.
                            throw new InvalidArgumentException(STRINGS[2], STRINGS[1], null);
                        }

                    // Assigns the field directly rather than through setAgent.
                    cmd.agent = Converter.convertDalDTO2AgentDTO(agent);
                }

            /**
             * first step of restoring an encoded string constant.
             */
            private static char[] toChars(final String s)
                {
                    // When the string has fewer than two characters, its first character is XORed
                    // with 0x5f before decode applies its own key.
                    char[] chars = s.toCharArray();

                    if (chars.length < 2)
                        {
                            chars[0] ^= 0x5f;
                        }

                    return chars;
                }

            /**
             * second step of restoring an encoded string constant.
             */
            private static String decode(final char[] chars)
                {
                    // Each character is XORed with a key picked by its index modulo 5 from a cycle
                    // of five values. For example, index 6 gives 6 % 5 = 1 and therefore key 53.
                    for (int i = 0; i < chars.length; i++)
                        {
                            int key;

                            switch (i % 5)
                                {
                                    case 0:
                                        key = 66;
                                        break;
                                    case 1:
                                        key = 53;
                                        break;
                                    case 2:
                                        key = 113;
                                        break;
                                    case 3:
                                        key = 27;
                                        break;
                                    default:
                                        key = 95;
                                        break;
                                }

                            chars[i] = (char) (chars[i] ^ key);
                        }

                    // intern returns the pooled instance, so equal decoded strings share one
                    // object.
                    return new String(chars).intern();
                }
        }

}
