package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.ConnectionManagerUtils;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;
import com.rsa.ims.connectionpool.manager.SqlConnection;
import com.rsa.ims.logging.Level;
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
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * Implementation of ConnectionManager.
 */
public class ConnectionManagerImpl implements ConnectionManager {
    /**
     * trace log.
     */
    private static final TraceLog traceLog = TraceLog.getTraceLogger(ConnectionManagerImpl.class);

    /**
     * DataSource objects representing data source destinations.
     */
    private Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

    /**
     * ContextFactory objects representing JNDI destinations.
     */
    private Map<String, InitialContextFactory> contextFactories = new HashMap<String, InitialContextFactory>();

    /**
     * Audit log.
     */
    private static final AuditLog AUDIT = AuditLogFactory.getLog(ConnectionManagerImpl.class);
    

    /**
     * Add a data source to the connection manager.
     * @param poolName Pool name.
     * @param dataSource Datastore.
     * @return True on success.
     */
    public boolean addDatasource(String poolName, DataSource dataSource) {
        // The first registration under a name wins. A second add returns false and leaves the
        // existing entry in place, and callers log that as a duplicate.
        if (dataSources.containsKey(poolName)) {
            return false;
        }

        dataSources.put(poolName, dataSource);
        traceLog.log(Level.INFO, "Added datasource: " + poolName);
        return true;
    }

    /**
     * Remove data source from the connection manager.
     * @param poolName Pool name.
     * @return True on success.
     */
    public boolean removeDatasource(String poolName) {
        if (dataSources.containsKey(poolName)) {
            dataSources.remove(poolName);
            traceLog.log(Level.INFO, "Removed datasource: " + poolName);
            return true;
        }

        return false;
    }

    /**
     * Add a context factory.
     * @param poolName Factory name.
     * @param contextFactory The context factory.
     * @return True on success.
     */
    public boolean addContextFactory(String poolName, InitialContextFactory contextFactory) {
        if (contextFactories.containsKey(poolName)) {
            return false;
        }

        contextFactories.put(poolName, contextFactory);
        traceLog.log(Level.INFO, "Added context factory: " + poolName);
        return true;
    }

    /**
     * Remove context factory.
     * @param poolName Factory name.
     * @return True on success.
     */
    public boolean removeContextFactory(String poolName) {
        if (contextFactories.containsKey(poolName)) {
            contextFactories.remove(poolName);
            traceLog.log(Level.INFO, "Removed context factory: " + poolName);
            return true;
        }

        return false;
    }

    /**
     * Set the datastore map.
     * @param dataSources The datastore map.
     */
    public void setDataSourceMap(Map<String, DataSource> dataSources) {
        // The given map replaces the internal one directly, so later adds and removes change the
        // caller's map too.
        this.dataSources = dataSources;
    }

    /**
     * Fetch the datastore map.
     * @return The datastore map.
     */
    public Map<String, DataSource> getDataSourceMap() {
        // Returns the live internal map rather than a copy.
        return dataSources;
    }

    /**
     * Fetch a datastore connection pool.
     * @param poolName The pool name.
     * @return The datastore.
     */
    public DataSource getDataSource(String poolName) {
        return dataSources.get(poolName);
    }

    /**
     * Fetch a context factory connection pool.
     * @param poolName The pool name.
     * @return The connection factory.
     */
    public InitialContextFactory getContextFactory(String poolName) {
        return contextFactories.get(poolName);
    }

    /**
     * Fetch all data sources present.
     * @return Collection of data sources.
     */
    public Collection<String> getDataSources() {
        // The view is read-only but still backed by the map, so later additions are visible
        // through it.
        return Collections.unmodifiableCollection(dataSources.keySet());
    }

    /**
     * Get all context factories present.
     * @return The context factories.
     */
    public Collection<String> getContextFactories() {
        return Collections.unmodifiableCollection(contextFactories.keySet());
    }

