package com.rsa.ims.connectionpool.jca.ldap;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.jca.common.CommonUtils;
import com.rsa.ims.connectionpool.jca.common.IMSConnectionRequestInfo;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ValidatingManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An implementation of the <code>javax.resource.spi.ManagedConnectionFactory</code> interface. This interface provides a
 * contract for the creation of a managed physical connection. The physical connection is represented by
 * <i>InitialLdapContext</i> object.
 * </p>
 */
public final class ManagedConnectionFactoryImpl implements ManagedConnectionFactory, ValidatingManagedConnectionFactory {

    /**
     * Static, so a value read by any factory instance applies to every instance; it holds
     * milliseconds as text and is parsed with Long.valueOf when a connection is opened.
     */
    private static String connectTimeoutForInterruptTimer = "12000";

    private static final String LDAP_TIMEOUT_CONFIG = "ims.ldap.connect";
    private static final String LDAP_CONNECT_TIMEOUT_APPLICATION_LEVEL_CONFIG =
            "ims.ldap.connect-timeout.application-level";

    /** Serialization UID. */
    private static final long serialVersionUID = -6300566358500632749L;

    private TraceLog trace = TraceLog.getTraceLogger(ManagedConnectionFactoryImpl.class);

    /** The context factory implementation. */
    private String ctxFactory;

    /** The print writer. */
    private transient PrintWriter printWriter;

    /** The security authentication to be used. */
    private String securityAuthentication;

    /** The product name. */
    private String productName;

    /** The product version. */
    private String productVersion;

    /** The maximum connections allowed. */
    private int maxConnections;

    /** The name of the slot. */
    private String slotName;

    /** The role of the slot. */
    private String slotRole;

    /** If this is a configuration of a secondary directory service (failover dir service). */
    private Boolean isSecondary = false;

    /** Default Context Factory. */
    private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /** Implicit paging size. */
    private static final int PAGED_RESULTS_SIZE = 500;

    /**
     * Replaced on every createConnectionFactory call, so only the most recently created connection
     * factory shares this request info.
     */
    private ConnectionRequestInfoImpl cxRequestInfoForCxFactory;

    /**
     * Default constructor.
     */
    public ManagedConnectionFactoryImpl() {
        // Default JNDI LDAP provider; setContextFactoryName keeps it when given null or an empty
        // name.
        ctxFactory = DEFAULT_CONTEXT_FACTORY;
    }

    /**
     * Creates a connection factory instance that can be used as an admitted object used by application component.
     * 
     * @return a connection factory for the resource.
     */
    public Object createConnectionFactory() {
        cxRequestInfoForCxFactory = new ConnectionRequestInfoImpl();
        return new InitialContextFactoryImpl(this, null, cxRequestInfoForCxFactory);
    }

    /**
     * Creates a connection factory instance that can be used as an admitted object used by application component.
     * 
     * @param cxManager
     *            an instance of a <code>ConnectionManager</code>.
     * @return a connection factory for the resource.
     */
    public Object createConnectionFactory(ConnectionManager cxManager) {
        cxRequestInfoForCxFactory = new ConnectionRequestInfoImpl();
        return new InitialContextFactoryImpl(this, cxManager, cxRequestInfoForCxFactory);
    }

    /**
     * Creates a new physical connection to the resource.
     * 
     * @param subject
     *            <code>javax.security.auth.Subject</code>
     * @param cxRequestInfo
     *            <code>ConnectionRequestInfo</code>
     * @return <code>ManagedConnection</code> a physical connection to the resource.
     * @exception ResourceException
     *                if the creation of physical connection fails.
     */
    
