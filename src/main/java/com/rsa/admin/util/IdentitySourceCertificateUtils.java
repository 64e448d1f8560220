/*
 * Turns X.509 certificates for an LDAP identity source into stored certificate records, given
 * either explicitly or found on the directory server. Certificates come from a file
 * (loadLdapCertificate) or from a directory search (discoverADCertificates). That search reads the
 * root entry's configuration naming context, searches beneath it for CA certificate attributes and
 * keeps only currently valid certificates. addLdapCertificate wraps each certificate in an add
 * command and runs them all through one CompositeActionCommand. updateCertificatesRefId later
 * re-points stored records at an identity source with update commands run the same way.
 */
package com.rsa.admin.util;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.CompositeActionCommand;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.security.certmanager.AddCertificateCommand;
import com.rsa.security.certmanager.CertificateDTO;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.UpdateCertificateCommand;
import com.sun.jndi.ldap.LdapURL;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This is a utility class for identity source
 *
 */
public class IdentitySourceCertificateUtils
{

	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(IdentitySourceCertificateUtils.class);
	private static final String LDAP = "ldap://";
	/**
	 * Passed as the JNDI LDAP connect timeout, which that provider reads as milliseconds, so
	 * opening a connection gives up after seven seconds.
	 */
	private static final String DEFAULT_CONNECTION_TIMEOUT = "7000";
	/**
	 * A search result is kept only if its DN contains one of these relative paths; a plain
	 * substring test, so matching entries sit beneath the configuration naming context.
	 */
	private static final String[] ROOT_CA_CERT_CLAUSES = new String[]
	{ "CN=NTAuthCertificates,CN=Public Key Services,CN=Services",
			"CN=Certification Authorities,CN=Public Key Services,CN=Services" };
	private static final String CONFIGURATION_NAMING_CONTEXT =
			"configurationNamingContext";
	/**
	 * Presence filter: matches every entry that has any caCertificate value.
	 */
	private static final String CACERTIFICATE_FILTER = "(cacertificate=*)";

