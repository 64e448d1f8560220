/*
 * Holds, without copying, a reflective call description: a target class, a Method, its parameter
 * types, argument values and an int array, all fixed at construction and exposed through getters.
 */
package com.rsa.riat.replication.internal.action;

import java.lang.reflect.Method;

public class FlushAction {

    private final Class<?> targetClass;

    private final Method method;

    private final Class<?>[] parameterTypes;

    private final Object[] parameters;

    /**
     * Stored and returned as given, so a caller can still change the array's contents through
     * getFlushArgs.
     */
    private final int[] flushArgs;

    public FlushAction(Class<?> targetClass, Method method, Class<?>[] parameterTypes, Object[] parameters,
            int[] flushArgs) {
        this.targetClass = targetClass;
        this.method = method;
        this.parameterTypes = parameterTypes;
        this.parameters = parameters;
        this.flushArgs = flushArgs;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public Method getMethod() {
        return method;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public int[] getFlushArgs() {
        return flushArgs;
    }
}
