/*
 * Writes a domain object into a key/value map by running its per-field writers in the order they
 * were appended; each writer puts its own entries into the one shared map.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.KeyValueMapDomainObjectWriter;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class KeyValueMapDomainObjectWriterImpl implements
    KeyValueMapDomainObjectWriter {

  private List<KeyValueMapFieldWriter> writers = 
    new LinkedList<KeyValueMapFieldWriter>();
  
  public KeyValueMapDomainObjectWriterImpl() {
  }
  
  public void write(DomainObject instance, Map<String, Object> values) 
      throws DomainObjectReaderWriterException {
    try {
      // A failing field writer stops the loop and leaves the entries of the earlier writers in the
      // map; each of the three reflection exceptions is wrapped in
      // DomainObjectReaderWriterException.
      for (KeyValueMapFieldWriter writer : writers) {
        writer.write(instance, values);
      }
    } catch (IllegalArgumentException e) {
      throw new DomainObjectReaderWriterException(e);
    } 
    catch (IllegalAccessException e) {
      throw new DomainObjectReaderWriterException(e);
    } 
    catch (InvocationTargetException e) {
      throw new DomainObjectReaderWriterException(e);
    }
  }
  
  public void appendWriter(KeyValueMapFieldWriter writer) {
    this.writers.add(writer);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (KeyValueMapFieldWriter w : this.writers) {
      // Lists the getter signature of each writer, separated by spaces.
      sb.append(((AbstractKeyValueMapFieldWriter)w).toString());
      sb.append(" ");
    }
    return sb.toString();
  }

}
