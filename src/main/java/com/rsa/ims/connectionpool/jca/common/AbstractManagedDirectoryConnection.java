/*
 * Wraps one physical directory context and hands out handle objects built by the subclass's
 * newDirContext, all sharing that context. Handles are tracked in a set, so connectionClosed can
 * invalidate and drop one, cleanup can invalidate them all while keeping the physical context open
 * for reuse, and destroy does both and then closes the context. Close and error events go to
 * registered listeners. After destroy, checkIfValid and checkIfActive refuse further use.
 */
package com.rsa.ims.connectionpool.jca.common;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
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

import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractManagedDirectoryConnection implements ManagedConnection, ConnectionValidator {

	private final DirContext dirContext;
	/**
	 * Credential this connection was opened with; getConnection rejects callers presenting a
	 * different one, and the factory's matching compares against it.
	 */
	private final PasswordCredential passwordCred;
	private final ManagedConnectionFactory mcf;
	private PrintWriter logWriter;
	private final List<ConnectionEventListener> connectionEventListeners = Collections.synchronizedList(new ArrayList<ConnectionEventListener>());
	/**
	 * Set only by destroy and never reset, so a destroyed connection stays unusable.
	 */
	private boolean isDestroyed;
	/**
	 * ConnectionManager version at creation; the factory stops matching this connection once the
	 * manager's version changes.
	 */
	private final int version;

	/**
	 * Not synchronized itself; changes made by getConnection and connectionClosed are guarded by this object's lock,
	 * while cleanup and associateConnection change it without holding that lock.
	 */
	private final Set<DirContext> connections = new HashSet<DirContext>();

	protected AbstractManagedDirectoryConnection(DirContext ctx, ManagedConnectionFactory amcf, PasswordCredential pc, int ver) throws ResourceException {
		dirContext = ctx;
		mcf = amcf;
		passwordCred = pc;
		version = ver;
		// The writer is copied from the factory once; later setLogWriter calls on the factory do
		// not reach this connection.
		logWriter = mcf.getLogWriter();
		isDestroyed = false;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public Object getConnection(Subject subject, ConnectionRequestInfo cxReqInfo) throws ResourceException {
		IMSConnectionRequestInfo cxRequestInfo = (IMSConnectionRequestInfo)cxReqInfo;

		PasswordCredential callingPasswordCred = CommonUtils.getPasswordCredential(mcf, subject, cxRequestInfo);
		// When neither subject nor request info yields a credential the check is skipped;
		// otherwise user name and password must both match, as re-authenticating a pooled
		// connection is refused.
		if (callingPasswordCred != null) {
			if (!CommonUtils.isPasswordCredentialEqual(passwordCred, callingPasswordCred)) {
				String err = "Principal does not match. Re-authentication not supported.";
				if (logWriter != null) {
					logWriter.println(err);
				}

				throw new javax.resource.spi.SecurityException(err);
			}
		}
		// The handle is tracked so that cleanup and destroy can invalidate it.
		DirContext handle = (DirContext)newDirContext(dirContext, this);
		synchronized (this) {
			connections.add(handle);
		}
		return handle;
	}

	protected abstract Object newDirContext(DirContext ctx, ManagedConnection mc);

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		connectionEventListeners.add(listener);
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		connectionEventListeners.remove(listener);
	}

	synchronized public void connectionClosed(DirContext connHandle) {
		DirContextImpl ctx = (DirContextImpl)connHandle;
		// Invalidated before removal and notification, so the handle is already unusable when
		// listeners see the event.
		ctx.invalidate();

		connections.remove(connHandle);
		ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
		connEvent.setConnectionHandle(connHandle);
		// Iterating a synchronizedList requires holding its lock, or a concurrent add or remove
		// could break the loop.
		synchronized (connectionEventListeners) {
			for(ConnectionEventListener listener : connectionEventListeners) {
				listener.connectionClosed(connEvent);
			}
		}
	}

	synchronized public void connectionErrorOccurred(DirContext connHandle) {
		ConnectionEvent connEvent = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED);
		connEvent.setConnectionHandle(connHandle);
		synchronized (connectionEventListeners) {
			for(ConnectionEventListener listener : connectionEventListeners) {
				listener.connectionErrorOccurred(connEvent);
			}
		}
	}

	@Override
	public void destroy() {
		cleanup();
		try {
			dirContext.close();
		}
		catch(NamingException ne) {
			if (logWriter != null) {
				logWriter.println("Error occurred while attempting to close a DirContext as part of a connection destroy. " + ne);
			}
		}
		finally {
			// In finally, so the connection counts as destroyed even if close fails; a
			// NamingException from close is only logged.
			isDestroyed = true;
		}
	}

	@Override
	public void cleanup() {
		// Leaves the physical context open and the connection reusable, detaching only the handles
		// handed out so far.
		for(DirContext ctx : connections) {
			DirContextImpl c = (DirContextImpl)ctx;
			c.invalidate();
		}
		connections.clear();
	}

	@Override
	public void associateConnection(Object connection) throws ResourceException {
		checkIfValid();

		if (connection == null) {
			throw new ResourceException("Connection handle cannot be null.");
		}
		DirContextImpl ctx = (DirContextImpl)connection;
		AbstractManagedDirectoryConnection mc = (AbstractManagedDirectoryConnection)ctx.getManagedConnection();

		// Moves the handle from its current owner's set to this one before rebinding it, so the
		// old owner's cleanup no longer invalidates it.
		mc.connections.remove(ctx);
		connections.add(ctx);

		ctx.associateConnection(dirContext, this);
	}

	/**
	 * Same destroyed test as checkIfValid, but reported as NamingException naming the handle.
	 */
	synchronized public void checkIfActive(DirContext conn) throws NamingException {
		if (isDestroyed) {
			String err = "The physical connection " + conn.toString() + " is not usable.";
			if (logWriter != null) {
				logWriter.println(err);
			}

			throw new NamingException(err);
		}
	}

	@Override
	public boolean testConnection() {
		if (dirContext == null) {
			return false;
		}
		try {
			// Reading attributes of the empty name is a round trip to the server; any exception
			// counts as a dead connection, is logged, and fires an error event carrying the
			// physical context rather than a handle.
			dirContext.getAttributes("");
		}
		catch(Exception ex) {
			if (logWriter != null) {
				logWriter.println("testConnection failed. " + ex);
			}
			connectionErrorOccurred(dirContext);
			return false;
		}
		return true;
	}

	@Override
	public XAResource getXAResource() throws ResourceException {
		// Always throws; neither XA nor local transactions are offered.
		String err = "XA transactions are not supported.";
		if (logWriter != null) {
			logWriter.println(err);
		}
		throw new ResourceException(err);
	}

	@Override
	public LocalTransaction getLocalTransaction() throws ResourceException {
		String err = "Local transactions are not supported.";
		if (logWriter != null) {
			logWriter.println(err);
		}
		throw new ResourceException(err);
	}

	@Override
	public ManagedConnectionMetaData getMetaData() {
		AbstractManagedConnectionFactory lmcf = (AbstractManagedConnectionFactory)mcf;
		// Expects the factory to be an AbstractManagedConnectionFactory and takes the user name
		// from this connection's own credential.
		return new ManagedConnectionMetaDataImpl(lmcf.getProductName(), lmcf.getProductVersion(), passwordCred.getUserName());
	}

	@Override
	public void setLogWriter(PrintWriter writer) {
		logWriter = writer;
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public ManagedConnectionFactory getManagedConnectionFactory() {
		return mcf;
	}

	public PasswordCredential getPasswordCredential() {
		return passwordCred;
	}

	@Override
	public void checkIfValid() throws ResourceException {
		if (isDestroyed) {
			String err = "Managed connection " + this.toString() + " is not valid as the physical connection" + " is not usable.";
			if (logWriter != null) {
				logWriter.println(err);
			}

			throw new ResourceException(err);
		}
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("isDestroyed", isDestroyed).append("mcf", mcf).append("dirContext", dirContext)
				.append("connections", connections).append("version", version).toString();
	}
}
