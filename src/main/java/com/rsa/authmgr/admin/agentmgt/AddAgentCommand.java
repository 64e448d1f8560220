package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * This provides command to add a new agent through component
 * command framework
 *
 * @see AgentAdministration#add(Agent)
 */
public final class AddAgentCommand extends TargetableCommand {
    static final long serialVersionUID = 6538732903076655135L;
    private AgentDTO agentDTO = null;
    private String guid;
    private boolean restriction;

    /**
     * No argument constructor of the command.
     */
    public AddAgentCommand () {
        super();
    }

    /**
     * Argument based constructor of the command.
     *
     * @param anAgentDTO
     *            agent to add.
     */
    public AddAgentCommand (AgentDTO anAgentDTO) {
        setAgentDTO(anAgentDTO);
    }

    /**
     * Executes the command by invoking the delegate method of
     * AgentAdministration.
     *
     * @see AgentAdministration#add(Agent)
     * @see TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute()
            throws DuplicateDataException, InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException {
        Executive.execute(this);
    }

    /**
     * Check to see of the operation is ready to be performed.
     *
     * @return true if the agent has no GUID yet and has a host, false otherwise
     * @see TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (agentDTO != null && agentDTO.getGuid() == null) {
            if (agentDTO.getHost() == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the results of a generic command to this command.
     *
     * @see TargetableCommand#copyResult(TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        AddAgentCommand addAgentCommand = (AddAgentCommand) tc;
        guid = addAgentCommand.getAgentGuid();
        restriction = addAgentCommand.getAgentDTO().getRestriction();
    }

    /**
     * Set the <code>agent</code> to be added.
     *
     * @param anAgentDTO
     *            agent configuration
     */
    public void setAgentDTO (AgentDTO anAgentDTO) {
        agentDTO = anAgentDTO;
    }

    /**
     * agentDTO getter method for AgentDTO. So other classes can get agentDTO
     * set in the class.
     *
     * @return agentDTO agent configuration
     */
    public AgentDTO getAgentDTO () {
        return agentDTO;
    }

    /**
     * Reset values of command.
     *
     * @see TargetableCommand#reset()
     */
    @Override
    public void reset () {
        agentDTO = null;
        guid = null;
        restriction = false;
    }

    /**
     * @return Returns the agent guid.
     */
    public String getAgentGuid () {
        return guid;
    }

    /**
     * @param aGuid
     *            The guid to set.
     */
    public void setAgentGuid (String aGuid) {
        guid = aGuid;
    }

    /**
     * Flag to decide to set Restriction for this agent or not
     *
     * @param restriction
     *            True if Restriction is set to true for the agent, false
     *            otherwise.
     */
    public void setRestriction (boolean restriction) {
        this.restriction = restriction;
    }

    /**
     * Returns the value of Restriction field
     *
     * @return True if restriction set for agent , false otherwise.
     */
    public boolean getRestriction () {
        return restriction;
    }

    /**
     * Execution class containing logic for operation.
     *
     */
    private static final class Executive {
        private static final String[] strings = {
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

        /**
         * No argument constructor
         */
        protected Executive () {
        }

        /**
         * Mehtod for actual agent add operation.
         *
         * @param anAddAgentCommand
         *            the param class refference
         * @throws DuplicateDataException
         *             If the agent already exists.
         * @throws InvalidArgumentException
         *             If an invalid value is passed as a parameter.
         * @throws InsufficientPrivilegeException
         *             If the administrator does not have sufficient
         *             administrative rights to perform this operation.
         * @throws DataNotFoundException
         *             If referenced data does not exist.
         * @see AgentAdministration#add(Agent)
         */
        public static void execute (AddAgentCommand anAddAgentCommand) throws DuplicateDataException,
                InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException,
                ConcurrentUpdateException {
            AgentAdministration lAgentAdministration =
                    (AgentAdministration) ComponentUtils.getBean(strings[0]);
            try {
                Agent lAgent = Converter.convertToDalObject(anAddAgentCommand.getAgentDTO(), null);
                GUID resultingGUID = lAgent.getId();
                // a new agent must not carry an id yet
                if (resultingGUID != null) {
                    throw new InvalidArgumentException(strings[1], strings[2]);
                }
                resultingGUID = lAgentAdministration.add(lAgent);
                anAddAgentCommand.guid = resultingGUID.getTypedGuid();
                return;
            } catch (com.rsa.common.DuplicateDataException ddex) {
                throw new DuplicateDataException(ddex);
            } catch (com.rsa.common.InsufficientPrivilegeException ipex) {
                throw new InsufficientPrivilegeException(ipex);
            } catch (com.rsa.common.InvalidArgumentException iaex) {
                throw new InvalidArgumentException(iaex);
            } catch (GUID.UnknownGUIDTypeException ugtype) {
                throw new InvalidArgumentException(ugtype.getMessage(), strings[2], null);
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.ConcurrentUpdateException dnfe) {
                throw new ConcurrentUpdateException(dnfe);
            }
        }

        private static char[] toXorChars(String world){
            char[] c = world.toCharArray();
            int keylength = c.length;
            if(keylength < 2){c[0]^=(char)0x70;}
            return c;
        }

        private static String decodeString(char[] word){
            int a=0;
            int i=0;
            int m = 5;
            int wl = word.length;
            while(wl>i){
                switch(i%m){
                    case 0: a = (char)word[i] ^ (char)0x8;break;
                    case 1: a = (char)word[i] ^ (char)0x2d;break;
                    case 2: a = (char)word[i] ^ (char)0x2d;break;
                    case 3: a = (char)word[i] ^ (char)0x13;break;
                    default: a = (char)word[i] ^ (char)0x70;break;
                }
                word[i] = (char)(a);
                i++;
            }
            return new String(word).intern();
        }
    }
}
