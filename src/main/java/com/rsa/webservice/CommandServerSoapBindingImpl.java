/*
 * Server side of the SOAP command service, run as a Spring-backed JAX-RPC endpoint. At startup
 * onInit fetches the command engine from the web application context. Each executeCommand call
 * then runs the received command against a target built from the caller's session id and that
 * engine, and sends the same command object back. Any failure is turned into an AxisFault so that
 * it reaches the client as a SOAP fault.
 */
package com.rsa.webservice;

import com.rsa.command.CommandException;
import com.rsa.command.CommandServerEngine;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.ValidatingTarget;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.springframework.remoting.jaxrpc.ServletEndpointSupport;

public class CommandServerSoapBindingImpl extends ServletEndpointSupport implements CommandServer {
    
	/**
	 * Set once by onInit and shared by every call; executeCommand relies on it being set first.
	 */
	private CommandServerEngine engine;
	
    public CommandServerSoapBindingImpl() {
        super();
    }

    public TargetableCommand executeCommand(String sessionId, TargetableCommand command) throws RemoteException, CommandException {
        try {
            CommandTarget target = new ValidatingTarget(sessionId, engine);
            command.execute(target);
            // The command is executed in place, so the response is the command object itself after
            // execute has run on it.
            return command;
        }
        catch (LocalizableException e) {
            throw makeAxisFault((LocalizableException)e.constructExceptionWithNullCause());
        }
        catch (SystemException e) {
            throw makeAxisFault((SystemException)e.constructExceptionWithNullCause());
        }
        catch (Throwable e) {
            // Any other failure, checked or not, is first wrapped in a SystemException.
            throw makeAxisFault (wrap(e));
        }
    }
    
    private SystemException wrap(Throwable e) {
        SystemException se = new SystemException("Unexpected exception from SOAP call: " + e, e);
        return (SystemException)se.constructExceptionWithNullCause();
    }
    
	private AxisFault makeAxisFault(Exception e) {
		AxisFault fault = AxisFault.makeFault(e);
		if (e instanceof RuntimeException) {
			// Marks the fault detail when the cause is a RuntimeException.
			fault.addFaultDetail(Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION, "true");
		}
		return fault;
	}
	
	protected void onInit() throws ServiceException {
		try {
        	engine = (CommandServerEngine)getWebApplicationContext().getBean("CommandServerEngine");
        }
        catch (Exception e) {
        	throw new ServiceException(e);
        }
	}	
}
