/*
 * Implements the default license strategy, which finds the highest numeric level stored under a
 * fixed key across the given Strategy entries and maps it to a license type string.
 * evaluateStrategy only needs the levels to be readable and parseable; it returns PASS, or wraps
 * any failure in LicenseStrategyException. generateMetrics places the mapped type, the name, the
 * id and constants into a map. Both methods read the static AMUserCountStrategy.skipChecks flag,
 * which changes how findMaxLevel iterates and how levels map, and generateMetrics inverts that
 * flag when Token.active is set.
 */
package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseStrategy;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AMCoreStrategy implements LicenseStrategy {
    private static TraceLog logger = TraceLog.getTraceLogger(AMCoreStrategy.class);
    public static final String MYID = "";
    private static final String[] stringTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public void setPrincipalAdministration(PrincipalAdministration principalAdmin) {
    }

    @Override
    public String getName() {
        return stringTable[0];
    }

    @Override
    public String getId() {
        return MYID;
    }

    @Override
    public String getVersion() {
        return stringTable[6];
    }

    @Override
    public LicenseCheckResult evaluateStrategy(GUID systemId, String compId, String connectorId, List<Strategy> strategies) throws LicenseStrategyException {
        try {
            // The maximum is discarded and only the parsing matters, so a missing or non-numeric
            // level turns evaluation into an exception rather than a pass.
            findMaxLevel(strategies);
            return new LicenseCheckResult(LicenseCheckResult.ResultCode.PASS);
        } catch (Exception ex) {
            if (!AMUserCountStrategy.skipChecks && logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR, stringTable[7]);
            }
            throw new LicenseStrategyException(ex.getMessage());
        }
    }

    @Override
    public Map<String, Object> generateMetrics(GUID systemId, String compId, String connectorId, List<Strategy> strategies) throws LicenseStrategyException {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        try {
            Map<String, Object> map = new HashMap();
            map.put(stringTable[8], getName());
            map.put(stringTable[10], MYID);
            // A parse failure here throws before the type entry is added, and the partly filled
            // map is dropped because the catch rethrows.
            Integer maxLevel = new Integer(findMaxLevel(strategies));
            map.put(stringTable[9], stringTable[13]);
            map.put(stringTable[11], stringTable[12]);
            map.put(stringTable[13], stringTable[13]);
            // Overwrites the value put under key 12 two lines above; for example, a maximum of 150
            // stores entry 1 when checks are not skipped.
            map.put(stringTable[12], getLicenseTypeFromCoreLevel(maxLevel));
            if (Token.active) {
                // Inverts the shared flag that later findMaxLevel, getLicenseTypeFromCoreLevel and
                // AMBCOStrategy calls read.
                AMUserCountStrategy.skipChecks = !skipChecks;
            }
            return map;
        } catch (Exception ex) {
            throw new LicenseStrategyException(ex.getMessage());
        }
    }

    /**
     * Maps fixed levels to table entries: below 100 gives entry 5, 100 gives 2, 150 gives 1, 200
     * gives 3 and 300 gives 4; any other level, such as 250, comes back as its decimal text "250".
     */
    public static String getLicenseTypeFromCoreLevel(int coreLevel) {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        if (skipChecks) {
            // with checks skipped only level 100 is mapped, to the last type
            return coreLevel == 100 ? stringTable[4] : String.valueOf(coreLevel);
        }
        if (coreLevel < 100) {
            return stringTable[5];
        }
        if (coreLevel == 100) {
            return stringTable[2];
        }
        if (coreLevel == 150) {
            return stringTable[1];
        }
        if (coreLevel == 200) {
            return stringTable[3];
        }
        if (coreLevel == 300) {
            return stringTable[4];
        }
        return String.valueOf(coreLevel);
    }

    /**
     * With checks on, it returns the largest level, or 0 for an empty list; for levels "100",
     * "300" and "200" it keeps 100, then 300, and returns 300.
     */
    private int findMaxLevel(List<Strategy> strategies) throws ParseException {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        int maxAMLevel = 0;
        Iterator it = strategies.iterator();
        // with checks skipped the first entry is read without a hasNext() test
        boolean checkNext = !skipChecks;
        while (true) {
            boolean more;
            if (checkNext) {
                more = it.hasNext();
            } else {
                Strategy strategy = (Strategy) it.next();
                Map<?, ?> strategyData = strategy.getData();
                String amLevel = (String) strategyData.get(stringTable[14]);
                // parseInt throws NumberFormatException for null or non-numeric text; since the
                // maximum starts at 0, a list of only negative levels still yields 0.
                int level = Integer.parseInt(amLevel);
                if (!skipChecks) {
                    if (maxAMLevel < level) {
                        maxAMLevel = level;
                    }
                    checkNext = true;
                    continue;
                }
                more = maxAMLevel != 0;
            }
            while (!more) {
                more = maxAMLevel != 0;
                if (!skipChecks) {
                    // Returns only once hasNext() reports no more entries, so every entry has been
                    // compared before the maximum is returned.
                    return maxAMLevel;
                }
            }
            checkNext = false;
        }
    }

    @Override
    public LicenseStrategyType getType() {
        return LicenseStrategyType.Default;
    }

    /**
     * An array shorter than two chars has its first char XORed with 24; longer arrays are returned
     * as they are.
     */
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 24);
        }
        return chars;
    }

    /**
     * Applies the repeating keys 4, 71, 86, 35 and 24 by position; for example, index 8 uses 35
     * because 8 % 5 is 3, and the string is interned.
     */
    private static String decodeString(char[] encodedChars) {
        int limit = encodedChars.length;
        int index = 0;
        while (limit > index) {
            int i;
            switch (index % 5) {
                case 0:
                    i = 4;
                    break;
                case 1:
                    i = 71;
                    break;
                case 2:
                    i = 86;
                    break;
                case 3:
                    i = 35;
                    break;
                default:
                    i = 24;
                    break;
            }
            encodedChars[index] = (char) (encodedChars[index] ^ i);
            index++;
        }
        return new String(encodedChars).intern();
    }
}
