/*
 * Turns each element of a collection into one replicated action and hands it to the full-update
 * callback. Subclasses supply the target class, the reflected method and the parameter types. Each
 * element is passed as the sole argument, so the action works only when the parameter types
 * describe a one-parameter method.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;
import java.util.Collection;

public abstract class AbstractPolicyAccessFullUpdateCallback<T> implements IMSCallback<Collection<T>> {

	private final FullUpdateProcessorCallback callback;
	
	public AbstractPolicyAccessFullUpdateCallback(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void perform(Collection<T> policies) {
		// An empty collection produces no actions. The three abstract getters are called again for
		// every element rather than cached.
		for (T policy : policies) {
			buildPolicyActionAndProcess(policy);
		}
	}

	private void buildPolicyActionAndProcess(T policyDTO) {
		
		callback.process(new ReflectionReplicatedAction(getAccessClass(), getMethod(), getParameterTypes(),
				new Object[] { (policyDTO) }));
	}

	/**
	 * @return the method object used for replication purposes
	 */
	protected abstract Method getMethod();

	/**
	 * @return the relevant parameter types
	 */
	protected abstract Class<?>[] getParameterTypes();
	
	/**
	 * @return the relevant class
	 */
	protected abstract Class<?> getAccessClass();
	
}
