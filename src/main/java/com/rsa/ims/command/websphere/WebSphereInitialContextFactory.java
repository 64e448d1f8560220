/*
 * Builds a plain JNDI InitialContext from the given environment, after first adding a WebSphere
 * JNDI cache setting.
 */
package com.rsa.ims.command.websphere;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public final class WebSphereInitialContextFactory
        implements InitialContextFactory
{

    public Context getInitialContext( Hashtable<?, ?> environment )
            throws NamingException
    {
        Properties props = new Properties();
        props.put( "com.ibm.websphere.naming.jndicache.cacheobject", "cleared" );
        // putAll runs after the default, so a caller-supplied value for the cache key overrides
        // "cleared".
        props.putAll( environment );
        return new InitialContext( props );
    }
}
