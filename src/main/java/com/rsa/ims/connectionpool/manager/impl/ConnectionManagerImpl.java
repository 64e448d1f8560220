package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.ConnectionManagerUtils;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.connectionpool.manager.NISConnection;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;
import com.rsa.ims.connectionpool.manager.SqlConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * This is the implementation of {@link ConnectionManager}.
 *
 * It maintains the datasource and context factory registry and exposes methods
 * for {@link SqlConnection}, {@link LdapConnection} and
 * {@link NISConnection} objects.
 */
public class ConnectionManagerImpl implements ConnectionManager {

    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(ConnectionManagerImpl.class);
    
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(ConnectionManagerImpl.class);

    /**
     * Counter shared by all instances and bumped without synchronization, so two managers built at
     * the same moment on different threads can get the same version number.
     */
    private static int classInstanceVersion = 1;

    /**
     * Plain HashMaps with no locking: registration and lookup are only consistent if they are not
     * done concurrently from several threads.
     */
    private final Map<String, InitialContextFactory> contextFactories = new HashMap<String, InitialContextFactory>();

    private Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

    // sequence number of this instance among all created connection managers
    private final int version = classInstanceVersion++;

    /**
     * Gets the instance version of this connection manager.
     *
     * @return the version of this connection manager
     */
    @Override
    public int getVersion() {
        return version;
    }

    /**
     * Adds a datasource to the registry.
     *
     * @param name
     *            Name of datasource to add.
     * @param dataSource
     *            DataSource to add.
     * @return true if added, false if already exists
     */
    @Override
    public boolean addDatasource(String name, DataSource dataSource) {
        // The first registration under a name wins; a later add with the same name is ignored and
        // reports false instead of replacing the datasource.
        if (dataSources.containsKey(name)) {
            return false;
        }
        dataSources.put(name, dataSource);
        TRACE_LOG.log(Level.INFO, "Added datasource: " + name);

        return true;
    }

    /**
     * Removes a datasource from the registry.
     *
     * @param name
     *            Name of datasource to remove.
     * @return true if removed, false if didn't exist
     */
    @Override
    public boolean removeDatasource(String name) {
        if (dataSources.containsKey(name)) {
            dataSources.remove(name);
            TRACE_LOG.log(Level.INFO, "Removed datasource: " + name);
            return true;
        }
        return false;
    }

    /**
     * Adds a context factory to the registry.
     *
     * @param name
     *            Name of InitialContextFactory to add.
     * @param contextFactory
     *            InitialContextFactory to add.
     * @return true if added, false if already exists
     */
    @Override
    public boolean addContextFactory(String name,
            InitialContextFactory contextFactory) {
        if (contextFactories.containsKey(name)) {
            return false;
        }
        contextFactories.put(name, contextFactory);
        TRACE_LOG.log(Level.INFO, "Added context factory: " + name);

        return true;
    }