	public static CertificateDTO[] addLdapCertificate(
			Certificate[] x509Cert, String idsGuid)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		return addLdapCertificate(x509Cert, idsGuid, null);
	}
	
	/**
	 * Builds one add command per certificate and runs them all in a single composite command
	 * against commandTarget; the two-argument overload passes a null target. The returned array
	 * has the same length and order as x509Cert, and an empty input runs an empty composite and
	 * returns an empty array.
	 */
	public static CertificateDTO[] addLdapCertificate(
			Certificate[] x509Cert, String idsGuid, CommandTarget commandTarget)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		try
		{
			AddCertificateCommand[] actions = new AddCertificateCommand[x509Cert.length];
			for (int i = 0; i < x509Cert.length; i++)
			{
				CertificateDTO cert = new CertificateDTO();
				cert.setPurpose(CertificatePurpose.LDAP_TRUSTED_CERT);
				// Each record gets a freshly generated unique name, so adding the same certificate
				// twice yields two differently named records.
				cert.setName(UniqueIDGenerator.generate());
				cert.setCertificateBytes(x509Cert[i].getEncoded());
				cert.setReferenceGuid(idsGuid);

				if (TRACE_LOG.isEnabled(Level.INFO))
				{
					TRACE_LOG.log(Level.INFO,
							"Adding certificate for the ldap server");

				}
				AddCertificateCommand ac = new AddCertificateCommand();
				ac.setCertificate(cert);
				actions[i] = ac;
			}

			CompositeActionCommand compositeActionCommand =
					new CompositeActionCommand();
			compositeActionCommand.setActions(actions);

			// GUIDs are only known after execution, which is why results are collected in a second
			// loop once the composite has run.
			compositeActionCommand.execute(commandTarget);
			CertificateDTO[] certificates = new CertificateDTO[x509Cert.length];
			for (int i = 0; i < x509Cert.length; i++)
			{
				// The guid is read from the command rather than the DTO and copied onto the DTO
				// before it is returned.
				CertificateDTO cert = actions[i].getCertificate();
				cert.setGuid(actions[i].getGuid());
				certificates[i] = cert;
			}

			return certificates;
		}
		catch (CertificateEncodingException e)
		{
			TRACE_LOG
					.log(Level.WARN,
							"CertificateEncodingException while adding ldap server certificate:"
									+ e.getLocalizedMessage());
			// An encoding failure on any certificate happens before the composite is built, so no
			// add command runs.
			throw new InvalidArgumentException(e.getLocalizedMessage(),
					"CERT_ENCODING_FAILURE");
		}
	}

	public static CertificateDTO[] findAndAddLdapCertificate(
			Certificate[] x509Certs, ConnectionInfoDTO connInfo)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		return findAndAddLdapCertificate(x509Certs, connInfo, null);
	}
	
	/**
	 * A null array means "discover from the server", so a caller that passes an empty array gets
	 * nothing added and no discovery. Both paths pass a null reference guid;
	 * updateCertificatesRefId can attach the records to an identity source afterwards.
	 */
	public static CertificateDTO[] findAndAddLdapCertificate(
			Certificate[] x509Certs, ConnectionInfoDTO connInfo, CommandTarget commandTarget)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		if (x509Certs == null)
		{
			return addLdapCertificate(discoverADCertificates(connInfo), null, commandTarget);
		}
		else
		{
			return addLdapCertificate(x509Certs, null, commandTarget);
		}
	}

	/**
	 * Load LDAP certificate
	 */
	public static Certificate[] loadLdapCertificate(String certPath) throws FileNotFoundException, CertificateException
	{
		// Only the first certificate in the file is parsed. checkValidity uses the current time
		// and throws an expired or not-yet-valid exception instead of returning a stale
		// certificate.
		FileInputStream is = new FileInputStream(certPath);
		try
		{
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate trustedCert = (X509Certificate)certFactory.generateCertificate(is);
			trustedCert.checkValidity();
			TRACE_LOG.log(Level.INFO, "Loading certificate for ldap server");
			return new Certificate[] { trustedCert };
		}
		finally
		{
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * If Certificate already present in certificate store then update related
	 * reference id from default id to new added identity source
	 * 
	 * @param certs
	 * @param idsGuid
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	public static void updateCertificatesRefId(CertificateDTO[] certs,
			String idsGuid) throws InsufficientPrivilegeException,
			InvalidArgumentException, CommandException, SystemException
	{
		updateCertificatesRefId(certs, idsGuid, null);
	}
	
	/**
	 * The DTOs passed in are changed in place before any command runs, so they keep the new guid
	 * and row version even if the composite later fails.
	 */
	public static void updateCertificatesRefId(CertificateDTO[] certs,
			String idsGuid, CommandTarget commandTarget) throws InsufficientPrivilegeException,
			InvalidArgumentException, CommandException, SystemException
	{
		TargetableCommand[] actions = new TargetableCommand[certs.length];
		for (int i = 0; i < certs.length; i++)
		{
			UpdateCertificateCommand updateCertCmd =
					new UpdateCertificateCommand();
			certs[i].setReferenceGuid(idsGuid);
			// Row version is raised by one on each record, e.g. a record read at version 3 is sent
			// as version 4.
			certs[i].setRowVersion(certs[i].getRowVersion() + 1);
			updateCertCmd.setCertificate(certs[i]);
			actions[i] = updateCertCmd;
		}
		CompositeActionCommand comp = new CompositeActionCommand();
		comp.setActions(actions);
		comp.execute(commandTarget);
	}

	/**
	 * Discover server side CA certificates
	 */
	public static Certificate[] discoverADCertificates(ConnectionInfoDTO connInfo) throws InvalidArgumentException
	{
		return discoverADCertificates(connInfo.getPrimaryLdapUrl(), connInfo.getUsername(), connInfo.getPassword(), 
				connInfo.isGssApiSupported());
	}


	/**
	 * Discover server side CA certificates
	 */
	public static Certificate[] discoverADCertificates(String ldapsUrl,
			String ldapUser, String ldapPassword, boolean isGSSAPISupported) throws InvalidArgumentException
	{
		TRACE_LOG.log(Level.INFO,"Discover LDAP Server Root CA for SSL connection use");
		try
		{
			String ldapUrl = convertUrl(ldapsUrl);
			DirContext dirContext = getInitialContext(ldapUrl, ldapUser,
					ldapPassword, isGSSAPISupported);
			try
			{
				String configBaseDN = getConfigurationContext(dirContext);

				SearchControls ctls = new SearchControls();
				ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				ctls.setReturningAttributes(new String[]
				{ "caCertificate" });

				NamingEnumeration<SearchResult> ne = dirContext.search(
						configBaseDN, CACERTIFICATE_FILTER, ctls);
				// Two distinct failures: no entry with a CA certificate at all gives
				// INVALID_ARGUMENT, while entries whose certificates are all filtered out give
				// LDAP_CERTIFICATE_LOAD_ERROR below.
				if (ne.hasMoreElements() == false)
				{
					TRACE_LOG
							.log(Level.INFO,
									"Can't find ca certifiate for the given ldap url");
					throw new InvalidArgumentException(
							"Cannot automatically retrieve root CA certificate. Please specify certificate path",
							"INVALID_ARGUMENT");
				}

				// A HashSet drops duplicates, since X509Certificate equality compares encoded
				// bytes; the same CA published under both clauses is returned once, in no fixed
				// order.
				Collection<Certificate> certs = new HashSet<Certificate>();
				while (ne.hasMoreElements())
				{
					SearchResult sr = ne.nextElement();
					String dn = sr.getNameInNamespace();
					TRACE_LOG.log(Level.VERBOSE,
							"DN containing CA certificates: " + dn);
					for (String expectedDNs : ROOT_CA_CERT_CLAUSES)
					{
						if (dn.contains(expectedDNs) == true)
						{
							// LDAP attribute names are matched without regard to case, so this
							// finds the caCertificate values requested above.
							Attribute certAttr = sr.getAttributes().get(
									"cACertificate");
							if ((certAttr != null) && (certAttr.size() > 0))
							{
								createAndAddCertificate(certAttr, certs);
							}
						}
					} // end for loop
				} // end while loop

				if (certs.size() == 0)
				{
					TRACE_LOG.log(Level.WARN,
							"Failed to discover Active Directory server certificate.");

					throw new InvalidArgumentException(
							"Failed to discover Active Directory server certificate.",
							"LDAP_CERTIFICATE_LOAD_ERROR");
				}
				return certs.toArray(new Certificate[certs.size()]);
			}
			finally
			{
				// Runs on success and on every exception from the search, so the connection is
				// released before errors are translated.
				dirContext.close();
			}
		}
		catch (InvalidArgumentException e)
		{
			// Rethrown unchanged so the messages and codes raised inside the try reach the caller
			// as they are.
			throw e;
		}
		catch (CertificateException e)
		{
			TRACE_LOG
					.log(Level.WARN,
							"CertificateException while loading ldap server certificate: "
							+ e.getLocalizedMessage());
			// Only an unparseable certificate reaches here; expired or not-yet-valid ones are
			// skipped inside createAndAddCertificate.
			throw new InvalidArgumentException(e.getLocalizedMessage(),
					"LDAP_CERTIFICATE_DISCOVER_ERROR");
		}
		catch (NamingException e)
		{
			TRACE_LOG
					.log(Level.WARN,
							"NamingException while discovering the ldap server certificate: "
									+ e.getLocalizedMessage());
			throw new InvalidArgumentException(e.getLocalizedMessage(),
					"LDAP_CERTIFICATE_DISCOVER_ERROR");
		}

	}

	/**
	 * Every value of the attribute is parsed as DER bytes; a value that fails to parse aborts the
	 * whole discovery. Validity is checked against one timestamp taken before the loop, so all
	 * values are judged at the same instant.
	 */
	private static void createAndAddCertificate(Attribute certAttr,
			Collection<Certificate> certs) throws NamingException,
			CertificateException
	{
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Date now = new Date();
		for (int i = 0; i < certAttr.size(); i++)
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(
					(byte[])certAttr.get(i));
			try
			{
				X509Certificate cert = (X509Certificate)cf
						.generateCertificate(bis);
				String name = cert.getSubjectX500Principal().getName();

				try
				{
					cert.checkValidity(now);
					certs.add(cert);
					TRACE_LOG.log(Level.INFO,"Discovered certificate: "+ name);
				}
				catch (CertificateNotYetValidException e)
				{
					TRACE_LOG.log(Level.INFO,"Skipped certificate not yet valid: "+ name);
				}
				catch (CertificateExpiredException e)
				{
					TRACE_LOG.log(Level.INFO,"Skipped expired certificate: "+ name);
				}
			}
			finally
			{
				IOUtils.closeQuietly(bis);
			}
		}
	}

	/**
	 * Turns an SSL LDAP URL into a plain LDAP URL for the same host
	 */
	private static String convertUrl(String ldapsUrl) throws NamingException
	{
		LdapURL url = new LdapURL(ldapsUrl);
		if (url.useSsl())
		{
			return LDAP + url.getHost();
		}
		else
		{
			return ldapsUrl;
		}
	}

	/**
	 * Chooses the bind mechanism from the arguments. GSSAPI wins regardless of the credentials.
	 * Otherwise both blank gives an anonymous bind, and exactly one supplied fails before any
	 * connection is opened. For example, user "admin" with password "" throws, while user "" with
	 * password "  " binds anonymously, because the first test uses isBlank for both.
	 */
	private static InitialDirContext getInitialContext(String url,
			String username, String password, boolean useGSSAPI)
			throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.REFERRAL, "follow");
		env.put("com.sun.jndi.ldap.connect.timeout",
				DEFAULT_CONNECTION_TIMEOUT);

		if (useGSSAPI)
		{
			env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
			// The certificates read here get trusted, so the replies must carry the Kerberos
			// session's integrity protection.
			env.put("javax.security.sasl.qop", "auth-int,auth-conf");
		}
		else if (StringUtils.isBlank(username)
				&& StringUtils.isBlank(password))
		{
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		else if ((!StringUtils.isBlank(username) && StringUtils.isEmpty(password))
				|| (!StringUtils.isEmpty(password) && StringUtils
						.isBlank(username)))
		{
			throw new AuthenticationException(
					"Username and password must be supplied");
		}
		else
		{
			// Reached when both values are present, including a whitespace-only password with a
			// non-blank username.
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, username);
			env.put(Context.SECURITY_CREDENTIALS, password);
		}

		return new InitialDirContext(env);
	}

	private static String getConfigurationContext(DirContext dirContext)
			throws InvalidArgumentException, NamingException
	{
		SearchControls ctls = new SearchControls();
		// A base-object search on the empty name reads the server's root entry, which carries
		// configurationNamingContext.
		ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
		NamingEnumeration<SearchResult> ne = dirContext.search("",
				"(objectClass=*)", ctls);
		if (ne.hasMoreElements())
		{
			SearchResult sr = ne.nextElement();
			Attributes attrs = sr.getAttributes();
			Attribute attr = attrs.get(CONFIGURATION_NAMING_CONTEXT);
			if (attr != null)
			{
				// Only the first value of the attribute is used.
				return (String)attr.get();
			}
		}
		TRACE_LOG.log(Level.VERBOSE,
				"Cannot automatically retrieve root CA certificate.");
		throw new InvalidArgumentException(
				"Cannot automatically retrieve root CA certificate.",
				"INVALID_ARGUMENT");
	}

}
