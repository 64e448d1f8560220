package com.rsa.command;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * A type capable of locating an "initial" JNDI {@link Context} using a standard <code>InitialContextFactory</code> specific to a particular J2EE
 * container, or the standard {@link InitialContext} when targeting the command server platform (standalone, not running in a J2EE container).
 */
final class InitialContextFactoryLocator
{
    /** Factory class names keyed by lower case container name. */
    private static final Map<String, String> FACTORIES = new HashMap<String, String>();
    /**
     * Keys must be lower case because lookups lower-case the given name.
     */
    static
    {
        // The binary name with $ is needed because Class.forName loads the nested class by that
        // name.
        FACTORIES.put("standalone", "com.rsa.command.InitialContextFactoryLocator$Adapter"); //$NON-NLS-1$ //$NON-NLS-2$
        FACTORIES.put("weblogic", "com.rsa.ims.command.weblogic.WebLogicInitialContextFactory"); //$NON-NLS-1$ //$NON-NLS-2$
        FACTORIES.put("websphere", "com.rsa.ims.command.websphere.WebSphereInitialContextFactory"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Constructs a new InitialContextFactoryLocator.
     */
    private InitialContextFactoryLocator()
    {
    }

    /**
     * @param containerName name of the container, case insensitive
     * @return a new factory instance for the container
     */
    public static InitialContextFactory getInitialContextFactory(String containerName)
    {
        // A null containerName throws NullPointerException; an unknown name gives
        // IllegalArgumentException.
        final String className = FACTORIES.get(containerName.toLowerCase());
        if (className == null)
        {
            throw new IllegalArgumentException(new StringBuilder("Container name ").append(containerName).append(" is not supported").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try
        {
            final Class<?> clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; Adapter's constructor is
            // package private and this class is in the same package.
            return (InitialContextFactory) clazz.newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unexpected exception", e); //$NON-NLS-1$
        }
    }

    /**
     * A {@link InitialContextFactory} used to locate the standard {@link InitialContext}.
     */
    private static final class Adapter implements InitialContextFactory
    {
        /**
         * Constructs a new Adapter.
         */
        Adapter()
        {
        }

        /**
         * @see javax.naming.spi.InitialContextFactory#getInitialContext(java.util.Hashtable)
         */
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
        {
            return new InitialContext(environment);
        }
    }
}
