package com.rsa.ims.components.spring.remoting;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.util.ClassUtils;

/**
 * A factory creating client-side proxies for services exported by a
 * {@link LocalJvmServiceExporter}, allowing interaction between bundles
 * sharing the Local JVM.
 * <p/>
 * This service factory may be used from within a Spring configuration to create
 * a local lookup "client-side" proxy.
 */
public class LocalJvmServiceClientFactory implements BeanClassLoaderAware {

	/** The classloader to use */
	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

	/**
	 * Spring calls this after construction, so a proxy created afterwards uses the container's
	 * bean loader rather than the default captured at field initialization.
	 */
	public void setBeanClassLoader(ClassLoader classLoader) {
		// Only clients created after this call use the new loader, since each interceptor is given
		// the loader once, when the client is built. Every createLocalJvmServiceClient call builds
		// its own interceptor, so clients share no interceptor state.
		this.beanClassLoader = classLoader;
	}

	/**
	 * Create a local service client.
	 * @param serviceUrl URL of the remote service
	 * @param serviceInterface the service interface
	 * @return the service client
	 */
	public <T> T createLocalJvmServiceClient(String serviceUrl, Class<T> serviceInterface) {
		// wire up the interceptor
		LocalJvmServiceClientInterceptor interceptor = new LocalJvmServiceClientInterceptor();
		// The interceptor deserializes replies with this loader, so result classes must be visible
		// to it.
		interceptor.setBeanClassLoader(this.beanClassLoader);

		// set the service url
		interceptor.setServiceUrl(serviceUrl);
		// The interface also types the returned proxy, so it must be an interface the caller can
		// cast to T.
		interceptor.setServiceInterface(serviceInterface);
		
		// let the interceptor validate its configuration
		interceptor.afterPropertiesSet();

		// return the service proxy
		return ProxyFactory.getProxy(serviceInterface, interceptor);
	}
}