    @SuppressWarnings("unchecked")
    public ManagedConnection createManagedConnection(final Subject subject, final ConnectionRequestInfo cxRequestInfo)
            throws ResourceException {

        // These lookups happen before any try block, so a failure to obtain a bean propagates as
        // an unchecked exception rather than a ResourceException.
        final SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
        final RegistrationService regService = (RegistrationService) ComponentUtils.getBean("Registry");
        final ConfigurationService configService = ComponentUtils.getBean(ConfigurationService.class);
        
        // A failure to read the timeout is only logged, and the previous static value (initially
        // 12000) stays in effect.
        try {


            // getHomeInstanceID is called inside the try, so a failure to get the instance ID here
            // is also only logged.
            final Map<String, Object> ldapConfig = getConfigDataAsSystem(LDAP_TIMEOUT_CONFIG, regService
                    .getHomeInstanceID().getId());
            // If the key is absent the previous value stays in effect.
            final String configuredTimeout = (String) ldapConfig.get(LDAP_CONNECT_TIMEOUT_APPLICATION_LEVEL_CONFIG);
            if (configuredTimeout != null) {
                // The value is stored unchecked; text that is not a number only fails later in
                // Long.valueOf with NumberFormatException, outside this try.
                connectTimeoutForInterruptTimer = configuredTimeout;
            }

        } catch (final Exception e) {
            trace.log(Level.WARN, "Unexpected error retrieving ldap config info " + LDAP_TIMEOUT_CONFIG
                    + ". Using default value of " + connectTimeoutForInterruptTimer, e);
        }
        ConnectionInfo slotInfo;
        try {

            // Runs as system so the slot lookup does not depend on the caller's privileges.
            slotInfo = SecurityContext.doAsSystem(new PrivilegedExceptionAction<ConnectionInfo>() {
                public ConnectionInfo run() throws Exception {
                    return slotAdmin.lookupConnectionInfo(getSlotName(), regService.getHomeInstanceID().getId());
                }
            });

        } catch (final UnexpectedDataStoreException e) {
            throw new ResourceAdapterInternalException("Failed to retrieve connection info for slot "
                    + getFriendlyName(), e);
        } catch (final InsufficientPrivilegeException e) {
            throw new ResourceAdapterInternalException("Failed to retrieve connection info for slot "
                    + getFriendlyName(), e);
        } catch (final DataNotFoundException e) {
            throw new ResourceAdapterInternalException("Data not found retrieving connection info for slot "
                    + getFriendlyName() + ", instance " + regService.getHomeInstanceID().getId(), e);
        } catch (final Exception e) {
            // This catch must stay after the three specific ones, because Java rejects a subclass
            // catch placed after a catch of its superclass. Every lookup failure ends as
            // ResourceAdapterInternalException with the cause kept.
            throw new ResourceAdapterInternalException("Unexpected error retrieving connection info for slot "
                    + getFriendlyName(), e);
        }

        // The caller must pass a ConnectionRequestInfoImpl; any other type fails this cast with
        // ClassCastException.
        final ConnectionRequestInfoImpl cxRequestInfoImpl = (ConnectionRequestInfoImpl) cxRequestInfo;
        // always set the current values from the slot information
        cxRequestInfoImpl.setUser(slotInfo.getUsername());
        // The user and password are overwritten from the slot on every call, so stale credentials
        // in the request info never reach the bind.
        cxRequestInfoImpl.setPassword(slotInfo.getPassword());

        final Hashtable env = new Hashtable();
        // Never null, because the constructor sets the default and setContextFactoryName ignores
        // null and empty names.
        env.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);

        // isSecondary picks the failover URL; a null Boolean here would throw NullPointerException
        // when unboxed.
        String ldapUrl = this.isSecondary ? slotInfo.getSecondaryLdapUrl() : slotInfo.getPrimaryLdapUrl();
        
        // StringUtils.isEmpty is true for both null and "", so a slot with no URL for the chosen
        // role fails here rather than inside JNDI.
        if (StringUtils.isEmpty(ldapUrl)) {
            throw new ResourceAdapterInternalException("LDAP URL is empty for "+this.getFriendlyName());
        }
        
        env.put(Context.PROVIDER_URL, ldapUrl);
        // Hashtable rejects null values, so a null securityAuthentication makes this put throw
        // NullPointerException before any connection attempt, and nothing here catches it.
        env.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
        
        // The same Hashtable rule applies to the slot username and password: either being null
        // throws NullPointerException.
        env.put(Context.SECURITY_PRINCIPAL, slotInfo.getUsername());
        env.put(Context.SECURITY_CREDENTIALS, slotInfo.getPassword());
        // These attributes are returned as byte arrays instead of strings, because their values
        // are binary.
        env.put("java.naming.ldap.attributes.binary", "objectGUID nsUniqueId tokenGroups");

