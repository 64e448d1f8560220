/*
 * Compares a user count with a limit summed from the strategies' data and returns either a pass or
 * a result with code 2; it also builds a metrics map holding the same two numbers. Subclasses
 * supply only countUsers. Both public methods call sumDataValues and then countUsers. Any
 * exception from either, including a value that does not parse, is rethrown as a
 * LicenseStrategyException that keeps only the message.
 */
package com.rsa.ims.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.StrategyEvaluator;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractUserCountStrategy implements StrategyEvaluator {

	/**
	 * Built by the field initializer through the two static helpers below. Index 0 is the data key
	 * read by sumDataValues, 9 and 10 are result messages, and the rest are metric keys and
	 * values.
	 */
	private static String strings[] = {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	/**
	 * Two thresholds share code 2: above the limit uses strings[10], and above nine tenths of it
	 * uses strings[9]. With a limit of 50, (9 * 50) / 10 = 45, so 46 to 50 users get the warning
	 * and 51 gets the over-limit result. Integer division rounds down, so a limit of 5 gives 45 /
	 * 10 = 4, and the warning starts at 5 users.
	 */
	public LicenseCheckResult evaluateStrategy(GUID licenseId, String licenseTag, String licenseeTag, List<Strategy> strategies) throws LicenseStrategyException {		
		
		try {
            long countLimit = sumDataValues(strategies);
            long countCurrent = countUsers(licenseId, licenseTag, licenseeTag);
            if (countCurrent > countLimit) {
            	return new LicenseCheckResult(2, this.getClass().getName(), strings[10]);
            } else if (countCurrent > ((9 * countLimit) / 10)) {
            	return new LicenseCheckResult(2, this.getClass().getName(), strings[9]);
            }
            return new LicenseCheckResult(0);
        } catch (Exception e) {                      
        	throw new LicenseStrategyException(e.getMessage());
        }        
	}

	/**
	 * Adds four fixed pairs, then the limit under key strings[1] and the current count under key
	 * strings[6], both as decimal strings. Those two strings were first used as the values of keys
	 * strings[2] and strings[8].
	 */
	public Map<String, Object> generateMetrics(GUID licenseId, String licenseTag, String licenseeTag, List<Strategy> strategies)
			throws LicenseStrategyException {
		try {
			Map<String, Object> m = new HashMap<String, Object>();
            m.put(strings[5], strings[3]);
            m.put(strings[7], strings[4]);
            m.put(strings[2], strings[1]);
            m.put(strings[8], strings[6]);

            Long countLimit = new Long(sumDataValues(strategies));
            Long countCurrent = new Long(countUsers(licenseId, licenseTag, licenseeTag));
            m.put(strings[1], countLimit.toString());
            m.put(strings[6], countCurrent.toString());
            return m;
        } catch (Exception e) {
        	throw new LicenseStrategyException(e.getMessage());
        }        
	}
	
	/**
	 * Adds up the strings[0] entry of each strategy's data, parsed with Long.parseLong. An empty
	 * list gives 0. A null or non-numeric value throws NumberFormatException, which the callers
	 * turn into a LicenseStrategyException.
	 */
	private long sumDataValues(List<Strategy> strategies) throws ParseException {
		long countLimit = 0L;
        for (Iterator<Strategy> iter = strategies.iterator(); iter.hasNext(); countLimit = countLimit + 
        		Long.parseLong((String) (iter.next()).getData().get(strings[0]))) {
        }
        return countLimit;
	}
	
	/**
	 * Gives the current count that is compared with the summed limit. It is called once per
	 * evaluateStrategy and once per generateMetrics.
	 */
	protected abstract long countUsers(GUID licenseId, String licenseTag, String licenseeTag);

    /**
     * Arrays of two or more characters come back unchanged; a one-character array is first XORed
     * with 'H'.
     */
    private static char[] toCharBuffer(String s) {
        char c[] = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 'H';
        return c;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String decodeString(char c[]) {
        // Changes the array in place. Index 3 and index 4 both use 'H', because case 3 and the
        // default share that key. The result is interned.
        int i = 0;
        for (int j = c.length; j > i; i++)
            switch (i % 5) {
            case 0:
                c[i] ^= 'M';
                break;

            case 1:
                c[i] ^= 'L';
                break;

            case 2:
                c[i] ^= 'W';
                break;

            case 3:
                c[i] ^= 'H';
                break;

            default:
                c[i] ^= 'H';
                break;
            }
        return (new String(c)).intern();
    }


}
