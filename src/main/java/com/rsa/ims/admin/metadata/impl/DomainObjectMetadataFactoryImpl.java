/*
 * Caches one RuntimeBuiltDomainObjectMetadata per domain class in a concurrent map. buildMetadata
 * reads the cache without locking; on a miss it locks on the Class object, and buildNewMetadata
 * checks the cache again before building, so concurrent first calls for the same class build its
 * metadata once.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomainObjectMetadataFactoryImpl implements
    DomainObjectMetadataFactory {

  private Map<Class<?>,DomainObjectMetadata> registry 
  	= new ConcurrentHashMap<Class<?>,DomainObjectMetadata>();
  
  public DomainObjectMetadata buildMetadata(Class<?> doClass) {
    DomainObjectMetadata dto = registry.get(doClass);
    if (dto == null) {
      synchronized (doClass) {
        dto = buildNewMetadata(doClass);
      }
    }
    return dto;
  }

  private DomainObjectMetadata buildNewMetadata(Class<?> doClass) {
    DomainObjectMetadata dto = registry.get(doClass);
    if (dto == null) {
      dto = new RuntimeBuiltDomainObjectMetadata(doClass);
      registry.put(doClass, dto);
    }
    return dto;
  }
  
}
