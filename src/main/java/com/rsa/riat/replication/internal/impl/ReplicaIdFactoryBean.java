package com.rsa.riat.replication.internal.impl;

import com.rsa.common.GUID;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaId;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/** 
 * Factory bean for ReplicaId instances
 * 
 */
public class ReplicaIdFactoryBean implements FactoryBean<Id> {

	private GUID homeInstanceId;

	/**
	 * Sets the home instance ID used as system GUID
	 * 
	 * @param homeInstanceId
	 *            Unique identifier (GUID) for home system
	 */
	@Required
	public void setHomeInstanceId(GUID homeInstanceId) {
		this.homeInstanceId = homeInstanceId;
	}

	/** {@inheritDoc} */
	@Override
	public Id getObject() throws Exception {
		// Each replica id comes from the home instance GUID, so one system always yields the same
		// id.
		return new ReplicaId(homeInstanceId.getId());
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getObjectType() {
		return Id.class;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSingleton() {
		// Spring caches the one instance, so getObject is called once.
		return true;
	}

}
