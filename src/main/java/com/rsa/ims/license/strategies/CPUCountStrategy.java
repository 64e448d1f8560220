/*
 * Compares the total CPU count over the registry's instances with a limit summed from the
 * strategies' data, and reports the same two numbers as metrics. A RegistrationService must be
 * given through setRegistry before either public method runs, or countCpus throws. Unlike the
 * user-count check, there is no warning band: only a count above the limit yields code 2. name, id
 * and version are constants set in the static block and returned by the getters.
 */
package com.rsa.ims.license.strategies;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.StrategyEvaluator;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPUCountStrategy implements StrategyEvaluator {
    
    private static final String name;
    private static final String id;
    private static final String version;

    /**
     * Stays null until setRegistry is called. countCpus checks it on each call and throws a
     * LicenseStrategyException with strings[7] when it is unset.
     */
    private RegistrationService registry = null;
    
    public void setRegistry(RegistrationService registry) {
    	this.registry  = registry;
    }
    
    /**
     * Example: limits of 4 and 8 sum to 12, so 12 CPUs pass with code 0 and 13 give code 2 with
     * strings[6]. A missing registry and parse failures are both caught here and rethrown with
     * only their message.
     */
    public LicenseCheckResult evaluateStrategy(GUID licenseId, String licenseTag, String licenseeTag, List<Strategy> strategies) throws LicenseStrategyException {
    	try {
    		int countLimit = sumDataValues(strategies);                       
    		int countCurrent = countCpus(licenseId, licenseTag, licenseeTag);        
        
    		if (countCurrent > countLimit) {
    			return new LicenseCheckResult(2, this.getClass().getName(), strings[6]);
    		} else {        	
    			return new LicenseCheckResult(0);
    		}        
    	} catch (Exception e) {                      
    		throw new LicenseStrategyException(e.getMessage());
    	}
    }
    
	/**
	 * Adds four fixed pairs, with name and id among the values. The limit then goes under key
	 * strings[1] and the count under key strings[4]; those strings were first used as the values
	 * of keys strings[2] and strings[0].
	 */
	public Map<String, Object> generateMetrics(GUID licenseId, String licenseTag, String licenseeTag, List<Strategy> strategies)  throws LicenseStrategyException {
		try {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(strings[3], name);
			m.put(strings[5], id);
			m.put(strings[2], strings[1]);
			m.put(strings[0], strings[4]);

        Integer countLimit = new Integer(sumDataValues(strategies));
        Integer countCurrent = new Integer(countCpus(licenseId, licenseTag, licenseeTag));
            m.put(strings[1], countLimit.toString());
            m.put(strings[4], countCurrent.toString());
            return m;
        } catch (Exception e) {
        	throw new LicenseStrategyException(e.getMessage());
        }        
	}

    
    /**
     * Uses int and Integer.parseInt with key strings[8], so each value must fit in an int. A null
     * or non-numeric value throws NumberFormatException.
     */
    private int sumDataValues(List<Strategy> strategies) throws ParseException {
        int countLimit = 0;
        for (Strategy strategy : strategies) {
            countLimit += Integer.parseInt((String) strategy.getData().get(strings[8]));
        }
        return countLimit;
    }
    
    /**
     * Calls searchInstances with null and adds getCpuCount for every instance returned. licenseId
     * and the two tags do not narrow the count.
     */
    private int countCpus(GUID licenseId, String licenseTag, String licenseeTag) throws LicenseStrategyException, UnexpectedDataStoreException {
        if (registry == null) {
            throw new LicenseStrategyException(strings[7]);
        }
        
        int count = 0;
        Instance instances[] = registry.searchInstances(null);
        for (int i = 0; i < instances.length; i++) {
            Instance instance = instances[i];
            count += instance.getCpuCount();
        }
        return count;
    }
    
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
    
    private static String[] strings;

    /**
     * Arrays of two or more characters come back unchanged; a one-character array is first XORed
     * with 'e'.
     */
    private static char[] toCharBuffer(String s) {
        char c[] = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 'e';
        return c;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String decodeString(char c[]) {
        // Changes the array in place. For example, index 6 gives 6 % 5 = 1 and uses 'b', and index
        // 4 falls to the default and uses 'e'. The result is interned.
        int i = 0;
        for (int j = c.length; j > i; i++)
            switch (i % 5) {
            case 0:
                c[i] ^= 'd';
                break;

            case 1:
                c[i] ^= 'b';
                break;

            case 2:
                c[i] ^= '%';
                break;

            case 3:
                c[i] ^= 'p';
                break;

            default:
                c[i] ^= 'e';
                break;
            }
        return (new String(c)).intern();
    }

    static {
        // name, id and version are final, so they can be set only here. This block must finish
        // before any method reads strings, which is declared above without an initializer.
        name = decodeString(toCharBuffer(""));
        id = decodeString(toCharBuffer(""));
        version = decodeString(toCharBuffer(""));
        strings = (new String[] {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
        });
    }

}
