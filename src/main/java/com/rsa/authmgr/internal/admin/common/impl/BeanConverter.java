package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;

/**
 * Copies bean properties from one object to another.
 *
 */

public final class BeanConverter {
    // J-
    private static AuditLog auditLog = AuditLogFactory.getLog(decodeString(decodeKey("")));
    /**
     * {@link BeanUtilsBean} is used for its implementation of
     * {@link BeanUtilsBean#copyProperties(Object, Object)} which is required
     * by {@link #convert} method.
     */
    private static final BeanUtilsBean beanUtils = new BeanUtilsBean();
    // J+

    static {
        ConvertUtilsBean cub = beanUtils.getConvertUtils();
        cub.register(new BooleanConverter(null), java.lang.Boolean.class);
        cub.register(new ByteConverter(null), java.lang.Byte.class);
        cub.register(new CharacterConverter(null), java.lang.Character.class);
        cub.register(new DoubleConverter(null), java.lang.Double.class);
        cub.register(new FloatConverter(null), java.lang.Float.class);
        cub.register(new IntegerConverter(null), java.lang.Integer.class);
        cub.register(new LongConverter(null), java.lang.Long.class);
        cub.register(new ShortConverter(null), java.lang.Short.class);
        cub.register(new DateConverter(null), java.util.Date.class);
    }

    /**
     * Private Constructor.
     * <p/>
     * The BeanConverter cannot be instantiated
     */
    private BeanConverter() {
        // NOP
    }

    /**
     * Method to convert from one class to another.
     *
     * @param to   the Object to convert to
     * @param from the object convert from
     * @throws SystemException If the properties cannot be copied
     */
    public static void convert(Object to, Object from) {

        // source and destination are switched in BeanUtilsBean.
        try {

            beanUtils.copyProperties(to, from);

        } catch (IllegalAccessException e) {
            auditLog.logSystemEvent(
                AMSystemActionKey.AUTHMGR_BEAN_CONVERT,
                Result.FAIL,
                AMReasonKey.AM_BEAN_CONVERT_ILLEGAL_ACCESS
            );
            throw new SystemException(e);
        } catch (InvocationTargetException e) {
            auditLog.logSystemEvent(
                AMSystemActionKey.AUTHMGR_BEAN_CONVERT,
                Result.FAIL,
                AMReasonKey.AM_BEAN_CONVERT_INVOCATION_TARGET
            );
            throw new SystemException(e);
        }
    }


    /**
     *
     * decodeKey.
     *
     * @param string an encoded string of this class
     *
     * @return char array equivalent of the input string
     *
     */
	private static char[] decodeKey(String string) {
		char key[] = string.toCharArray();
		if (key.length < 2)
			key[0] ^= '\n';
		return key;
	}

    /**
     *
     * decodeString.
     *
     *
     *
     * @param orig a string in char array form
     *
     * @return a string decoded from orig
     *
     */
	private static String decodeString(char orig[]) {
		int j;
		char ac[];
		j = (ac = orig).length;
		for (int i = 0; i < j; i++) {
			char c = ac[i];
			switch (i % 5) {
				case 0 : // '\0'
					ac[i] = (char) (c ^ '\003');
					break;

				case 1 : // '\001'
					ac[i] = (char) (c ^ 'e');
					break;

				case 2 : // '\002'
					ac[i] = (char) (c ^ 'K');
					break;

				case 3 : // '\003'
					ac[i] = (char) (c ^ '(');
					break;

				default:
					ac[i] = (char) (c ^ '\n');
					break;
			}
		}

		return (new String(orig)).intern();
	}

}
