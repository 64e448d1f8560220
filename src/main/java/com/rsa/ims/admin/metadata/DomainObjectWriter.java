package com.rsa.ims.admin.metadata;

/**
 * Base type representing a writer of data, specific to a resource type
 *
 */
public interface DomainObjectWriter
{

}
