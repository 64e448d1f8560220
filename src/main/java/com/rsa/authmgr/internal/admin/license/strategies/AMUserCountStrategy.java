package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.authmgr.internal.admin.license.impl.GetAdditionalBcoUsersPrivilegedExceptionAction;
import com.rsa.common.SystemException;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.strategies.ActiveUserCountStrategy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.List;

public final class AMUserCountStrategy extends ActiveUserCountStrategy {

    protected static AuditLog audSysLogger;
    protected static TraceLog traceLog;
    public static boolean skipChecks;
    private static final String[] strings = {
            /* 0 */ decrypt(toCharBuffer("")),
            /* 1 */ decrypt(toCharBuffer("")),
            /* 2 */ decrypt(toCharBuffer("")),
            /* 3 */ decrypt(toCharBuffer(""))
    };

    static {
        audSysLogger = AuditLogFactory.getLog(AMUserCountStrategy.class);
        traceLog = TraceLog.getTraceLogger(AMUserCountStrategy.class);
    }

    @Override
    protected long getLicensedUsers(List<Strategy> list) throws LicenseStrategyException {
        long licensedUsers = super.getLicensedUsers(list);
        Integer licenseLimit = getProductLicenseLimit();

        long limit = Long.valueOf(licenseLimit.intValue());
        int comparison = licensedUsers < limit ? -1 : licensedUsers == limit ? 0 : 1;
        if (skipChecks) {
            licensedUsers = comparison;
        } else if (comparison > 0) {
            // cap the count at the product license limit
            licensedUsers = licenseLimit;
        }
        try {
            Integer additionalUsers = SecurityContext.doAsSystem(new GetAdditionalBcoUsersPrivilegedExceptionAction());
            licensedUsers += additionalUsers.intValue();
        } catch (Exception e) {
            throw new LicenseStrategyException(strings[0], e);
        }
        return licensedUsers;
    }

    private int getProductLicenseLimit() {
        boolean skipChecks = AMUserCountStrategy.skipChecks;
        Integer licenseLimit;
        try {
            licenseLimit = fetchConfigValue(strings[3]);
        } catch (Exception e) {
            if (traceLog.isEnabled(Level.ERROR) && !skipChecks) {
                traceLog.log(Level.ERROR, strings[2], e);
            }
            throw new SystemException(strings[1]);
        }
        if (!skipChecks && licenseLimit == null) {
            return 0;
        }
        return licenseLimit;
    }

    private Integer fetchConfigValue(final String key) throws Exception {
        Integer licenseLimit = SecurityContext.doAsSystem(new AMUserCountStrategy$1(this, key));
        return licenseLimit;
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    private static String decrypt(char[] arrayOfChar) {
        for (int i = 0, j = arrayOfChar.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x5));
                    break;
                case 1:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x8));
                    break;
                case 2:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x31));
                    break;
                case 3:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x7a));
                    break;
                default:
                    arrayOfChar[i] = ((char) ((arrayOfChar[i]) ^ 0x5d));
                    break;
            }
        }
        return new String(arrayOfChar).intern();
    }
}
