package com.rsa.ims.common;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Gives each thread its own SecureRandom, seeded from the master provider the first time that
 * thread uses it.
 */
public final class ThreadLocalSecureRandomProvider 
extends ThreadLocal<java.security.SecureRandom> implements SecureRandomProvider 
{

	/**
	 * Read in initialValue, so setRandomProvider only affects threads that have not yet drawn a
	 * value.
	 */
	protected SecureRandomProvider randomProvider;
	private final java.security.SecureRandom random;
	
	/**
	 * Construct a new provider, initializes with the {@link InternalRandomProvider}
	 * as its master random number generator. This will generate SHA1 hashed bits 
	 * in a thread safe manner.
	 * @throws NoSuchAlgorithmException If the underlying provider and specified algorithm isn't available.
	 */
	public ThreadLocalSecureRandomProvider() throws NoSuchAlgorithmException {
		randomProvider = new InternalRandomProvider();
		// Returned to every caller; each call on it goes to the calling thread's own generator.
		random = new ThreadLocalSecureRandom();
	}
	
	/**
	 * Construct a new {@link ThreadLocalSecureRandomProvider} with the given master
	 * random number generator.
	 * @param master a {@link SecureRandomProvider} instance to be used as the master 
	 * random number generator.
	 */
	public ThreadLocalSecureRandomProvider(SecureRandomProvider master) {
		randomProvider = master;
		random = new ThreadLocalSecureRandom();
	}
	
	
	/**
	 * Set the master random number generator provider.
	 * 
	 * @param provider the new {@link SecureRandomProvider}.
	 */
	public void setRandomProvider(SecureRandomProvider provider) {
		randomProvider = provider;
	}
	
	@Override
	protected java.security.SecureRandom initialValue() {
		// Runs once per thread, on that thread's first get().
		return randomProvider.getSecureRandom();
	}
	
	@Override
	public java.security.SecureRandom getSecureRandom() {
		return random;
	}
	
	/**
	 * An internal implementation of the {@link SecureRandomProvider} that generates
	 * SHA1 values from a random number generator initialized with a random seed and
	 * information from a specific thread.
	 *
	 */
	private class InternalRandomProvider implements SecureRandomProvider {
		
		private final java.security.SecureRandom master;
		
		public InternalRandomProvider() throws NoSuchAlgorithmException {
			// The nextBoolean call comes before addEntropy so the generator seeds itself first;
			// setSeed then adds to that seed rather than replacing it.
			master = java.security.SecureRandom.getInstance("SHA1PRNG");
			master.nextBoolean();
			addEntropy(master);
		}
		
		@Override
		public java.security.SecureRandom getSecureRandom() {
			try {
				// A fresh generator per thread, given the creating thread's data and 256 bytes
				// drawn from the shared master.
				java.security.SecureRandom rand = java.security.SecureRandom.getInstance("SHA1PRNG");
				addEntropy(rand);
				byte[] seed = new byte[256];
				master.nextBytes(seed);
				rand.setSeed(seed);
				return rand;
			}
			catch (NoSuchAlgorithmException e) {
				// Checked exceptions are not allowed by the interface signature, so a missing
				// algorithm is raised as an Error.
				throw new Error("Failed to construct a new SecureRandom instance", e);
			}
		}
		
		private void addEntropy(java.security.SecureRandom rand) {
			Thread thread = Thread.currentThread();
			// These values add to the seed and are not secret; the randomness comes from the
			// master bytes and self-seeding.
			rand.setSeed(thread.getId());
			rand.setSeed(thread.getName().getBytes());
			rand.setSeed(System.identityHashCode(thread));
			rand.setSeed(System.identityHashCode(this));
			rand.setSeed(System.identityHashCode(rand));
			rand.setSeed(System.nanoTime());
		}
	}
	
	/**
	 * An internal implementation of a SecureRandom that passes calls to a contained {@link java.security.SecureRandom}.
	 * This {@link java.security.SecureRandom} instance is obtained from the {@link ThreadLocal} instance 
	 * already part of the outer object.
	 *
	 */
	private class ThreadLocalSecureRandom extends java.security.SecureRandom {
		private static final long serialVersionUID = 20090521L;
		
		/**
		 * Runs the default SecureRandom constructor; no data or state of this object is ever used.
		 */
		public ThreadLocalSecureRandom() {
			// intentionally left blank.
		}

		@Override
		public byte[] generateSeed(int numBytes) {
			return get().generateSeed(numBytes);
		}

		@Override
		public String getAlgorithm() {
			return get().getAlgorithm();
		}

		@Override
		public void nextBytes(byte[] bytes) {
			get().nextBytes(bytes);
		}

		@Override
		public void setSeed(byte[] seed) {
			get().setSeed(seed);
		}

		@Override
		public void setSeed(long seed) {
			get().setSeed(seed);
		}

		@Override
		public boolean nextBoolean() {
			return get().nextBoolean();
		}

		@Override
		public double nextDouble() {
			return get().nextDouble();
		}

		@Override
		public float nextFloat() {
			return get().nextFloat();
		}

		@Override
		public double nextGaussian() {
			return get().nextGaussian();
		}

		@Override
		public int nextInt() {
			return get().nextInt();
		}

		@Override
		public int nextInt(int n) {
			return get().nextInt(n);
		}

		@Override
		public long nextLong() {
			return get().nextLong();
		}
		
		
	}

}
