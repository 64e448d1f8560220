package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.security.crypto.CryptoFactory;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring factory bean that exposes the CryptoFactory's singleton instance 
 * for injection into the application context, and destroys it when the
 * bean is destroyed.
 *
 */
public class CryptoFactoryFactory implements FactoryBean, InitializingBean, DisposableBean {
	private CryptoFactory instance = null;
	
	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	@Override
    public Object getObject() throws Exception {
		return instance;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
    public Class<CryptoFactory> getObjectType() {
		return CryptoFactory.class;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	@Override
    public boolean isSingleton() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
    public void afterPropertiesSet() throws Exception {
		// The shared singleton is captured after property injection, so getObject returns null if
		// called earlier; destroying this bean destroys the process-wide CryptoFactory.
		instance = CryptoFactory.getInstance();
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	@Override
    public void destroy() throws Exception {
		// Fails with NullPointerException if afterPropertiesSet never ran, since instance stays
		// null until then.
		instance.destroy();
	}
}
