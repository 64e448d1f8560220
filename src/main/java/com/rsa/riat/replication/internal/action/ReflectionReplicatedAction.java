package com.rsa.riat.replication.internal.action;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.aop.framework.Advised;
import org.springframework.beans.factory.BeanFactory;

/**
 * A recorded call of a data access method, replayed on the peer by calling the same method with the
 * same arguments on the bean named after the target class (its fully qualified name, a name or
 * alias the data access beans carry). The method is kept by name and parameter types, so the
 * action serializes.
 */
public class ReflectionReplicatedAction implements ReplicatedAction {
    private static final long serialVersionUID = 1L;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReflectionReplicatedAction.class);
    private static final String NL = System.getProperty("line.separator");

    private final String targetClassName;

    private final String methodName;

    private final Class<?>[] parameterTypes;

    private final Object[] parameters;

    public ReflectionReplicatedAction(Class<?> targetClass, Method method, Class<?>[] parameterTypes,
            Object[] parameters) {
        // The parameter types are taken from the argument, not from the method, so they must match
        // its signature exactly or getMethod fails on replay.
        this.targetClassName = targetClass.getName();
        this.methodName = method.getName();
        this.parameterTypes = parameterTypes;
        // The arrays are kept as given, not copied. Changing them afterwards changes what is
        // replayed and the hash code.
        this.parameters = parameters;
    }

    /**
     * @return the name of the recorded class, also the name of the bean the call is replayed on.
     */
    public String getTargetClassName() {
        return targetClassName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object[] getParameters() {
        return parameters;
    }

    @Override
    public void apply(BeanFactory beanFactory) throws ReplicationFailureException, ReplicationAbortException {
        // The message is built only when verbose tracing is on.
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            StringBuilder sb = new StringBuilder(512).append('_').append(NL).append("Replaying call:").append(NL);
            TRACE_LOG.log(Level.VERBOSE, TraceLogUtil.formatAction(sb, targetClassName, methodName, parameters)
                    .toString());
        }
        try {
            // Fails with an exception, turned into a failure below, when no bean carries the class
            // name.
            Object target = beanFactory.getBean(targetClassName);
            Method method;
            try {
                // getMethod finds public methods only, including inherited ones.
                method = target.getClass().getMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                // A method the bean's proxy does not expose is called on the proxied object.
                if (!(target instanceof Advised)) {
                    throw e;
                }
                // A proxy may expose only its interfaces. The target source gives the object
                // behind it, and the method is looked up again on that object's class.
                target = ((Advised) target).getTargetSource().getTarget();
                method = target.getClass().getMethod(methodName, parameterTypes);
            }
            method.invoke(target, parameters);
        } catch (InvocationTargetException e) {
            // An abort thrown by the replayed method passes through unwrapped. Anything else it
            // throws becomes a failure with the original cause.
            if (e.getCause() instanceof ReplicationAbortException) {
                throw (ReplicationAbortException) e.getCause();
            }
            throw new ReplicationFailureException(e.getCause());
        } catch (Exception e) {
            throw new ReplicationFailureException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("ReflectionReplicatedAction[").append(NL);
        TraceLogUtil.formatAction(sb, targetClassName, methodName, parameters);
        sb.append("]").append(NL);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds. It hashes arrays by their elements, which matches the
        // element comparison in equals.
        return new HashCodeBuilder(17423171, 73524319).append(targetClassName).append(methodName)
                .append(parameterTypes).append(parameters).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReflectionReplicatedAction)) {
            return false;
        }
        ReflectionReplicatedAction other = (ReflectionReplicatedAction) obj;
        // deepEquals compares nested arrays among the parameters by content as well.
        return new EqualsBuilder().append(targetClassName, other.targetClassName).append(methodName,
                other.methodName).isEquals()
                && Arrays.equals(parameterTypes, other.parameterTypes) && Arrays.deepEquals(parameters, other.parameters);
    }
}
