package com.rsa.ims.connectionpool.jca.nis;

import com.rsa.ims.connectionpool.jca.common.AbstractManagedConnectionFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.security.PasswordCredential;

import org.apache.commons.lang.StringUtils;

/**
 * <code>ManagedConnectionFactoryImpl</code> implements the
 * <code>ManagedConnectionFactory</code> interface and allows the creation of
 * <code>ManagedConnectionImpl</code>.
 * <p>
 * The <code>ManagedConnectionFactoryImpl</code> instance has the following
 * requirement:
 * <ol>
 * <li>Provider URL MUST be supplied</li>
 * </ol>
 * The <code>ManagedConnectionFactoryImpl</code> instance has the following
 * optional properties:
 * <ol>
 * <li>User Name (optional)</li>
 * <li>Password (optional; a credential is only created when both user and
 * password are given)</li>
 * </ol>
 */
public final class ManagedConnectionFactoryImpl extends
		AbstractManagedConnectionFactory {
	/**
	 * Defines the default value of the <code>Context Factory</code> property
	 */
	private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.nis.NISCtxFactory";
	

	/**
	 * Defines the unique serial version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of the
	 * <code>ManagedConnectionFactoryImpl</code> class.
	 */
	public ManagedConnectionFactoryImpl() {
		// The NIS context factory is the default handed to the base class, which keeps it as
		// ctxFactory.
		super(DEFAULT_CONTEXT_FACTORY);
	}

	/**
	 * The gssApiSupported flag is accepted but not read here.
	 */
	@Override
	protected ManagedConnection newManagedConnection(final String url,
			final String user, final String password, final boolean gssApiSupported,
			final int version)
					throws NamingException, ResourceException {
		// A fresh environment per call keeps each connection's provider URL separate; only the
		// context factory and URL are set, and no security principal is put into the environment.
		final Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, this.ctxFactory);
		env.put(Context.PROVIDER_URL, url);
		final DirContext ctx = new InitialDirContext(env);
		PasswordCredential pc = null;
		// A credential is built only when both user and password are non-blank; otherwise null is
		// passed on, so a user without a password yields no credential at all.
		if (!StringUtils.isBlank(user) && !StringUtils.isBlank(password)) {
			pc = new PasswordCredential(user, password.toCharArray());
			// Binding the credential to this factory ties it to the factory that created it.
			pc.setManagedConnectionFactory(this);
		}
		return new ManagedConnectionImpl(ctx, this, pc, version);
	}
}
