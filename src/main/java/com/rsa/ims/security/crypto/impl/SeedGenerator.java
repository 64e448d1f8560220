package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.SystemUtils;

/**
 * Seed generator services backed by the RSA JSafe JCE provider, or by
 * SunJCE when that provider is configured.
 *
 */
public final class SeedGenerator {
	/**
	 * Trace logger.
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SeedGenerator.class);
	/**
	 * The JCE provider's name.
	 */
	private static final String PROVIDER = System.getProperty("ims.crypto.provider", "");
	/**
	 * The SunJCE name
	 */
	public static final String SUN_JCE_PROVIDER_NAME = "SunJCE";
	public static final int SEED_BITS = 256;
	public static final String DEFAULT_PRNG_ALGORITHM = "HMACDRBG" + Integer.toString(SEED_BITS);

	/**
	 * Guards jceProviderName; installJCE upgrades from read to write lock by unlocking first,
	 * since a ReentrantReadWriteLock cannot upgrade in place.
	 */
	private static ReadWriteLock initLock = new ReentrantReadWriteLock();
	private static String jceProviderName[];
	private static SecureRandom seedGenerator;
	private static SecureRandom strongSecureRandom;
	private static byte ipStrings[];

	// hide it
	private SeedGenerator() {}

    /**
     * Installs the JsafeJCE provider to the list of security providers 
     * available to the system, unless SunJCE is configured as the provider.
     * The first call will install the JCE provider while subsequent calls
     * will return the names of the installed providers.
	 *
	 * @return The name of the JCE provider
	 */
	public static String[] installJCE() {
		initLock.readLock().lock();

		try {
			if (jceProviderName == null) {
				// Install the JCE provider the first time
				if (SUN_JCE_PROVIDER_NAME.equalsIgnoreCase(PROVIDER)) {
                    // Both entries hold the SunJCE name, so index 0 tells uninstallJCE and
                    // generateStrongSeeder which provider is active.
                    jceProviderName = new String[] { SUN_JCE_PROVIDER_NAME, SUN_JCE_PROVIDER_NAME };
				} else {
					// unlock reader before setting writer lock
					initLock.readLock().unlock();
					initLock.writeLock().lock();
					// Another thread may have installed between releasing the read lock and taking
					// the write lock, so installJsafeJCE can run more than once.
					try {
						jceProviderName = JsafeJceUtil.installJsafeJCE();
					} catch (Exception e) {
						final String msg = "Exception loading JsafeJCE provider";
						TRACE_LOG.log(Level.WARN, msg, e);
						throw new Error(msg, e);
					} finally {
						// get the reader lock before unsetting writer lock
						initLock.readLock().lock();
						// Taking the read lock before dropping the write lock is a downgrade, so
						// the outer finally always has a read lock to release.
						initLock.writeLock().unlock();
					}
				}
			}
			return jceProviderName;
		} finally {
			initLock.readLock().unlock();
		}
	}

	/**
	 * Unregisters the JCE providers installed by {@link SeedGenerator#installJCE()}
	 * and resets the installed state.
	 */
	public static void uninstallJCE() {
		try {
			initLock.writeLock().lock();
			// if it should only be the SunJCE thats installed, no need to uninstall it
			if (jceProviderName != null && !SUN_JCE_PROVIDER_NAME.equalsIgnoreCase(jceProviderName[0])) {
				JsafeJceUtil.uninstallJsafeJCE(jceProviderName);
			}
			jceProviderName = null;
		} finally {
			initLock.writeLock().unlock();
		}
	}

	/**
	 * Generate seed using long living seed generator.
	 *
	 * Example usage:
	 * generateSeed(256)
	 *
	 * @param seedLen Length of seed in bytes
	 */
	public static byte[] generateSeed(final int seedLen) {
		// initialize internal properties
		initSeedGenerator();

		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
		    TRACE_LOG.log(Level.VERBOSE,
	            "Random algorithm:" + seedGenerator.getAlgorithm() +
		            "   Provider:" + seedGenerator.getProvider().getInfo() + ")");
		}

