package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitor;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitorAware;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.DelegatingInitialContextFactory;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource;
import org.springframework.beans.factory.dynamic.DynamicObject;
import org.springframework.beans.factory.dynamic.DynamicObjectProxyFactoryBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jndi.JndiLocatorSupport;

/**
 * Factory spring bean to create a ConnectionManager.
 */
public class ConnectionManagerFactoryBean extends JndiLocatorSupport implements FactoryBean, ApplicationListener,
        InitializingBean, DisposableBean {
    /**
     * Trace logger.
     */
    private static final TraceLog traceLog = TraceLog.getTraceLogger(ConnectionManagerImpl.class);

    /**
     * The global GUID.
     */
    private static final String GLOBAL_GUID = IMSGUID.DEPLOYMENT_ID.getId();

    /**
     * Configuration service, optional source of additional pools.
     */
    private ConfigurationService configurationService;

    /**
     * The connection manager configuration.
     */
    private ConnectionManager connectionManager;

    /**
     * Default data sources.
     */
    private Map<String, DataSource> defaultDataSources = new HashMap<String, DataSource>();

    /**
     * Default context factories.
     */
    private Map<String, InitialContextFactory> defaultContextFactories = new HashMap<String, InitialContextFactory>();

    /**
     * Data source proxies.
     */
    @SuppressWarnings("unchecked")
    private Class<DataSource>[] dataSourceProxies = null;

    /**
     * Context factory proxies.
     */
    @SuppressWarnings("unchecked")
    private Class<InitialContextFactory>[] contextFactoryProxies = null;

    /**
     * Timer service.
     */
    private TimerService timerService;

    /**
     * Failback interval.
     */
    private long failbackAttemptInterval;

    /**
     * Leak monitor.
     */
    private ObjectLeakMonitor leakMonitor;

    /**
     * Set configuration service.
     * @param configurationService The configuration service.
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Default datastores.
     * @param defaultDataSources Datastore map.
     */
    public void setDefaultDataSources(Map<String, DataSource> defaultDataSources) {
        this.defaultDataSources = defaultDataSources;
    }

    /**
     * Default context factory.
     * @param defaultContextFactories Map of contexts.
     */
    public void setDefaultContextFactories(Map<String, InitialContextFactory> defaultContextFactories) {
        this.defaultContextFactories = defaultContextFactories;
    }

    /**
     * Specify datastore proxies.
     * @param dataSourceProxies
     *            Class instances of the datastore proxies.
     */
    @SuppressWarnings("unchecked")
    public void setDataSourceProxies(Class<DataSource>[] dataSourceProxies) {
        this.dataSourceProxies = dataSourceProxies;
    }

    /**
     * Specify context factory proxies.
     * @param contextFactoryProxies
     *            Class instances of the context factory proxies.
     */
    @SuppressWarnings("unchecked")
    public void setContextFactoryProxies(Class<InitialContextFactory>[] contextFactoryProxies) {
        this.contextFactoryProxies = contextFactoryProxies;
    }

    /**
     * Failback interval.
     * @param interval Failback interval.
     */
    public void setFailbackAttemptInterval(long interval) {
        this.failbackAttemptInterval = interval;
    }

    /**
     * Timer service.
     * @param timerService The timer service.
     */
    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Leak monitor.
     * @param leakMonitor The monitor.
     */
    public void setLeakMonitor(ObjectLeakMonitor leakMonitor) {
        this.leakMonitor = leakMonitor;
    }

    /**
     * Configuration changed event.
     * @see org.springframework.context.ApplicationListener#onApplicationEvent(ApplicationEvent
     *      event)
     */
    public void onApplicationEvent(final ApplicationEvent event) {
        if (event instanceof ConfigurationChangeEvent) {
            final ConfigurationChangeEvent configChangeEvent = (ConfigurationChangeEvent) event;
            final String scope = configChangeEvent.getScope();
            // Only changes to the deployment-wide scope and the connection manager section trigger
            // a rebuild. The cast holds only once getObject has created the proxy, so an event
            // arriving earlier fails here.
            if (scope.equals(GLOBAL_GUID) && configChangeEvent.matchesSection("ims.connection.manager")) {
                ((DynamicObject) this.connectionManager).refresh();
            }
        }
    }

    /**
     * Create the connection manager as a dynamic object proxy.
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    public Object getObject() throws Exception {
        // The proxy is built once and reused, matching isSingleton returning true. Later
        // configuration changes swap its target through refresh instead of creating a new proxy.
        if (this.connectionManager == null) {
            ProxyFactoryBean proxyFactory = new DynamicObjectProxyFactoryBean();
            proxyFactory.setInterfaces(new Class[] { ConnectionManager.class });
            proxyFactory.setTargetSource(new AbstractRefreshableTargetSource() {
                private Object lastTarget;

                @Override
                protected Object refreshedTarget() {
                    traceLog.log(Level.INFO, "Refreshing connection manager");
                    Object obj = this.lastTarget;
                    try {
                        // Any build failure is logged and the previously built manager is
                        // returned as the refreshed target.
                        obj = buildConnectionManager();
                        this.lastTarget = obj;
                    } catch (Exception e) {
                        traceLog.log(Level.FATAL, "Unable to refresh connection manager", e);
                    }
                    return obj;
                }
            });
            this.connectionManager = (ConnectionManager) proxyFactory.getObject();
        }

        return this.connectionManager;
    }

    /**
     * Build the connection manager object.
     * @return The newly created object.
     * @throws Exception If the data sources failed to resolve correctly.
     */
    private Object buildConnectionManager() throws Exception {
        // Add the data sources and context factories that were specified
        // programmatically
        ConnectionManager connMgr = new ConnectionManagerImpl();
        // Programmatic pools are added before configured ones, so a configured pool with the same
        // name is rejected as a duplicate and the programmatic entry is kept.
        for (Map.Entry<String, DataSource> e : this.defaultDataSources.entrySet()) {
            connMgr.addDatasource(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, InitialContextFactory> e : this.defaultContextFactories.entrySet()) {
            connMgr.addContextFactory(e.getKey(), e.getValue());
        }

        // Add the data sources which are specified in the configuration
        if (this.configurationService != null) {
            traceLog.log(Level.INFO, "Using configuration service for additional pools");

            final Map<String, String> config = this.configurationService
                    .getConfiguration(GLOBAL_GUID, "ims.connection.manager");

            // Retrieve a list of database connection pools
            final String databaseConnectionPools = config
                    .get("ims.connection.manager.database.connection_pool.names");
            if (databaseConnectionPools != null) {
                // Pool names are separated by semicolons, and empty tokens are skipped. For
                // "rsapool;audit", the primary name of the second pool comes from the key
                // "...connection_pool.audit.primary_jndi_name".
                final StringTokenizer pools = new StringTokenizer(databaseConnectionPools, ";");
                while (pools.hasMoreTokens()) {
                    final String connectionPool = pools.nextToken();

                    // The pool name is lowercased only to build the property key; the pool is
                    // still registered under its name as written in the list.
                    final String primaryJndiName = config.get(
                            "ims.connection.manager.database.connection_pool." + connectionPool.toLowerCase()
                                    + ".primary_jndi_name");
                    final String secondaryJndiName = config.get(
                            "ims.connection.manager.database.connection_pool." + connectionPool.toLowerCase()
                                    + ".secondary_jndi_name");
                    if (primaryJndiName == null) {
                        traceLog.log(Level.WARN, "Ignoring incomplete connection pool " + connectionPool);
                        continue;
                    }
                    traceLog.log(Level.VERBOSE, "Looking up " + connectionPool + " " + primaryJndiName);

                    final DataSource dataSource = createDataSource(connectionPool, primaryJndiName, secondaryJndiName);
                    // A null data source means the JNDI lookup failed and has already been logged,
                    // so the pool is left out without a second warning.
                    if (dataSource != null && !connMgr.addDatasource(connectionPool, dataSource)) {
                        traceLog.log(Level.WARN, "Ignoring duplicate datasource " + connectionPool);
                    }
                }
            }

            // Retrieve a list of directory connection pools
            final String directoryConnectionPools = config
                    .get("ims.connection.manager.directory.connection_pool.names");
            if (directoryConnectionPools != null) {
                final StringTokenizer tokenizer = new StringTokenizer(directoryConnectionPools, ";");
                while (tokenizer.hasMoreTokens()) {
                    final String connectionPool = tokenizer.nextToken();

                    final String primaryJndiName = config.get(
                            "ims.connection.manager.directory.connection_pool." + connectionPool.toLowerCase()
                                    + ".primary_jndi_name");
                    final String secondaryJndiName = config.get(
                            "ims.connection.manager.directory.connection_pool." + connectionPool.toLowerCase()
                                    + ".secondary_jndi_name");
                    final String readWrite = config.get(
                            "ims.connection.manager.directory.connection_pool." + connectionPool.toLowerCase()
                                    + ".read_write");
                    final String usingSecondary = config.get(
                            "ims.connection.manager.directory.connection_pool." + connectionPool.toLowerCase()
                                    + ".is_using_secondary_pool");
                    // The secondary name may be missing, but the primary name and both boolean
                    // flags are required, otherwise the pool is skipped.
                    if (primaryJndiName == null || readWrite == null || usingSecondary == null) {
                        traceLog.log(Level.WARN, "Ignoring incomplete connection pool " + connectionPool);
                        continue;
                    }

                    // Boolean.parseBoolean treats anything other than "true", in any case, as
                    // false.
                    final boolean isReadWrite = Boolean.parseBoolean(readWrite);
                    final boolean isUsingSecondary = Boolean.parseBoolean(usingSecondary);
                    traceLog.log(Level.VERBOSE, "Looking up " + connectionPool + " " + primaryJndiName
                            + ", secondary: " + String.valueOf(isUsingSecondary));

                    // The secondary JNDI name is ignored unless is_using_secondary_pool is true.
                    final InitialContextFactory contextFactory = createInitialContextFactory(connectionPool,
                            primaryJndiName,
                            isUsingSecondary ? secondaryJndiName : null, isReadWrite);
                    if (contextFactory != null && !connMgr.addContextFactory(connectionPool, contextFactory)) {
                        traceLog.log(Level.WARN, "Ignoring duplicate datasource " + connectionPool);
                    }
                }
            }
        }

        return connMgr;
    }

    /**
     * Create initial context factory.
     * @param poolName Connection pool name.
     * @param primaryJndiName Primary JNDI name.
     * @param secondaryJndiName Secondary JNDI name.
     * @param isReadWrite Is the pool being used for write actions.
     * @return Newly created context factory.
     * @throws Exception If any error occurs trying to create the context factory.
     */
    private InitialContextFactory createInitialContextFactory(String poolName, String primaryJndiName,
            String secondaryJndiName, boolean isReadWrite) throws Exception {
        try {
            // Build a chain with the primary and secondary in as a failover
            final InitialContextFactory primary = (InitialContextFactory) lookup(primaryJndiName);
            final InitialContextFactory secondary = (InitialContextFactory) (secondaryJndiName != null
                    ? lookup(secondaryJndiName) : null);
            // The read-only flag given to the failover factory is the inverse of the read_write
            // setting.
            DelegatingInitialContextFactory contextFactory = new FailoverContextFactoryImpl(poolName, primary,
                    secondary, !isReadWrite, this.timerService,
                    this.failbackAttemptInterval);

            // Wrap the chain with each configured proxy
            if (this.contextFactoryProxies != null) {
                // Proxies wrap in array order, so the last configured class becomes the outermost
                // layer. Each class needs a public no-arg constructor and must be a
                // DelegatingInitialContextFactory, or the cast fails.
                for (int i = 0; i < this.contextFactoryProxies.length; i++) {
                    final DelegatingInitialContextFactory tmp = (DelegatingInitialContextFactory) this.contextFactoryProxies[i].newInstance();
                    if (this.leakMonitor != null && tmp instanceof ObjectLeakMonitorAware) {
                        ((ObjectLeakMonitorAware) tmp).setMonitor(this.leakMonitor);
                    }
                    // The target is set before afterPropertiesSet, because that check rejects a
                    // missing target.
                    tmp.setTargetFactory(contextFactory);
                    tmp.afterPropertiesSet();
                    contextFactory = tmp;
                }
            }

            return contextFactory;

        } catch (NamingException e) {
            traceLog.log(Level.FATAL, "Unable to locate resources for pool " + poolName, e);
            return null;
        }
    }

    /**
     * Create data source.
     * @param poolName Connection pool name.
     * @param primaryJndiName Primary JNDI name.
     * @param secondaryJndiName Secondary JNDI name.
     * @return Newly created data source.
     * @throws Exception If any error occurs trying to create the data source.
     */
    private DataSource createDataSource(String poolName, String primaryJndiName, String secondaryJndiName)
            throws Exception {
        try {
            // Build a chain with the primary and secondary in as a failover
            final DataSource primary = (DataSource) lookup(primaryJndiName);
            // Unlike directory pools, the secondary for a database pool is used whenever its JNDI
            // name is configured.
            final DataSource secondary = (DataSource) (secondaryJndiName != null ? lookup(secondaryJndiName) : null);
            DelegatingDataSource dataSource = new FailoverDataSourceImpl(poolName, primary, secondary,
                    this.failbackAttemptInterval);

            // Wrap the chain with each configured proxy
            if (this.dataSourceProxies != null) {
                // Each proxy class must extend DelegatingDataSource and be instantiable without
                // arguments. Later entries wrap earlier ones, so the last one is outermost.
                for (int i = 0; i < this.dataSourceProxies.length; i++) {
                    final DelegatingDataSource tmp = (DelegatingDataSource) this.dataSourceProxies[i].newInstance();
                    if (this.leakMonitor != null && tmp instanceof ObjectLeakMonitorAware) {
                        ((ObjectLeakMonitorAware) tmp).setMonitor(this.leakMonitor);
                    }
                    // The target is set first, since Spring's DelegatingDataSource checks in
                    // afterPropertiesSet that a target is present.
                    tmp.setTargetDataSource(dataSource);
                    tmp.afterPropertiesSet();
                    dataSource = tmp;
                }
            }

            return dataSource;

        } catch (NamingException e) {
            traceLog.log(Level.FATAL, "Unable to locate resources for pool " + poolName, e);
            return null;
        }
    }

    /**
     * Return the object type.
     * @return Always return ConnectionManager.
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    public Class<ConnectionManager> getObjectType() {
        return ConnectionManager.class;
    }

    /**
     * Always return singleton.
     * @return true.
     */
    public boolean isSingleton() {
        return true;
    }

    /**
     * Start the timer service.
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() {
        try {
            // The timer service is required, and a failure to start aborts bean creation with a
            // SystemException.
            timerService.start();
        } catch (TimerServiceException e) {
            traceLog.log(Level.FATAL, "Failed to start timer service", e);
            throw new SystemException("Unexpected exception when starting timer service", e);
        }
    }

    /**
     * Stop the timer service.
     * @see org.springframework.beans.factory.DisposableBean#destroy()
     */
    public void destroy() {
        try {
            // A stop failure is rethrown, so it shows up as a failed bean destruction rather than
            // being ignored.
            timerService.stop();
        } catch (TimerServiceException e) {
            traceLog.log(Level.FATAL, "Failed to stop timer service", e);
            throw new SystemException("Unexpected exception when stopping timer service", e);
        }
    }
}
