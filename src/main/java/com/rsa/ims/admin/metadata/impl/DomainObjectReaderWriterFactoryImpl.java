/*
 * Assembles composite readers and writers for a domain object from per-field parts. Each build
 * method takes the fields named by the mask, or every logical attribute of the metadata when the
 * mask is null. For each field it looks up the value type and the setter or getter in the
 * metadata, asks the matching field factory for a per-field reader or writer, and appends the
 * result in field order. An IllegalArgumentException from a field factory is rethrown as
 * DomainObjectReaderWriterException.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.metadata.BasicAttributesDomainObjectReader;
import com.rsa.ims.admin.metadata.BasicAttributesDomainObjectWriter;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterFactory;
import com.rsa.ims.admin.metadata.KeyValueMapDomainObjectWriter;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectReader;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectWriter;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class DomainObjectReaderWriterFactoryImpl implements
    DomainObjectReaderWriterFactory {

  /**
   * Injected through the setters below; each of these three build methods uses exactly one of
   * them, and it has to be set before that method is called.
   */
  private ResultSetFieldReaderFactory rsFieldReaderFactory = null;
  private ResultSetFieldWriterFactory rsFieldWriterFactory = null;
  private KeyValueMapFieldWriterFactory mapFieldWriterFactory = null;
  
  public ResultSetDomainObjectReader buildResultSetReader(
      IdentitySource identitySource,
      DomainObjectMetadata metadata, List<String> mask)
      throws DomainObjectReaderWriterException {
    
    // This check runs only when assertions are enabled; without them an unset factory shows up as
    // a NullPointerException once the first field is built.
    assert rsFieldReaderFactory != null;
    
    // The mask is copied into a new list. An empty mask gives a reader with no field readers,
    // while a null mask means all fields.
    List<String> fields = new LinkedList<String>(
        (mask != null)? 
            mask 
            : metadata.getLogicalAttributes());
    SQLDomainObjectReader reader = new SQLDomainObjectReader();
    
    try {
      for (String s : fields) {
        // A name the metadata does not know gives a null type and a null setter, and both are
        // passed on to the field factory unchanged.
        Class<?> type = metadata.getFieldValueType(s);
        Method setter = metadata.getSetterMethod(s);
        reader.appendReader(rsFieldReaderFactory.buildReader(type, setter));
      }
      
      return reader;
    } catch (IllegalArgumentException iae) {
      throw new DomainObjectReaderWriterException(iae);
    }
  }
  
  public BasicAttributesDomainObjectReader buildBasicAttributesReader(IdentitySource identitySource,
      DomainObjectMetadata metadata, List<String> mask)
  throws DomainObjectReaderWriterException {
  	return null;
  }

  public ResultSetDomainObjectWriter buildResultSetWriter(
      IdentitySource identitySource,
      DomainObjectMetadata metadata, 
      List<String> mask)
      throws DomainObjectReaderWriterException {
    assert rsFieldWriterFactory != null;
    
    // Same field selection as for the reader: a null mask means every logical attribute, in the
    // metadata's order.
    List<String> fields = new LinkedList<String>(
        (mask != null)? 
            mask 
            : metadata.getLogicalAttributes());
    SQLDomainObjectWriter writer = new SQLDomainObjectWriter();
    
    try {
      for (String s : fields) {
        Class<?> type = metadata.getFieldValueType(s);
        Method getter = metadata.getGetterMethod(s);
        writer.appendWriter(
            rsFieldWriterFactory.buildWriter(type, getter));
      }
      
      return writer;
    } catch (IllegalArgumentException iae) {
      throw new DomainObjectReaderWriterException(iae);
    }
  }
  
  public BasicAttributesDomainObjectWriter buildBasicAttributesWriter(IdentitySource identitySource,
      DomainObjectMetadata metadata, 
      List<String> mask)
  throws DomainObjectReaderWriterException {
    return null;
  }

  public KeyValueMapDomainObjectWriter buildKeyValueMapWriter(
      DomainObjectMetadata metadata, List<String> mask)
      throws DomainObjectReaderWriterException {
    assert mapFieldWriterFactory != null;
    
    // The mask, or every logical attribute when it is null, decides which entries the resulting
    // map will get.
    List<String> fields = new LinkedList<String>(
        (mask != null)? mask : metadata.getLogicalAttributes());
   
    KeyValueMapDomainObjectWriterImpl writer = 
      new KeyValueMapDomainObjectWriterImpl();
    
    try { 
      for (String s : fields) {
        Class<?> type = metadata.getFieldValueType(s);
        Method getter = metadata.getGetterMethod(s);
        // The logical name is passed along and becomes the map key for plain values; for Attribute
        // arrays each attribute's own name is used instead.
        KeyValueMapFieldWriter w = mapFieldWriterFactory.buildWriter(type, getter, s);
        writer.appendWriter(w);
      }
      
      return writer;
    } catch (IllegalArgumentException iae) {
      throw new DomainObjectReaderWriterException(iae);
    }
  }

  public void setRsFieldReaderFactory(
      ResultSetFieldReaderFactory factory) {
    this.rsFieldReaderFactory = factory;
  }

  public void setRsFieldWriterFactory(
      ResultSetFieldWriterFactory factory) {
    this.rsFieldWriterFactory = factory;
  }

  public void setMapFieldWriterFactory(KeyValueMapFieldWriterFactory factory) {
    this.mapFieldWriterFactory = factory;
  }
  
}
