/*
 * GUID subtype tagged with type key localis; register() hands that key and this class to
 * registerGuid.
 */
package com.rsa.ims.common;

import com.rsa.common.GUID;

public class LISGUID extends GUID
{
  private static final long serialVersionUID = 594400758023304545L;

  private static final String TYPE = "localis";

  public LISGUID(final String id)
  {
    this.id = id;
  }

  public static void register()
  {
    registerGuid(TYPE, LISGUID.class);
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public boolean equals(final Object object)
  {
    // Requiring LISGUID first keeps equal ids of other GUID subtypes unequal.
    if (!(object instanceof LISGUID))
      return false;

    return super.equals(object);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
}
