package com.rsa.ims.admin.metadata;

/**
 * Builds the metadata that readers, writers and value factories rely on. Callers pass the concrete
 * domain object class, not the DomainObject base type.
 */
public interface DomainObjectMetadataFactory
{
    /**
     * Construct a <code>DomainObjectMetadata</code> from <code>domainObjectType</code>
     *
     * @param domainObjectType The derived type of domain object for which to build metadata
     * @return DomainObjectMetadata for <code>domainObjectType</code>
     */
    public DomainObjectMetadata buildMetadata(Class<?> domainObjectType);
}
