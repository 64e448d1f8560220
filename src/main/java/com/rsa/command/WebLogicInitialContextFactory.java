/*
 * Builds a WebLogic JNDI context from a standard environment table. The method copies the table,
 * removes each recognised key and applies it through the matching weblogic.jndi.Environment
 * setter. It then passes the leftover keys through as plain properties and asks the Environment
 * for the context. Supplied root certificates feed the nested trust manager, which judges the
 * server's chain. When client certificates are given, principal and credentials are removed but
 * not applied.
 */
package com.rsa.command;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.x500.X500Principal;

import weblogic.jndi.Environment;
import weblogic.security.SSL.TrustManager;

public class WebLogicInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable<?, ?> properties) throws NamingException
	{
		Environment env = new Environment();
		// Works on a copy, so the removals below spare the caller's table and keep each consumed
		// key out of the final pass-through loop.
		Hashtable<String,Object> environment = new Hashtable<String,Object>((Hashtable<String,Object>)properties);

		// Set defaults
		env.setEnableDefaultUser(true);
		env.setEnableServerAffinity(true);
		// Here and below, a recognised key holding a value of the wrong type throws
		// ClassCastException.
		String factory = (String)environment.remove(Context.INITIAL_CONTEXT_FACTORY);
		if(factory != null)
			env.setInitialContextFactory(factory);
		String providerUrl = (String)environment.remove(Context.PROVIDER_URL);
		if(providerUrl != null)
			env.setProviderUrl(providerUrl);
		// Text that is not a whole number throws NumberFormatException out of this method.
		String requestTimeout = (String)environment.remove("com.rsa.naming.ejb.requesttimeout");
		if(requestTimeout != null)
			env.setRequestTimeout(Long.parseLong(requestTimeout));
		String pinToPrimaryServer = (String)environment.remove("com.rsa.naming.pin.to.primary.server");
		// Only presence counts: any value, even "false", turns pinning on.
		if(pinToPrimaryServer != null)
			env.setPinToPrimaryServer(true);

		// Client Trusted Root CA Certificates
		Certificate[] sslRootCACerts = (Certificate[])environment.remove("com.rsa.naming.ssl.root.ca.certs");
		// An entry that is not X.509 makes the trust manager constructor throw
		// IllegalArgumentException.
		if(sslRootCACerts != null)
		{
			// Create a TrustManager based on Trusted Root Certificates
			TrustManager tm = new WLSTrustManager(sslRootCACerts);
			env.setSSLClientTrustManager(tm);
		}
		
		// SSL Server Name
		String sslServerName = (String)environment.remove("com.rsa.naming.ssl.server.name");
		if (sslServerName != null)
			env.setSSLServerName(sslServerName);
		
		// UserName + Password Client Authentication
		String principal = (String)environment.remove(Context.SECURITY_PRINCIPAL);
        // Both are removed even when client certificates are given, so in that case they reach
        // neither a setter nor the pass-through loop.
        Object credentials = environment.remove(Context.SECURITY_CREDENTIALS);
		
		// SSL Client Authentication
		Certificate[] sslClientCerts = (Certificate[])environment.remove("com.rsa.naming.ssl.client.certificate");
		PrivateKey clientKey = (PrivateKey)environment.remove("com.rsa.naming.ssl.client.key");
		if(sslClientCerts != null)
		{
			if (clientKey == null)
				throw new NamingException("Missing required client private key");
			try
			{
				// The key goes first, then each certificate in the given order; for two
				// certificates the array holds three streams, with the key at 0 and the
				// certificates at 1 and 2.
				InputStream[] sslClientCertsStreams = new InputStream[sslClientCerts.length+1];
				sslClientCertsStreams[0] = new java.io.ByteArrayInputStream(clientKey.getEncoded());
				for (int i = 0; i < sslClientCerts.length; i++)
					sslClientCertsStreams[i+1] = new java.io.ByteArrayInputStream(sslClientCerts[i].getEncoded());
				env.setSSLClientCertificate(sslClientCertsStreams);
			}
			catch (CertificateEncodingException e)
			{
				throw new NamingException(e.getLocalizedMessage());
			}
		}
		else
		{
			// Set only if you are not using SSL Client Authentication
			if (principal != null)
				env.setSecurityPrincipal(principal);
			if (credentials != null)
				env.setSecurityCredentials(credentials);
		}
		
		// Set remaining custom properties
		for (String key : environment.keySet())
			env.setProperty(key, environment.get(key));
		return env.getInitialContext();
	}

	/**
	 * Trust manager over a fixed set of X.509 certificates. It accepts a chain that links and
	 * verifies internally and whose last certificate either matches a trusted entry or, when not
	 * self-issued, is signed by one.
	 */
	private static final class WLSTrustManager implements TrustManager
	{
		/**
		 * Same length and order as the constructor's array; every slot is filled because any
		 * non-X.509 entry aborts construction.
		 */
		private final X509Certificate[] trusts;
		
		public WLSTrustManager(Certificate[] sslTrustedCerts)
		{
			trusts = new X509Certificate[sslTrustedCerts.length];
			int count = 0;
			for (Certificate cert : sslTrustedCerts)
			{
				if (cert instanceof X509Certificate)
					trusts[count++] = (X509Certificate)cert;
				else
					throw new IllegalArgumentException("SSL Trusted Certificate not X.509 type" + cert);
			}
		}
		
		/**
		 * The validationError argument is not read; null, empty or broken chains are refused
		 * before the last certificate is examined.
		 */
		public boolean certificateCallback(X509Certificate[] certs, int validationError)
		{
			if (certs == null || certs.length == 0 || !checkChain(certs))
				return false;
			// checkChain requires each certificate to be issued by the next, so the array runs
			// leaf first and this is the top of the chain.
			X509Certificate cert = certs[certs.length - 1];
			if(cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
			{
				// This is a root certificate
				return checkRootCert(cert);
			}
			else
			{
				// This is a server certificate
				return checkServerCert(cert);
			}
		}
		
		/**
		 * Checks each certificate's validity dates. For each adjacent pair it checks that the
		 * issuer name equals the next subject name and that the signature verifies with the next
		 * public key. For [leaf, intermediate] that means leaf dates, name link, leaf signature,
		 * then intermediate dates. Any exception yields false.
		 */
		private boolean checkChain(X509Certificate[] certs)
		{
			try
			{
				for (int i = 0; i < certs.length; i++)
				{
					certs[i].checkValidity();
					if (i + 1 < certs.length)
					{
						if (!certs[i].getIssuerX500Principal().equals(certs[i + 1].getSubjectX500Principal()))
							return false;
						certs[i].verify(certs[i + 1].getPublicKey());
					}
				}
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		
		/**
		 * A self-issued top certificate passes only when some trusted entry has the same subject,
		 * serial number and signature bytes; no signature is verified here.
		 */
		private boolean checkRootCert(X509Certificate rootCert)
		{
			X500Principal subject = rootCert.getSubjectX500Principal();
			BigInteger serial = rootCert.getSerialNumber();
			byte[] signature = rootCert.getSignature();
			for (X509Certificate trust : trusts)
			{
				if (trust.getSubjectX500Principal().equals(subject))
				{
					if (   trust.getSerialNumber().equals(serial)
						&& java.util.Arrays.equals(trust.getSignature(), signature))
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Passes when a trusted entry is this very certificate (same subject, serial number and
		 * signature bytes), or when a trusted entry whose subject equals this certificate's issuer
		 * verifies its signature.
		 */
		private boolean checkServerCert(X509Certificate serverCert)
		{
			X500Principal issuer = serverCert.getIssuerX500Principal();
			X500Principal subject = serverCert.getSubjectX500Principal();
			BigInteger serial = serverCert.getSerialNumber();
			byte[] signature = serverCert.getSignature();
			for (X509Certificate trust : trusts)
			{
				if (   trust.getSubjectX500Principal().equals(subject)
					&& trust.getSerialNumber().equals(serial)
					&& java.util.Arrays.equals(trust.getSignature(), signature))
					return true;
				if (trust.getSubjectX500Principal().equals(issuer))
				{
					PublicKey pKey = trust.getPublicKey();
					try
					{
						serverCert.verify(pKey);
						return true;
					}
					catch (Exception e)
					{ /*May be from another branch, so continue on*/ }
				}
			}
			return false;
		}
	}
}
