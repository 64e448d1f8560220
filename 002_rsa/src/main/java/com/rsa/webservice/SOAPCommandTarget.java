/*
 * Client-side command target that sends commands to a remote SOAP endpoint through one Axis Call.
 * The constructor builds and configures that Call from JNDI-style properties and from the Axis
 * global options. executeCommand attaches the current principal's session id and invokes the
 * remote "executeCommand" operation. remoteMethod turns SOAP faults back into Java exceptions by
 * parsing the fault string. generateCacheableTarget hands out this instance itself, so the one
 * Call is reused across all commands sent through it.
 */
package com.rsa.webservice;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class SOAPCommandTarget implements CommandTarget {



    /**
     * Shared by every invocation; remoteMethod sets its operation name before each invoke.
     */
    private final Call call;



    /**
     * Signature used to find a constructor taking one String when rebuilding an exception from a
     * fault.
     */
    private static final Class<?>[] STRING_ARGUMENT = new Class<?>[] {
            String.class};



    /**
     * Create from the java.naming.provider.url property.
     * 
     * @throws IllegalArgumentException
     */
    public SOAPCommandTarget(Properties parameters) {
        // A missing provider URL gives IllegalArgumentException; a malformed one gives
        // SystemException wrapping the MalformedURLException.
        String url = parameters
                .getProperty(Context.PROVIDER_URL);
        if (url == null) {
            throw new IllegalArgumentException("url must not be null");
        }
        URL endpointURL = null;
        try {
            endpointURL = new URL(url);
        } catch (MalformedURLException e) {
            throw new SystemException("URL (" + url + ") is invalid", e);
        }




        try {
            this.call = (Call) new org.apache.axis.client.Service()
                    .createCall();
            // Keeps the server-side session across invocations made on this Call.
            this.call.setMaintainSession(true);
            this.call.setTargetEndpointAddress(endpointURL);



            AxisClient engine = (AxisClient) this.call.getService()
                    .getEngine();
            Hashtable globalOptions = engine.getConfig().getGlobalOptions();



            // propagate the configured secure socket factory to the
            // Axis properties
            String factoryClass = (String) globalOptions
                    .get("axis.socketSecureFactory");
            // AxisProperties is static, so this factory setting applies beyond this Call.
            if (factoryClass != null) {
                AxisProperties.setProperty(
                        "axis.socketSecureFactory", factoryClass);
            }



            String dotNetMode = (String) globalOptions
                    .get("ims.webservices.dotNetMode");
            // Copies the mode option onto the Call's engine, where the encoding classes read it
            // from the message context.
            if (dotNetMode != null) {
                this.call.getService().getEngine()
                        .setOption("ims.webservices.dotNetMode", dotNetMode);
            }



            // java.naming.security.principal could be
            // carried over in this container
            String username = parameters
                    .getProperty(Context.SECURITY_PRINCIPAL);
            if (username != null) {
                this.call.setUsername(username);
                String password = parameters
                        .getProperty(Context.SECURITY_CREDENTIALS);
                // The password is applied only when a username is present.
                if (password != null) {
                    this.call.setPassword(password);
                }
            }



            // pass remaining properties to jax-rpc, maybe the
            // first two as well
            Iterator it = parameters.keySet().iterator();
            // Every key the Call reports as supported is passed on, including the URL and
            // credential keys if supported. A non-String key fails the cast and is wrapped below.
            while (it.hasNext()) {
                String key = (String) it.next();
                if (this.call.isPropertySupported(key)) {
                    this.call.setProperty(key, parameters.getProperty(key));
                }
            }
        } catch (Exception e) {
            // Apart from a missing URL, every constructor failure surfaces as SystemException.
            throw new SystemException(
                    "Configuration of remote service endpoint failed", e);
        }
    }



    public TargetableCommand executeCommand(TargetableCommand cmd)
            throws CommandException, SystemException {
        String sessionId = null;
        // The session id stays null when there is no principal or the principal is of another
        // type; the null is still sent.
        Principal principal = SecurityContext.getCurrentPrincipal();
        if (principal instanceof RSAPrincipal) {
            RSAPrincipal rsaPrincipal = (RSAPrincipal) principal;
            sessionId = rsaPrincipal.getSessionID();
        }
        // Argument order matches the server's executeCommand(sessionId, cmd).
        return (TargetableCommand) remoteMethod("executeCommand", new Object[] {
                sessionId, cmd});
    }



    public CommandTarget generateCacheableTarget() throws SystemException {
        return this;
    }



    private Object remoteMethod(String methodName, Object[] args)
            throws CommandException, SystemException {
        // The operation name is given with an empty namespace.
        this.call.setOperationName(new QName("", methodName));
        try {
            return this.call.invoke(args);
        } catch (AxisFault e) { // JAX-RPC uses AxisFault
            // if fault contains our exception string, restore exception
            // otherwise, replace
            Exception restoredException = null;
            try {
                // Expects "ClassName:message". For example, "java.lang.IllegalStateException:no
                // session" gives colonIndex 31, loads that class and calls its String constructor
                // with "no session".
                String faultString = e.toString();
                int colonIndex = faultString.indexOf(':');
                if (colonIndex == -1) {
                    // This is thrown inside the try, so the catch below rewraps it; either way the
                    // caller gets a SystemException wrapping the fault.
                    throw new SystemException(e);
                }
                Class<?> exceptionClass = Class.forName(faultString.substring(0,
                        colonIndex));
                Constructor<?> constructor = exceptionClass
                        .getConstructor(STRING_ARGUMENT);
                restoredException = (Exception) constructor
                        .newInstance(new Object[] { faultString
                                .substring(colonIndex + 1)});
            } catch (Exception unused) {
                // Falls back here on an unknown class, no String constructor, a failing
                // constructor, or a class that is not an Exception.
                throw new SystemException(e);
            }



            // restore...
            if (restoredException instanceof CommandException) {
                throw (CommandException) restoredException;
            } else if (restoredException instanceof SystemException) {
                throw (SystemException) restoredException;
            } else if (restoredException instanceof RuntimeException) {
                throw (RuntimeException) restoredException;
            } else {
                throw new SystemException(restoredException);
            }
        } catch (RemoteException e) {
            // Non-fault remote errors are wrapped without any attempt to restore them.
            throw new SystemException(e);
        }
    }



    public String toString() {
        return "SOAPCommandTarget[endpoint="
                + this.call.getTargetEndpointAddress() + "]";
    }

}
