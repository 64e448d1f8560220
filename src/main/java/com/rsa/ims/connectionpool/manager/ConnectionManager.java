package com.rsa.ims.connectionpool.manager;

import java.util.Collection;

import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * Manages all connections to external stores.
 * Maintained state must be thread safe.
 */
public interface ConnectionManager {

    /**
     * A default unique key for IMS
     */
    String IMS_POOL_NAME = "rsapool";
    /**
     * A default unique key for an IMS external source
     */
    String EXT_POOL_NAME = "extpool";

    /**
     * Key for a SqlConnection
     */
    String SQL = "SQL";
    /**
     * Key for an LdapConnection
     */
    String LDAP = "LDAP";


    /**
     * @return The number for the current connection configuration set
     */
    int getVersion();

    /**
     * Gets the DataSource with the specified name.
     *
     * @param dataSourceName name of DataSource
     * @return DataSource object with the specified name
     */
    DataSource getDataSource(String dataSourceName);

    /**
     * Gets the InitialContextFactory with the specified name.
     *
     * @param contextName name of InitialContextFactory
     * @return InitialContextFactory object with the specified name
     */
    InitialContextFactory getContextFactory(String contextName);

    /**
     * @return all registered data sources
     */
    Collection<String> getDataSources();

    /**
     * @return all registered factories
     */
    Collection<String> getContextFactories();

    /**
     * Get connection to a SQL instance specified by provided name
     *
     * @param name name of the sql instance configured
     * @return connection to sql instance
     */
    SqlConnection getSQLConnection(String name);

    /**
     * Get connection to an IMS SQL instance
     *
     * @return connection to IMS SQL
     */
    SqlConnection getIMSSQLConnection();

    /**
     * Get connection to an Ldap instance specified by provided name
     *
     * @param name name of the ldap instance configured
     * @return connection to ldap instance
     */
    LdapConnection getLDAPConnection(String name);

    /**
     * Get connection to an Ldap instance specified by provided name
     *
     * @param name      name of the ldap instance configured
     * @param failover  whether to failover configured connections
     * @return connection to ldap instance
     */
    LdapConnection getLDAPConnection(String name, boolean failover);

    /**
     * Get connection to an NIS instance specified by provided name
     *
     * @param name name of the NIS instance configured
     * @return connection to NIS instance
     */
    NISConnection getNISConnection(String name);

    /**
     * Registers DataSource with given name.
     *
     * @param name name of the DataSource
     * @param dataSource the DataSource to add
     * @return whether the DataSource was registered
     */
    boolean addDatasource(String name, DataSource dataSource);

    /**
     * Removes DataSource with given name.
     *
     * @param name name of the DataSource
     * @return whether the DataSource was removed
     */
    boolean removeDatasource(String name);
    
    /**
     * Registers InitialContextFactory with given name.
     *
     * @param name name of the InitialContextFactory
     * @param contextFactory the InitialContextFactory to add
     * @return whether the InitialContextFactory was registered
     */
    boolean addContextFactory(String name, InitialContextFactory contextFactory);

    /**
     * Removes InitialContextFactory with given name.
     *
     * @param name name of the InitialContextFactory
     * @return whether the InitialContextFactory was removed
     */
    boolean removeContextFactory(String name);
}
