package com.rsa.command;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory class to allow Spring to create a Proxy for the IdentityMapper
 */
public class IdentityMapperFactory implements FactoryBean
{
	// Spring will inject this proxy
	private IdentityMapper proxy;

	/**
	 * Set by Spring before getObject; until then getObject returns null.
	 */
	public void setProxy(IdentityMapper proxy)
	{
		this.proxy = proxy;
	}

	// return the proxy to Spring
	public Object getObject() throws Exception
	{
		return proxy;
	}

	// The object type is always IdentityMapper
	public Class getObjectType()
	{
		return IdentityMapper.class;
	}

	// we want to make sure that this is treated as a singleton
	public boolean isSingleton()
	{
		// Spring caches the single proxy instead of calling getObject again.
		return true;
	}
}
