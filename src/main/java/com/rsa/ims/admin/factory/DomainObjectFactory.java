/*
 * Creates domain objects by reflection and attaches metadata built by the inherited metadata
 * factory. That factory must be supplied by the constructor or the setter before either build
 * method is called.
 */
package com.rsa.ims.admin.factory;

import com.rsa.ims.admin.AbstractDomainObject;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;

public class DomainObjectFactory extends AbstractDomainObjectFactory {

	public DomainObjectFactory() {
		super();
	}

	public DomainObjectFactory(DomainObjectMetadataFactory metadataFactory) {
		super();
		this.setMetadataFactory(metadataFactory);
	}

	public <T extends DomainObject> DomainObjectMetadata buildMetadata(Class<T> clazz) {
		return this.metadataFactory.buildMetadata(clazz);
	}

	/**
	 * The class needs an accessible no-argument constructor. If instantiation fails, this returns
	 * null instead of throwing.
	 */
	public <T extends AbstractDomainObject> T buildObject(Class<T> clazz) {
		T dObj = null;

		try {
			dObj = clazz.newInstance();
			dObj.setMetadata(this.buildMetadata(clazz));
		} catch (InstantiationException | IllegalAccessException e) {
			// Eat the exception
			dObj = null;
		}

		return dObj;
	}


}
