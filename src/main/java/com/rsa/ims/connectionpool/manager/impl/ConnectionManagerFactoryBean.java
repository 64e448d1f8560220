package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.SystemException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitor;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitorAware;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConfigurableManagedConnectionFactory;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.DelegatingInitialContextFactory;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource;
import org.springframework.beans.factory.dynamic.DynamicObject;
import org.springframework.beans.factory.dynamic.DynamicObjectProxyFactoryBean;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jndi.JndiLocatorSupport;

/**
 * Base class for the connection manager factory bean. Subclasses supply the
 * managed connection factories and Java EE SPI connection managers.
 *
 */
public abstract class ConnectionManagerFactoryBean extends JndiLocatorSupport implements FactoryBean<ConnectionManager>,
        ConfigurationChangeListener, InitializingBean, DisposableBean {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ConnectionManagerFactoryBean.class);
    private static final String GLOBAL_GUID = IMSGUID.DEPLOYMENT_ID.getId();
    /**
     * Boolean.getBoolean reads the system property once, when the class loads. Only the value
     * "true", in any case, turns lookups off, and a change after loading has no effect.
     */
    private static final boolean LOOKUP_DATASOURCE = !Boolean.getBoolean("ims.datasource.jndi.lookup.disabled");

    private ConfigurationService configurationService;
    private ConnectionManager connectionManager;

    /**
     * These start as empty maps, so a build works even if no defaults are injected.
     */
    private Map<String, DataSource> defaultDataSources = new HashMap<String, DataSource>();
    private Map<String, InitialContextFactory> defaultContextFactories = new HashMap<String, InitialContextFactory>();

    /**
     * This stays null until the setter runs; both creation methods test for null and then wrap
     * nothing.
     */
    private Class<DataSource>[] dataSourceProxies = null;
    private Class<InitialContextFactory>[] contextFactoryProxies = null;

    private TimerService timerService;
    private long restoreAttemptInterval;
    private ObjectLeakMonitor leakMonitor;
    private SlotAdministration slotAdministration;
    private CriticalNotificationAdministration criticalNotificationAdministration;

    /**
     * Collection of slot names relating to LDAP database connections that are in use.
     */
    private final Collection<String> dirSlotsInUse = new HashSet<String>();

    /**
     * Registers the criticalNotificationAdministration to handle notifications
     * @param criticalNotificationAdministration cna
     */
    public void setCriticalNotificationAdministration(CriticalNotificationAdministration criticalNotificationAdministration) {
        this.criticalNotificationAdministration = criticalNotificationAdministration;
    }

    /**
     * Sets the configuration service used to retrieve additional connection pool information
     * @param configurationService the configuration service
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Sets a map of default datasources
     * @param defaultDataSources a map keyed by the datasource name
     */
    public void setDefaultDataSources(Map<String, DataSource> defaultDataSources) {
        this.defaultDataSources = defaultDataSources;
    }

    /**
     * Sets the map of default context factories
     * @param defaultContextFactories a map keyed by the context factory name
     */
    public void setDefaultContextFactories(Map<String, InitialContextFactory> defaultContextFactories) {
        this.defaultContextFactories = defaultContextFactories;
    }

    public void setDataSourceProxies(String[] proxies) {
        List<Class<DataSource>> list = new ArrayList<Class<DataSource>>();

        if (proxies != null) {
            for (String proxy : proxies) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<DataSource> cls = (Class<DataSource>) Class.forName(proxy);
                    list.add(cls);
                } catch (ClassNotFoundException e) {
                    // Ignored
                }
            }
        }

        // Class names that cannot be loaded are dropped silently, so a mistyped name just means
        // one fewer wrapper. A null array gives an empty array, not null, and createDataSource
        // then wraps nothing.
        this.dataSourceProxies = list.toArray(new Class[list.size()]);
    }

    public void setContextFactoryProxies(String[] proxies) {
        List<Class<InitialContextFactory>> list = new ArrayList<Class<InitialContextFactory>>();

        if (proxies != null) {
            for (String proxy : proxies) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<InitialContextFactory> cls = (Class<InitialContextFactory>) Class.forName(proxy);
                    list.add(cls);
                } catch (ClassNotFoundException e) {
                    // Ignored
                }
            }
        }

        // Unloadable names are skipped as in setDataSourceProxies. The surviving classes are
        // applied in array order, so the last one listed becomes the outermost wrapper.
        this.contextFactoryProxies = list.toArray(new Class[list.size()]);
    }

    /**
     * Sets the interval used by the failover controllers before attempting a failback.
     * @param restoreAttemptInterval the failback attempt interval
     */
    public void setFailbackAttemptInterval(long restoreAttemptInterval) {
        this.restoreAttemptInterval = restoreAttemptInterval;
    }

    /**
     * Sets the timer service used
     * @param timerService the timer service instance
     */
    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Sets the ObjectLeakMonitor for this factory
     * @param leakMonitor the leak monitor instance
     */
    public void setLeakMonitor(ObjectLeakMonitor leakMonitor) {
        this.leakMonitor = leakMonitor;
    }

    /**
     * Sets the slot administration used
     * @param slotAdministration the slot administration
     */
    public void setSlotAdministration(SlotAdministration slotAdministration) {
        this.slotAdministration = slotAdministration;
    }

    @Override
    public void setEventRegister(IMSEventRegister eventRegister) {
        // Events for both sections arrive at the same onApplicationEvent, which tells them apart
        // by section name.
        eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.connection.manager");
        eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.ldap-slots");
    }

    @Override
    public void onApplicationEvent(IMSEvent event) {
        // The cast holds because setEventRegister only registers this bean for
        // ConfigurationChangeEvent.
        final ConfigurationChangeEvent e = (ConfigurationChangeEvent) event;

        // This cast relies on getObject having built the field with DynamicObjectProxyFactoryBean.
        // An instance passed to setConnectionManager must also implement DynamicObject, or a
        // relevant change event throws ClassCastException.
        if (doesChangeRequireRefresh(e)) {
            ((DynamicObject) this.connectionManager).refresh();
        }
    }

    /**
     * Evaluates whether or not the configuration change will have an impact.
     * @param event to be evaluated
     * @return true if the connection manager requires a refresh
     */
    private boolean doesChangeRequireRefresh(ConfigurationChangeEvent event) {
        // A change to the pool definitions, or to a slot used by the current build, triggers a
        // rebuild. Any other event leaves the manager untouched.
        if (isConnectionPoolConfigChanged(event) || isConfigChangedForInUseSlot(event)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the connection pool configuration changed
     * @param event to be evaluated
     * @return true if the connection pool configuration changed
     */
    private boolean isConnectionPoolConfigChanged(ConfigurationChangeEvent event) {
        // Pool definitions are read only from the global deployment scope in
        // buildConnectionManager, so a change to this section under any other scope cannot alter
        // them and is ignored.
        if (event.getScope().equals(GLOBAL_GUID) &&
                event.matchesSection("ims.connection.manager")) {

            return true;
        }

        return false;
    }

    /**
     * Returns true if the configuration change is for an inuse slot.
     * @param event to be evaluated
     * @return true if the configuration change is for an inuse slot
     */
    private boolean isConfigChangedForInUseSlot(ConfigurationChangeEvent event) {
        // The section test comes first, so pool definition events never reach the slot-name
        // extraction below.
        if (!event.matchesSection("ims.ldap-slots")) {
            return false;
        }
        // Slot settings may come from the deployment scope or this instance's own scope. Changes
        // aimed at other instances are ignored.
        if (!isLocallyRelevantScope(event)) {
            return false;
        }

        // Retrieve the slot name(s) from the configuration key(s)
        final Set<String> slotNames = extractSlotNamesFromEvent(event);

        // Refresh connection manager if event is for an in-use slot
        synchronized (this) {
            // Only slots bound by the latest build cause a refresh. The lock matches the
            // synchronized buildDirectoryConnections, which clears and refills dirSlotsInUse, so
            // this never reads it half rebuilt.
            for (String inUseSlotName : dirSlotsInUse) {
                if (slotNames.contains(inUseSlotName)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns the set of slot names extracted from a configuration change event.
     * @param event a configuration change event
     * @return the set of slot names extracted from a configuration change event; never {@code null}
     */
    private Set<String> extractSlotNamesFromEvent(final ConfigurationChangeEvent event) {
        Set<String> slotNames = new HashSet<String>();

        // Without slot administration the set stays empty, so no slot change can match an in-use
        // slot.
        if (this.slotAdministration != null) {
            for (String key : event.getKeys()) {
                // Several keys can name the same slot; the set keeps one copy of each.
                slotNames.add(this.slotAdministration.extractSlotNameFromConfigKey(key));
            }

            return slotNames;
        }

        return slotNames;
    }

    /**
     * Returns true if the configuration change was relevant to the local instance.
     * @param event a configuration change event
     * @return true if the configuration change was relevant to the local instance
     */
    private boolean isLocallyRelevantScope(final ConfigurationChangeEvent event) {
        // The home instance ID is read on every event, not cached.
        if (event.getScope().equals(GLOBAL_GUID)
                    || event.getScope().equals(HomeInstanceID.get().getId())) {
            return true;
        }

        return false;
    }

    @Override
    public ConnectionManager getObject() throws Exception {
        // The proxy is built once and kept, which is why isSingleton returns true. Later rebuilds
        // replace only the target behind the proxy, so callers keep their reference across
        // refreshes.
        if (this.connectionManager == null) {
            // The connection manager is proxied so that it can be rebuilt
            // when the relevant configuration changes
            ProxyFactoryBean proxyFactory = new DynamicObjectProxyFactoryBean();
            proxyFactory.setInterfaces(new Class[] {ConnectionManager.class});
            proxyFactory.setTargetSource(new AbstractRefreshableTargetSource() {
                // Holds the last target that was built successfully. It starts null, so if the
                // very first build fails, the refresh returns null as the target.
                private Object lastTarget;

                @Override
                protected Object refreshedTarget() {
                    TRACE_LOG.log(Level.INFO, "Refreshing connection manager");

                    Object newConnectionManager = this.lastTarget;
                    try {
                        // If building fails, the error is logged and the previously built manager
                        // stays the target instead of throwing from the refresh.
                        newConnectionManager = buildConnectionManager();
                        this.lastTarget = newConnectionManager;
                    } catch (Exception e) {
                        TRACE_LOG.log(Level.FATAL, "Unable to refresh connection manager", e);
                    }

                    return newConnectionManager;
                }
            });

            // ConnectionManager is the only interface given to the proxy above, so the cast holds.
            this.connectionManager = (ConnectionManager) proxyFactory.getObject();
        }

        return this.connectionManager;
    }

    private Object buildConnectionManager() throws Exception {
        // Each refresh builds a new manager, and the previous one is not modified.
        ConnectionManager newConnectionManager = new ConnectionManagerImpl();

        // The injected defaults go in first. A configured pool with the same name is then refused
        // by the add call and logged as a duplicate, so defaults take precedence.
        for (Map.Entry<String, DataSource> entry : defaultDataSources.entrySet()) {
            newConnectionManager.addDatasource(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, InitialContextFactory> entry : defaultContextFactories.entrySet()) {
            newConnectionManager.addContextFactory(entry.getKey(), entry.getValue());
        }

        // With no configuration service only the injected defaults are available, and
        // dirSlotsInUse is left as it was.
        if (configurationService == null) {
            return newConnectionManager;
        }

        TRACE_LOG.log(Level.INFO, "Using configuration service for additional pools");
        Map<String, Object> configuration = configurationService.getConfiguration(GLOBAL_GUID,
                "ims.connection.manager");

        // Database pools are built before directory pools. Directory pool names go through
        // addContextFactory, not addDatasource, so they never clash with database names.
        buildDatabaseConnections(newConnectionManager, configuration);
        // Directory pools are built last and under this bean's lock, because
        // buildDirectoryConnections clears and refills dirSlotsInUse.
        buildDirectoryConnections(newConnectionManager, configuration);

        return newConnectionManager;
    }

    /**
     * Builds the set of configured LDAP directory connections.
     * @param newConnectionManager the connection manager to be populated
     * @param configuration the runtime configuration settings
     */
    private synchronized void buildDirectoryConnections(ConnectionManager newConnectionManager,
                                                        Map<String, Object> configuration) {
        // Directory connections
        String poolNames = (String) configuration.get("ims.connection.manager.directory.connection_pool.names");

        // Initialize the list of Slot names used by the connection pools.
        this.dirSlotsInUse.clear();

        // the map of slot name and failover controller,
        // slot name will be used to get the failover controller
        Map<String, FailoverController> controllers = new HashMap<String, FailoverController>();

        // Pool names are separated by ";". Empty tokens are skipped by StringTokenizer, so "a;;b"
        // yields "a" and "b". Property keys use the lower-cased name, while the pool is registered
        // under the name as written. For example "Main" reads
        // "...connection_pool.main.primary_jndi_name" and is added as "Main".
        if (poolNames != null) {
            StringTokenizer st = new StringTokenizer(poolNames, ";");

            while (st.hasMoreTokens()) {
                String poolName = st.nextToken();
                String primaryJndiName = (String) configuration.get(
                        "ims.connection.manager.directory.connection_pool." + poolName.toLowerCase()
                            + ".primary_jndi_name");
                String secondaryJndiName = (String) configuration.get(
                        "ims.connection.manager.directory.connection_pool." + poolName.toLowerCase()
                            + ".secondary_jndi_name");
                String readWriteString = (String) configuration.get(
                        "ims.connection.manager.directory.connection_pool." + poolName.toLowerCase()
                            + ".read_write");
                String isUsingSecondaryString = (String) configuration.get(
                        "ims.connection.manager.directory.connection_pool." + poolName.toLowerCase()
                            + ".is_using_secondary_pool");
                // The type is compared with the enum constant's name as a string. Only a String
                // equal to "NIS", with matching case, selects NIS; any other object or spelling
                // does not.
                Object poolType = configuration.get(
                        "ims.connection.manager.directory.connection_pool." + poolName.toLowerCase()
                                + ".type");
                // A missing or unrecognised type is treated as non-NIS.
                boolean isNIS = ConnectionPoolConfig.PoolType.NIS.name().equals(poolType);

                // The secondary name is optional. The primary name and both flags must be present,
                // or the whole pool is skipped. A flag value other than "true" (in any case)
                // parses as false.
                if (primaryJndiName != null && readWriteString != null && isUsingSecondaryString != null) {
                    boolean readWrite = Boolean.parseBoolean(readWriteString);
                    boolean isUsingSecondary = Boolean.parseBoolean(isUsingSecondaryString);

                    TRACE_LOG.log(Level.VERBOSE, "Looking up " + poolName + " " + primaryJndiName
                            + ", secondary: " + isUsingSecondary);
                    // The secondary JNDI name is used only when is_using_secondary_pool is true.
                    // The controllers map is shared across this loop, so pools on the same slot
                    // share one failover controller.
                    InitialContextFactory contextFactory = createInitialContextFactory(
                            controllers, poolName, primaryJndiName, (isUsingSecondary ? secondaryJndiName : null), readWrite, isNIS);

                    if (contextFactory != null) {
                        // The slot was already recorded in dirSlotsInUse while the factory was
                        // being built. A pool refused as a duplicate therefore still makes later
                        // changes to its slot trigger a refresh.
                        boolean added = newConnectionManager.addContextFactory(poolName, contextFactory);

                        if (!added) {
                            // Duplicates are logged and ignored
                            TRACE_LOG.log(Level.WARN, "Ignoring duplicate datasource " + poolName);
                        }
                    }
                } else {
                    // Pools with missing properties are logged and skipped
                    TRACE_LOG.log(Level.WARN, "Ignoring incomplete connection pool " + poolName);
                }
            }
        }
    }

    /**
     * A pool without a primary JNDI name is skipped as incomplete.
     */
    private void buildDatabaseConnections(ConnectionManager newConnectionManager,
            Map<String, Object> configuration) throws Exception {
        String poolNames = (String) configuration.get("ims.connection.manager.database.connection_pool.names");

        if (poolNames != null) {
            StringTokenizer st = new StringTokenizer(poolNames, ";");

            while (st.hasMoreTokens()) {
                String poolName = st.nextToken();
                String primaryJndiName = (String) configuration.get(
                        "ims.connection.manager.database.connection_pool." + poolName.toLowerCase()
                            + ".primary_jndi_name");
                // The secondary JNDI name is optional for database pools. Without it, the
                // looked-up datasource is used with no failover.
                String secondaryJndiName = (String) configuration.get(
                        "ims.connection.manager.database.connection_pool." + poolName.toLowerCase()
                            + ".secondary_jndi_name");

                if (primaryJndiName == null) {
                    TRACE_LOG.log(Level.WARN, "Ignoring incomplete connection pool " + poolName);
                    continue;
                }
                TRACE_LOG.log(Level.VERBOSE, "Looking up " + poolName + " " + primaryJndiName);
                DataSource dataSource = null;

                // Setting the system property ims.datasource.jndi.lookup.disabled to true skips
                // every database lookup. Only injected default datasources are then registered.
                if (LOOKUP_DATASOURCE) {
                    // When lookups are disabled, dataSource stays null and the pool is left out
                    // without any warning.
                    dataSource = createDataSource(poolName, primaryJndiName, secondaryJndiName);
                }

                if (dataSource != null) {
                    boolean added = newConnectionManager.addDatasource(poolName, dataSource);

                    if (!added) {
                        // Duplicates are logged and ignored
                        TRACE_LOG.log(Level.WARN, "Ignoring duplicate datasource " + poolName);
                    }
                }
            }
        }
    }

    /**
     * Creates an appropriate InitialContextFactory given the LDAP configuration information provided.
     * @param controllers the map of slots and their managing failover controllers
     * @param poolName the display name for the datasource
     * @param primaryJndiName the primary JNDI name to use
     * @param secondaryJndiName the secondary JNDI name to use if applicable
     * @param readWrite true if the pool supports read/write usage
     */
    private InitialContextFactory createInitialContextFactory(
            Map<String, FailoverController> controllers, String poolName,
            String primaryJndiName, String secondaryJndiName, boolean readWrite, boolean isNIS) {
        try {
            InitialContextFactory existingFactory;
            InitialContextFactory spareFactory;
            // This dereferences slotAdministration without a null check. Directory pools therefore
            // need slot administration to be set.
            String slotName = this.slotAdministration.extractSlotNameFromJndiName(primaryJndiName);

            if (slotName == null) {
                // SystemException is not a ResourceException, so the catch below does not handle
                // it. An unrecognised JNDI name aborts the whole build rather than skipping one
                // pool.
                throw new SystemException("Unsupported JNDI name " + primaryJndiName);
            }

            // Get or create the failover controller for the slot
            FailoverController controller = getFailoverControllerForSlot(controllers, slotName);

            // The primary is built before the secondary, so a ResourceException from the primary
            // means the secondary is never built.
            existingFactory = instantiateSpringLdapContextFactory(slotName, primaryJndiName, isNIS);

            if (secondaryJndiName != null) {
                // The secondary factory reuses the slot name taken from the primary JNDI name. Its
                // role, secondary flag and bind check come from the secondary name itself.
                spareFactory = instantiateSpringLdapContextFactory(slotName, secondaryJndiName, isNIS);
            } else {
                spareFactory = null;
            }

            // Read-only is passed as the inverse of readWrite. The spare factory may be null when
            // no secondary is in use.
            existingFactory = new FailoverContextFactoryImpl(poolName, existingFactory, spareFactory,
                    !readWrite, controller);

            // Proxies wrap the failover factory, not the individual primary or spare, so each
            // wrapper sees the failover pair as one factory.
            if (this.contextFactoryProxies != null) {
                for (Class<InitialContextFactory> proxyClass : this.contextFactoryProxies) {
                    existingFactory = wrapInContextFactoryProxy(existingFactory, proxyClass);
                }
            }

            return existingFactory;
        } catch (ResourceException e) {
            // Only resource creation failures degrade to a skipped pool; the caller treats null as
            // "not added".
            TRACE_LOG.log(Level.FATAL, "Unable to locate resources for pool " + poolName, e);
            return null;
        }
    }

    private FailoverController getFailoverControllerForSlot(
            Map<String, FailoverController> controllers, String slotName) {
        FailoverController controller = controllers.get(slotName);

        // This creates one controller per slot within a single build. Each rebuild starts from a
        // new map, so controllers are never reused across refreshes.
        if (controller == null) {
            controller = new FailoverController(this.timerService, this.restoreAttemptInterval,
                    this.criticalNotificationAdministration);
            controllers.put(slotName, controller);
        }
        return controller;
    }

    /**
     * Wraps the existing factory in the given proxy class.
     * @param existingFactory the existing factory
     * @param proxyClass the proxy class - it must implement DelegatingInitialContextFactory
     * @return the proxy
     */
    private DelegatingInitialContextFactory wrapInContextFactoryProxy(InitialContextFactory existingFactory,
            Class<InitialContextFactory> proxyClass) {
        try {
            // The proxy class must have a public no-argument constructor and implement
            // DelegatingInitialContextFactory. Otherwise the failure is rethrown as
            // SystemException, which aborts the whole build.
            DelegatingInitialContextFactory proxy = (DelegatingInitialContextFactory) proxyClass.newInstance();

            // The leak monitor is attached before the target is set and afterPropertiesSet runs,
            // so the proxy is fully configured when it validates itself.
            if (this.leakMonitor != null && (proxy instanceof ObjectLeakMonitorAware)) {
                ((ObjectLeakMonitorAware) proxy).setMonitor(this.leakMonitor);
            }
            proxy.setTargetFactory(existingFactory);
            proxy.afterPropertiesSet();

            return proxy;
        } catch (Exception e) {
            TRACE_LOG.log(Level.FATAL, "Error creating factory proxy", e);
            throw new SystemException(e);
        }
    }

    /**
     * Creates the spring LDAP ContextFactory given the JNDI name.
     * @param slotName the slot name to use
     * @param jndiName the JNDI name
     * @return the InitialContextFactory to use
     * @throws ResourceException
     */
    private InitialContextFactory instantiateSpringLdapContextFactory(String slotName, String jndiName,
            boolean isNIS) throws ResourceException {
        ManagedConnectionFactory managedConnectionFactory;

        if (isNIS) {
            managedConnectionFactory = createManagedNISConnectionFactory();
        } else {
            managedConnectionFactory = createManagedConnectionFactory();
        }

        initializeSlotDetails(managedConnectionFactory, slotName, jndiName);

        javax.resource.spi.ConnectionManager connManager;
        // Bind slots get a non-pooling SPI connection manager; all other slots are pooled.
        if (this.slotAdministration.extractSlotIsBindFromJndiName(jndiName)) {
            connManager = createJavaSpiNonPoolingConnectionManager();
        } else {
            connManager = createJavaSpiConnectionManager();
        }

        // The slot is recorded only after createConnectionFactory returns. A ResourceException
        // here leaves it out of dirSlotsInUse, and the pool is skipped.
        InitialContextFactory initialContextFactory =
            (InitialContextFactory) managedConnectionFactory.createConnectionFactory(connManager);

        // Update slot-in-use collection
        this.dirSlotsInUse.add(slotName);

        return initialContextFactory;
    }

    /**
     * Initializes the slot details for the specified ManagedConnectionFactory.
     * @param managedConnectionFactory to be initialized with a slot name.
     * @param slotName to be set.
     * @param jndiName from which the slot role is set.
     */
    private void initializeSlotDetails(ManagedConnectionFactory managedConnectionFactory, String slotName,
                                       String jndiName) {
        // If configurable then set details
        if (!(managedConnectionFactory instanceof ConfigurableManagedConnectionFactory)) {
            // Every managed connection factory from the subclass hooks must be configurable, or
            // building fails with SystemException.
            throw new SystemException("Managed connection factory for JNDI name " + jndiName + " is not configurable");
        }

        final ConfigurableManagedConnectionFactory configurableMcf = (ConfigurableManagedConnectionFactory) managedConnectionFactory;
        configurableMcf.setSlotName(slotName);
        // Role and secondary flag are taken from the JNDI name, so the primary and spare factories
        // of one slot can be configured differently.
        configurableMcf.setSlotRole(this.slotAdministration.extractSlotRoleFromJndiName(jndiName));
        configurableMcf.setSecondary(this.slotAdministration.extractSlotIsSecondaryFromJndiName(jndiName));
        // Each factory holds a reference back to this bean.
        configurableMcf.setConnectionManagerFactoryRef(this);
    }

    /**
     * Creates the datasource instance.
     * @param poolName the pool name to use
     * @param primaryJndiName the primary JNDI name to obtain the datasource from
     * @param secondaryJndiName the secondary JNDI name to obtain the datasource from (if present)
     * @throws Exception
     */
    private DataSource createDataSource(String poolName, String primaryJndiName,
            String secondaryJndiName) throws Exception {
        try {
            // A naming failure makes the pool be skipped. A missing secondary fails the whole pool
            // too, not just the failover.
            DataSource existingDataSource = (DataSource) lookup(primaryJndiName);

            if (secondaryJndiName != null) {
                // A secondary that is not a DataSource throws ClassCastException. The
                // NamingException handler does not catch it, so the whole build fails rather than
                // just this pool.
                DataSource spareDataSource = (DataSource) lookup(secondaryJndiName);
                // Each database pool gets its own controller; these are not shared by slot as
                // directory controllers are.
                FailoverController controller = new FailoverController(this.timerService, this.restoreAttemptInterval,
                        this.criticalNotificationAdministration);

                // The spare is looked up before its controller is created, so a failed lookup
                // creates no controller.
                existingDataSource = new FailoverDataSourceImpl(poolName, existingDataSource, spareDataSource,
                        controller);
            }

            // Wrappers sit outside the failover datasource here too, and the last class listed
            // becomes the outermost.
            if (this.dataSourceProxies != null) {
                for (Class<DataSource> proxyClass : this.dataSourceProxies) {
                    existingDataSource = wrapInDataSourceProxy(existingDataSource, proxyClass);
                }
            }

            return existingDataSource;
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR, "Unable to locate resources for pool " + poolName, e);
            // Returning null makes buildDatabaseConnections skip the pool without logging a second
            // warning.
            return null;
        }
    }

    /**
     * Wraps the existing datasource in the given proxy class.
     * @param existingDataSource the existing datasource
     * @param proxyClass the proxy class - it must implement DelegatingDataSource
     * @return the proxy
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private DelegatingDataSource wrapInDataSourceProxy(DataSource existingDataSource,
            Class<DataSource> proxyClass) throws InstantiationException, IllegalAccessException {
        // This throws ClassCastException if the class is not a DelegatingDataSource. Instantiation
        // errors reach buildConnectionManager and abort that build.
        DelegatingDataSource proxy = (DelegatingDataSource) proxyClass.newInstance();

        if (this.leakMonitor != null && (proxy instanceof ObjectLeakMonitorAware)) {
            ((ObjectLeakMonitorAware) proxy).setMonitor(this.leakMonitor);
        }
        proxy.setTargetDataSource(existingDataSource);
        // afterPropertiesSet runs after the monitor and target are set, so the proxy validates
        // itself fully configured.
        proxy.afterPropertiesSet();

        return proxy;
    }

    @Override
    public Class<ConnectionManager> getObjectType() {
        return ConnectionManager.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() {
        try {
            // The timer service is a required dependency. A null value fails here with
            // NullPointerException, and a start failure aborts bean creation.
            this.timerService.start();
        } catch (TimerServiceException e) {
            TRACE_LOG.log(Level.FATAL, "Failed to start timer service", e);
            // A start failure is logged and rethrown as SystemException, which stops bean
            // creation.
            throw new SystemException("Unexpected exception when starting timer service", e);
        }
    }

    @Override
    public void destroy() {
        try {
            // A stop failure is logged and rethrown, so the container sees the destroy fail.
            timerService.stop();
        } catch (TimerServiceException e) {
            TRACE_LOG.log(Level.FATAL, "Failed to stop timer service", e);
            throw new SystemException("Unexpected exception when stopping timer service", e);
        }
    }

    /**
     * {@return the slot names for LDAP connections that are currently in-use}
     */
    Collection<String> getLdapSlots() {
        // This returns the live set, not a copy. Callers see it change on each rebuild and should
        // read it under this bean's lock.
        return dirSlotsInUse;
    }

    /**
     * Sets the object returned as the connection manager.
     * @param connectionManager the connection manager instance
     */
    void setConnectionManager(ConnectionManager connectionManager) {
        // The given instance replaces the proxy that getObject would create, and it must implement
        // DynamicObject for refreshes to work.
        this.connectionManager = connectionManager;
    }

    /**
     * Creates a non-NIS ManagedConnectionFactory.
     * @return non-NIS ManagedConnectionFactory
     */
    protected abstract ManagedConnectionFactory createManagedConnectionFactory();

    /**
     * Creates a NIS ManagedConnectionFactory.
     * @return NIS ManagedConnectionFactory
     */
    protected abstract ManagedConnectionFactory createManagedNISConnectionFactory();

    /**
     * Creates the Java EE SPI ConnectionManager based on the specific framework.
     * @return A JavaSPI Connection Manager
     */
    protected abstract javax.resource.spi.ConnectionManager createJavaSpiConnectionManager();

    /**
     * Creates the Java EE SPI ConnectionManager for bind (non-pooling) based on the specific framework.
     * @return A JavaSPI Connection Manager
     */
    protected abstract javax.resource.spi.ConnectionManager createJavaSpiNonPoolingConnectionManager();
}
