package com.rsa.authmgr.admin.acemigrate61.converter;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Helper class to convert Data from one type to other during migration
 */
public final class MigrationBeanConverter {

    private static AuditLog sysLog = null;

    static {
        // this is to tell apache commons utils to call special converters when
        // creating/copying the bean
        ConvertUtils.register(new ArrayToMapOfIntegerKeyStringValueConverter(), NameValuePair[].class);
        // Registered for both types so array and map properties are never converted automatically;
        // callers copy them by hand.
        ConvertUtils.register(new ArrayToMapOfIntegerKeyStringValueConverter(), HashMap.class);
        // The log is assigned after registration, so any failure in this block leaves sysLog null.
        sysLog = AuditLogFactory.getLog("authmgr.admin.acemigrate61.data.MigrationBeanConverter");
    }

    /**
     * Only static use is intended; the private constructor prevents instances.
     */
    private MigrationBeanConverter() {
        // Prevents instantiate this class
    }

    /**
     * Helper method to convert bean. this method uses Apache {@link PropertyUtils}
     * to perform the copy operation.
     * 
     * @param source Object to populate from
     * @param destination Object to populate to
     * @throws SystemException
     */
    public static void convert(Object destination, Object source) {
        // Properties are copied by name; argument order is destination first, then source.
        try {
            PropertyUtils.copyProperties(destination, source);
        } catch (IllegalAccessException ex) {
            // Each failure is audited with its own reason key before being rethrown unchecked as
            // SystemException, so callers need not declare reflection exceptions.
            sysLog.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_ILLEGAL_ACCESS, new String[0]);
            throw new SystemException(ex);
        } catch (InvocationTargetException ex) {
            sysLog.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_INVOCATION_TARGET, new String[0]);
            throw new SystemException(ex);
        } catch (NoSuchMethodException ex) {
            sysLog.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_NO_SUCH_METHOD, new String[0]);
            throw new SystemException(ex);
        } catch (IllegalArgumentException ex) {
            sysLog.logSystemEvent(AMSystemActionKey.AUTHMGR_BEAN_CONVERT, Result.FAIL, AMReasonKey.AM_BEAN_CONVERT_ILLEGAL_ARGUMENT, new String[0]);
            throw new SystemException(ex);
        }
    }

}
