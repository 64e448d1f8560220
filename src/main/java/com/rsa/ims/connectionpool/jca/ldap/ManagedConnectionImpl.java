package com.rsa.ims.connectionpool.jca.ldap;

import com.rsa.ims.connectionpool.jca.common.CommonUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * An implementation of the <code>javax.resource.spi.ManagedConnection</code> interface. A managed connection wraps
 * the physical LDAP connection.
 */

public final class ManagedConnectionImpl implements ManagedConnection {

    /** Context object */
    private LdapContext ldapContext;

    /** The security info for the PhysicalConnection. */
    private PasswordCredential passwordCred;

    /**
     * Also used to resolve the credential in getConnection and to check pool matching.
     */
    private ManagedConnectionFactory mcf;

    /** The PrintWriter class to which logging and tracing information for this MCF instance will be written. */
    private PrintWriter printWriter;

    /** List of ConnectionEventListeners (register with a ConnectionManager). */
    private final List<ConnectionEventListener> connectionEventListeners = Collections
            .synchronizedList(new ArrayList<ConnectionEventListener>());

    /**
     * Prefix of the distinguished name used for connection tests; for example
     * "cn=imsConnectionTest," followed by a base DN.
     */
    public static String getTestDNPrefix() {
        // TEST_DN_PREFIX is a compile-time constant, so returning it above its declaration still
        // yields the full prefix. The value ends in a comma, so callers append the base DN
        // directly.
        return TEST_DN_PREFIX;
    }

    /** value of TestDN */
    private static final String TEST_DN_PREFIX = "cn=imsConnectionTest,";

    /** the PhysicalConnection has been destroyed or not */
    private boolean isDestroyed = false;

    /** Set of connection handles associated with this managed connection. */
    private final Set<DirContext> connections = new HashSet<DirContext>();

    /**
     * Create a new managed connection
     * 
     * @param ctx Context object
     * @param mcf ManagedConnectionFactory instance
     * @param pCred password credential
     * @throws ResourceException if the managed connection cannot be created.
     */
    public ManagedConnectionImpl(final LdapContext ctx, final ManagedConnectionFactory mcf,
            final PasswordCredential pCred) throws ResourceException {
        // No argument is checked here. A null factory fails at once on the log writer read below
        // with NullPointerException. A null context shows up only later, where testConnection
        // reports false.
        this.ldapContext = ctx;
        this.mcf = mcf;
        this.passwordCred = pCred;
        // The writer is copied once; later changes on the factory are not seen unless setLogWriter
        // is called here.
        this.printWriter = this.mcf.getLogWriter();
    }

