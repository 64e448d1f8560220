package com.rsa.ims.connectionpool.jca.jdbc;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.jca.common.CommonUtils;
import com.rsa.ims.connectionpool.jca.common.IMSConnectionRequestInfo;
import com.rsa.security.SecurityContext;

import java.io.PrintWriter;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ValidatingManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * JDBC connection factory
 * </p>
 * Creates connection factory datasource objects for the JDBC resource adapter.
 * 
 * The Application server acts as a server-side manageable connection factory
 * for resource adapters. An application component requesting a resource
 * adapter connection is unaware if a connection is being retrieved from a
 * connection pool or directly from a resource adapter.
 * 
 * The connection pooling at the ManagedConnectionFactory level is contracted by
 * the resource adapter to an application server. A resource adapter exposes its
 * support for connection pooling using the
 * javax.resource.spi.ManagedConnectionFactory interface. The
 * ManagedConnectionFactory interface allows an application server to find a
 * matching ManagedConnection from a pool of ManagedConnections.
 * 
 * A connection factory tells the application server during
 * matchManagedConnections if a given ManagedConnection in a pool is matching to
 * service the request for the new connection.
 * 
 * The JDBCResourceAdapter implements a generic JDBC connection factory.
 * 
 * The class also implements the Serializable interface that allows instances of
 * this class to be stored in JNDI.
 * 
 * This class should not be accessed by the application component
 * or the application component provider.
 * 
 */

