/*
 * Client-side command target that forwards each command to the SOAP command server and hands back
 * the command the server returns. The constructor parses the endpoint URL, builds one
 * session-keeping Axis Service and copies the connection properties. executeCommand takes the
 * session id from the current principal. remoteMethod then builds a fresh Call through createCall,
 * which applies the endpoint, the credentials and the supported properties. A fault carrying a
 * CommandException or SystemException is rethrown as that exception; other remote failures become
 * SystemExceptions.
 */
package com.rsa.webservice;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class SOAPCommandTarget extends CommandTarget {
    private final Service service;
    private final Properties props;
    private final URL endPointAddress;

    public SOAPCommandTarget(Properties connection) {
    	
    	// Context.PROVIDER_URL is required; a missing or malformed value fails construction with
    	// IllegalArgumentException.
    	String urlString = connection.getProperty(Context.PROVIDER_URL);
        if (urlString == null) {
            throw new IllegalArgumentException("url must not be null");
        }
        
        try {
            endPointAddress = new URL(urlString);
        } 
        catch (MalformedURLException e) {
            throw new IllegalArgumentException("URL (" + urlString + ") is invalid", e);
        }
        
        try {
            service = new Service();
            // Keeps the HTTP session across calls, and every Call created from this Service shares
            // it.
            service.setMaintainSession(true);
            
            AxisClient client = (AxisClient) service.getEngine();
            Hashtable<String, String> options = client.getConfig().getGlobalOptions();
            // Both options come from the client engine's global configuration. The secure socket
            // factory goes into the static AxisProperties, and the dot-net mode flag becomes an
            // engine option that the encoding classes read back for each message.
            String socketSecureFactory = options.get("axis.socketSecureFactory");
            if (socketSecureFactory != null) {
                AxisProperties.setProperty("axis.socketSecureFactory", socketSecureFactory);
            }
            
            String mode = options.get("ims.webservices.dotNetMode");
            if (mode != null) {
                client.setOption("ims.webservices.dotNetMode", mode);
            }
        } 
        catch (Exception e) {
            throw new IllegalArgumentException("Configuration of remote service endpoint failed", e);
        }
        
        // A copy, so later changes to the caller's Properties object do not affect calls.
        props = new Properties();
        props.putAll(connection);
    }

    public TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
        Principal p = SecurityContext.getCurrentPrincipal();
        // Stays null when there is no current principal or it is not an RSAPrincipal; the null id
        // is still sent.
        String sessionId = null;
        
        if (p instanceof RSAPrincipal) {
            RSAPrincipal rp = (RSAPrincipal)p;
            sessionId = rp.getSessionID();
        }
        
        return (TargetableCommand)remoteMethod("executeCommand", new Object[] {sessionId, cmd});
    }

    public CommandTarget generateCacheableTarget() throws SystemException {
    	// Returns the same instance, so every cached use shares one Service and its session.
    	return this;
    }
    
    private Object remoteMethod(String methodName, Object[] params) throws CommandException, SystemException {
        Call call = createCall(methodName);
        try {
            return call.invoke(params);
        }
        catch (AxisFault af) {
        	// Rethrow a CommandException or SystemException carried as the fault's cause;
        	// anything else is wrapped in a SystemException.
            if (af.getCause() instanceof com.rsa.command.CommandException) {
                throw (CommandException)af.getCause();
            }
            if (af.getCause() instanceof com.rsa.common.SystemException) {
                throw (SystemException)af.getCause();
            }
            throw makeSystemException(af);
        }
        catch (RemoteException re) {
            throw makeSystemException (re);
        }
    }
    
    private SystemException makeSystemException(RemoteException re) {
        Throwable cause = re;
        // Unwraps one level: the nested cause is reported if there is one, otherwise the
        // RemoteException itself.
        if (re.getCause() != null) {
            cause = re.getCause();
        }
        return new SystemException("Unexpected remote exception from SOAP call: " + cause, cause);
    }
    
    private Call createCall(String methodName) {
        Call call;
        
        try {
            call = (Call)service.createCall();
        }
        catch (ServiceException e) {
            throw new SystemException("Unable to create call context: " + e, e);
        }
        
        call.setTargetEndpointAddress(endPointAddress);
        
        String username = props.getProperty(Context.SECURITY_PRINCIPAL);
        
        // A password is applied only when a username is present; a password on its own is ignored.
        if (username != null) {
            call.setUsername(username);
            
            String password = props.getProperty(Context.SECURITY_CREDENTIALS);
            
            if (password != null) {
                call.setPassword(password);
            }
        }

        // Each connection property, including the URL and credential keys, is copied onto the Call
        // only if the Call reports it as supported; other keys are skipped silently.
        for (Object prop : props.keySet()) {
            String key = (String)prop;
            if (call.isPropertySupported(key)) {
                call.setProperty(key, props.getProperty(key));
            }
        }
        
        // The operation is named by methodName alone, with no namespace URI.
        call.setOperationName(new QName("", methodName));
        return call;
    }

    @Override
    public String toString() {
        return "SOAPCommandTarget[endpoint=" + endPointAddress + "]";
    }
}
