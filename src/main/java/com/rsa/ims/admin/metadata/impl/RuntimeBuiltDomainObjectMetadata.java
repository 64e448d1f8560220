package com.rsa.ims.admin.metadata.impl;

/**
 * Runtime-generated DomainObjectMetadata, built from the annotations on a DomainObject class.
 */
class RuntimeBuiltDomainObjectMetadata extends AbstractDomainObjectMetadata
{
	/**
	 * Initialize the metadata from the annotations on the DomainObject
	 * 
	 * @param doClass
	 * 			The class of the DomainObject for which we're building metadata
	 */
	public RuntimeBuiltDomainObjectMetadata(Class<?> doClass)
	{
		// Initialize from annotations on the domain object
		initFromAnnotatedClass(doClass);
	}
}
