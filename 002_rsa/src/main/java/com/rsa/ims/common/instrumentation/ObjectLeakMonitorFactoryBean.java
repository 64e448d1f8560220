/*
 * Spring factory bean that records, for each registered object, the call stack at which it was
 * registered, and reports the objects still registered. afterPropertiesSet creates the map only if
 * leakMonitoring is true at that moment. registerObject, deregisterObject and getActiveObjects
 * touch the map only under that same flag, so setLeakMonitoring must run before
 * afterPropertiesSet. When monitoring is off, every method is a no-op, getActiveObjects returns an
 * empty map and the factory yields null.
 */
package com.rsa.ims.common.instrumentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * A singleton object representing the leak monitor
 * 
 ******************************************************************************/
public class ObjectLeakMonitorFactoryBean implements FactoryBean, InitializingBean, ObjectLeakMonitor {

    /** The map of objects */
    private Map<Object, StackTraceElement[]> objects;

    /** Whether or not leak monitoring is enabled */
    private boolean leakMonitoring;

    /**
     * Default Constructor
     */
    public ObjectLeakMonitorFactoryBean() {
        objects = null;
        leakMonitoring = false;
    }

    /**
     * @param leakMonitoring the leakMonitoring to set
     */
    public void setLeakMonitoring(final boolean leakMonitoring) {
        this.leakMonitoring = leakMonitoring;
    }

    /** {@inheritDoc}*/
    public void afterPropertiesSet() throws Exception {
        if (leakMonitoring) {
            objects = Collections.<Object, StackTraceElement[]>synchronizedMap(new HashMap<Object, StackTraceElement[]>());
        }
    }

    /** {@inheritDoc}*/
    public void registerObject(final Object object) {
        if (leakMonitoring) {
            // The object itself is the key, so registering an equal object again replaces the
            // earlier stack with the latest one.
            objects.put(object, new Throwable().getStackTrace());
        }
    }

    /** {@inheritDoc}*/
    public void deregisterObject(final Object object) {
        if (leakMonitoring) {
            objects.remove(object);
        }
    }

    /** {@inheritDoc}*/
    public Map<String, String> getActiveObjects() {
        final Map<String, String> data = new HashMap<String, String>();
        if (leakMonitoring) {
            int i= 1;
            // Iterating a synchronizedMap's key set needs the caller to lock the map, or
            // concurrent register calls could corrupt the loop.
            synchronized (objects) {
                for (final Object object : objects.keySet()) {
                    // The running counter keeps objects of one class apart, e.g. two leaked Foo
                    // objects become "Foo#1" and "Foo#2". Numbering follows HashMap order, not
                    // registration order.
                    data.put(object.getClass().getSimpleName() + "#" + i++, getLeakLocation(objects.get(object)));
                }
            }
        }
        return data;
    }

    /** {@inheritDoc}*/
    public Object getObject() throws Exception {
        if (leakMonitoring) {
            // Spring exposes this bean as the ObjectLeakMonitor only when monitoring is enabled;
            // otherwise the product is null.
            return this;
        }
        return null;
    }

    /** {@inheritDoc}*/
    public Class getObjectType() {
        return ObjectLeakMonitor.class;
    }

    /** {@inheritDoc}*/
    public boolean isSingleton() {
        return true;
    }

    /**
     * Get the StackTrace Element that describes the explicit problem code being observed
     * 
     * @param callStack the call stack to parsed
     * @return the string name
     */
    private String getLeakLocation(final StackTraceElement[] callStack) {
        // Frames run from innermost outward, so the first match is the nearest com.rsa caller
        // outside both instrumentation packages.
        for (final StackTraceElement entry : callStack) {
            final String className = entry.getClassName();
            if (className.startsWith("com.rsa") && !(className.startsWith("com.rsa.ims.instrumentation"))
                    && !(className.startsWith("com.rsa.ims.common.instrumentation"))) {
                // Java Debug Info
                return String.format("%1$s#%2$s(%3$s:%4$s)", className, entry.getMethodName(), entry.getFileName(), entry
                        .getLineNumber());

            }
        }
        // Returned when no frame qualifies, for example if only instrumentation code and
        // non-com.rsa classes are on the stack.
        return "<Unknown location>";
    }

}
