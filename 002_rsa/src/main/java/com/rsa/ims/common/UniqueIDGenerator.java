package com.rsa.ims.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Generates unique identifiers as 32 hex digits built from the current time,
 * the local host's IP address, an identity hash code and a value from a
 * cryptographically strong random number generator.
 */
public final class UniqueIDGenerator {
	/**
	 * Index is the hex string length, so pad[n] holds 8-n zeros; Integer.toHexString never returns
	 * more than 8 digits.
	 */
	private static String [] pad = {"00000000", "0000000", "000000", "00000", "0000", "000", "00", "0", "" }; 
	private static String ipAddress; 
	private static SecureRandom seeder;
	private static final int GUID_STR_LENGTH = 32;
	
	static {
		try {
			// Failures are only printed, leaving seeder and ipAddress null, so generate() would
			// then throw NullPointerException.
			UniqueIDGenerator.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * do not allow construction
	 */
	private UniqueIDGenerator() {
	}

	/**
	 * initalize the generator's secure random and the local ip address 
	 * 
	 * @throws UnknownHostException if the local host can't be resolved
	 */
	public static void init() 
		throws UnknownHostException, NoSuchAlgorithmException {

		// setup the IP address, first byte in the lowest bits
		byte ipBytes[] = InetAddress.getLocalHost().getAddress();
		int temp = 0;
		int shift = 0;
		for (int i=0; i<ipBytes.length; i++) {
			// Only the first four address bytes are used, so an IPv6 address is cut to its leading
			// 32 bits.
			if(i < 4) { 
				shift = i * 8;
				temp += (ipBytes[i] & 0x0FF) << shift;
			}
		}
		UniqueIDGenerator.ipAddress = intToString8(temp);
		
		// create a secure random
        UniqueIDGenerator.seeder = new SecureRandom();
        // The first nextInt() forces the generator to seed itself now instead of on the first
        // generate() call.
        UniqueIDGenerator.seeder.nextInt();
	}
	
	/**
	 * generate the guid
	 *  
	 * @return the guid
	 */
	public static String generate() {
        // Only the low 32 bits of the millisecond clock are kept, so this field repeats about
        // every 49.7 days.
        int timeLow = (int)System.currentTimeMillis() & 0xFFFFFFFF;
        int node = UniqueIDGenerator.seeder.nextInt();
        // A throwaway instance gives a hash code that usually differs between calls made in the
        // same millisecond.
        int hashCode = System.identityHashCode(new UniqueIDGenerator()); 
		// Each of the four parts is exactly 8 hex digits, giving 32 characters.
		StringBuffer id = new StringBuffer(GUID_STR_LENGTH);
		id.append(UniqueIDGenerator.intToString8(timeLow));
		id.append(UniqueIDGenerator.ipAddress);
		id.append(UniqueIDGenerator.intToString8(hashCode));
		id.append(UniqueIDGenerator.intToString8(node));
		return id.toString();
	}
	
	/**
	 * return the given hash code as a hex string with 8 digits 
	 *
	 * @param hashCode the int to converted 
	 * @return hex string representation of "hashCode" padded to 8 digits
	 */
	private static String intToString8(int hashCode) {
		String hexStr = Integer.toHexString(hashCode); 	
		return UniqueIDGenerator.pad[hexStr.length()] + hexStr;
	}
}
