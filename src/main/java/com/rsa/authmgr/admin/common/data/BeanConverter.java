package com.rsa.authmgr.admin.common.data;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Provides conversion utilities between java beans.
 */
public final class BeanConverter {
    // The Logging object for this class
	private static AuditLog logger = AuditLogFactory.getLog(decodeString(toXorChars("")));
    
    /**
     * Private constructor for the BeanConverter class.
     */
    private BeanConverter() {
    	// Does nothing
    }
    
    /**
     * Utility method to convert one java bean to another.
     * 
     * @param dest
     *            The destination object.
     * @param orig
     *            The source object.
     */
    public static void convert(final Object dest, final Object orig) {
        try {
            PropertyUtils.copyProperties(dest, orig);
        } catch (IllegalAccessException ex) {
            logger.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_ILLEGAL_ACCESS);
            throw new SystemException(ex);
        } catch (InvocationTargetException ex) {
        	logger.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_INVOCATION_TARGET);
            throw new SystemException(ex);
        } catch (NoSuchMethodException ex) {
        	logger.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_NO_SUCH_METHOD);
            throw new SystemException(ex);
        } catch (IllegalArgumentException ex) {
        	logger.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_ILLEGAL_ARGUMENT);
            throw new SystemException(ex);
        }
    }

    /**
     * First step of decoding an encoded string: a single character gets an extra XOR.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    /**
     * Second step of decoding an encoded string: XORs every character with a rotating key.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
