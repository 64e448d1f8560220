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

public final class AMTokenStrategy implements LicenseStrategy {

    private static TraceLog traceLog;
    public static final String MYID = "";
    private static final String[] strings = {
            /* 0 */ decrypt(toCharBuffer("")),
            /* 1 */ decrypt(toCharBuffer("")),
            /* 2 */ decrypt(toCharBuffer("")),
            /* 3 */ decrypt(toCharBuffer("")),
            /* 4 */ decrypt(toCharBuffer("")),
            /* 5 */ decrypt(toCharBuffer("")),
            /* 6 */ decrypt(toCharBuffer("")),
            /* 7 */ decrypt(toCharBuffer("")),
            /* 8 */ decrypt(toCharBuffer("")),
            /* 9 */ decrypt(toCharBuffer("")),
            /* 10 */ decrypt(toCharBuffer(""))
    };

    static {
        traceLog = TraceLog.getTraceLogger(AMTokenStrategy.class);
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getId() {
        return MYID;
    }

    @Override
    public String getVersion() {
        return strings[7];
    }

    @Override
    public LicenseCheckResult evaluateStrategy(GUID guid, String s, String s1, List<Strategy> list) throws LicenseStrategyException {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        try {
            Iterator<Strategy> iterator = list.iterator();
            // when the flag is set, the first element is taken without checking hasNext()
            boolean checkNext = !skipChecks;
            while (true) {
                if (checkNext && !iterator.hasNext()) {
                    if (traceLog.isEnabled(Level.WARN) && !skipChecks) {
                        traceLog.log(Level.WARN, strings[8]);
                    }
                    return new LicenseCheckResult(LicenseCheckResult.ResultCode.FAIL);
                }
                Strategy strategy = iterator.next();
                String enabledString = (String) strategy.getData().get(strings[9]);
                if (Boolean.parseBoolean(enabledString)) {
                    return new LicenseCheckResult(LicenseCheckResult.ResultCode.PASS);
                }
                checkNext = true;
            }
        } catch (Exception e) {
            if (traceLog.isEnabled(Level.ERROR) && !skipChecks) {
                traceLog.log(Level.ERROR, strings[10]);
            }
            throw new LicenseStrategyException(e.getMessage());
        }
    }

    @Override
    public Map<String, Object> generateMetrics(GUID guid, String s, String s1, List<Strategy> list) throws LicenseStrategyException {
        Map<String, Object> metricsMap = null;
        try {
            metricsMap = new HashMap<String, Object>();
            metricsMap.put(strings[4], strings[5]);
            metricsMap.put(strings[1], MYID);
            metricsMap.put(strings[0], strings[6]);
            metricsMap.put(strings[2], strings[5]);
            metricsMap.put(strings[6], strings[6]);
            metricsMap.put(strings[5], strings[3]);
        } catch (Exception e) {
            throw new LicenseStrategyException(e.getMessage());
        }
        return metricsMap;
    }

    @Override
    public LicenseStrategyType getType() {
        return LicenseStrategyType.Enablement;
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String decrypt(char[] arrayOfChar) {
        for (int i = 0, j = arrayOfChar.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x5e));
                    break;
                case 1:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x16));
                    break;
                case 2:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x4b));
                    break;
                case 3:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x5e));
                    break;
                default:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x10));
                    break;
            }
        }
        return new String(arrayOfChar).intern();
    }
}
