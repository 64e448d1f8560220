/*
 * Supplies the STS-specific pieces (target class, reflected method and parameter types) that the
 * abstract policy callback combines into one replicated action per STSPolicy it receives. The
 * reflected method is resolved once at class load, and a failed lookup becomes a SystemException.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.riat.authn.dal.STSPolicy;
import com.rsa.riat.authn.dal.sql.STSPolicyAccessSQL;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import java.lang.reflect.Method;

/**
 * {@link IMSCallback} implementation used to construct a {@link ReplicatedAction} for each
 * {@link STSPolicy} sent to it.
 */
public class STSPolicyAccessCallbackImpl extends AbstractPolicyAccessFullUpdateCallback<STSPolicy> {

    /**
     * The declared type is ManagedPolicyDomainObject, not STSPolicy, because getMethod requires
     * the exact parameter type that add declares.
     */
    private static final Class<?>[] PARAMETER_TYPES = { ManagedPolicyDomainObject.class };
    private static final Method METHOD;

    static {
        try {
            METHOD = STSPolicyAccessSQL.class.getMethod("add", PARAMETER_TYPES);

        } catch (SecurityException e) {
            throw new SystemException("Unexpected SecurityException", e);

        } catch (NoSuchMethodException e) {
            throw new SystemException("Unexpected NoSuchMethodException", e);
        }
    }

    public STSPolicyAccessCallbackImpl(FullUpdateProcessorCallback callback) {
        super(callback);
    }

    @Override
    protected Class<?> getAccessClass() {
        return STSPolicyAccessSQL.class;
    }

    @Override
    protected Method getMethod() {
        // Returns the shared static Method, so every instance builds actions against the same
        // method.
        return METHOD;
    }

    @Override
    protected Class<?>[] getParameterTypes() {
        return PARAMETER_TYPES;
    }
}