    /**
     * Returns a Connection instance.
     * 
     * @param subject <code>javax.security.auth.Subject</code>
     * @param cxRequestInfo <code>ConnectionRequestInfo</code>
     * @return <code>Connection</code>
     * @exception ResourceException if the password in cxRequestInfo does not match <code>ManagedConnectionImpl
     * </code>'s physical connection.
     * @exception javax.resource.spi.SecurityException if the subject in cxRequestInfo does not match
     * <code>ManagedConnectionImpl</code>'s physical connection.
     */
    public Object getConnection(final Subject subject, final ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {
        // validate the password credential
        final ConnectionRequestInfoImpl reqInfo = (ConnectionRequestInfoImpl) cxRequestInfo;
        // A null credential is accepted, and the handle then shares the existing physical
        // connection.
        final PasswordCredential cred = CommonUtils.getPasswordCredential(this.mcf, subject, reqInfo);
        // Each managed connection is bound to one identity; re-binding as a different user is
        // refused.
        if (cred != null && !CommonUtils.isPasswordCredentialEqual(this.passwordCred, cred)) {
            // The message is logged before the exception is thrown, so it is recorded even if the
            // caller discards the exception.
            final String msg = "Principal does not match. Re-authentication not supported.";
            if (this.printWriter != null) {
                this.printWriter.println(msg);
            }
            throw new javax.resource.spi.SecurityException(msg);
        }
        // Each call returns a new handle over the same physical context, and it is added to
        // the connections set so cleanup can invalidate it.
        final LdapContextImpl handle = new LdapContextImpl(ldapContext, this);
        // The connections set is a plain HashSet, so the add takes this object's lock, the same
        // lock connectionClosed holds while removing.
        synchronized (this) {
            connections.add(handle);
        }
        return handle;
    }

    /**
     * Adds a <code>ConnectionEventListener</code> to this <code>ManagedConnectionImpl</code>.
     * 
     * @param listener an instance of ConnectionEventListener
     */
    public void addConnectionEventListener(final ConnectionEventListener listener) {
        // The list is synchronized, so listeners may be added while events are being delivered.
        connectionEventListeners.add(listener);
    }

    /**
     * Removes a <code>ConnectionEventListener</code> from this <code>ManagedConnectionImpl</code>.
     * 
     * @param listener an instance of ConnectionEventListener
     */
    public void removeConnectionEventListener(final ConnectionEventListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        connectionEventListeners.remove(listener);
    }

    /**
     * Called by contained LdapContextImpl objects to notify ManagedConnectionImpl that close() has been called.
     * ManagedConnectionImpl can then notify all of the registered listeners.
     */
    public synchronized void connectionClosed(final LdapContextImpl con) {
        // The handle is invalidated before listeners hear of it, so it cannot be used again while
        // the pool recycles it.
        con.invalidate();
        // Removing a handle that is already gone from the set, for example after cleanup cleared
        // it, has no effect. Listeners are still sent a closed event for it.
        connections.remove(con);
        closedEvent(con);
    }

    /**
     * Called by contained DirContextImpl objects to notify ManagedConnectionImpl that close() has been called.
     * ManagedConnectionImpl can then notify all of the registered listeners.
     */
    public synchronized void connectionClosed(final DirContextImpl con) {
        con.invalidate();
        connections.remove(con);
        closedEvent(con);
    }

    /**
     * Notify each interested ConnectionEventListener that the connection is being closed.
     */
    private void closedEvent(final LdapContextImpl con) {
        // The event source is this managed connection, and the handle tells a listener which of
        // several client connections was closed.
        final ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        event.setConnectionHandle(con);

        // copy the connection Listener list
        final List listeners = new ArrayList(connectionEventListeners);

        // The copy is made through the synchronized list's toArray, so it is consistent. A
        // listener may also add or remove listeners during its callback without a
        // ConcurrentModificationException.
        final Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final ConnectionEventListener listener = (ConnectionEventListener) iterator.next();
            // A listener that throws stops delivery to the listeners after it. The exception
            // reaches the caller of connectionClosed after the handle has already been invalidated
            // and removed.
            listener.connectionClosed(event);
        }
    }

