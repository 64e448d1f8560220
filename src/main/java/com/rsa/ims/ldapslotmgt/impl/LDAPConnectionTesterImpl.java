package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.common.TaskUtils;
import com.rsa.ims.common.ldap.GetLDAPConnectionTask;
import com.rsa.ims.ldapslotmgt.LDAPConnectionTester;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.DatastoreCertLoader;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

public class LDAPConnectionTesterImpl implements LDAPConnectionTester {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LDAPConnectionTesterImpl.class);
    private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String NIS_CONTEXT_FACTORY = "com.sun.jndi.nis.NISCtxFactory";
    private static final String OBJECT_CLASS = "objectClass";
    private static final String DEFAULT_NAMING_CONTEXTS = "defaultNamingContext";
    private static final String NAMING_CONTEXTS = "namingContexts";
    private static final String DOMAIN_CONTROLLER_FUNCTIONALITY = "domainControllerFunctionality";
    private static final String OPENLDAP_ROOTDSE_OC = "OpenLDAProotDSE";
    private static final String NETSCAPE_MD_SUFFIX = "netscapemdsuffix";
    /**
     * Lowercase prefixes of naming contexts that getBaseDn passes over when it falls back to
     * namingContexts. The values are lowercased before comparison.
     */
    private static final String[] IGNORED_AD_CONTEXT_PREFIXES = {
            "cn=configuration",
            "cn=schema",
            "dc=forestdnszones",
            "dc=domaindnszones" };
    private static final String LDAP_SOCKET_FACTORY = "com.rsa.ims.connectionpool.jca.ldap.DatabaseCertLoaderSSLSocketFactory";
    
    private String initialContextFactoryClass = DEFAULT_CONTEXT_FACTORY;
    public String ldapSocketFactoryClass = LDAP_SOCKET_FACTORY;
    
    /**
     * Zero or below means the context is opened directly, with no task and no connect-timeout
     * property.
     */
    private long ldapConnectionTimeout = 30000; // default is 30 seconds
    
    /**
     * Used only when ldapConnectionTimeout is above zero.
     */
    private TaskUtils taskUtils;
    private DatastoreCertLoader certLoader;
    
    public void setTaskUtils(TaskUtils taskUtils) {
        this.taskUtils = taskUtils;
    }

    
    public void setInitialContextFactoryClass(String initialContextFactoryClass) {
        this.initialContextFactoryClass = initialContextFactoryClass;
    }
    
    public void setLdapSocketFactoryClass(String ldapSocketFactoryClass) {
        this.ldapSocketFactoryClass = ldapSocketFactoryClass;
    }
    
    public void setLdapConnectionTimeout(long timeout) {
        this.ldapConnectionTimeout = timeout;
    }
    
    
    /**
     * The scheme test uses Locale.ENGLISH so that lowercasing does not depend on the default
     * locale, for example the Turkish dotless i.
     */
    @Override
    public TestResult test(boolean primary, String ldapUrl, String username, String password,
            boolean autoDiscover, boolean isGssApiSupported, TestResult result) {
        if (ldapUrl.toLowerCase(Locale.ENGLISH).startsWith("nis://")) {
            return testNIS(primary, ldapUrl, result);
        }
        return testLDAP(primary, ldapUrl, username, password, autoDiscover, isGssApiSupported, result);
    }
    
    /*
     * LDAP CONNECTION TEST
     */
    @SuppressWarnings("unchecked")
    private TestResult testLDAP(boolean primary, String ldapUrl, String username, String password,
            boolean autoDiscover, boolean isGssApiSupported, TestResult result) {
        // Any NamingException from building credentials, connecting, looking up or detecting the
        // base DN lands in the outer catch. The same passed-in result object is always returned. A
        // SystemException from getDirectoryType is not caught here.
        try {
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, this.initialContextFactoryClass);
            env.put(Context.REFERRAL, "follow");
            env.put(Context.PROVIDER_URL, ldapUrl);
            
            // With GSSAPI no principal or credentials are set, so username and password are
            // ignored.
            if (isGssApiSupported) {
            	env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
            }
            else {
            	// An AuthenticationException thrown here is a NamingException. The outer catch
            	// therefore reports it, and extractDiagnosticInfo maps it by type to the
            	// authentication-failed key.
            	addPasswordCredentials(username, password, env);            	
            }            

            env.put("java.naming.ldap.attributes.binary",
                    "objectGUID nsUniqueId");

            DirContext context;

            // check if ldaps is used
            if (ldapUrl.toLowerCase(Locale.ENGLISH).startsWith("ldaps://")) {

                env.put("java.naming.ldap.factory.socket", this.ldapSocketFactoryClass);

                // Reload the LDAP server certificate in the keystore, then test SSL connection
                try {
                    // If refresh fails, the method returns at once with a fixed message and never
                    // opens a connection.
                    certLoader.refresh();
                } catch (Exception e) {
                    TRACE_LOG.log(Level.ERROR, "LDAP Server certificate refresh failed", e);
                    setSuccess(primary, result, false);
                    setMessage(primary, result, "Load LDAP Server certificate failed", null, e);
                    return result;
                }
            }
            
            if (this.ldapConnectionTimeout > 0) {
            	// The provider's connect timeout takes the same number as a string, on top of the
            	// task timeout applied in getLDAPContextWithTimeout.
            	env.put("com.sun.jndi.ldap.connect.timeout",String.valueOf(this.ldapConnectionTimeout));
            	context = getLDAPContextWithTimeout(env);
            } else {
            	context = new InitialLdapContext(env, null);
            }
            

            // The try/finally closes the context even when a step fails. Close errors are dropped
            // so that they cannot replace the real test outcome.
            try {
                // test LDAP connection
                context.lookup("");

                // also test access and detect base dn
                String baseDN = getBaseDn(ldapUrl, context);
                // Looking up the detected base DN confirms that the bound identity can reach it,
                // not just the root.
                context.lookup(baseDN);
                result.setType(getDirectoryType(context));
                if (autoDiscover) {
                    // only return the baseDN if user requested auto-discover
                    result.setBaseDn(baseDN);
                }
            } finally {
                try {
                    context.close();
                } catch (NamingException e) {
                }
            }
            // Success is recorded only after every step above has passed.
            setSuccess(primary, result, true);
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR, "LDAP Server connection test failed", e);
            setSuccess(primary, result, false);
            extractDiagnosticInfo(primary, e, result);
        }
        return result;
    }

	/**
	 * Both empty gives an anonymous bind and both present gives a "simple" bind. Exactly one
	 * present throws, so a half-filled credential never reaches the server.
	 */
	@SuppressWarnings("unchecked")
	private void addPasswordCredentials(String username, String password,
			Hashtable<String, Object> env) throws AuthenticationException {
		if (StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) {
			// anonymous authentication
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		} else {
			if ( (!StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) ||
				(!StringUtils.isEmpty(password) && StringUtils.isEmpty(username)) ) {
			    throw new AuthenticationException ("Both username and password must be supplied");	
			}
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, username);
			env.put(Context.SECURITY_CREDENTIALS, password);
		}
	}


	/*
     * NIS CONNECTION TEST
     */
    @SuppressWarnings("unchecked")
    private TestResult testNIS(boolean primary, String ldapUrl, TestResult result) {
        // test nis connection
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // Probes NIS by opening a context with the NIS factory and reading the schema of
        // "system/passwd.byname". No credentials are used.
        env.put(Context.PROVIDER_URL, ldapUrl);
        env.put(Context.INITIAL_CONTEXT_FACTORY, NIS_CONTEXT_FACTORY);
        try {

            DirContext context = new InitialDirContext(env);

            try {
                context.getSchema("system/passwd.byname");
            } finally {
                try {
                    context.close();
                } catch (NamingException e) {
                }
            }
            setSuccess(primary, result, true);
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR, "NIS Server connection test failed", e);
            setSuccess(primary, result, false);
            setMessage(primary, result, "NIS_TEST_CONNECTION_FAILED", null, e);
        }
        return result;
    }
    
    /**
     * Same timed-connection wrapper as in the verifier: timeouts and unexpected errors become a
     * NamingException after the task's context is closed.
     */
    private LdapContext getLDAPContextWithTimeout(Hashtable<String, Object> env) throws NamingException {
    	GetLDAPConnectionTask getLdapConn = new GetLDAPConnectionTask(env);
    	LdapContext lc = null;
		try {
			lc = (LdapContext) taskUtils.executeWithTimeOut(this.ldapConnectionTimeout, getLdapConn);
		} catch (NamingException ne) {
			throw ne;
		} catch (TimeoutException timeOutExp) {
			// cleans resources if future is completed after the timeout
			getLdapConn.closeLdapContext();
			
			NamingException ne = new NamingException(
					"Unable create test LDAP connection within the configured timeout "
							+ this.ldapConnectionTimeout);
			ne.setRootCause(timeOutExp);
			throw ne;
		} catch (Exception e) {
			// cleans resources if future is completed after the timeout
			getLdapConn.closeLdapContext();
			
			NamingException ne = new NamingException(
					"Unexpected error testing LDAP connection: " + e.toString());
			ne.setRootCause(e);
			throw ne;
		}
		return lc;
    }
    
    /**
     * The order of checks matters because most tests look for exception class names in the message
     * text, not at the type. Example: a message ending "javax.naming.ServiceUnavailableException:
     * [host:389; socket closed]" yields " [host:389; socket closed]". Stripping whitespace and
     * then the characters "[];:()" from both ends gives "host:389; socket closed", which is passed
     * as the DETAIL parameter.
     */
    private void extractDiagnosticInfo(boolean primary, NamingException e, TestResult result) {
        String msg = e.getMessage();
        // A null message cannot be searched, so only the generic key is set.
        if (msg == null) {
            setMessage(primary, result, "LDAP_SLOT_TEST_CONNECTION_FAILED", null, e);
        } else if (msg.contains(AuthenticationException.class.getName()) ||
                msg.contains(InvalidNameException.class.getName()) ||
                e instanceof AuthenticationException) {
            // Authentication is matched by type, or by the authentication or invalid-name class
            // name in the text.
            setMessage(primary, result, "LDAP_SLOT_TEST_AUTHENTICATION_FAILED", null, e);
        } else if (e instanceof CommunicationException) {
            // Tested by type before the unknown-host and SSL text checks, so a
            // CommunicationException gets the generic key even if its message names one of them.
            setMessage(primary, result, "LDAP_SLOT_TEST_CONNECTION_FAILED", null, e);
        } else if (msg.contains(UnknownHostException.class.getName())) {
            setMessage(primary, result, "LDAP_SLOT_TEST_UNKNOWN_HOST", null, e);
        } else if (msg.contains(SSLHandshakeException.class.getName())) {
            setMessage(primary, result, "LDAP_SLOT_TEST_SSL_FAILED", null, e);
        } else {
            String detail = "";
            if (msg.contains(ServiceUnavailableException.class.getName())) {
                detail = StringUtils.substringAfterLast(msg, ServiceUnavailableException.class.getName() + ":");
            } else if (msg.contains(IOException.class.getName())) {
                detail = StringUtils.substringAfterLast(msg, IOException.class.getName() + ":");
            } else if (msg.contains(ConnectException.class.getName())) {
                detail = StringUtils.substringAfterLast(msg, ConnectException.class.getName() + ":");
            }
            detail = StringUtils.strip(StringUtils.strip(detail), "[];:()");
            // When no detail can be found, or it is blank after stripping, the generic key is used
            // with no parameters.
            if (!StringUtils.isBlank(detail)) {
                setMessage(primary, result, "LDAP_SLOT_TEST_CONNECTION_FAILED_DETAIL", new Object[] { detail }, e);
            } else {
                setMessage(primary, result, "LDAP_SLOT_TEST_CONNECTION_FAILED", null, e);
            }
        }
    }
    
    /**
     * For a primary test only the main flag is set. A secondary test also marks the secondary as
     * checked, so a secondary failure is still shown as having been checked.
     */
    private void setSuccess(boolean primary, TestResult result, boolean success) {
        if (primary) {
            result.setSuccessful(success);
        } else {
            result.setSecondaryChecked(true);
            result.setSecondarySuccessful(success);
        }
    }
    
    /**
     * Key, parameters and cause always go to the same half of the result together, and params may
     * be null.
     */
    private void setMessage(boolean primary, TestResult result, String message, Object[] params, Exception cause) {
        if (primary) {
            result.setFailureMessageKey(message);
            result.setFailureMessageParams(params);
            result.setFailureCause(cause);
        } else {
            result.setSecondaryFailureMessageKey(message);
            result.setSecondaryFailureMessageParams(params);
            result.setSecondaryFailureCause(cause);
        }
    }
    
    // tries to detect the Base DN from the server.
    @SuppressWarnings("unchecked")
    private String getBaseDn(String ldapUrl, DirContext context) throws NamingException {
        // Returns the first value of defaultNamingContext, lowercased. Failing that, it returns
        // the first lowercased namingContexts value not matching IGNORED_AD_CONTEXT_PREFIXES.
        // Example: ["CN=Configuration,DC=corp,DC=com", "DC=corp,DC=com"] skips the first entry and
        // returns "dc=corp,dc=com". Read errors are rewrapped as "Unable to detect baseDN".
        try {
            Attributes attrs = context.getAttributes(ldapUrl,
                    new String[] { DEFAULT_NAMING_CONTEXTS });
            NamingEnumeration<String> enums = attrs.getIDs();
            try {
                while (enums.hasMoreElements()) {
                    String attr = enums.nextElement();
                    Attribute nc = attrs.get(attr);
                    NamingEnumeration ne = nc.getAll();
                    try {
                        // Only the first value of each returned attribute is used, and an
                        // attribute with no values moves on to the next ID.
                        if (ne.hasMoreElements()) {
                            String value = (String) ne.nextElement();
                            return value.toLowerCase(Locale.ENGLISH);
                        }
                    } finally {
                        ne.close();
                    }
                }
            } finally {
                enums.close();
            }
            
            attrs = context.getAttributes(ldapUrl, new String[] { NAMING_CONTEXTS });
            enums = attrs.getIDs();
            try {
                while (enums.hasMoreElements()) {
                    String attr = enums.nextElement();
                    Attribute nc = attrs.get(attr);
                    NamingEnumeration ne = nc.getAll();
                    try {
                        while (ne.hasMoreElements()) {
                            String value = (String) ne.nextElement();
                            value = value.toLowerCase(Locale.ENGLISH);
                            if (shouldSkip(value)) {
                                continue;
                            }
                            return value;
                        }
                    } finally {
                        ne.close();
                    }
                }
            } finally {
                enums.close();
            }
        } catch (NamingException e) {
            NamingException ne = new NamingException("Unable to detect baseDN");
            ne.setRootCause(e);
            throw ne;
        }
        // Reached when neither attribute yielded a value. It sits outside the try, so this message
        // is not rewrapped.
        throw new NamingException("Failed to detect the base DN for " + ldapUrl);
    }
    
    /**
     * This is a plain prefix test. It works only because callers lowercase the value and every
     * ignored prefix is already lowercase.
     */
    private boolean shouldSkip(String namingContext) {
        for (String ignorePrefix : IGNORED_AD_CONTEXT_PREFIXES) {
            if (namingContext.startsWith(ignorePrefix)) {
                return true;
            }
        }
        return false;
    }
    
    // gets the object class of the root node.
    @SuppressWarnings("unchecked")
    private int getDirectoryType(DirContext context) {
        // Does a base-object search of the root entry. The first match wins:
        // domainControllerFunctionality gives 0, netscapemdsuffix gives 1, and an objectClass
        // value exactly equal to "OpenLDAProotDSE" gives 3. Otherwise it returns -1. Search errors
        // become a SystemException, which the NamingException catch in testLDAP does not handle.
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.OBJECT_SCOPE);
        try {
            NamingEnumeration<SearchResult> answer = context.search("", "(objectClass=*)",
                    controls);
            try {
                while (answer.hasMoreElements()) {
                    SearchResult sr = answer.nextElement();
                    final Attributes attrs = sr.getAttributes();
                    Attribute dcfAttr = attrs.get(DOMAIN_CONTROLLER_FUNCTIONALITY);
                    if (dcfAttr != null) {
                        return 0; // Active Directory
                    }
                    Attribute nmsAttr = attrs.get(NETSCAPE_MD_SUFFIX);
                    if (nmsAttr != null) {
                        return 1; // Netscape / iPlanet style directory
                    }
                    Attribute ocAttr = attrs.get(OBJECT_CLASS);
                    if (ocAttr != null) {
                        NamingEnumeration<?> ne = ocAttr.getAll();
                        try {
                            while (ne.hasMoreElements()) {
                                String objectClassName = (String) ne.nextElement();
                                // The comparison is case-sensitive, so a differently cased object
                                // class name is not taken as OpenLDAP.
                                if (objectClassName.equals(OPENLDAP_ROOTDSE_OC)) {
                                    return 3; // OpenLDAP
                                }
                            }
                        } finally {
                            ne.close();
                        }
                    }
                }
                return -1; // unknown directory type
            } finally {
                answer.close();
            }
        } catch (NamingException e) {
            throw new SystemException("Unable to detect directory type", e);
        }
    }

	public void setCertLoader(DatastoreCertLoader certLoader) {
		this.certLoader = certLoader;
	}
    
}
