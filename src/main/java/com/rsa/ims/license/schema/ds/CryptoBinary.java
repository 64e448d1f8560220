/*
 * A base64 value type used for key parameters; each constructor that takes a value calls init
 * after the super constructor, and init here does nothing.
 */
package com.rsa.ims.license.schema.ds;

import com.altova.types.SchemaBase64Binary;

public class CryptoBinary extends SchemaBase64Binary
{
  private static final long serialVersionUID = 6574324117685278260L;

  public CryptoBinary()
  {
  }

  public CryptoBinary(String paramString)
  {
    super(paramString); init();
  }

  public CryptoBinary(SchemaBase64Binary paramSchemaBase64Binary) {
    super(paramSchemaBase64Binary); init();
  }

  public void init()
  {
  }
}
