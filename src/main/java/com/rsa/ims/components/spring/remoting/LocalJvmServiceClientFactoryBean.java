/*
 * Publishes the inherited interceptor as a Spring factory bean whose product is a proxy for the
 * configured service interface, routing every call through this object's invoke.
 */
package com.rsa.ims.components.spring.remoting;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Factory bean exporting the {@link LocalJvmServiceClientInterceptor}
 * as an service instance.
 */
public class LocalJvmServiceClientFactoryBean extends LocalJvmServiceClientInterceptor implements FactoryBean {

	public Object getObject() throws Exception {
		return ProxyFactory.getProxy(getServiceInterface(), this);
	}

	public Class<?> getObjectType() {
		return getServiceInterface();
	}

	/**
	 * Declared singleton, so the container caches the first proxy.
	 */
	public boolean isSingleton() {
		return true;
	}
}
