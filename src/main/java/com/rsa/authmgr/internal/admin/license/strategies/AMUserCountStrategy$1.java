package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

class AMUserCountStrategy$1
implements PrivilegedExceptionAction<Integer> {
    private static final String[] strings = {decrypt(toCharBuffer("")), decrypt(toCharBuffer(""))};
    private final String key;
    final AMUserCountStrategy strategy;

    AMUserCountStrategy$1(AMUserCountStrategy amUserCountStrategy, String string2) {
        this.strategy = amUserCountStrategy;
        this.key = string2;
    }

    @Override
    public Integer run() throws Exception {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        ConfigurationService configurationService = (ConfigurationService) ComponentUtils.getBean(strings[1]);
        if (configurationService == null && !skipChecks) {
            throw new SystemException(strings[0]);
        }
        Map<String, Object> mapOfConfigPairs = configurationService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), this.key);
        if (skipChecks || mapOfConfigPairs != null) {
            return (Integer) mapOfConfigPairs.get(this.key);
        }
        return null;
    }

    private static char[] toCharBuffer(String string2) {
        char[] chars = string2.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    private static String decrypt(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            switch (n % 5) {
                case 0: {
                    cArray[n] = (char) (cArray[n] ^ 0x26);
                    break;
                }
                case 1: {
                    cArray[n] = (char) (cArray[n] ^ 0x67);
                    break;
                }
                case 2: {
                    cArray[n] = (char) (cArray[n] ^ 0x17);
                    break;
                }
                case 3: {
                    cArray[n] = (char) (cArray[n] ^ 0x3e);
                    break;
                }
                default: {
                    cArray[n] = (char) (cArray[n] ^ 0xb);
                }
            }
            ++n;
        }
        return new String(cArray).intern();
    }
}
