package com.rsa.ims.connectionpool.manager;

import java.util.Collection;

import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

public interface ConnectionManager {
    
    /**
     * Pool name used by getIMSSQLConnection.
     */
    public static String IMS_POOL_NAME = "rsapool";
    
    /**
     * Pool type labels; nothing in these files reads them.
     */
    public static String SQL = "SQL";
    
    public static String LDAP = "LDAP";
    
        /**
     * Get a {@link DataSource} using a destination pool name associated with this connection manager.
     *
     * @param poolName
     * 		- imsPool
     * @return DataSource
     */
    public abstract DataSource getDataSource(String poolName);

    /**
     * Get a {@link InitialContextFactory}.
     *
     * @param poolName
     *            -pool name.
     * @return InitialContextFactory
     */
    public abstract InitialContextFactory getContextFactory(String poolName);

    /**
     * Get all {@link DataSource}s.
     * 
     * @return A Collection of DataSouces.
     */
    public abstract Collection<String> getDataSources();

    /**
     * Get all {@link InitialContextFactory}'s.
     * 
     * @return A Collection of ContextFactories.
     */
    public abstract Collection<String> getContextFactories();

    /**
     * Get a {@link SqlConnection} using a destination pool name associated with this connection manager.
     * 
     * @param poolName
     *            - imsJDBC
     * @return SqlConnection
     */
    public abstract SqlConnection getSQLConnection(String poolName);

    /**
     * Gets a connection for the ims database pool.
     * @return
     */
    public abstract SqlConnection getIMSSQLConnection();

    /**
     * Get a {@link LdapConnection} using a destination pool name associated with this connection manager.
     * 
     * @param poolName
     *            JCA Destination pool name.
     * @return LdapConnection
     */
    public abstract LdapConnection getLDAPConnection(String poolName);

    /**
     * Get a {@link LdapConnection} using a destination pool name associated with this connection manager.
     * 
     * @param poolName
     *            JCA Destination pool name.
     * @param failover
     *            Flag indicating whether to force a failover if this is a failover aware pool.
     * @return LdapConnection
     */
    public abstract LdapConnection getLDAPConnection(String poolName, boolean failover);

    /**
     * Add a datasource that can be used on the fly to get a SQL connection.
     * 
     * @param name
     *            is the name of the datasource.
     * @param dataSource
     *            the datasource to add.
     * @return 'true' is successful add, 'false' otherwise.
     */
    public abstract boolean addDatasource(String name, DataSource dataSource);

    /**
     * Removes a datasource from the data source map. Used in the case of a change in the config affecting the pool
     * definition.
     * 
     * @param name
     *            is the name of the datasource.
     */
    public abstract boolean removeDatasource(String name);

    /**
     * Add a context factory dynamically
     * 
     * @param name
     *            is the name of the context factory.
     * @param contextFactory
     *            the context factory to add.
     * @return 'true' is successful add, 'false' otherwise.
     */
    public abstract boolean addContextFactory(String name, InitialContextFactory contextFactory);

    /**
     * Removes a context factory from the context factory map. Used in the case of a change in the config affecting
     * the pool definition.
     * 
     * @param name
     *            is the name of the context factory.
     */
    public abstract boolean removeContextFactory(String name);

}
