/*
 * Axis factory that produces InetAddressDeserializer instances; the base constructor receives the
 * xml type ahead of the java type.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class InetAddressDeserializerFactory extends BaseDeserializerFactory
{
  
  private static final long serialVersionUID = 6659004430859351691L;
  
  public InetAddressDeserializerFactory(final Class<?> javaType, final QName xmlType)
  {
    super(InetAddressDeserializer.class, xmlType, javaType);
  }
}
