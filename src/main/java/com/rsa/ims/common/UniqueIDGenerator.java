package com.rsa.ims.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Static utility class to generate secure, very-likely-unique IDs.
 */
public final class UniqueIDGenerator {
	
	// Instances of SecureRandom are thread safe, so only one is required
	private static SecureRandom seeder; 
	/**
	 * The first four address bytes packed little-endian, as 8 hex chars; computed once in init.
	 */
	private static char [] ipAddress; 

	private static final int GUID_STR_LENGTH = 32;
	
	private static final char[] HEXDIGITS = { '0', '1', '2', '3', '4', '5', 
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	static {
		try {
			init();
		} catch (Exception e) {
			// Without a host address or SHA1PRNG the class cannot initialize, and every later use
			// fails.
			throw new Error("Failure to initialize UniqueIDGenerator", e);
		}
	}

	// Can't instantiate - static class
	private UniqueIDGenerator() {}

	/**
	 * Replaces the generator for all later IDs; the provider's instance must allow calls from many
	 * threads at once.
	 */
	public static void setMasterSeeder(SecureRandomProvider srp) {
		// A null result makes every later generate() throw NullPointerException.
		seeder = srp.getSecureRandom();
	}

	/**
	 * @return returns a new unique ID.
	 */
	public static String generate() {
		/** this generates a unique ID by using: 
		   - system clock time, in nanoseconds
		   - a thread seeded SecureRandom number, which is a SHA1PRNG
		   - a random hash of an object created to provide random information
		   - the internet IP address of the system
		*/
		int clock = (int)System.nanoTime();
		// Only this part comes from the SecureRandom; the clock part keeps just the low 32 bits of
		// nanoTime.
		int rand = seeder.nextInt();
		int objHash = System.identityHashCode(new Object());

		StringBuilder sb = new StringBuilder(GUID_STR_LENGTH);
		// intToChar8 reuses buf, so each result must be appended before the next call overwrites
		// it.
		char[] buf = new char[8]; // 8 int chars (32 bits)
		
		// total 32 hex chars used. anything more would be redundent
		// the id is a combination of all the elements so that we can 
		// be sure that there is no duplication
		sb.append( intToChar8( clock, buf ) ); //8 chars
		sb.append( ipAddress ); // 8 chars
		sb.append( intToChar8( objHash, buf ) ); // 8 chars
		sb.append( intToChar8( rand, buf ) ); // 8 chars
		
		// Always 32 lowercase hex chars: clock, address, hash and random, eight each.
		return sb.toString();
	}

	
	
	/**
	 * Initialization method to gather information used in generating IDs.
	 */
	public static void init() throws UnknownHostException, NoSuchAlgorithmException {
		InetAddress inet = InetAddress.getLocalHost();
		byte[] bytes  = inet.getAddress();
		int ip = 0;
		// Only the first four bytes are used, so an IPv6 address gives its leading four.
		for (int i = 0; i < bytes.length && i < 4; i++) {
			// The mask stops bytes above 127 from sign-extending; bytes 1, 2, 3, 4 pack to
			// 0x04030201.
			int tmp = bytes[i] & 0xff;
			ip += (tmp << (i * 8));
		}		
		char[] buf = new char[8]; // 8 int chars
		ipAddress = intToChar8(ip, buf);

		// init is public, so calling it again replaces any generator set by setMasterSeeder.
		seeder = new ThreadLocalSecureRandomProvider().getSecureRandom();
	}

	/**
	 * Converts an integer to an eight digit hex-number.
	 */
	private static char[] intToChar8(int value, char[] buf) {
		// Fills from the right with unsigned shifts, so negatives give full digits, e.g. -1 gives
		// "ffffffff" and 255 gives "000000ff".
		int charPos = 8;

		// convert using bitmasks and bit shifts - int needs 8 hex digits
		do {
			buf[--charPos] = HEXDIGITS[value & 0xF];
			value >>>= 4;
		} while (charPos != 0); // no divisions!

		return buf;
	}

}
