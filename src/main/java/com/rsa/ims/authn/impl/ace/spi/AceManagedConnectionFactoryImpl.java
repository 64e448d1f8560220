package com.rsa.ims.authn.impl.ace.spi;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * The ManagedConnectionFactoryImpl acts as a ConnectionFactory.
 */
public class AceManagedConnectionFactoryImpl implements ManagedConnectionFactory {
    /** Serialization Version UID. */
    private static final long serialVersionUID = 8679826901690014277L;

    // The log writer.
    private PrintWriter writer;

    // The SecurityAuthentication.
    private String securityAuthentication;

    // The name of the ACE configuration record (sdconf.rec).
    private String sdConfDotRecPath = "sdconf.rec";

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory(javax.resource.spi.ConnectionManager)
     */
    @Override
    public Object createConnectionFactory(final ConnectionManager cxManager)
            throws ResourceException {
        // Each call builds a new factory that points back to this managed factory, which later
        // supplies the connections.
        return new AceConnectionFactoryImpl(this, cxManager);
    }

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#createConnectionFactory()
     */
    @Override
    public Object createConnectionFactory() throws ResourceException {
        // With no ConnectionManager, getConnection() on the returned factory throws
        // NullPointerException because cm is null.
        return new AceConnectionFactoryImpl(this, null);
    }

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#createManagedConnection(javax.security.auth.Subject,
     *      javax.resource.spi.ConnectionRequestInfo)
     */
    @Override
    public ManagedConnection createManagedConnection(final Subject subject,
            final ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // The subject and request info are ignored; every managed connection uses this factory's
        // current sdconf.rec path.
        return new AceManagedConnectionImpl(getSdConfDotRecPath());
    }

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#matchManagedConnections(java.util.Set,
     *      javax.security.auth.Subject, javax.resource.spi.ConnectionRequestInfo)
     */
    @Override
    public ManagedConnection matchManagedConnections(final Set connectionSet,
            final Subject subject, final ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {
        // Stays null for an empty set, which tells the pool that no match was found and a new
        // connection should be created.
        ManagedConnection mc = null;
        final Iterator iterator = connectionSet.iterator();
        if (iterator.hasNext()) {
            // The first candidate is taken with no check of subject or request info, because all
            // managed connections from this factory are configured alike.
            mc = (ManagedConnection) iterator.next();
        }
        return mc;
    }

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#setLogWriter(java.io.PrintWriter)
     */
    @Override
    public void setLogWriter(final PrintWriter writer) throws ResourceException {
        // The writer is stored but not used by any code in this class.
        this.writer = writer;
    }

    /**
     * @see javax.resource.spi.ManagedConnectionFactory#getLogWriter()
     */
    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        return writer;
    }

    /**
     * The getSecurityAuthentication method.
     * 
     * @return String the security authentication
     */
    public String getSecurityAuthentication() {
        return securityAuthentication;
    }

    /**
     * Sets the securityAuthentication.
     * 
     * @param securityAuthentication
     *            the securityAuthentication
     */
    public void setSecurityAuthentication(final String securityAuthentication) {
        // The value is stored and returned but not used by any code in this class.
        this.securityAuthentication = securityAuthentication;
    }

    /**
     * The setSdConfDotRecPath method.
     * 
     * @param sdConfDotRecPath
     *            The path to the sdconf.rec file
     */
    public void setSdConfDotRecPath(final String sdConfDotRecPath) {
        // Only affects managed connections created after this call; existing ones keep the path
        // they were given.
        this.sdConfDotRecPath = sdConfDotRecPath;
    }

    /**
     * The getSdConfDotRecPath method.
     * 
     * @return String The sdconf.rec Path
     */
    public String getSdConfDotRecPath() {
        // Defaults to "sdconf.rec" when setSdConfDotRecPath is never called.
        return sdConfDotRecPath;
    }
}
