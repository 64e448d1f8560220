package com.rsa.ims.authn.impl.aceagent;

import com.rsa.common.SystemException;

import java.io.File;
import java.io.IOException;

/**
 * This is the client proxy for the ACE Agent native library interface.  It will load
 * the library that the native JNI connects to and initialize it with the given
 * configuration file.
 */
public final class AceAgentClient {
	
	/**
	 * Passed as the flags argument of AceInitializeEx.
	 */
	private static final int HASH_SIZE = 128;
	/**
	 * Shared across callers once initialised; reset to null when initialisation fails so a later
	 * call can retry.
	 */
	private static AceAgentAPI myAPI;

	/**
	 * Not instantiable; the single shared API is reached only through the static getAceAgentAPI.
	 */
	private AceAgentClient() {}
	
	static {
		myAPI = null;
	}

	/**
	 * Return the AceAgent API interface.  Synchronized.
	 * @param propsFileName the path to the Properties file necessary for initialization
	 * @return an initialized instance of an AceAgentAPI interface
	 * @throws SystemException if the file is missing or initialization fails
	 */
	public static synchronized AceAgentAPI getAceAgentAPI(String propsFileName) throws SystemException {
		// Synchronized: only one thread at a time can load and initialise the library.
		try {
			// Once initialised, every later call returns the same instance and ignores
			// propsFileName, even when it names a different file.
			if (null != myAPI)
				return myAPI;

			File f = new File(propsFileName);
			// A directory or missing path is rejected before the native library is loaded.
			if (!f.exists() || !f.isFile())
				throw new SystemException("Missing RSA ACE/Agent configuration keys");
			
			// The canonical path is handed to native code so a relative path does not depend on
			// the native working directory.
			propsFileName = f.getCanonicalPath();
			// Assigned before initialisation, but because the method is synchronized no other
			// caller can see it until the outcome is known.
			myAPI = new AceAgentJNI();
			// On failure the half-built instance is dropped so the next call starts again instead
			// of returning an uninitialised API.
			if (!myAPI.AceInitializeEx(propsFileName, HASH_SIZE)) {
				myAPI = null;
				throw new SystemException("Failed to initialize RSA ACE/Agent library");
			}
		} catch (IOException ioe) {
			// getCanonicalPath is the only step here that throws IOException.
			throw new SystemException("", ioe);
		}

		return myAPI;
	}
}
