/*
 * Turns a domain object into a read-only Values lookup. buildDomainObjectValues gets a key/value
 * map writer for the object's metadata and mask from the injected reader/writer factory, writes
 * the object's fields into a new HashMap, and wraps that map. A failure to build or run the writer
 * is rethrown as IllegalArgumentException.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterFactory;
import com.rsa.ims.admin.metadata.DomainObjectValuesFactory;
import com.rsa.ims.admin.metadata.KeyValueMapDomainObjectWriter;
import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainObjectValuesFactoryImpl implements
    DomainObjectValuesFactory {

  private DomainObjectReaderWriterFactory readerWriterFactory;
  
  public Values buildDomainObjectValues(DomainObject obj, List<String> mask) 
  	throws IllegalArgumentException {
    Map<String,Object> values = new HashMap<String,Object>();
    try {
      KeyValueMapDomainObjectWriter writer =
        readerWriterFactory.buildKeyValueMapWriter(obj.getMetadata(), mask);
      writer.write(obj, values);
      
    } catch (DomainObjectReaderWriterException e) {
      throw new IllegalArgumentException(e);
    }
        
    return new ValuesMap(values);
  }
  
  public void setReaderWriterFactory(
  		DomainObjectReaderWriterFactory 
        factory) {
    this.readerWriterFactory = factory;
  }
  
  private class ValuesMap implements Values {
    private final Map<String,Object> values;
    
    public ValuesMap(Map<String,Object> values) {
      this.values = values;
    }
    
    /**
     * A field whose getter returned null and a name that was never written both raise
     * ValueNotFoundException, so callers cannot tell the two cases apart.
     */
    public Object getValue(String name) throws ValueNotFoundException {
      Object value = this.values.get(name);
      if (value == null) {
        throw new ValueNotFoundException(name);
      }
      return value;
    }
  }

}
