/*
 * Asks the "Registry" bean to confirm cluster information and returns no result, since
 * hasReturnResult is false. performExecute translates every failure. Registry not-found and
 * duplicate errors become their command-layer counterparts, and JMX and JNDI errors become
 * SystemException with a short message. Any other exception is wrapped as a SystemException about
 * the node update timer. The command holds no fields, so reset has nothing to clear.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

import javax.management.JMException;
import javax.naming.NamingException;

public class RefreshInstanceNodesCommand  extends TargetableCommand {

	private static final long serialVersionUID = 5324627639041723652L;

	protected byte getCmdCategory() {
        return 65;
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException {
        RegistrationService regSvc =
            (RegistrationService)ComponentUtils.getBean(
                "Registry");
        try {
            regSvc.confirmClusterInfo();
        } catch (JMException e) {
            throw new SystemException("JMX Problems.", e);
        } catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (DuplicateDataException e) {
            throw new com.rsa.command.exception.DuplicateDataException(e);
        } catch (NamingException e) {
            throw new SystemException("JNDI Problem.", e);
        } catch (Exception e) {
            throw new SystemException("Problem with the node update timer", e);
        }

    }

    public void execute() throws com.rsa.command.exception.DataNotFoundException,
            com.rsa.command.exception.DuplicateDataException, CommandException {
    	super.execute();
    }        
    
    public void execute(CommandTarget target) throws com.rsa.command.exception.DataNotFoundException,
            com.rsa.command.exception.DuplicateDataException, CommandException {
    	super.execute(target);
    }

    public void reset() {
    }
}
