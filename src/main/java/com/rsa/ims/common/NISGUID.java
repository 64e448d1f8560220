/*
 * GUID subtype tagged with type key nis; register() hands that key and this class to registerGuid.
 */
package com.rsa.ims.common;

import com.rsa.common.GUID;

public class NISGUID extends GUID
{
  private static final long serialVersionUID = 1502062688251861731L;

  private static final String TYPE = "nis";
  
  public NISGUID(final String id)
  {
    this.id = id;
  }

  public static void register()
  {
    registerGuid(TYPE, NISGUID.class);
  }

  @Override
  public String getType()
  {
    return TYPE;
  }
  
  @Override
  public boolean equals(final Object object) 
  {
    // Requiring NISGUID first keeps equal ids of other GUID subtypes unequal.
    if (!(object instanceof NISGUID))
      return false;
    
    return super.equals(object);
  }
  
  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
}
