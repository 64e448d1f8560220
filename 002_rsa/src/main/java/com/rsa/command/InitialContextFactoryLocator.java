/*
 * Maps a container name to an InitialContextFactory class name and creates a new instance of that
 * class by reflection on each call. EJBRemoteTarget uses the result to build the JNDI context for
 * its home lookup.
 */
package com.rsa.command;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Convenience class to get an InitialContextFactory matching the
 * application server container in use.
 */
final class InitialContextFactoryLocator {

    private static final Map<String,String> FACTORIES;

    static {
        FACTORIES = new HashMap<String,String>();
        // Adapter is named by its binary name with '$' so Class.forName can load it; it builds a
        // standard InitialContext from the given environment.
        FACTORIES.put("standalone", "com.rsa.command.InitialContextFactoryLocator$Adapter");
        FACTORIES.put("weblogic",   "com.rsa.command.WebLogicInitialContextFactory");
        FACTORIES.put("websphere",  "com.rsa.command.WebSphereInitialContextFactory");
    }

    private InitialContextFactoryLocator() {
        // ensure no-one instantiates this
    }

    public static final InitialContextFactory getInitialContextFactory(String name) {
        // The name is lowercased before the lookup, so "WebLogic" matches "weblogic". A null name
        // throws NullPointerException and an unknown name throws IllegalArgumentException.
        String factoryClassName = FACTORIES.get(name.toLowerCase());
        if (factoryClassName == null) {
            throw new IllegalArgumentException("Container name " + name + " is not supported");
        }
        // factory classes are loaded by name
        try {
            @SuppressWarnings("unchecked")
            Class<InitialContextFactory> cl = (Class<InitialContextFactory>) Class.forName(factoryClassName);
            // Any loading or instantiation failure is rethrown unchecked as RuntimeException.
            return cl.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unexpected exception", e);
        }
    }

    private static final class Adapter implements InitialContextFactory {

        Adapter() {
            // package-private, no arg constructor
        }

        public Context getInitialContext(Hashtable<?,?> env) throws NamingException {
            return new InitialContext(env);
        }

    }

}
