package com.rsa.ims.connectionpool.jca.ldap;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.InitialContextFactory;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * This is an implementation of <CODE>InitialContextFactory</CODE>.
 * 
 */
public final class InitialContextFactoryImpl implements InitialContextFactory,
        Serializable, Referenceable {

    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = -3425677892382495561L;

    /**
     * ManagedConnectionFactory for retrieving an InitialContext.
     */
    private ManagedConnectionFactory mcf;

    /**
     * ConnectionManager for retrieving an InitialContext.
     */
    private ConnectionManager cm;

    /**
     * Unique id associated with an InitialContext.
     */
    private String uid;

    /**
     * Reference of this Naming instance.
     */
    private Reference ref;

    /**
     * Connection info.
     */
    private ConnectionRequestInfo requestInfo;

    /**
     * Internal constant.
     */
    private static final int HASH_NUM_17 = 17;

    /**
     * Internal constant.
     */
    private static final int HASH_NUM_0 = 0;

    /**
     * Internal constant.
     */
    private static final int HASH_NUM_23 = 23;

    /**
     * Constructor with no initial value.
     */
    public InitialContextFactoryImpl() {

    }

    /**
     * Constructor with underneath ManagedConnectionFactory, ConnectionManager
     * and ConnectionRequestInfo.
     * 
     * @param mcf
     *            ManagedConnectionFactory
     * @param cm
     *            ConnectionManager; a ConnectionManagerImpl is used when null.
     * @param requestInfo
     *            ConnectionRequestInfo.
     */
    public InitialContextFactoryImpl(final ManagedConnectionFactory mcf,
            final ConnectionManager cm, final ConnectionRequestInfo requestInfo) {
        // Stored as given; getInitialContext passes it to the connection manager on every call.
        this.mcf = mcf;
        // mcf must be a ManagedConnectionFactoryImpl; any other factory, or null, fails here with
        // an exception.
        this.uid = buildUid((ManagedConnectionFactoryImpl) this.mcf);
        // A null connection manager falls back to ConnectionManagerImpl, which creates a new
        // connection on each call.
        if (cm == null) {
            this.cm = new ConnectionManagerImpl();
        } else {
            this.cm = cm;
        }
        // May be null. The same request info object is passed on every allocation, so all contexts
        // from this factory are requested alike.
        this.requestInfo = requestInfo;
    }

    /**
     * Construct an unique id, using slot name and slot role.
     * 
     * @param mcf
     *            ManagedConnectionFactoryImpl.
     * @return an unique id as a String.
     */
    private String buildUid(final ManagedConnectionFactoryImpl mcf) {
        // Plain concatenation, so slot name "ab" with role "c" and name "a" with role "bc" both
        // give "abc" and compare equal.
        return mcf.getSlotName() + mcf.getSlotRole();
    }

    /**
     * The implementation for this returns a <CODE>LdapContext</CODE>.
     * 
     * {@inheritDoc}
     */
    public Context getInitialContext(final Hashtable environment)
    throws NamingException {
        // The environment argument is ignored; the connection depends only on the factory and the
        // stored request info.
        try {
            // The connection manager must return an LdapContext or the cast throws
            // ClassCastException.
            return ((LdapContext) this.cm.allocateConnection(mcf,requestInfo));
        } catch (ResourceException re) {
            // The message includes the ResourceException text, so it is readable without the root
            // cause.
            String message = "getInitialContext failed. " + re;
            try {
                // Logging failure is swallowed so the original ResourceException is still
                // reported.
                if (mcf.getLogWriter() != null) {
                    // getLogWriter is called a second time here; both calls can throw
                    // ResourceException, which is caught below.
                    mcf.getLogWriter().println(message);
                }
            } catch (ResourceException re2) {
                // Ignored; logging is best-effort.
            }
            // The thrown exception carries the same message that was logged.
            NamingException ne = new NamingException(message);
            // The ResourceException is kept as root cause so callers can see the connector
            // failure.
            ne.setRootCause(re);
            throw ne;
        }
    }

    /**
     * This implements <CODE>hashCode()</CODE> for this instance.
     * 
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Consistent with equals, which compares only uid; with uid null the hash is 17 + 0 = 17,
        // and otherwise it is 17 + 23 * uid.hashCode().
        return HASH_NUM_17 + (uid == null ? HASH_NUM_0 : HASH_NUM_23
                * uid.hashCode());
    }

    /**
     * Comparison by unique id.
     * 
     * @param arg0
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object arg0) {
        // Null is rejected before the identity check and the instanceof test.
        if (arg0 == null) {
            return false;
        }
        if (this == arg0) {
            return true;
        }
        if (!(arg0 instanceof InitialContextFactoryImpl)) {
            return false;
        }
        InitialContextFactoryImpl other = (InitialContextFactoryImpl) arg0;
        // Two instances with null uid, such as ones built with the no-argument constructor,
        // compare equal.
        if (uid == null ? other.uid != null : !uid.equals(other.uid)) {
            return false;
        }
        return true;
    }

    /**
     * This sets the Reference.
     * 
     * {@inheritDoc}
     */
    public void setReference(final Reference ref) {
        // The reference takes no part in equals or hashCode, so setting it never changes equality.
        this.ref = ref;
    }

    /**
     * This returns the Reference.
     * 
     * {@inheritDoc}
     */
    public Reference getReference() {
        // Null until setReference is called.
        return this.ref;
    }

}
