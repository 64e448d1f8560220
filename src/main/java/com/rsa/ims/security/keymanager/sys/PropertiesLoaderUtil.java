/*
 * Builds PropertiesLoader instances and wires each one to a single crypto factory through a
 * password cipher, a SHA-1 digest proxy and the factory's secure random. The four public overloads
 * differ only in the loader constructor they call. One overload also sets the directory and file
 * first. Every overload ends in setupLoader, so callers receive a fully wired loader.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;

public final class PropertiesLoaderUtil {
	
    private static final TraceLog traceLog = TraceLog.getTraceLogger(PropertiesLoaderUtil.class);
    
	/**
	 * The private constructor keeps the class static-only.
	 */
	private PropertiesLoaderUtil() { }

	public static PropertiesLoader getPropertiesLoader() throws SystemFingerprintException, CryptoException {
		PropertiesLoader propLoader = new PropertiesLoader();
		setupLoader(propLoader);
		return propLoader;
	}

	public static PropertiesLoader getPropertiesLoader(char[] password) throws SystemFingerprintException, CryptoException {
		PropertiesLoader propLoader = new PropertiesLoader(password);
		setupLoader(propLoader);
		return propLoader;
	}
    
    /**
     * Directory and file are set before setupLoader runs, and setupLoader changes neither of them.
     */
    public static PropertiesLoader getPropertiesLoader(String propertiesDir, String propertiesFile, char[] password) 
		throws SystemFingerprintException, CryptoException {
    	
    	PropertiesLoader propLoader = new PropertiesLoader(password); 
    	propLoader.setPropertiesDir(propertiesDir);
    	propLoader.setPropertiesFile(propertiesFile);
    	
		setupLoader(propLoader);
		
		return propLoader;
	}
    
    public static PropertiesLoader getPropertiesLoader(char[] machinePassword, char[] filePassword)
    	throws SystemFingerprintException, CryptoException {
    	
		PropertiesLoader propLoader = new PropertiesLoader(machinePassword, filePassword);
		setupLoader(propLoader);
		
		return propLoader;
    }
    
    /**
     * The cipher and the digest each receive the factory before they are handed to the loader, so
     * the loader never holds a proxy without one.
     */
    private static void setupLoader(final PropertiesLoader loader) throws CryptoException {
    	final CryptoFactory cryptoFactory = CryptoFactory.getInstance();

    	final PasswordCipherProxyImpl passwordCipher = new PasswordCipherProxyImpl();
    	final SHA1Digest digest = new SHA1Digest();

    	passwordCipher.setCryptoFactory(cryptoFactory);
    	setCryptoFactory(digest, cryptoFactory);

    	loader.setRandom(cryptoFactory.getSecureRandom());
    	loader.setCipher(passwordCipher);
    	loader.setDigest(digest);
    }
    
    /**
     * Narrows the Exception declared by SHA1Digest.setCryptoFactory to CryptoException.
     * CryptoException and runtime exceptions pass through unchanged. Any other exception is logged
     * at WARN when that level is enabled and is then wrapped in SystemException, which must be
     * unchecked, since it is thrown undeclared.
     */
    private static final void setCryptoFactory(final SHA1Digest digest, final CryptoFactory cryptoFactory) throws CryptoException {
    	try {
    		digest.setCryptoFactory(cryptoFactory);
    	} catch (CryptoException ce) {
    		throw ce;
    	} catch (RuntimeException re) {
    		throw re;
    	} catch (Exception e) {
    		if (traceLog.isEnabled(Level.WARN)) {
    			traceLog.log(Level.WARN, e.getMessage());
    		}
    		throw new SystemException("Unexpected failure", e);
    	}
    }
}
