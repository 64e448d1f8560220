/*
 * Creates one manually managed agent protocol server list and returns the new list's GUID as a
 * string. The caller sets the DTO and calls execute. performExecute hands the command to the
 * nested Executive. Executive rejects automatic lists, converts the DTO into a fresh domain list
 * through the converter bean, and adds it through the ServerListAdministration bean. It then
 * writes the typed GUID back into this command's guid field. Errors from the com.rsa.common layer
 * are rethrown as their com.rsa.command.exception counterparts.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.CommandToDomainServerListConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <code>AddAgentProtocolServerListCommand</code>
 */
public final class AddAgentProtocolServerListCommand extends TargetableCommand {

    static final long serialVersionUID = -4809749789776787469L;        


    public AddAgentProtocolServerListCommand() {
        super();
    }

    public void execute()
        throws DuplicateDataException, InvalidArgumentException,
               InsufficientPrivilegeException, DataNotFoundException,
               ConcurrentUpdateException, CommandException, SystemException {

        // Both execute overloads only forward to TargetableCommand; they exist to list the
        // specific checked exceptions this command can surface to callers.
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
        throws DuplicateDataException, InvalidArgumentException,
               InsufficientPrivilegeException, DataNotFoundException,
               ConcurrentUpdateException, CommandException, SystemException {

        super.execute(cmdTarget);
    }

    protected void performExecute()
        throws DuplicateDataException, InvalidArgumentException,
               InsufficientPrivilegeException, DataNotFoundException,
               ConcurrentUpdateException, CommandException, SystemException  {

        // All work happens in Executive, which reads agentProtocolServerListDTO from this instance
        // and writes guid back onto it.
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Only the DTO is an input; guid is the output that Executive fills, so a null guid never
        // blocks execution.
        if(agentProtocolServerListDTO == null)
            return false;
        else
            return true;
    }

    protected void copyResult(TargetableCommand tc) {
        // The cast assumes tc is another AddAgentProtocolServerListCommand; the generated guid is
        // the only value copied because it is the command's only result.
        AddAgentProtocolServerListCommand result = (AddAgentProtocolServerListCommand)tc;
        guid = result.getGuid();
    }

    public void reset() {
        // Clears both the input DTO and the output guid so one instance can be reused for a
        // further add.
        agentProtocolServerListDTO = null;
        guid = null;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    public AgentProtocolServerListDTO getAgentProtocolServerListDTO() {
        return agentProtocolServerListDTO;
    }

    public void setAgentProtocolServerListDTO(AgentProtocolServerListDTO agentProtocolServerList) {
        this.agentProtocolServerListDTO = agentProtocolServerList;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private static final class Executive {

        private Executive() {}

        public static void execute(AddAgentProtocolServerListCommand cmd)
            throws DuplicateDataException,
                   InvalidArgumentException,
                   InsufficientPrivilegeException,
                   DataNotFoundException,
                   ConcurrentUpdateException {

            // Get ServerListAdministration Component
            ServerListAdministration serverAdministration =
                (ServerListAdministration) ComponentUtils.getBean("ServerListAdministration");
            
            // Get serverListConverter Component
            CommandToDomainServerListConverter serverListConverter =
            	(CommandToDomainServerListConverter) ComponentUtils.getBean("CommandToDomainServerListConverter"); 
            try {
            	// Either condition rejects the DTO: the automatic flag, or any instance GUID. For
            	// example, a DTO whose automatic flag is false but which carries an instance GUID
            	// still fails with AM_APS_AUTO_LIST_CREATE_CONSTRAINT. This exception is already
            	// the command-layer type, so none of the catches below intercept it.
            	if (cmd.getAgentProtocolServerListDTO().isAutomaticServerList() 
            			||
            			cmd.getAgentProtocolServerListDTO().getInstanceGuid() != null
            			) {
            		
                	throw new InvalidArgumentException(
                			"Automatic Agent Protocol Server Lists can't be created with this command.",
                    		"AM_APS_AUTO_LIST_CREATE_CONSTRAINT", 
                    		new Object[] { null });
            		
            	}
            	// A new domain object is handed to the converter, so the result describes only
            	// what the DTO supplies; the converted object is what gets added.
            	AgentProtocolServerList agentProtocolServerList = serverListConverter.convert( new AgentProtocolServerList(), cmd.agentProtocolServerListDTO);

                GUID result =  serverAdministration.add(agentProtocolServerList);
                // The typed string form of the returned GUID becomes the command's result,
                // readable through getGuid or copyResult.
                cmd.guid = result.getTypedGuid();
            } catch(com.rsa.common.DuplicateDataException dupDataException) {
                // Each catch rethrows the com.rsa.common exception as the
                // com.rsa.command.exception type of the same simple name, passing the original
                // exception to its constructor.
                throw new DuplicateDataException(dupDataException);
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                // An unrecognised GUID type is reported as an invalid argument with key
                // INVALID_GUID and the original message.
                throw new InvalidArgumentException(unknownGUID.getMessage(),
                    "INVALID_GUID",(Object[])null);
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.InvalidArgumentException argException) {
                throw new InvalidArgumentException(argException);
            }  catch (com.rsa.common.DataNotFoundException notFoundException) {
                throw new DataNotFoundException(notFoundException);
            } 
        }
    }

    /**
     * Input set by the caller; it must be non-null before execution.
     */
    private AgentProtocolServerListDTO agentProtocolServerListDTO;
    /**
     * Output only: null until a successful add, then the new list's typed GUID.
     */
    private String guid;
}
