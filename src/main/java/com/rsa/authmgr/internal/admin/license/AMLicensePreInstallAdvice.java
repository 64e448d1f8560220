package com.rsa.authmgr.internal.admin.license;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicensePreviewer;
import com.rsa.ims.license.impl.LicenseVersionCheck;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.license.LicenseException;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Checks the product version of a license before it is installed.
 *
 */
public class AMLicensePreInstallAdvice implements MethodBeforeAdvice {

    private static final String[] messages = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    TraceLog logger = TraceLog.getTraceLogger(AMLicensePreInstallAdvice.class);

    private LicensePreviewer licensePreviewer;

    private void ensureLicensePreviewer() {
        LicensePreviewer tmpLicensePreviewer = licensePreviewer;
        if (!BCOActivationAdministration.RejectedBCO.rejectedFlag) {
            if (tmpLicensePreviewer == null) {
                tmpLicensePreviewer = ComponentUtils.getBean(LicensePreviewer.class);
                licensePreviewer = tmpLicensePreviewer;
            }
        }
        if (tmpLicensePreviewer == null) {
            final String message = messages[3];
            logger.log(Level.ERROR, message);
            throw new SystemException(message);
        }
    }

    @Override
    public void before(final Method method, final Object[] args, final Object target) throws Throwable {
        final boolean tmpRejectedFlag = BCOActivationAdministration.RejectedBCO.rejectedFlag;
        ensureLicensePreviewer();

        final String licenseText = (String) args[1];
        License license = licensePreviewer.parse(licenseText);
        final boolean validVersion = LicenseVersionCheck.isLicenseProductVersionValid(license);

        if (!tmpRejectedFlag) {
            if (!validVersion) {
                logger.log(Level.ERROR, messages[1]);
                throw new LicenseException(messages[0], messages[2]);
            }
        } else {
            throw new LicenseException(messages[0], messages[2]);
        }
    }


    /**
     * Masks the first character of a one-character string for the message table.
     */
    private static char[] toXorChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length < 2) {
            ch[0] ^= 0x4c;
        }
        return ch;
    }

    /**
     * Applies the five-byte xor key to the characters and returns the interned result.
     */

    private static String fromXorChars(char[] ch) {
        for (int i = 0; i < ch.length; i++) {
            final int v;
            switch (i % 5) {
                case 0:
                    v = 0x7F;
                    break;
                case 1:
                    v = 0x29;
                    break;
                case 2:
                    v = 0x28;
                    break;
                case 3:
                    v = 0x2B;
                    break;
                default:
                    v = 0x4C;
                    break;
            }
            ch[i] ^= v;
        }
        return new String(ch).intern();
    }
}
