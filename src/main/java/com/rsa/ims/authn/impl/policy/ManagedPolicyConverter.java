package com.rsa.ims.authn.impl.policy;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/** ManagedPolicyConverter is a utility class for use within the policy package.
 *
 */
public final class ManagedPolicyConverter {

    private static TraceLog trace = TraceLog.getTraceLogger(ManagedPolicyConverter.class);

    /**
     * Private so the class holds only static helpers.
     */
    private ManagedPolicyConverter() {

    }

    /** Copies the bean properties of the original object onto the destination
     *  object using Apache's PropertyUtils.
     *  @param dest destination managed policy object
     *  @param orig original managed/runtime policy object used as data
     */
    static void convert(Object dest, Object orig) {

        try {
            // Copies every readable property of orig onto a writable one of the same name on dest.
            PropertyUtils.copyProperties(dest, orig);
        } catch (IllegalAccessException e) {
            // Each reflection failure is logged when error tracing is on, then rethrown as an
            // unchecked SystemException, so callers never see a checked exception.
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.ERROR, "Unable to convert data object", e);
            }
            throw new SystemException(e);
        } catch (InvocationTargetException e) {
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.ERROR, "Unable to convert data object", e);
            }
            throw new SystemException(e);
        } catch (NoSuchMethodException e) {
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.ERROR, "Unable to convert data object", e);
            }
            throw new SystemException(e);
        }
    }
}
