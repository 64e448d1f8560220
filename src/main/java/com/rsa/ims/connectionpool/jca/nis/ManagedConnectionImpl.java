package com.rsa.ims.connectionpool.jca.nis;

import com.rsa.ims.connectionpool.jca.common.AbstractManagedDirectoryConnection;
import com.rsa.ims.connectionpool.jca.common.DirContextImpl;

import javax.naming.directory.DirContext;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;

/**
 * <code>ManagedConnectionImpl</code> provides the actual <code>Subject</code>
 * related <code>DirContext</code> connections.
 */
public final class ManagedConnectionImpl extends AbstractManagedDirectoryConnection
{

	/**
	 * This method creates an instance of the <code>ManagedConnectionImpl</code> class.
	 * 
	 * @param ctx
	 *            a <code>DirContext</code> instance
	 * @param amcf
	 *            the <code>ManagedConnectionFactory</code> that created this connection
	 * @param pc
	 *            a <code>PasswordCredential</code> instance, may be <code>null</code>
	 * @param ver
	 * 			 an <code>int</code> version
	 * @throws ResourceException
	 *             if the connection cannot be set up
	 */
	public ManagedConnectionImpl(final DirContext ctx, final ManagedConnectionFactory amcf, final PasswordCredential pc, int ver)
	throws ResourceException
	{
		// The credential may be null when no user and password were supplied; the context,
		// factory, credential and version go to the base class unchanged.
		super(ctx, amcf, pc, ver);
	}
	
	/**
	 * Wraps the given context in a <code>DirContextImpl</code> bound to the connection.
	 */
	@Override
	protected Object newDirContext(DirContext ctx, ManagedConnection conn) {
		// Callers receive this wrapper rather than the raw context, so the wrapper stays tied to
		// this managed connection.
		return new DirContextImpl(ctx, conn);
	}
	
	
}