public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory,
        ValidatingManagedConnectionFactory {

    private static final long serialVersionUID = -2522005536086802825L;

    private PrintWriter logWriter = null;
    private String productName;
    private String productVersion;

    ConfigurationService configService;

    /**
     * Creates a connection factory without a Connection Manager
     * 
     * Since the connection factory is not automatically associated with a
     * Connection Manager, All the connections will be managed by the resource
     * adapter
     * 
     * @See createConnectionFactory(ConnectionManager)
     * @return ConnectionFactory instance for the JDBC Resource Adapter.
     */
    @Override
    public Object createConnectionFactory() throws ResourceException {
        // The slot configuration is read once per data source and fixed in it. A later
        // configuration change reaches only data sources created after the change.
        ConnectionRequestInfo requestInfo = buildConnectionRequestInfo();
        return new JdbcDataSourceImpl(this, null, requestInfo);
    }

    /**
     * Creates a connection factory instance associated with the given
     * Connection Manager.
     * 
     * The connection factory API will be used by the resource adapter to
     * provide an application service API to the application client component.
     * 
     * This API returned to the applicaion component. The connection returned
     * through this connection factory will be managed by the application server
     * 
     * @See createConnectionFactory()
     * @param cxManager
     *            Connection Manager
     * @return ConnectionFactory instance for the JDBC RA
     */
    @Override
    public Object createConnectionFactory(ConnectionManager cxManager)
            throws ResourceException {
        ConnectionRequestInfo requestInfo = buildConnectionRequestInfo();
        return new JdbcDataSourceImpl(this, cxManager, requestInfo);
    }

    /**
     * Reads the slot settings as the system identity, so it does not depend on the caller's
     * privileges.
     */
    private ConnectionRequestInfo buildConnectionRequestInfo() {
        Map<String, Object> config;
        try {
            config = SecurityContext
                    .doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> run() throws Exception {
                            return configService.getConfiguration(
                                    IMSGUID.DEPLOYMENT_ID.getId(),
                                    JdbcConnectionRequestInfo.PREFIX);
                        }
                    });
        } catch (UnexpectedDataStoreException e) {
            // Every lookup failure becomes an unchecked SystemException, so it is not reported as
            // the ResourceException this method declares.
            throw new SystemException(
                    "Failed to retrieve connection info for JDBC slot", e);
        } catch (InsufficientPrivilegeException e) {
            throw new SystemException(
                    "Failed to retrieve connection info for JDBC slot", e);
        } catch (DataNotFoundException e) {
            throw new SystemException(
                    "Data not found retrieving connection info for JDBC slot",
                    e);
        } catch (Exception e) {
            // The broad catch must stay last: placed before the specific catches above, those
            // would no longer compile.
            throw new SystemException(
                    "Unexpected error retrieving connection info for JDBC slot",
                    e);
        }
        return new JdbcConnectionRequestInfo(config);
    }

    /**
     * Creates a new connection with the underlying EIS resource manager.
     * 
     * The ConnectionManager calls ManagedConnectionFactory instance when a new
     * ManagedConnection object has to be created.
     * 
     * @param subject
     *            caller's security information
     * @param cxRequestInfo
     *            additional resource adapter specific connection request
     *            information
     * @return ManagedConnection instance
     * @throws ResourceException
     *             generic exception
     * @throws ResourceAdapterInternalException
     *             the JDBC driver could not be loaded or the connection failed
     */
    @Override
    public ManagedConnection createManagedConnection(Subject subject,
            ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // Casts without a check; any other request info type fails with a ClassCastException.
        JdbcConnectionRequestInfo reqInfo = (JdbcConnectionRequestInfo) cxRequestInfo;
        // The values come from the request info captured when the data source was built, not from
        // a fresh configuration read.
        String url = reqInfo.getUrl();
        String driver = reqInfo.getDriver();
        String user = reqInfo.getUser();
        String password = reqInfo.getPassword();
        Properties connectionProperties = reqInfo.getConnectionProperties();
        // Mutates the request info's shared Properties; a null user or password makes setProperty
        // throw a NullPointerException.
        connectionProperties.setProperty("user", user);
        connectionProperties.setProperty("password", password);
        try {
            // Loads the driver class so DriverManager can find it.
            Class.forName(driver);
            // DriverManager takes the credentials from the "user" and "password" entries set just
            // above.
            Connection conn = DriverManager.getConnection(url,
                    connectionProperties);
            // Read-only slots enforce it on the connection itself; if setReadOnly fails, the
            // just-opened connection is not closed.
            if (!reqInfo.isReadWrite()) {
                conn.setReadOnly(true);
            }
            // The stored credential is what matchManagedConnections and getConnection later
            // compare callers against.
            return new ManagedConnectionImpl(conn, this,
                    new PasswordCredential(user, password.toCharArray()));
        } catch (ClassNotFoundException e) {
            // Both failures become ResourceAdapterInternalException, a ResourceException, which
            // JdbcDataSourceImpl turns into an SQLException.
            throw new ResourceAdapterInternalException("Failed to load class: "
                    + driver, e);
        } catch (SQLException e) {
            throw new ResourceAdapterInternalException("Failed to connect to: "
                    + url, e);
        }
    }

    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        return logWriter;
    }

    /**
     * Returns the first usable match or null, telling the container to create a new connection.
     */
    @Override
    public ManagedConnection matchManagedConnections(Set connectionSet,
            Subject subject, ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {
        // Get the password credential for this connection request
        PasswordCredential pc = CommonUtils.getPasswordCredential(this,
                subject, (IMSConnectionRequestInfo) cxRequestInfo);
        // See if there is a matching ManagedConnection in the connection pool
        for (Object obj : connectionSet) {
            // Pool entries of any other type are skipped rather than rejected.
            if (obj instanceof ManagedConnectionImpl) {
                ManagedConnectionImpl mc = (ManagedConnectionImpl) obj;
                ManagedConnectionFactory mcf = mc.getManagedConnectionFactory();
                /*
                 * Return the matching connection that has a ManagedConnection
                 * Factory instance associated with this factory and has the
                 * matching password credential
                 */
                if (CommonUtils.isPasswordCredentialEqual(
                        mc.getPasswordCredential(), pc)
                        && mcf.equals(this) && (!mc.isDestroyed())) {
                    // The first match in the set's iteration order wins. A match must pass three
                    // tests: same credential, equal factory by the log-writer-only equals below,
                    // and a connection that is not destroyed.
                    return mc;
                }
            }
        }
        // No matching connection found
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws ResourceException {
        // The log writer is the only field in equals and hashCode. Changing it changes the
        // factory's identity, and matchManagedConnections then stops matching connections made
        // before the change.
        logWriter = out;
    }

    /**
     * Returns the connections of the given set that fail the connection test,
     * so that they can be removed from the connection pool.
     */
    @Override
    public Set getInvalidConnections(Set connections) throws ResourceException {
        // An empty input yields an empty set.
        Set<ManagedConnection> invalidConnections = new HashSet<ManagedConnection>();
        for (Object connection : connections) {
            // Unlike matchManagedConnections, this casts every entry, so a foreign entry throws
            // ClassCastException.
            ManagedConnectionImpl mc = (ManagedConnectionImpl) connection;
            // A failing test also fires a connection error event from that connection, so
            // listeners are told before this set is returned.
            if (!mc.testConnection()) {
                invalidConnections.add(mc);
            }
        }
        // The header line is logged even when no invalid connection was found.
        if (logWriter != null) {
            logWriter.println("Invalid connections detected");
            for (ManagedConnection invalidConnection : invalidConnections) {
                logWriter.println(invalidConnection.toString());
            }
        }
        return invalidConnections;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName
     *            the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the productVersion
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @param productVersion
     *            the productVersion to set
     */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * This must be called before createConnectionFactory, which reads the configuration through
     * this service.
     */
    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    /**
     * Identity is based on the log writer alone, so factories with different config services or
     * product names can be equal.
     */
    @Override
    public int hashCode() {
        // This must hash the same fields that equals compares. When both log writers are null, any
        // two factories are equal and hash alike.
        return new HashCodeBuilder(2151, 323).append(logWriter).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Checked before the identity test; null yields false.
        if (!(other instanceof ManagedConnectionFactoryImpl)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        ManagedConnectionFactoryImpl mc = (ManagedConnectionFactoryImpl) other;
        // PrintWriter does not override equals, so two factories are equal only when they share
        // the same writer instance or both have none.
        return new EqualsBuilder().append(logWriter, mc.logWriter).isEquals();
    }

}
