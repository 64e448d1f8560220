package com.rsa.authmgr.admin.configmgt;

import com.rsa.command.CommandTarget;
import com.rsa.command.EJBRemoteTarget;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.util.Properties;

import org.springframework.beans.factory.FactoryBean;

/**
 * Utility class that creates a CommandTarget to be used by this class and possibly
 * other spring beans.
 */
public final class RemoteCommandTargetFactoryBean implements FactoryBean {
	
    /** Remote application's factory context. */
	private String initialContextFactory = null;
	/** Remote application's provider URL. */
	private String providerURL = null;
	/** Remote service user name. */
	private String securityPrincipal = null;
	/** Remote service password. */
	private String securityCredentials = null;
	/** CommandTarget to use for communicating with this server. */
	private CommandTarget target;
	
    private static final String[] lookupKeys = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
	
	/** Usual Spring boilerplate for setting the initial context factory. */
	public final void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}
	
	/** Usual Spring boilerplate for setting the provider URL J2EE application. */
	public final void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}
	
	/** Usual Spring boilerplate for setting the name of the user. */
	public final void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}
	
	/** Usual Spring boilerplate for setting the password of the user. */
	public final void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}
	
	/** Sets up a CommandTarget to be used for communicating with the server. */
	@Override
	public final Object getObject() throws Exception {
		// Only needs to be run once.
		if (target == null) {
			Properties lookupProps = new Properties();
		
			if ((initialContextFactory == null) || (providerURL == null)
					|| (securityPrincipal == null) || (securityCredentials == null)) {
				ServerAccessInfo sai = new ServerAccessInfo();
				initialContextFactory = sai.getStringValue(lookupKeys[3]);
				providerURL = sai.getStringValue(lookupKeys[2]);
				securityPrincipal = sai.getStringValue(lookupKeys[5]);
				securityCredentials = sai.getStringValue(lookupKeys[0]);
			}
			
			lookupProps.put(lookupKeys[3], initialContextFactory);
			lookupProps.put(lookupKeys[2], providerURL);
			lookupProps.put(lookupKeys[1], securityPrincipal);
			lookupProps.put(lookupKeys[4], securityCredentials);
			
			target = new EJBRemoteTarget(lookupProps);
		}
	
		return target;
	}

	/** Usual Spring boilerplate for returning the CommandTarget that is created in the bean. */
	public final Class getObjectType() {
		return CommandTarget.class;
	}

	/** Usual Spring boilerplate Singleton pattern. */
	public final boolean isSingleton() {
		return true;
	}

	/** First step of decoding an encoded string: a single character gets an extra XOR. */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xb;
		}
		return chars;
	}

	/** Second step of decoding an encoded string: XORs every character with a rotating key. */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
