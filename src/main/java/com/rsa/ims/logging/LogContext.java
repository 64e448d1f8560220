package com.rsa.ims.logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to maintain context data that needs to be available to this
 * logging implementation. This implementation stores the context data in a
 * thread local variable.
 *
 */
public final class LogContext {

    /**
     * Inheritable thread local holding the per-thread context map. The map
     * may be null until a value is first set.
     *
     */
    final class ThreadLocalMap extends InheritableThreadLocal<Map<String, Object>> {
        /**
         * <code>childValue</code> ensures that when a new thread is
         * instantiated from a parent thread, it is initialized with all of the
         * Map values from the parent thread.
         */
        @Override
        public Map<String, Object> childValue(Map<String, Object> parentValue) {
            // Each child thread gets its own synchronized copy. Later puts or removes in either
            // thread do not reach the other, but the value objects are still shared.
            if (parentValue != null) {
                // Create a shallow copy of the Map containing the context
                // values from the parent (i.e. excluding Map entries added
                // to the parent context after the child thread has been
                // instantiated).
                Map<String, Object> newMap = Collections.synchronizedMap(new HashMap<String, Object>());
                newMap.putAll(parentValue);
                return newMap;
            }

            // Parent had no value in its thread local so the child doesn't
            // either
            return null;

        }
    }

    /**
     * Singleton instance
     */
    private static final LogContext LOGIN_CONTEXT = new LogContext();

    /**
     * Thread Local Map object
     */
    private ThreadLocalMap tlm;

    /**
     * Initialize the Singleton and create a new
     * <code>LogContext.ThreadLocalMap</code> object.
     */
    private LogContext() {
        // A single thread local serves every thread. Each thread sees only its own map.
        tlm = new ThreadLocalMap();
    }

    /**
     * Set thread local context value.
     *
     * @param name name of the thread local context
     * @param value the value to associate with the thread local context
     */
    public static void setLogContext(String name, Object value) {
        Map<String, Object> map = LOGIN_CONTEXT.tlm.get();
        if (map == null) {
            // The map is created lazily on the first set, so lookups before that return null.
            map = Collections.synchronizedMap(new HashMap<String, Object>(3));
            LOGIN_CONTEXT.tlm.set(map);
        }
        map.put(name, value);
    }

    /**
     * Get thread local value.
     *
     * @param name the name of the thread local context to retrieve
     * @return the logging Context thread local value
     */
    public static Object getLogContext(String name) {
        Map<String, Object> map = LOGIN_CONTEXT.tlm.get();
        // A null name always yields null, even when the map holds a null key.
        if (map != null && name != null) {
            return map.get(name);
        }
        return null;
    }

    /**
     * Reset thread local map.
     */
    public static void resetLogContext() {
        Map<String, Object> map = LOGIN_CONTEXT.tlm.get();
        if (map != null) {
            // Clears the entries but keeps the map, so child threads created later still inherit
            // an empty map.
            map.clear();
        }
    }

    /**
     * Removes the log context.
     *
     * @param key the key
     */
    public static void removeLogContext(String key) {
        Map<String, Object> map = LOGIN_CONTEXT.tlm.get();
        if (map != null) {
            map.remove(key);
        }
    }

}
