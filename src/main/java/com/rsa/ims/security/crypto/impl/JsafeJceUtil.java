package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.jsafe.CryptoJVersion;
import com.rsa.jsafe.crypto.CryptoJ;
import com.rsa.jsafe.crypto.FIPS140Context;
import com.rsa.jsafe.crypto.FIPS140SecurityLevel;
import com.rsa.jsafe.provider.DRBGInstantiationParameterSpec;
import com.rsa.jsafe.provider.DRBGOperationalParameterSpec;
import com.rsa.jsafe.provider.JsafeJCE;
import com.rsa.jsafe.provider.SecureRandomEx;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

final class JsafeJceUtil {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(JsafeJceUtil.class);

	/**
	 * Installs the JsafeJCE provider implementation to the list of registered
	 * JCE providers for the running JVM. The JsafeJCE provider is added if it
	 * is not yet registered; when the system is running in FIPS Mode, a
	 * FIPS-140 level 1 JsafeJCE provider is added as well. Newly added
	 * providers are inserted at the front of the provider list.
	 *
	 * @return The list of providers
	 */
	static String[] installJsafeJCE() {
		// The Boolean records whether the provider must still be registered; an already registered
		// JsafeJCE is mapped to false and only reported by name.
		final HashMap<Provider, Boolean> jceProviders = new HashMap<Provider, Boolean>();
		// JCE provider positions are 1-based, so newly added providers go to the front, one after
		// another.
		int desiredPosition = 1;

		if (Security.getProvider("JsafeJCE") == null) {
            // Install the JCE provider the first time
          jceProviders.put(new JsafeJCE(), true);
        } else {
        	jceProviders.put(Security.getProvider("JsafeJCE"), false);
        }

		final String moduleAndProductID = CryptoJ.getFIPS140ModuleName() + " " + CryptoJVersion.getProductID();
		if (JsafeJceUtil.isFIPSMode()) {
			TRACE_LOG.log(Level.INFO, "FIPS-140 Mode Enabled. Running " + moduleAndProductID +
			" Self-Tests: " + (CryptoJ.selfTestPassed() ? "PASSED" : "FAILED") +
			" State: " + (CryptoJ.getState() == 2 ? "OPERATIONAL" : "NOT OPERATIONAL") +
			" Level: " + (CryptoJ.getFIPS140SecurityLevel() == FIPS140SecurityLevel.LEVEL1 ? "1" : "2"));

			FIPS140Context fips140Context = new FIPS140Context(1);
			jceProviders.put(new JsafeJCE(fips140Context), true);

		}

        Collection<String> jceProviderNames = new ArrayList<String>();
		// HashMap iteration order is unspecified, so which new provider lands at position 1 versus
		// 2 is not fixed.
		for (final Provider jceProvider : jceProviders.keySet()) {
			final String jceProviderName = jceProvider.getName();

		if (jceProviders.get(jceProvider)) {
			// Replace any provider registered under the same name
                    TRACE_LOG.log(Level.INFO, "Removing " + jceProviderName);
                    // Removing by name first keeps insertProviderAt from returning -1 when a
                    // provider of that name already exists.
                    Security.removeProvider(jceProviderName);

                    final int position = Security.insertProviderAt(jceProvider, desiredPosition);
                    TRACE_LOG.log(Level.INFO, jceProviderName + " has been added at position " + position);
                    desiredPosition++;
        }

		// Names of both new and pre-existing providers are returned, so uninstall may later try to
		// remove ones this call did not add.
		jceProviderNames.add(jceProviderName);
        }

        return jceProviderNames.toArray(new String[jceProviderNames.size()]);
	}

	/**
	 * This method is used to unregister a JCE provider. It removes what ever
	 * provider we added back in {@link SeedGenerator#installJCE()}, as long as
	 * it was loaded by the same class loader as this class.
	 *
	 * @param jceProviderNames
	 *            The names of the JCE providers that the caller previously
	 *            registered with the JVM that should be removed.
	 */
	static void uninstallJsafeJCE(final String[] jceProviderNames) {
		for (final String providerName : jceProviderNames) {
			final Provider provider = Security.getProvider(providerName);

			if (provider != null) {
				final Class<? extends Provider> providerClass = provider.getClass();
				// Only providers whose class came from this class loader are removed, leaving a
				// copy loaded by another loader registered.
				if (providerClass.getClassLoader() == JsafeJceUtil.class.getClassLoader()) {
					TRACE_LOG.log(Level.INFO, "removing " + providerName);
					Security.removeProvider(providerName);
				}
			} else {
				TRACE_LOG.log(Level.INFO, "provider " + providerName + " is not registered");
			}
		}
	}

	/**
	 * @return whether CryptoJ runs FIPS-140 compliant
	 */
	static boolean isFIPSMode() {
		return CryptoJ.isFIPS140Compliant();
	}

    /**
     * Creates a JSafe DRBG instance seeded with the given personalization
     * string and initial seed.
     */
	static SecureRandom generateDRBG(final byte[] personalizationString, final byte[] initialSeed)
	        throws NoSuchAlgorithmException {
	    final DRBGInstantiationParameterSpec instParams =
	            new DRBGInstantiationParameterSpec(
	                    personalizationString,
	                    "SHA384");
	      // The personalization string is applied at instantiation, before the first output is
	      // drawn.
	      final SecureRandomEx random = SecureRandomEx.getInstance(
	        SeedGenerator.DEFAULT_PRNG_ALGORITHM,
	        instParams);

	      // Read a small amount to trigger initialization with the seed,
	      // then set the operational parameters.
	      random.nextLong();
	      // The initial seed is supplied here, after the first nextLong has forced instantiation.
	      final DRBGOperationalParameterSpec opParams =
	        new DRBGOperationalParameterSpec(
	          256,
	          2,
	          initialSeed);
	      random.setOperationalParameters(opParams);

	      return random;
	}
}
