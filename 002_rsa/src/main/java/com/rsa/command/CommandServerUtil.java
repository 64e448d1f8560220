/*
 * Resolves the command server EJB home interfaces through JNDI: every public getter delegates to
 * lookupHome with a fixed java:comp/env name, either the default environment (null) or a
 * caller-supplied Hashtable.
 */
package com.rsa.command;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class CommandServerUtil {

    private static Object lookupHome(Hashtable env, String jndiName, Class homeClass)
            throws NamingException {
        InitialContext ctx = new InitialContext(env);
        Object objRef = null;
        Object obj;

        try {
            obj = ctx.lookup(jndiName);
            // Only a homeClass assignable to java.rmi.Remote is narrowed through RMI-IIOP; a local
            // home class is returned exactly as looked up.
            objRef = Remote.class.isAssignableFrom(homeClass) ? PortableRemoteObject
                    .narrow(obj, homeClass) : obj;
        }
        finally {
            // Closing in finally releases the context even when the lookup or narrowing throws.
            ctx.close();
        }

        return objRef;
    }

    public static CommandServerHome getHome() throws NamingException {
        return (CommandServerHome) lookupHome(null, "java:comp/env/ejb/CommandServer",
                CommandServerHome.class);
    }

    public static CommandServerHome getHome(Hashtable env) throws NamingException {
        return (CommandServerHome) lookupHome(env, "java:comp/env/ejb/CommandServer",
                CommandServerHome.class);
    }

    public static CommandServerLocalHome getLocalHome() throws NamingException {
        return (CommandServerLocalHome) lookupHome(null, "java:comp/env/ejb/CommandServerLocal",
                CommandServerLocalHome.class);
    }
}