    /**
     * Removes a context factory from the registry.
     *
     * @param name
     *            Name of InitialContextFactory to remove.
     * @return true if removed, false if didn't exist
     */
    @Override
    public boolean removeContextFactory(String name) {
        if (contextFactories.containsKey(name)) {
            contextFactories.remove(name);
            TRACE_LOG.log(Level.INFO, "Removed context factory: " + name);
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole registry with the caller's map, not a copy, so later changes to that map
     * are seen here. A null map makes every datasource lookup throw NullPointerException; only
     * toString checks for null.
     */
    public void setDataSourceMap(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    /**
     *
     * Returns the datasource associated to poolName
     *
     * @param poolName
     *            Name of pool to return DataSource
     * @return DataSource associated to supplied pool name
     */
    @Override
    public DataSource getDataSource(String poolName) {
        return dataSources.get(poolName);
    }

    /**
     * Returns the context factory associated to poolName
     *
     * @param poolName
     *            Name of pool to return the InitialContextFactory
     * @return InitialContextFactory associated to supplied pool name
     */
    @Override
    public InitialContextFactory getContextFactory(String poolName) {
        return contextFactories.get(poolName);
    }

    /**
     * Returns all datasource names
     *
     * @return unmodifiable collection of datasource names
     */
    @Override
    public Collection<String> getDataSources() {
        // The view is read-only but live: names added or removed later show up in it, and
        // iterating it during a change can fail.
        return Collections.unmodifiableCollection(dataSources.keySet());
    }

    /**
     * Returns all context factory names
     *
     * @return unmodifiable collection of context factory names
     */
    @Override
    public Collection<String> getContextFactories() {
        return Collections.unmodifiableCollection(contextFactories.keySet());
    }

    /**
     * Creates a new SqlConnection object and initializes it using the java
     * connection object associated to the given pool.
     *
     * @param poolName
     *            The connection pool name to get the connection for.
     * @return A ready to use SQL connection.
     *
     * @throws ConnectionManagerException
     */
    @Override
    public SqlConnection getSQLConnection(String poolName) {
        // The check comes first so that an unknown pool gives a logged, audited
        // ConnectionManagerException rather than a NullPointerException from the lookup below.
        if (!dataSources.containsKey(poolName)) {
            TRACE_LOG.log(Level.WARN,
                    "JCA Destination pool name "
                            + poolName
                            + " not found/Possible initialization failure.");
            // Each failure is written to both the trace log and the audit log. The reason key
            // tells apart an uninitialized pool from a database error.
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL, ReasonKey.CONNECTION_POOL_NOT_INITIALIZED, poolName);
            throw new ConnectionManagerException(
                    "JDBC Destination pool name "
                            + poolName
                            + " not found/Possible initialization failure.");
        }
        try {
            DataSource dataSource = dataSources.get(poolName);
            Connection c = dataSource.getConnection();
            SqlConnection connection = new SqlConnectionImpl(c);
            return connection;
        } catch (SQLException exception) {
            TRACE_LOG.log(Level.WARN,
                    "Unexpected error while fetching connection", exception);
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, exception, poolName);
            throw new ConnectionManagerException(
                    "Unable to get a SQL connection from " + poolName,
                    exception);
        }
    }

    /**
     * This method is just a wrapper around the getSQLConnection(), it has the
     * rsapool as the default pool name.
     *
     * @return SQLConnection
     */
    @Override
    public SqlConnection getIMSSQLConnection() {
        // Fixed default pool name. It fails the same way as any other name if no datasource was
        // registered as "rsapool".
        return getSQLConnection("rsapool");
    }

    @Override
    public LdapConnection getLDAPConnection(String poolName) {
        return getLDAPConnection(poolName, false);
    }

    @Override
    public LdapConnection getLDAPConnection(String poolName, boolean forceFailover) {
        // Throws before the factory is looked up, so contextFactory below is never null unless a
        // null factory was registered under this name.
        checkContextFactoriesForPool(poolName);
        try {
            InitialContextFactory contextFactory = contextFactories
                    .get(poolName);
            // The environment stays null unless failover is forced, so the factory gets no extra
            // properties in the normal case.
            Hashtable<String, Boolean> env = null;
            if (forceFailover) {
                env = new Hashtable<String, Boolean>();
                // This key is read and removed by FailoverContextFactoryImpl. Other factories
                // receive it as an ordinary environment property.
                env.put(FailoverContextFactoryImpl.FORCE_FAILOVER, Boolean.TRUE);
            }
            LdapContext context = (LdapContext) contextFactory
                    .getInitialContext(env);
            // The read-only flag comes from the first PoolMetaDataProvider found for this factory.
            // If there is none, the connection is treated as writable.
            PoolMetaDataProvider metaData = ConnectionManagerUtils
                    .findTargetContextFactory(PoolMetaDataProvider.class,
                            contextFactory);
            if(metaData != null) {
                return new LdapConnectionImpl(context, metaData.isReadOnly());
            }else {
                return new LdapConnectionImpl(context, false);
            }
        } catch (ServiceUnavailableException e) {
            TRACE_LOG.log(
                    Level.WARN,
                    "Unable to get an LDAP connection"
                            + " from the connection pool "
                            + poolName, e);
            throw new ConnectionManagerException(
                    "Unable to get an LDAP connection"
                            + " from the connection pool " + poolName, e);
        } catch (NamingException exception) {
            TRACE_LOG.log(Level.WARN,
                    "Unexpected error while fetching connection for poolname "
                            + poolName, exception);
            // When an identity source name is set in the audit context, the failure is audited
            // under that source. The value is then removed so it is not reused for a later failure
            // on this thread.
            String isName = (String) AuditContext.getValue(AuditContext.Key.IDENTITY_SRC_NAME);
            if(!StringUtils.isBlank(isName)){
                AUDIT_LOG.logSystemEvent(SystemActionKey.IDENTITY_SOURCE_GET_CONNECTION_FAILED, Result.FAIL, ReasonKey.LDAP_CONNECTION_FAILED, exception, isName);
                AuditContext.removeValue(AuditContext.Key.IDENTITY_SRC_NAME);
            }else{
                AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL, ReasonKey.LDAP_CONNECTION_FAILED, exception, poolName);
            }
            throw new ConnectionManagerException(
                    "Unable to get an LDAP connection"
                            + " from the connection pool " + poolName, exception);
        }
    }

    @Override
    public NISConnection getNISConnection(String poolName) {
        // The NIS path never forces failover. Unlike LDAP, its errors are trace-logged but never
        // audited.
        checkContextFactoriesForPool(poolName);
        try {
            InitialContextFactory contextFactory = contextFactories
                    .get(poolName);
            Hashtable<String, Boolean> env = null;
            DirContext context = (DirContext) contextFactory
                    .getInitialContext(env);
            return new NISConnectionImpl(context);
        } catch (ServiceUnavailableException e) {
            throw new ConnectionManagerException(
                    "Unable to get an NIS connection"
                            + " from the connection pool " + poolName, e);
        } catch (NamingException exception) {
            TRACE_LOG.log(Level.WARN,
                    "Unexpected error while fetching connection", exception);
            throw new ConnectionManagerException(
                    "Unable to get an NIS connection"
                            + " from the connection pool " + poolName, exception);
        }
    }

    private void checkContextFactoriesForPool(String poolName) {
        if (!contextFactories.containsKey(poolName)) {
            TRACE_LOG.log(Level.WARN,
                    "JCA Destination pool name "
                            + poolName
                            + " not found/Possible initialization failure.");
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, Result.FAIL, ReasonKey.CONNECTION_POOL_NOT_INITIALIZED, poolName);
            throw new ConnectionManagerException(
                    "JCA Destination pool name "
                            + poolName
                            + " not found/Possible initialization failure.");
        }
    }
    
    @Override
    public String toString() {
        // Each name is followed by a comma, and the last comma is cut off afterwards. With an
        // empty map the cut removes the space after "(" instead, e.g. "dataSources ()".
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[ConnectionManagerImpl [dataSources ( ");
        if(dataSources != null){
            for(String string : dataSources.keySet()){
                buffer.append(string).append(',');
            }
            buffer.setLength(buffer.length() - 1);
        }
        buffer.append(")] [contextFactories ( ");
        if(contextFactories != null){
            for(String string : contextFactories.keySet()){
                buffer.append(string).append(',');
            }
            buffer.setLength(buffer.length() - 1);
        }
        buffer.append(")]]");
        return buffer.toString();
    }
}
