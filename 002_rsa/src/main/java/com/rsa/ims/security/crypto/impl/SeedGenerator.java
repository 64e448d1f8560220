/*
 * Produces seed bytes from one process-wide JSAFE generator, which is created and autoseeded on
 * the first call and reused afterwards; the class lock serialises creation and every generation.
 */
package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.jsafe.JSAFE_SecureRandom;

import java.security.NoSuchAlgorithmException;

public final class SeedGenerator
{
	private static TraceLog debug = TraceLog.getTraceLogger(SeedGenerator.class);
	private static JSAFE_SecureRandom js_random;

	static
	{
		js_random = null;
	}

	private SeedGenerator()
	{
	}

	public static byte[] generateSeed(int len) throws NoSuchAlgorithmException
	{
		synchronized (SeedGenerator.class)
		{
			if (js_random == null)
			{
				if (debug.isEnabled(Level.VERBOSE))
					debug.log(Level.VERBOSE, "Get SecureRandom instance");
				JSAFE_SecureRandom new_rand = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
				if (debug.isEnabled(Level.VERBOSE))
					debug.log(Level.VERBOSE, "Auto seeding");
				new_rand.autoseed();
				// Assigned only after autoseed returns, so a failure in getInstance or autoseed
				// leaves the field null and the next call retries creation.
				js_random = new_rand;
			}
			if (debug.isEnabled(Level.VERBOSE))
				debug.log(Level.VERBOSE, "Generating seed");
			return js_random.generateRandomBytes(len);
		}
	}
}
