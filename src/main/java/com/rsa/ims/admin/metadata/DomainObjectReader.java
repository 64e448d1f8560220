package com.rsa.ims.admin.metadata;

/**
 * Base type representing a reader of data, specific to a resource type
 *
 */
public interface DomainObjectReader
{

}
