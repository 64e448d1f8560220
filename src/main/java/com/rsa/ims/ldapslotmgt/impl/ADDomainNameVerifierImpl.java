/*
 * Checks that an LDAP server is the expected Active Directory domain and, when an alias is given,
 * that its NetBIOS name matches that alias. verifier opens a context through createLDAPContext and
 * reads the domain from the root entry's ldapServiceName. For an alias it looks up the NetBIOS
 * name with getNetBiosName, retrying once on the default port built by switchUrlToDefaultDCPort.
 * It returns 0 when the values match or cannot be read, 1 for a domain mismatch and 2 for an alias
 * mismatch. The setters must run before verifier: taskUtils is used when the timeout is above
 * zero, and certLoader is used for ldaps URLs.
 */
package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.common.TaskUtils;
import com.rsa.ims.common.ldap.GetLDAPConnectionTask;
import com.rsa.ims.ldapslotmgt.LDAPDomainNameVerifier;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.DatastoreCertLoader;
import com.sun.jndi.ldap.LdapURL;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.concurrent.TimeoutException;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;

public class ADDomainNameVerifierImpl implements LDAPDomainNameVerifier {

	public static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ADDomainNameVerifierImpl.class);

	private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String LDAP_SOCKET_FACTORY = "com.rsa.ims.connectionpool.jca.ldap.DatabaseCertLoaderSSLSocketFactory";

	private static final String LDAP_SERVICE_NAME = "ldapServiceName";
	private static final String CONFIGURATION_NAMING_CONTEXT = "configurationNamingContext";
	private static final String NET_BIOS_NAME = "NETBIOSName";

	private static final String LDAPS_PREFIX = "ldaps";

	/**
	 * Ports used only by switchUrlToDefaultDCPort: the plain port for ldap URLs and the SSL port
	 * for ldaps URLs.
	 */
	private static final int DEFAULT_AD_PORT = 389;
	private static final int DEFAULT_AD_SSL_PORT = 636;

	private String initialContextFactoryClass = DEFAULT_CONTEXT_FACTORY;
	public String ldapSocketFactoryClass = LDAP_SOCKET_FACTORY;

	/**
	 * A value of zero or below skips taskUtils, and the context is then opened directly on the
	 * calling thread.
	 */
	private long ldapConnectionTimeout = 30000; // default is 30 seconds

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
	 * Runs the connection task through taskUtils under ldapConnectionTimeout, so callers only ever
	 * see a NamingException. A timeout or any other failure first closes whatever context the task
	 * may still open, then is wrapped with the original as root cause.
	 */
	private LdapContext getLDAPContextWithTimeout(Hashtable<String, Object> env) throws NamingException {
		GetLDAPConnectionTask getLdapConn = new GetLDAPConnectionTask(env);
		LdapContext lc = null;
		try {
			lc = (LdapContext) taskUtils.executeWithTimeOut(this.ldapConnectionTimeout, getLdapConn);
		} catch (NamingException ne) {
			// Rethrown unchanged so the caller gets the directory's own error rather than the
			// generic wrapper below.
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
	 * Builds the JNDI environment from the URL and credentials. Referrals are followed, and
	 * objectGUID and nsUniqueId are marked as binary attributes.
	 */
	private LdapContext createLDAPContext(String ldapUrl, String userName,String password) throws NamingException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException{
		LdapContext ldapContext = null;
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, this.initialContextFactoryClass);
		env.put(Context.REFERRAL, "follow");
		env.put("java.naming.ldap.attributes.binary","objectGUID nsUniqueId");

		// check if ldaps is used
		if (ldapUrl.toLowerCase().startsWith(LDAPS_PREFIX)) {
			env.put("java.naming.ldap.factory.socket", this.ldapSocketFactoryClass);
			// Reload the LDAP server certificate in the keystore
			certLoader.refresh();
		}

		String securityPrincipal = userName;
		// A null or empty user name binds anonymously. A user name with an empty password binds
		// "simple" with no credentials entry at all.
		if (!StringUtils.isEmpty(securityPrincipal)) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
			if (!StringUtils.isEmpty(password)) {
				env.put(Context.SECURITY_CREDENTIALS, password);
			}
		} else {
			// anonymous authentication
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		env.put(Context.PROVIDER_URL, ldapUrl);

		
		if (this.ldapConnectionTimeout > 0) {
			ldapContext = getLDAPContextWithTimeout(env);
		} else {
			ldapContext = new InitialLdapContext(env, null);
		}
		return ldapContext;
	}

	@Override
	public int verifier(String isDomain, String isAlias, String ldapUrl, String userName,
			String password) {

		LdapContext ldapContext = null;
		try {
			ldapContext = createLDAPContext(ldapUrl, userName,password);
			
			// Reads the root entry (empty name). A server that does not publish ldapServiceName is
			// treated as unverifiable and accepted with 0.
			Object attribute = ldapContext.getAttributes("").get(LDAP_SERVICE_NAME);

			if(null == attribute){
				TRACE_LOG.log(Level.WARN, "Unable to get the service name of the underlying Active Directory Service: "+ldapUrl
						+". Continue to add or update the identity source.");
				return 0;
			}

			String domain = (String) ldapContext.getAttributes("").get(LDAP_SERVICE_NAME).get();
			domain = domain.substring(domain.indexOf("@") + 1);
			domain = domain.toLowerCase();

			if (!domain.equalsIgnoreCase(isDomain)) {
				return 1; // Primary domain verifying fails
			}
			// A null or empty alias skips the NetBIOS check altogether, so only the domain decides
			// the result.
			if(null != isAlias && !isAlias.isEmpty()){
				String netbiosName = getNetBiosName(ldapContext, domain);
				
				if(netbiosName == null || netbiosName.isEmpty()) {
					// retry on the default domain controller port
					String DCUrl = switchUrlToDefaultDCPort(ldapUrl);
					if (DCUrl != null) {
						ldapContext.close();
						ldapContext = null;
						ldapContext = createLDAPContext(DCUrl, userName,password);
						netbiosName = getNetBiosName(ldapContext, domain);
					}
					
					// Reached when the retry URL is null or the retry also found no name, and the
					// source is still accepted with 0.
					if(netbiosName == null || netbiosName.isEmpty()){
						TRACE_LOG.log(Level.WARN, "Unable to get the netbios name of the underlying Active Directory Service: "+ldapUrl
								+". Continue to add or update the identity source.");
						return 0;
					}
				}
				
				if(!isAlias.equalsIgnoreCase(netbiosName)){
					return 2; //Alias verifying fails
				
				}
			}
			
			return 0;

		}catch (NamingException e) {
			String err = "Unable to get the domain or netbios name of the underlying Active Directory service "
					+ldapUrl+". " + e.getLocalizedMessage();
			throw new SystemException(err, e);
		} catch (NoSuchAlgorithmException e) {
			String err = "Unable to get LDAP server certificate " + ldapUrl + ". " + e.getLocalizedMessage();
			throw new SystemException(err, e);
		} catch (CertificateException e) {
			String err = "LDAP server certificate exception " + ldapUrl + ". " + e.getLocalizedMessage();
			throw new SystemException(err, e);
		} catch (KeyStoreException e) {
			String err = "LDAP server certificate KeyStoreException " + ldapUrl + ". " + e.getLocalizedMessage();
			throw new SystemException(err, e);
		} catch (IOException e) {
			String err = "Unable to get LDAP server certificate " + ldapUrl + ". " + e.getLocalizedMessage();
			throw new SystemException(err, e);
		} finally {
			// A SystemException thrown here replaces both the pending return value and any
			// exception already on its way out.
			if (ldapContext != null) {
				try {
					ldapContext.close();
				} catch (NamingException e) {
					String err = "Unable to get the domain or netbios name of the underlying Active Directory service "
							+ldapUrl+". " + e.getLocalizedMessage();
					throw new SystemException(err, e);
				}
			}
		}
	}
	
	private String switchUrlToDefaultDCPort(String ldapUrl) throws NamingException {
		LdapURL url = new LdapURL(ldapUrl);
		int port = url.getPort();
		if (port == DEFAULT_AD_PORT || port == DEFAULT_AD_SSL_PORT) {
			// already using default ports - nothing else we can do
			return null;
		}
		int newPort = (LDAPS_PREFIX.equals(url.getScheme())) ? DEFAULT_AD_SSL_PORT : DEFAULT_AD_PORT;
		return url.getScheme() + "://" + url.getHost() + ":" + newPort;
	}
	
	/**
	 * Searches CN=partitions under the root entry's configurationNamingContext for the crossRef
	 * whose dnsroot equals the domain. It returns the first NETBIOSName value found, or null.
	 * Example: context "CN=Configuration,DC=corp,DC=example,DC=com" gives base
	 * "CN=partitions,CN=Configuration,DC=corp,DC=example,DC=com".
	 */
	private String getNetBiosName(LdapContext ldapContext, String domain) throws NamingException {
		String searchBase = "CN=partitions,"+ldapContext.getAttributes("").get(CONFIGURATION_NAMING_CONTEXT).get();
		String searchFilter = "(&(objectCategory=crossRef)(dnsroot="+domain+"))";
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		NamingEnumeration<SearchResult> results = ldapContext.search(searchBase, searchFilter,
				constraints);

		// Both enumerations are closed even on the early return from inside the loops.
		try {
			while (results.hasMore()) {
				NamingEnumeration<? extends Attribute> ne = results.next().getAttributes().getAll();
				try {
					while (ne.hasMoreElements()) {
						Attribute attribute = ne.next();
						String attributeId = attribute.getID();
						// Attribute IDs are matched ignoring case, so "netbiosname" also counts.
						if (attributeId.equalsIgnoreCase(NET_BIOS_NAME)) {
							return (String) attribute.get(0);
						}
					}
				} finally {
					ne.close();
				}
			}
		} finally {
			results.close();
		}
		return null;
	}

	public void setCertLoader(DatastoreCertLoader certLoader) {
		this.certLoader = certLoader;
	}
}
