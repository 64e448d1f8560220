/*
 * Spring FactoryBean that exposes the injected IdentityMapper proxy as a singleton; getObject
 * returns whatever setProxy stored, or null if it was never set.
 */
package com.rsa.ims.command;

import org.springframework.beans.factory.FactoryBean;

public class IdentityMapperFactory implements FactoryBean<IdentityMapper> {

	private IdentityMapper proxy;

	public void setProxy(IdentityMapper proxy) {
		this.proxy = proxy;
	}

	@Override
	public IdentityMapper getObject() throws Exception {
		return proxy;
	}

	@Override
	public Class getObjectType() {
		return IdentityMapper.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}