    /**
     * Notify each interested ConnectionEventListener that the connection is being closed.
     */
    private void closedEvent(final DirContextImpl con) {
        final ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        event.setConnectionHandle(con);

        // copy the connection Listener list
        final List listeners = new ArrayList(connectionEventListeners);

        final Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final ConnectionEventListener listener = (ConnectionEventListener) iterator.next();
            listener.connectionClosed(event);
        }
    }

    /**
     * Called by contained LdapContextImpl objects to notify ManagedConnectionImpl of a connection problem. The
     * ManagedConnectionImpl can then notify its registered listeners.
     */
    public void errorEvent(final LdapContextImpl con) {
        // Not synchronized, unlike connectionClosed; it only reads a snapshot of the listeners.
        final ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED);
        event.setConnectionHandle(con);

        // copy the connection Listener list
        final List listeners = new ArrayList(connectionEventListeners);

        // Unlike connectionClosed, this neither invalidates the handle nor removes it from the
        // connections set. It stays tracked until a close, cleanup or destroy.
        final Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final ConnectionEventListener listener = (ConnectionEventListener) iterator.next();
            listener.connectionErrorOccurred(event);
        }
    }

    /**
     * Destroys the <code>ManagedConnectionImpl</code> and all of its underlying <code>DirContext</code> instances.
     */
    public void destroy() {
        // Handles are invalidated before the context is closed, so none can reach a closed
        // context.
        cleanup();

        try {
            // Only NamingException is caught. It is logged and not rethrown, so a failing close
            // still ends with the connection marked destroyed.
            ldapContext.close();
        } catch (final NamingException e) {
            if (this.printWriter != null) {
                this.printWriter
                        .println("Error occurred while attempting to close a DirContext as part of a connection destory. "
                                + e);
            }
        } finally {
            // The connection is marked destroyed even if close fails, so it is never matched or
            // reused.
            this.isDestroyed = true;

        }
        return;
    }

    /**
     * Invalidates all of the connection handles associated with this <code>ManagedConnectionImpl</code>.
     */
    public void cleanup() {
        // nothing to invalidate
        if (this.connections.size() == 0) {
            return;
        }

        // Only the handles are invalidated; the physical context stays open so the pool can reuse
        // it.
        invalidateAllConnectionHandles();
    }

    /**
     * Invalidates all LdapContext handles that have been obtained from this <code>ManagedConnectionImpl</code>.
     */
    private void invalidateAllConnectionHandles() {
        // Assumes every handle in the set is an LdapContextImpl; a DirContextImpl would throw
        // ClassCastException here.
        for (final LdapContextImpl lci : (Set<LdapContextImpl>) (Set) connections) {
            lci.invalidate();
        }

        // Empty the set of connection handles.
        connections.clear();
    }

    /**
     * Associates the given connection handle with this <code>ManagedConnectionImpl</code>.
     * 
     * @param con the connection handle
     * @throws ResourceException if this managed connection is destroyed or the handle is null
     */
    public void associateConnection(final Object con) throws ResourceException {
        // A destroyed connection cannot adopt handles.
        checkIfValid();

        // The validity check runs first, so a destroyed connection reports that it is destroyed
        // even when the handle is also null.
        if (con == null) {
            throw new ResourceException("Connection handle cannot be null.");
        }

        // Only LdapContextImpl handles can be moved; any other type throws ClassCastException.
        final LdapContextImpl ldapContextHandle = (LdapContextImpl) con;

        // The handle's current owner must be a ManagedConnectionImpl; it loses the handle before
        // this connection takes it, so a handle has one owner at a time.
        final ManagedConnectionImpl oldMcon = (ManagedConnectionImpl) ldapContextHandle.getManagedConnection();

        // wipe the old managed connection's connection handle and add a new handle
        oldMcon.connections.remove(ldapContextHandle);
        // When the handle already belongs to this connection, oldMcon is this object, and the
        // remove and add leave the set as it was.
        this.connections.add(ldapContextHandle);

        // point the handle at this managed connection and its underlying context
        ldapContextHandle.associateConnection(ldapContext, this);
        // The handle is marked active only after it points at this connection's context, so it
        // never becomes usable while still aimed at the old one.
        ldapContextHandle.setActive(true);

    }

    /**
     * Checks that the physical connection is still usable for the given handle.
     * 
     * @param con the connection handle
     * @throws NamingException if the physical connection has been destroyed
     */
    public synchronized void checkIfActive(final LdapContextImpl con) throws NamingException {
        // Reading isDestroyed under this object's lock makes the check wait for any
        // connectionClosed call in progress. The DirContextImpl overload below does the same.
        if (this.isDestroyed) {
            final String msg = "The physical connection " + con.toString() + " is not usable.";
            if (this.printWriter != null) {
                this.printWriter.println(msg);
            }
            throw new NamingException(msg);
        }
    }

    /**
     * Checks that the physical connection is still usable for the given handle.
     * 
     * @param con the connection handle
     * @throws NamingException if the physical connection has been destroyed
     */
    public synchronized void checkIfActive(final DirContextImpl con) throws NamingException {
        if (this.isDestroyed) {
            final String msg = "The physical connection " + con.toString() + " is not usable.";
            if (this.printWriter != null) {
                this.printWriter.println(msg);
            }
            throw new NamingException(msg);
        }
    }

    /**
     * XA transactions are not supported.
     * 
     * @return never returns normally.
     * @exception ResourceException always, as XA transactions are not supported
     */
    public XAResource getXAResource() throws ResourceException {
        final String msg = "XA transactions are not supported.";

        if (this.printWriter != null) {
            this.printWriter.println(msg);
        }

        throw new ResourceException(msg);
    }

    /**
     * Local transactions are not supported.
     * 
     * @return never returns normally.
     * @exception ResourceException always, as local transactions are not supported
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
        final String msg = "Local transactions are not supported.";

        if (this.printWriter != null) {
            this.printWriter.println(msg);
        }

        throw new ResourceException(msg);
    }

    /**
     * Tests the physical connection by reading the attributes of the root context.
     * 
     * @return <code>true</code> if the physical connection is usable, <code>false</code> otherwise.
     */
    public boolean testConnection() {
        try {
            // Do a getAttributes on the root context
            if (this.ldapContext == null) {
                // A connection created without a context is reported unusable instead of failing
                // with NullPointerException on the read below.
                return false;
            }

            // Reading the root entry is a cheap round trip; any exception, including runtime ones,
            // marks the connection invalid.
            this.ldapContext.getAttributes("");

        } catch (final Exception e) {
            if (this.printWriter != null) {
                this.printWriter.println("testConnection failed. " + e);
            }
            return false;
        }

        return true;
    }

    /**
     * Returns a metaData.
     * 
     * @return <code>ManagedConnectionMetaData</code>
     */
    public ManagedConnectionMetaData getMetaData() {
        // Each call creates a new metadata object; none is cached.
        return new ManagedConnectionMetaDataImpl(this);
    }

    /**
     * Sets the log writer for the adapter.
     * 
     * @param printWriter PrintWriter a <code>PrintWriter</code> for ManagedConnectionFactory and any of the associated
     * Adapter classes.
     */
    public void setLogWriter(final PrintWriter printWriter) {
        // Every log site here tests for null, so passing null turns off logging for this
        // connection without errors.
        this.printWriter = printWriter;
    }

    /**
     * Gets the log writer for the adapter.
     * 
     * @return <code>PrintWriter</code> the log writer for the adapter.
     */
    public PrintWriter getLogWriter() {
        return this.printWriter;
    }

    /**
     * Returns a DirContext instance.
     * 
     * @return DirContext instance.
     */
    public DirContext getDirContext() {
        // This returns the physical context itself, not a handle. It is never in the connections
        // set, so cleanup and destroy cannot invalidate what a caller does with it.
        return this.ldapContext;
    }

    /**
     * Sets the managed connection factory.
     * 
     * @param mcf a managed connection factory instance
     */
    public void setManagedConnectionFactory(final ManagedConnectionFactory mcf) {
        // Later getConnection calls use a replaced factory to resolve credentials. The log writer
        // copied from the old factory in the constructor stays in use.
        this.mcf = mcf;
    }

    /**
     * Returns the managed connection factory.
     * 
     * @return the managed connection factory
     */
    public ManagedConnectionFactory getManagedConnectionFactory() {
        return this.mcf;
    }

    /**
     * Returns the password credential.
     * 
     * @return the password credential
     */
    PasswordCredential getPasswordCredential() {
        return this.passwordCred;
    }

    /**
     * Ensures that the ManagedConnectionImpl in question has valid state for participating in a ConnectionPool.
     * 
     * @throws ResourceException Thrown if the condition does not currently hold.
     */
    private void checkIfValid() throws ResourceException {
        // Only destruction makes a connection invalid here; an open connection with no handles
        // still passes.
        if (this.isDestroyed) {
            final StringBuilder str = new StringBuilder();
            str.append("Manged connection ").append(this.toString()).append(
                    " is not valid as the physical connection").append(" is not usable.");
            final String msg = str.toString();
            if (this.printWriter != null) {
                this.printWriter.println(msg);
            }
            throw new ResourceException(msg);
        }

    }

    /**
     * @return True if this connection has been destroyed.
     */
    public boolean isDestroyed() {
        return this.isDestroyed;
    }

}
