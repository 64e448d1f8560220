/*
 * Base for factories that share one DomainObjectMetadataFactory, injected through the setter.
 * Subclasses read the protected field directly, so it must be set before they use it.
 */
package com.rsa.ims.admin.factory;

import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;

public abstract class AbstractDomainObjectFactory {

	protected DomainObjectMetadataFactory metadataFactory = null;

	public AbstractDomainObjectFactory() {
		super();
	}

	public void setMetadataFactory(DomainObjectMetadataFactory metadataFactory) {
		this.metadataFactory = metadataFactory;
	}

	public DomainObjectMetadataFactory getMetadataFactory() {
		return metadataFactory;
	}

}