    /**
     * Get a SQL connection.
     * @param poolName The name.
     * @return The connection.
     */
    public SqlConnection getSQLConnection(String poolName) {
        // A missing name is checked apart from a null value, so a pool registered as null fails
        // with a NullPointerException below instead of this message.
        if (!dataSources.containsKey(poolName)) {
            throw new ConnectionManagerException("JDBC Destination " + poolName
                    + " not found/Possible initialization failure.");
        }

        try {
            DataSource dataSource = dataSources.get(poolName);
            Connection con = dataSource.getConnection();
            return new SqlConnectionImpl(con);
        } catch (SQLException e) {
            traceLog.log(Level.WARN, "Unexpected error while fetching connection", e);
            throw new ConnectionManagerException("Unable to get a SQL connection from " + poolName, e);
        }
    }

    /**
     * Get a IMS connection.
     * @return Default connection.
     */
    public SqlConnection getIMSSQLConnection() {
        // The default pool name "rsapool" must be registered, either programmatically or in the
        // configured names list.
        return getSQLConnection("rsapool");
    }

    /**
     * Get a LDAP connection.
     * @param poolName The name.
     * @return The connection.
     */
    public LdapConnection getLDAPConnection(String poolName) {
        return getLDAPConnection(poolName, false);
    }

    /**
     * Get a LDAP connection.
     * @param poolName The name
     * @param forceFailover Request a forced failover from the context factory.
     * @return The connection.
     */
    public LdapConnection getLDAPConnection(String poolName, boolean forceFailover) {
        if (!contextFactories.containsKey(poolName)) {
            traceLog.log(Level.WARN, "JCA Destination pool name " + poolName
                    + " not found/Possible initialization failure.");
            AUDIT.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, 
            					 Result.FAIL, 
            					 ReasonKey.CONNECTION_POOL_NOT_INITIALIZED,
            					 poolName);
            throw new ConnectionManagerException("JCA Destination pool name " + poolName
                    + " not found/Possible initialization failure.");
        }

        try {
            final InitialContextFactory contextFactory = contextFactories.get(poolName);
            // With no failover requested, a null environment is passed, and the factory chain must
            // accept that.
            Hashtable<String, Boolean> params = null;
            if (forceFailover) {
                params = new Hashtable<String, Boolean>();
                params.put("com.rsa.ims.connectionpool.manager.force_failover", Boolean.TRUE);
            }
            // The cast assumes the configured factory returns an LDAP context; any other type
            // throws ClassCastException, which is not caught here.
            final LdapContext context = (LdapContext) contextFactory.getInitialContext(params);
            // The chain is searched for a metadata provider. If there is none, the connection is
            // treated as read-write.
            final PoolMetaDataProvider metaDataProvider = (PoolMetaDataProvider) ConnectionManagerUtils
                    .findTargetContextFactory(PoolMetaDataProvider.class, contextFactory);

            return metaDataProvider != null ? new LdapConnectionImpl(context, metaDataProvider.isReadOnly())
                    : new LdapConnectionImpl(context, false);

        } catch (NamingException e) {
            traceLog.log(Level.WARN, "Unexpected error while fetching connection", e);
            AUDIT.logSystemEvent(SystemActionKey.CONN_POOL_GET_CONNECTION, 
            					 Result.FAIL, 
            					 ReasonKey.LDAP_CONNECTION_FAILED,
            					 e,
            					 poolName);
            throw new ConnectionManagerException("Unable to get an LDAP connection from the connection pool " + poolName, e);
        }
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[ConnectionManagerImpl");
        buffer.append(" [dataSources ( ");
        // These null checks guard against a null map set through setDataSourceMap; a null context
        // factory map never occurs since it has no setter.
        if (dataSources != null) {
            for (Iterator i = dataSources.keySet().iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                buffer.append(key);
                if (i.hasNext()) {
                    buffer.append(',');
                }
            }
        }
        buffer.append(")]");

        buffer.append(" [contextFactrories ( ");
        if (contextFactories != null) {
            for (Iterator i = contextFactories.keySet().iterator(); i.hasNext(); ) {
                String key = (String) i.next();
                buffer.append(key);
                if (i.hasNext()) {
                    buffer.append(',');
                }
            }
        }
        buffer.append(")]");
        
        buffer.append("]");
    
        return buffer.toString();
    }
}
