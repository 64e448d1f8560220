package com.rsa.ims.components.spring.remoting;

import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceReference;
import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceTransport;

import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.util.ClassUtils;

/**
 * A helper for registering services with the {@link LocalJvmServiceTransport}.
 */
public class LocalJvmServiceRegistryHelper 
	implements BeanClassLoaderAware 
{
	/** The classloader to use */
	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

	public void setBeanClassLoader(ClassLoader classLoader) {
		this.beanClassLoader = classLoader;
	}

	/**
	 * Attempt to register the specified service (and a known URL at which
	 * it can be found).
	 * @param serviceUrl URL of the remote service
	 * @param serviceInterface the service interface
	 * @param serviceProxy the service implementation to export
	 * @return LocalJvmServiceReference - The registration handle for the service.
	 */
	public <T> LocalJvmServiceReference registerService(String serviceUrl, Class<T> serviceInterface, Object serviceProxy)
	{
		// wire up the exporter
		LocalJvmServiceExporter serviceExporter = new LocalJvmServiceExporter();
		// Must be set before afterPropertiesSet so the exporter's proxy and streams use this
		// loader.
		serviceExporter.setBeanClassLoader(this.beanClassLoader);
		serviceExporter.setServiceInterface(serviceInterface);
		serviceExporter.setService(serviceProxy);
		
		// prepare the exporter
		serviceExporter.afterPropertiesSet();
		// The caller owns the returned reference and must unregister through it; this helper keeps
		// no copy.
		return LocalJvmServiceTransport.registerService(serviceUrl, serviceExporter);
	}		
}
