/*
 * Server-side SOAP endpoint for commands. On init it fetches the CommandServerEngine bean from the
 * Spring web application context. Each executeCommand call runs the received command against that
 * engine through a ValidatingTarget built from the caller's session id.
 */
package com.rsa.webservice;

import com.rsa.command.CommandException;
import com.rsa.command.CommandServerEngine;
import com.rsa.command.TargetableCommand;
import com.rsa.command.ValidatingTarget;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.springframework.remoting.jaxrpc.ServletEndpointSupport;

public class CommandServerSoapBindingImpl extends ServletEndpointSupport
        implements CommandServer {


    private CommandServerEngine engine;

    /**
     * Spring's ServletEndpointSupport calls this hook during endpoint initialization, so engine is
     * set before requests are served.
     */
    protected void onInit() throws ServiceException {
       this.engine = (CommandServerEngine) this.getWebApplicationContext().getBean("CommandServerEngine");
    }

    /**
     * Executes the command against the engine through a session-validating target.
     */
    public TargetableCommand executeCommand(String sessionId,
            TargetableCommand cmd) throws RemoteException, CommandException {
        cmd.execute(new ValidatingTarget(sessionId, this.engine));
        // The same cmd instance is returned, so whatever state execute leaves in it is what the
        // SOAP response carries back.
        return cmd;
    }

    
}
