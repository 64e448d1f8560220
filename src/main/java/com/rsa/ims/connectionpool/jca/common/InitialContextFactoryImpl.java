/*
 * Hands out directory contexts by asking a connection manager to allocate a connection from one
 * configured managed connection factory, always passing the same request info. Factory identity is
 * the slot name and role, which drive hashCode and equals and appear in toString.
 * isConnectionPossible checks reachability by opening and immediately destroying a managed
 * connection directly on the factory, without going through the connection manager.
 */
package com.rsa.ims.connectionpool.jca.common;

import com.rsa.ims.connectionpool.jca.ldap.ConnectionManagerImpl;
import com.rsa.ims.connectionpool.manager.ConfigurableManagedConnectionFactory;
import com.rsa.ims.connectionpool.manager.TestableInitialContextFactory;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * An {@code InitialContextFactory} that obtains its contexts from a
 * {@link ConnectionManager} backed by a
 * {@link ConfigurableManagedConnectionFactory}.
 */
public final class InitialContextFactoryImpl
        implements TestableInitialContextFactory, Serializable, Referenceable {

    private static final long serialVersionUID = 1L;
    private final ConfigurableManagedConnectionFactory mcf;
    private final ConnectionManager cm;
    /**
     * Identity key built once from the factory's slot name and role. equals and hashCode compare
     * only this.
     */
    private final String uid;
    /**
     * Not final and not part of equality. It stays null until setReference is called.
     */
    private Reference ref;
    private final ConnectionRequestInfo requestInfo;

    public InitialContextFactoryImpl(final ConfigurableManagedConnectionFactory cmcf,
                                     final ConnectionManager cm,
                                     final ConnectionRequestInfo info) {
        this.mcf = cmcf;
        // For example, slot name ldap1 and role primary give ldap1/primary.
        this.uid = cmcf.getSlotName() + '/' + cmcf.getSlotRole();
        // A null manager falls back to a new ConnectionManagerImpl.
        if (cm == null) {
            this.cm = new ConnectionManagerImpl();
        } else {
            this.cm = cm;
        }
        this.requestInfo = info;
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment)
            throws NamingException {
        try {
            // The environment argument is ignored. The allocated connection must be a Context, or
            // the cast throws ClassCastException.
            return (Context) this.cm.allocateConnection(this.mcf, this.requestInfo);
        } catch (ResourceException e) {
            final String err = "getInitialContext failed. " + e;
            // log the error to the mcf logwriter if possible
            try {
                // getLogWriter can itself throw ResourceException. That is swallowed, so the
                // original allocation failure is still reported.
                if (this.mcf.getLogWriter() != null) {
                    this.mcf.getLogWriter().println(err);
                }
            } catch (ResourceException r) {
                // silently consume
            }
            // The ResourceException becomes the root cause, so callers that handle JNDI exceptions
            // can still reach the underlying failure.
            final NamingException ne = new NamingException(err);
            ne.setRootCause(e);
            throw ne;
        }
    }

    @Override
    public int hashCode() {
        return this.uid.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else if (!(other instanceof InitialContextFactoryImpl)) {
            return false;
        }
        // Two factories with the same slot name and role are equal even if their managers or
        // request info differ.
        final InitialContextFactoryImpl icf = (InitialContextFactoryImpl) other;
        return this.uid.equals(icf.uid);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("uid", this.uid)
                .append("mcf", this.mcf)
                .append("connectionInfo", this.requestInfo)
                .toString();
    }

    public void setReference(Reference reference) {
        this.ref = reference;
    }

    public Reference getReference() {
        return this.ref;
    }

    @Override
    public boolean isConnectionPossible() {
        try {
            // Calls the factory directly with a null subject, so the connection manager is not
            // involved.
            final ManagedConnection conn = this.mcf.createManagedConnection(null, this.requestInfo);
            // try to destroy the connection, but ignore any error doing so
            try {
                // Destroy failures are ignored, so only the success of creating the connection
                // decides the answer.
                conn.destroy();
            } catch (ResourceException e) {
                // silently consume
            }

            return true;
        } catch (ResourceException e) {
            // return false, which is the return value at the end of the method
        }
        return false;
    }
}