        if (this.isSSL(ldapUrl)) {
            // JNDI loads the socket factory by this class name at connect time, so renaming or
            // moving that class breaks ldaps connections without any compile error.
            env.put("java.naming.ldap.factory.socket",
                    "com.rsa.ims.connectionpool.jca.ldap.DatabaseCertLoaderSSLSocketFactory");
        }
        // getPassword must be non-null here, otherwise toCharArray throws NullPointerException.
        return createManagedConnection(new PasswordCredential(slotInfo.getUsername(), slotInfo.getPassword()
                .toCharArray()), env);
    }
    
    private boolean isSSL(String ldapUrl) {
        return ldapUrl.toLowerCase().startsWith("ldaps");
    }

    /**
     * Returns a managed connection. The managed connection is created with the given parameters provided.
     * 
     * @param cred
     *            password denoting the user identity for the connection.
     * @param env
     *            authentication properties.
     * @return A ManagedConnectionImpl.
     * @throws ResourceException
     *             if connection cannot be established.
     */
    private ManagedConnection createManagedConnection(final PasswordCredential cred, final Hashtable env)
            throws ResourceException {

        // The timer bounds how long the connect and bind may block; it is cancelled in finally on
        // both success and failure, so it never outlives this call.
        final Timer interruptTimer = InterruptTimeout.startTimeoutTimer(Long.valueOf(connectTimeoutForInterruptTimer));
        LdapContext ldapContext = null;
        try {

            // The second argument is null, so the bind sends no connection request controls.
            // Paging is added afterwards, and only as request controls.
            ldapContext = new InitialLdapContext(env, null);
        } catch (final NamingException e) {
            // The message carries the NamingException's toString. It goes to the log writer only
            // when one is set.
            final String msg = "Unable to create a managed connection. " + e;
            if (null != this.printWriter) {
                this.printWriter.println(msg);
            }
            throw new ResourceAdapterInternalException(msg, e);
        } finally {
            interruptTimer.cancel();
        }

        // Controls are applied after the timer is cancelled, so the root DSE query in setControls
        // is not bounded by it.
        this.setControls(ldapContext);
        // Reached only with a non-null context, since the catch above always throws.
        return new ManagedConnectionImpl(ldapContext, this, cred);
    }

    /**
     * Returns the matched managed connection from the candidate set of connections.
     * 
     * @param set
     *            <code>java.util.Set</code> of ManagedConnection objects.
     * @param subject
     *            <code>javax.security.auth.Subject</code>
     * @param cxRequestInfo
     *            <code>ConnectionRequestInfo</code>
     * @return <code>ManagedConnection</code> the managed connection that matches the criteria, or <code>null</code>.
     * @exception ResourceException
     *                if the password credential cannot be determined.
     */
    public ManagedConnection matchManagedConnections(final Set set, final Subject subject,
            final ConnectionRequestInfo cxRequestInfo) throws ResourceException {

        // match password credential
        final PasswordCredential cred = CommonUtils.getPasswordCredential(this, subject,
                (IMSConnectionRequestInfo) cxRequestInfo);

        // An empty candidate set skips the loop and returns null.
        final Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            final Object element = iterator.next();
            // Elements of any other type are skipped rather than rejected, so a mixed candidate
            // set never throws here.
            if (element instanceof ManagedConnectionImpl) {
                final ManagedConnectionImpl managedConnection = (ManagedConnectionImpl) element;
                // For a factory of this class, equality compares slot role, slot name,
                // authentication, log writer and secondary flag. A connection from a different but
                // equal factory is therefore reused.
                final ManagedConnectionFactory mcf = managedConnection.getManagedConnectionFactory();

                // A connection matches only when it has the same credential, belongs to an equal
                // factory and has not been destroyed; the first match wins.
                if (CommonUtils.isPasswordCredentialEqual(managedConnection.getPasswordCredential(), cred)
                        && mcf.equals(this) && !managedConnection.isDestroyed()) {
                    return managedConnection;
                }
            }
        }
        // Returning null tells the connection manager to create a new managed connection.
        return null;
    }

    /**
     * Returns a Set of invalid connections from a candidate set of connections. This method is used by ConnectionManager
     * for identifying invalid connections and cleaning the pool.
     * 
     * @param connectionSet
     *            <code>java.util.Set</code> of ManagedConnection objects.
     * @return <code>java.util.Set</code> of invalid <code>ManagedConnections</code>. If there is no invalid connections
     *         the method returns empty Set.
     */
    @SuppressWarnings("unchecked")
    public Set getInvalidConnections(final Set connectionSet) {

        // create the set of invalid connections
        final Set invalidSet = new HashSet();
        // Every element is assumed to be a ManagedConnectionImpl; any other type throws
        // ClassCastException. Each element costs one LDAP round trip.
        for (final ManagedConnectionImpl mcon : (Set<ManagedConnectionImpl>) connectionSet) {
            // A connection that fails its test is only reported. It is not closed or destroyed
            // here; that is left to the caller.
            if (!mcon.testConnection()) {
                invalidSet.add(mcon);
            }
        }

        // write to log
        if (null != this.printWriter) {
            // This header is written even when the invalid set is empty.
            this.printWriter.println("Invalid connections detected.");
            final Iterator iterator = invalidSet.iterator();
            while (iterator.hasNext()) {
                this.printWriter.println(iterator.next().toString());
            }
        }

        return invalidSet;
    }

    /**
     * Set controls on the physical connection (LdapContext) Currently only the PagedControls are supported
     * 
     * @param ctx
     *            The physical connection
     */
    private void setControls(final LdapContext ctx) {

        // A null context gets no controls.
        if (ctx == null) {
            return;
        }

        Attributes attrs = null;
        try {
            // Reads supportedControl from the root DSE, using the empty name for the base of the
            // context.
            attrs = ctx.getAttributes(StringUtils.EMPTY, new String[] { "supportedcontrol" });
        } catch (final NamingException e) {
            // there are no controls supported at base - so don't add controls
            return;
        }
        boolean usePagedControl = false;
        // If the server returns no such attribute, no controls are added.
        final Attribute att = attrs.get("supportedcontrol");
        if (att == null) {
            return;
        }

        for (int i = 0; i < att.size(); i++) {
            try {
                // This is the OID of the simple paged results control; paging is enabled only when
                // the server lists it.
                if (att.get(i).equals("1.2.840.113556.1.4.319")) {
                    // There is no break, so the remaining values are still read, and a read
                    // failure after a match still leaves paging off.
                    usePagedControl = true;
                }
            } catch (final NamingException e) {
                if (null != this.printWriter) {
                    this.printWriter.println("Exception during control init: " + e.getMessage());
                }
                // Any NamingException while reading one value ends the whole scan, so no control
                // is set even if the paged results OID was already seen.
                return;
            }
        }

        try {
            // PagedResultsControl's constructor declares IOException for a control that cannot be
            // encoded, hence the separate catch below. Either failure leaves the context without
            // request controls.
            if (usePagedControl) {
                // Every request on this context then asks for pages of 500 entries; the control is
                // non-critical, so servers may ignore it.
                ctx.setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, false) });
            }
        } catch (final IOException e) {
            if (null != this.printWriter) {
                this.printWriter.println("Exception during control init: " + e.getMessage());
            }
            return;
        } catch (final NamingException e) {
            if (null != this.printWriter) {
                this.printWriter.println("Exception during control init: " + e.getMessage());
            }
            return;
        }
    }

    /**
     * Sets the log writer for the adapter.
     * 
     * @param printWriter
     *            Sets a <code>PrintWriter</code> for ManagedConnectionFactory and any of the associated Adapter classes.
     */
    public void setLogWriter(final PrintWriter printWriter) {
        this.printWriter = printWriter;
    }

    /**
     * Gets the log writer for the adapter.
     * 
     * @return <code>PrintWriter</code> the log writer for the adapter.
     */
    public PrintWriter getLogWriter() {
        return this.printWriter;
    }

    /**
     * Gets the contextFactory class name.
     * 
     * @return the contextFactory class name.
     */
    public String getContextFactoryName() {
        return ctxFactory;
    }

    /**
     * Sets the contextFactory class name.
     * 
     * @param ctxFactory
     *            the contextFactory class name.
     */
    public void setContextFactoryName(final String ctxFactory) {
        // Null or empty input is ignored, so the current factory name stays in effect.
        if (ctxFactory == null || ctxFactory.equals("")) {
            return;
        }

        this.ctxFactory = ctxFactory;
    }

    /**
     * Gets the product name.
     * 
     * @return product name.
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the product name.
     * 
     * @param name
     *            product name.
     */
    public void setProductName(final String name) {
        productName = name;
    }

    /**
     * Gets the product version.
     * 
     * @return product version.
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Sets the product version.
     * 
     * @param version
     *            product version.
     */
    public void setProductVersion(final String version) {
        productVersion = version;
    }

    /**
     * Gets the maximum connections allowed.
     * 
     * @return the maximum connections.
     */
    public Integer getMaxConnections() {
        // Autoboxes the primitive field, so 0 is returned until a value is set.
        return maxConnections;
    }

    /**
     * Sets the maximum connections allowed to be established.
     * 
     * @param conns
     *            maximum connections.
     */
    public void setMaxConnections(final Integer conns) {
        // A null argument throws NullPointerException when unboxed.
        maxConnections = conns;
    }

    /**
     * Returns the security authentication.
     * 
     * @return the securityAuthentication.
     */
    public String getSecurityAuthentication() {
        return this.securityAuthentication;
    }

    /**
     * Sets the security authentication.
     * 
     * @param securityAuthentication
     *            the securityAuthentication
     */
    public void setSecurityAuthentication(final String securityAuthentication) {
        this.securityAuthentication = securityAuthentication;
    }

    /**
     * Gets the slotName property.
     * 
     * @return the slotName property.
     */
    public String getSlotName() {
        return slotName;
    }

    /**
     * Sets the slotName property.
     * 
     * @param slotName
     *            the slot name
     */
    public void setSlotName(final String slotName) {
        this.slotName = slotName;
    }

    /**
     * Sets the slotRole property.
     * 
     * @param slotRole
     *            the slot role
     */
    public void setSlotRole(final String slotRole) {
        this.slotRole = slotRole;
    }

    /**
     * @return the slotRole property
     */
    public String getSlotRole() {
        return this.slotRole;
    }

    /**
     * Return true if this is a secondary or failover directory service.
     * 
     * @return whether this is a secondary directory service
     */
    public Boolean isSecondary() {
        // Returns the stored Boolean as is, so it is null after setSecondary(null).
        return this.isSecondary;
    }

    /**
     * Set if this is a secondary or failover directory service.
     * 
     * @param secondary
     *            whether this is a secondary directory service
     */
    public void setSecondary(final Boolean secondary) {
        // A null argument is accepted here but later makes createManagedConnection throw
        // NullPointerException when it chooses the URL.
        this.isSecondary = secondary;
    }

    private String getFriendlyName() {
        // String concatenation prints a null slot name or role as "null", so this never throws.
        return slotName + " (role " + this.slotRole + ")";
    }

    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Must use the same fields as equals; the log writer takes part, so factories with
        // different writers are never equal and never share pooled connections.
        return new HashCodeBuilder(2131, 303).append(slotRole).append(slotName).append(securityAuthentication).append(printWriter)
                .append(isSecondary).toHashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Returns false for null as well, since instanceof is false for null.
        if (obj instanceof ManagedConnectionFactoryImpl == false) {
            return false;
        }
        // The type check comes first, so null and other types return false before the identity
        // test.
        if (this == obj) {
            return true;
        }
        // EqualsBuilder treats two null fields as equal, so two factories whose compared fields
        // are all unset compare equal.
        final ManagedConnectionFactoryImpl rhs = (ManagedConnectionFactoryImpl) obj;
        // Compares the same fields as hashCode; ctxFactory, product data and maxConnections are
        // left out.
        return new EqualsBuilder().append(this.slotRole, rhs.slotRole).append(this.slotName, rhs.slotName)
                .append(this.securityAuthentication, rhs.securityAuthentication)
                .append(this.printWriter, rhs.printWriter).append(this.isSecondary, rhs.isSecondary).isEquals();
    }

    /**
     * Gets the config data given a key, within a {@link SecurityContext#doAsSystem(PrivilegedExceptionAction)} block.
     * 
     * @param configKey
     *            the configuration key
     * @param homeInstanceID
     *            the home instance id
     * @return mapping containing KEY, VALUE pairs.
     * @throws Exception
     *             if the configuration cannot be read
     */
    private Map<String, Object> getConfigDataAsSystem(final String configKey, final String homeInstanceID)
            throws Exception {
        // Runs as system so the configuration can be read whatever the caller's privileges.
        return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
            public Map<String, Object> run() throws Exception {
                // get the results
                return ComponentUtils.getBean(ConfigurationService.class).getConfiguration(
                        homeInstanceID, configKey);
            }
        });
    }
}
