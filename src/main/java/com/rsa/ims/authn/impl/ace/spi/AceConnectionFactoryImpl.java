package com.rsa.ims.authn.impl.ace.spi;

import com.rsa.common.SystemException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Definition of the factory for an Ace Connection. This is returned to the
 * client when looking up the {@link javax.naming.InitialContext} for the
 * {@link AceConnectionFactory}. The {@link #getConnection} method returns an
 * {@link AceConnection} for communicating with RSA Ace Server.
 */
public class AceConnectionFactoryImpl implements AceConnectionFactory {
    // The unsupported CCI method message.
    private static final String CCI_UNSUPPORTED = "Common Client Interface is not supported.";

    /** Serialization Version UID. */
    static final long serialVersionUID = -4397151534275756627L;

    // The ManagedConnectionFactory.
    private ManagedConnectionFactory mcf;

    // The ConnectionManager that implements the behavior exposed on
    // ConnectionFactory.
    private ConnectionManager cm;

    // The JNDI reference of this factory.
    private Reference reference;

    /**
     * The parameterized constructor for this AceConnectionFactoryImpl.
     * 
     * @param mcf
     *            The {@link ManagedConnectionFactory}
     * @param cm
     *            The {@link ConnectionManager} to delegate the allocation of
     *            connections.
     */
    public AceConnectionFactoryImpl(final AceManagedConnectionFactoryImpl mcf,
            final ConnectionManager cm) {
        // The concrete AceManagedConnectionFactoryImpl type is required here but stored under the
        // interface type.
        this.mcf = mcf;
        this.cm = cm;
    }

    /**
     * Retrieves a connection (ManagedConnection) from the
     * ConnectionManager/ManagedConnectionFactory instance.
     * 
     * @return Connection -- A Connection instance
     */
    @Override
    public Connection getConnection() {
        try {
            // The cast succeeds only when the managed connection hands back an AceConnection, as
            // AceManagedConnectionImpl.getConnection does. A null request info is passed because
            // the pool matches on nothing.
            return (AceConnection) cm.allocateConnection(mcf, null);
        } catch (final ResourceException re) {
            // The checked ResourceException is wrapped in an unchecked SystemException, so callers
            // of getConnection() see no checked exception.
            throw new SystemException("Unable to connect to ACE Server.", re);
        }
    }

    /**
     * Returns the reference.
     * 
     * @return Reference The Reference instance
     * @throws NamingException
     *             Exception thrown by the implementation class
     */
    @Override
    public Reference getReference() throws NamingException {
        // Stays null until setReference is called, typically by the container when the factory is
        // bound into JNDI.
        return reference;
    }

    /**
     * Sets the reference.
     * 
     * @param reference
     *            Reference The Reference instance
     */
    public void setReference(final Reference reference) {
        this.reference = reference;
    }

    /**
     * The toString method.
     * 
     * @return String A String representation
     */
    @Override
    public String toString() {
        final StringBuffer result = new StringBuffer();
        // Null checks keep toString from failing on a factory created without a ConnectionManager,
        // for example by createConnectionFactory() with no argument.
        result.append("[ mcf: " + (mcf == null ? "null" : mcf.toString()));
        result.append(" , cm: " + (cm == null ? "null" : cm.toString()));
        result.append(" , reference: " + (reference == null ? "null" : reference.toString())
                + " ]");
        return result.toString();
    }

    /**
     * Common Client Interface is not supported; the spec is ignored.
     * 
     * @see javax.resource.cci.ConnectionFactory#getConnection(javax.resource.cci.ConnectionSpec)
     */
    @Override
    public Connection getConnection(final ConnectionSpec properties) throws ResourceException {
        // The spec is ignored, so every caller gets the same pooled connection as the no-argument
        // form.
        return getConnection();
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.ConnectionFactory#getRecordFactory()
     */
    @Override
    public RecordFactory getRecordFactory() throws ResourceException {
        // The interface declares ResourceException, but an unchecked exception is thrown instead.
        throw new UnsupportedOperationException(CCI_UNSUPPORTED);
    }

    /**
     * Unsupported - Common Client Interface is not supported.
     * 
     * @see javax.resource.cci.ConnectionFactory#getMetaData()
     */
    @Override
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        throw new UnsupportedOperationException(CCI_UNSUPPORTED);
    }
}
