/*
 * Implements an enablement license strategy that returns PASS as soon as one Strategy's data holds
 * a value that parses as boolean true under a fixed key. When none does, it returns FAIL, or
 * throws LicenseStrategyException if reading fails. evaluateStrategy walks the list in a loop that
 * alternates between a hasNext() test and a next() read. That loop is steered by the shared
 * AMUserCountStrategy.skipChecks flag, which also turns off its logging. generateMetrics returns a
 * fixed map of name, id and constant entries, and all names and keys come from a static string
 * table.
 */
package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.common.GUID;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategy;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AMBCOStrategy implements LicenseStrategy {
    private static TraceLog logger = TraceLog.getTraceLogger(AMBCOStrategy.class);
    public static final String MYID = "";
    /**
     * Entries 7 and 8 serve as name and version, 9 is the data key read from each strategy, 10 and
     * 11 are the error and warning log texts, and entries 0 to 6 fill the metrics map.
     */
    private static final String[] stringTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    @Override
    public String getName() {
        return stringTable[7];
    }

    @Override
    public String getId() {
        return MYID;
    }

    @Override
    public String getVersion() {
        return stringTable[8];
    }

    @Override
    public LicenseCheckResult evaluateStrategy(GUID systemId, String compId, String connectorId, List<Strategy> strategies) throws LicenseStrategyException {
        // Read once into a local so the loop and the logging in the catch block all act on one
        // value even if the static field changes during the call.
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        try {
            Iterator it = strategies.iterator();
            // with checks skipped the first entry is read without a hasNext() test
            boolean checkNext = !skipChecks;
            while (true) {
                if (checkNext) {
                    if (!it.hasNext()) {
                        if (!skipChecks && logger.isEnabled(Level.WARN)) {
                            logger.log(Level.WARN, stringTable[11]);
                        }
                        // Reached after every entry has been read without a true value, or at once
                        // for an empty list when checks are not skipped.
                        return new LicenseCheckResult(LicenseCheckResult.ResultCode.FAIL);
                    }
                    checkNext = false;
                } else {
                    Strategy strategy = (Strategy) it.next();
                    Map<?, ?> strategyData = strategy.getData();
                    // A non-String value throws ClassCastException here, which the catch below
                    // turns into LicenseStrategyException.
                    String bcoString = (String) strategyData.get(stringTable[9]);
                    // parseBoolean is true only for "true" in any letter case; a missing key gives
                    // null, which counts as false, so the loop moves on to the next entry.
                    if (Boolean.parseBoolean(bcoString)) {
                        return new LicenseCheckResult(LicenseCheckResult.ResultCode.PASS);
                    }
                    checkNext = true;
                }
            }
        } catch (Exception ex) {
            if (!skipChecks && logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR, stringTable[10]);
            }
            // Any exception is wrapped with only its message, including NoSuchElementException
            // when an empty list is read without a hasNext() test.
            throw new LicenseStrategyException(ex.getMessage());
        }
    }

    @Override
    public Map<String, Object> generateMetrics(GUID systemId, String compId, String connectorId, List<Strategy> strategies) throws LicenseStrategyException {
        try {
            Map<String, Object> map = new HashMap();
            // Entry 4 holds the strategy name and entry 5 the id; the other four puts are table
            // constants, with entry 6 stored both under key 2 and under its own key.
            map.put(stringTable[4], getName());
            map.put(stringTable[5], MYID);
            map.put(stringTable[2], stringTable[6]);
            map.put(stringTable[3], stringTable[1]);
            map.put(stringTable[6], stringTable[6]);
            map.put(stringTable[1], stringTable[0]);
            return map;
        } catch (Exception ex) {
            throw new LicenseStrategyException(ex.getMessage());
        }
    }

    @Override
    public LicenseStrategyType getType() {
        // Enablement here, whereas the core strategy reports the Default type.
        return LicenseStrategyType.Enablement;
    }

    /**
     * An array shorter than two chars has its first char XORed with 22; longer arrays pass through
     * unchanged.
     */
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 22);
        }
        return chars;
    }

    /**
     * Keys 82, 83, 121, 33 and 22 repeat by position; for example, index 6 uses 83 because 6 % 5
     * is 1, and the result is interned.
     */
    private static String decodeString(char[] encodedChars) {
        int limit = encodedChars.length;
        int index = 0;
        while (limit > index) {
            int i;
            switch (index % 5) {
                case 0:
                    i = 82;
                    break;
                case 1:
                    i = 83;
                    break;
                case 2:
                    i = 121;
                    break;
                case 3:
                    i = 33;
                    break;
                default:
                    i = 22;
                    break;
            }
            encodedChars[index] = (char) (encodedChars[index] ^ i);
            index++;
        }
        return new String(encodedChars).intern();
    }
}
