package com.rsa.ims.authn.impl.ace.spi;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * AceManagedConnectionImpl.
 */
public class AceManagedConnectionImpl implements ManagedConnection {
    // The message returned when a transaction is initiated by the client.
    private static final String TRANSACTIONS_NOT_SUPPORTED =
            "RSA Ace Connector does not support transactions.";

    /** The associated Connection. */
    private AceConnectionImpl connection;

    /** The path to the sdconf.rec file. */
    private String sdConfDotRecPath;

    /** The set of ConnectionEventListeners. */
    private Vector<ConnectionEventListener> listeners;

    /** The out PrintWriter. */
    private PrintWriter out;

    /**
     * The constructor for the ConnectionImpl class.
     * 
     * @param sdConfDotRecPath
     *            The path to sdconf.rec file which holds the Ace client
     *            credentials to talk to Ace Server
     */
    public AceManagedConnectionImpl(final String sdConfDotRecPath) {
        // A Vector is synchronized, so listeners can be added or removed while another thread is
        // sending close events.
        listeners = new Vector<ConnectionEventListener>();
        // The path is stored without any check, so a null or wrong path is accepted here. The
        // connection field stays null until getConnection runs. Until then, close and cleanup
        // throw NullPointerException, while destroy tolerates the null. The listener list exists
        // from construction on, so a pool can register listeners before the first handle is
        // created.
        this.sdConfDotRecPath = sdConfDotRecPath;
    }

    /*
     * Called by the connection when the client is done using it. (non-Javadoc)
     * 
     */
    public void close() {

        // Notify the clients that the connection has been closed.
        final Enumeration enumeration = listeners.elements();
        // The event has to carry a connection handle, because listeners match the handle against
        // the one they handed out.
        final ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        // The handle set here is the AceConnectionImpl handed to the client.
        event.setConnectionHandle(connection);
        // The event is sent to every registered listener before the handle is invalidated.
        while (enumeration.hasMoreElements()) {
            ((ConnectionEventListener) enumeration.nextElement()).connectionClosed(event);
        }
        // Throws NullPointerException if getConnection was never called, since connection is still
        // null.
        connection.invalidate();
    }

    /*
     * Called when the client requests a connection (connection is created if
     * not already available in the pool). (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#getConnection(javax.security.auth.Subject,
     * javax.resource.spi.ConnectionRequestInfo)
     */
    @Override
    public Object getConnection(final Subject subject, final ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {
        // Each call replaces the tracked handle, so only the newest handle is invalidated by
        // close, cleanup and destroy.
        connection = new AceConnectionImpl(this);
        // The returned handle has the AceConnection type that AceConnectionFactoryImpl casts to.
        return connection;
    }

    /*
     * Called when the pool is being destroyed. (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#destroy()
     */
    @Override
    public void destroy() throws ResourceException {
        // The current handle, if any, is invalidated.
        if (connection != null) {
            // The handle is invalidated before the field is cleared. Because of that order, a
            // handle the client still holds becomes unusable after destroy. The null check lets
            // destroy run even if getConnection was never called, which close and cleanup do not
            // allow.
            connection.invalidate();
        }
        // With the field cleared, a second destroy skips invalidate and does not act on the same
        // handle twice. After destroy, cleanup and close throw NullPointerException, because
        // connection and listeners are both null.
        connection = null;
        // Once listeners is null, any later close or addConnectionEventListener call throws
        // NullPointerException.
        listeners = null;
    }

    /*
     * Called before the connection is returned to the pool. (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#cleanup()
     */
    @Override
    public void cleanup() throws ResourceException {
        // The managed connection stays usable for pooling; only the client handle is made
        // unusable.
        connection.invalidate();
    }

    /*
     * Not implemented; does nothing. (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#associateConnection(java.lang.Object)
     */
    @Override
    public void associateConnection(final Object connection) throws ResourceException {
        // not implemented
    }

    /*
     * Called by the connection pool manager to add an event listener
     * (ConnectionEventListener). (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#addConnectionEventListener(javax.resource.spi.ConnectionEventListener)
     */
    @Override
    public void addConnectionEventListener(final ConnectionEventListener listener) {
        // Duplicate listeners are allowed and would each receive the close event.
        listeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#removeConnectionEventListener(javax.resource.spi.ConnectionEventListener)
     */
    @Override
    public void removeConnectionEventListener(final ConnectionEventListener listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    /*
     * Not supported since the Ace Connector does not participate in XA
     * Transactions. (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#getXAResource()
     */
    @Override
    public XAResource getXAResource() throws ResourceException {
        // A checked NotSupportedException tells the container that XA is unavailable.
        throw new NotSupportedException(AceManagedConnectionImpl.TRANSACTIONS_NOT_SUPPORTED);
    }

    /*
     * Not supported since the Ace Connector does not support transactions.
     * (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#getLocalTransaction()
     */
    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        // The same refusal applies to local transactions.
        throw new NotSupportedException(AceManagedConnectionImpl.TRANSACTIONS_NOT_SUPPORTED);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#getMetaData()
     */
    @Override
    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        // Each call creates new metadata; all of its values are constants.
        return new AceManagedConnectionMetaDataImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#setLogWriter(java.io.PrintWriter)
     */
    @Override
    public void setLogWriter(final PrintWriter out) throws ResourceException {
        // The log writer is stored but not used by any code in this class.
        this.out = out;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.resource.spi.ManagedConnection#getLogWriter()
     */
    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        // This returns null until setLogWriter is called. Nothing in this class writes to the
        // returned writer.
        return out;
    }

    /**
     * Gets the sdConfDotRecPath value.
     * 
     * @return the sdConfDotRecPath value
     */
    public String getSdConfDotRecPath() {
        // AceConnectionImpl reads this when building its agent.
        return sdConfDotRecPath;
    }

    /**
     * Sets the sdConfDotRecPath value.
     * 
     * @param sdConfDotRecPath
     *            the sdConfDotRecPath
     */
    public void setSdConfDotRecPath(final String sdConfDotRecPath) {
        // Changing this does not affect an agent that an existing handle has already obtained.
        this.sdConfDotRecPath = sdConfDotRecPath;
    }
}