		// On Linux nextBytes is used instead of generateSeed; the returned length is seedLen bytes
		// either way.
		if (SystemUtils.IS_OS_LINUX) {
			final byte seed[] = new byte[seedLen];
			seedGenerator.nextBytes(seed);
			return seed;
		} else {
			return seedGenerator.generateSeed(seedLen);
		}
	}

	/**
	 * Retrieves a static instance of SecureRandom that is intended for
	 * long-lived tasks (spanning the life of JVM instance).
	 * 
	 * @return a static instance of SecureRandom that is intended for long-lived
	 *         tasks (spanning the life of JVM instance).
	 */
	public static SecureRandom getStrongSecureRandom() {
	    // Not synchronized: concurrent first calls may each build a generator and the last
	    // assignment wins. Note SEED_BITS, 256, is passed as a byte count here.
	    if (strongSecureRandom == null) {
    	    final byte[] personalizationString = buildPersonalizationString();
    	    final byte[] initialSeed = generateSeed(SeedGenerator.SEED_BITS);
	        strongSecureRandom = generateStrongSeeder(personalizationString, initialSeed);
	    }

	    return strongSecureRandom;
	}

	/**
	 * Performs additional initialization of internal properties.
	 */
	private static void initSeedGenerator() {
		// Lazily initialized without locking, so concurrent first calls may build more than one
		// seeder.
		if (null == seedGenerator) {
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, "Get new SeedGenerator");
			}
			try {
			    final byte[] personalizationString = buildPersonalizationString();
			    // Requests 256 bytes of seed from CryptoJ or the SHA1PRNG fallback.
			    final byte[] initialSeed = getCryptoJSeederIfAvailable().generateSeed(256);
			    seedGenerator = generateStrongSeeder(personalizationString, initialSeed);
				TRACE_LOG.log(Level.VERBOSE, "Provider: " + seedGenerator.getProvider().getInfo());
			} catch (Exception e) {
				throw new Error(e.getMessage(), e);
			}
		}
	}

	/**
     * Invokes:
     * <code>
     * com.rsa.jsafe.CryptoJ.getSeeder()
     * </code>
     * using reflection.  If CryptoJ is not available, then returns a seeded
     * instance of the SHA1PRNG.
     * @return an instance of the CryptoJ seeder or SHA1PRNG PRNG.
     * @throws Exception if any of the following exception are caught using 
     * CryptoJ reflection: 
     * IllegalArgumentException, IllegalAccessException, 
     * NoSuchAlgorithmException, NoSuchMethodException,
     * SecurityException, or InvocationTargetException.
	 */
    private static SecureRandom getCryptoJSeederIfAvailable() throws Exception {
        try {
            final Class<?> cryptoJClass = Class.forName("com.rsa.jsafe.CryptoJ");
            final Method getSeederMethod = cryptoJClass.getMethod("getSeeder");
    	    return (SecureRandom) getSeederMethod.invoke(null);
	    } catch (ClassNotFoundException e) {
	        // Only a missing CryptoJ class takes this fallback; other reflection failures
	        // propagate to the caller.
	        final SecureRandom random =  SecureRandom.getInstance("SHA1PRNG");
	        final byte[] personalizationString = buildPersonalizationString();
	        final byte[] initialSeed = SecureRandom.getSeed(SEED_BITS);
	        random.setSeed(personalizationString);
	        random.setSeed(initialSeed);
	        return random;
	    }
	}

	private static SecureRandom generateStrongSeeder(
	        final byte[] personalizationString,
	        final byte[] initialSeed) {

	    try {
            SecureRandom random = null;
            // Reads jceProviderName[0] directly, so installJCE must have run first or this throws
            // NullPointerException, rethrown as Error.
            if (SUN_JCE_PROVIDER_NAME.equals(jceProviderName[0])) {
                random = SecureRandom.getInstance("SHA1PRNG");
                random.setSeed(personalizationString);
            } else if (JsafeJceUtil.isFIPSMode()) {
                // In FIPS mode the JSafe DRBG class is used directly
                random = JsafeJceUtil.generateDRBG(personalizationString, initialSeed);
            } else {
                random = SecureRandom.getInstance(SeedGenerator.DEFAULT_PRNG_ALGORITHM, jceProviderName[0]);
                random.setSeed(personalizationString);
            }

            // Runs for every branch, so the FIPS DRBG receives initialSeed both through its
            // operational parameters and through setSeed.
            random.setSeed(initialSeed);
            return random;
        } catch (Exception e) {
            throw new Error("Unable to create seed generator", e);
        }
	}

	/**
	 * Generates a personalization string that will be used to seed the random
	 * number generator.  Collects information about the current thread and
	 * the current JVM.
	 * 
	 * @return a personalization string to seed the PRNG with that gathers
	 * information about the current thread and the current JVM.
	 */
	private static byte[] buildPersonalizationString() {
        // Fixed 1024 bytes; on overflow the partially written data is kept and used as is.
        final ByteBuffer buf = ByteBuffer.allocate(1024);
        try {
            buf.putLong(System.nanoTime());
            final Thread thread = Thread.currentThread();
            buf.putLong(thread.getId());
            buf.put(thread.getName().getBytes());
            buf.putLong(System.identityHashCode(thread));
            // The identity hash of a freshly allocated buffer adds a per-call varying value.
            buf.putLong(System.identityHashCode(buf));
            final Runtime runtime = Runtime.getRuntime();
            buf.putLong(runtime.maxMemory());
            buf.putLong(runtime.freeMemory());
            buf.putLong(runtime.totalMemory());
            buf.putLong(System.identityHashCode(runtime));
            buf.put(getInetAddresses());
        } catch (BufferOverflowException e) {
            //ignore it - the amount we got will do
        }
	    final byte[] personalizationString = new byte[buf.position()];
        buf.flip();
        buf.get(personalizationString);
        return personalizationString;
	}

    /**
     * Return a byte array representing all the IP addresses known to the
     * host at the time of the first invocation.  The length is limited by the
     * size of the ByteBuffer allocated in the method.
     * @return the bytes of all IP addresses known to the host at the time
     * of the first invocation.
     */
    private static byte[] getInetAddresses() {
        // Addresses are collected once and cached, so interfaces added later are not reflected.
        if (ipStrings != null) {
            return ipStrings;
        }
        // At most 512 bytes; an address that would overflow is dropped along with all after it.
        final ByteBuffer buf = ByteBuffer.allocate(512);
        try {
            final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                final Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses();
                while (ias.hasMoreElements()) {
                    final InetAddress ia = ias.nextElement();
                    buf.put(ia.getAddress());
                }
            }
        } catch (BufferOverflowException | SocketException e) {
            //ignore it - the amount we got will do
        }
        ipStrings = new byte[buf.position()];
        buf.flip();
        buf.get(ipStrings);
        return ipStrings;
    }
}
