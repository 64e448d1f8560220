package com.rsa.ims.components.spring.remoting;

import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceReference;
import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceTransport;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * A service provider component which allows the {@link LocalJvmServiceExporter}
 * interface to be exposed under a "well-known" service URL, published for the 
 * sake of inter-bundle or inter-component communication within the same host 
 * process.
 * 
 * This implementation relies on the use of Java-serialisation across the
 * connection.
 */
public class LocalJvmServiceDispatcher 
	implements InitializingBean, DisposableBean 
{
	/** The service proxying configuration */
	private LocalJvmServiceExporter serviceExporter;
	
	/** The local/well-known service url at which this proxy can be accessed */
	private String serviceUrl;
	
	/** The registration details for the stub */
	private LocalJvmServiceReference reference;

	public void setServiceExporter(LocalJvmServiceExporter serviceExporter) {
		this.serviceExporter = serviceExporter;
	}
	
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Collects every missing property into one message, for example "Required properties not set:
	 * serviceUrl, serviceExporter".
	 */
	public void afterPropertiesSet() throws Exception {
		StringBuilder missingProperties = new StringBuilder();
		
		checkRequiredProperty(missingProperties, this.serviceUrl, "serviceUrl");
		checkRequiredProperty(missingProperties, this.serviceExporter, "serviceExporter");
		
		if (missingProperties.length() > 0) {
			throw new IllegalArgumentException("Required properties not set: " + missingProperties);
		}
		
		// Registration happens only after validation, so a misconfigured bean never publishes a
		// URL.
		this.reference = LocalJvmServiceTransport.registerService(serviceUrl, this.serviceExporter);
	}

	/**
	 * Clearing the reference makes a second destroy call do nothing.
	 */
	public void destroy() throws Exception {
		if (this.reference != null) {
			this.reference.unregisterService();
			this.reference = null;
		}
	}
	
	private void checkRequiredProperty(StringBuilder missingProperties, Object prop, String name) {
		if (prop == null) {
			if (missingProperties.length() > 0) {
				missingProperties.append(", ");
			}
			missingProperties.append(name);
		}		
	}
}
