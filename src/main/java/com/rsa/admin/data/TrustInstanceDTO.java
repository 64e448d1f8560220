package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * DTO object encapsulating a trust instance
 *
 * <!-- cstyle.indent: disable -->
 */
public final class TrustInstanceDTO implements Serializable, IdentifiableDTO
{
   /**
    * Fixed serialization id for the trust instance.
    */
   private static final long serialVersionUID = 2958849792146530416L;

   /** Type Primary */
   public static final int TYPE_PRIMARY = 1;

   /** Type Replica */
   public static final int TYPE_REPLICA = 2;

   /** Type Preferred */
   public static final int TYPE_PREFERRED = 3;

   /** Type Failover */
   public static final int TYPE_FAILOVER = 4;

   /** Type LocalPreferred */
   public static final int TYPE_LOCAL_PREFERRED = 5;

   /** Type LocalFailover */
   public static final int TYPE_LOCAL_FAILOVER = 6;

   private int rowVersion = 0;
   private String guid = null;
   private String name = null;
   /**
    * Holds one of the TYPE codes, but the setter does not check the range.
    */
   private int type;
   private String location = null;
   /**
    * GUID of the trust this instance belongs to.
    */
   private String trustGuid = null;

   /**
    * @return the DTO's version
    */
   public int getRowVersion()
   {
      return rowVersion;
   }

   /**
    * @param version sets the DTO's version
    */
   public void setRowVersion(final int version)
   {
      this.rowVersion = version;
   }

   /**
    * @return the trust instance name
    */
   public String getName()
   {
      return name;
   }

   /**
    * @param name the name of the trust instance
    */
   public void setName(final String name)
   {
      this.name = name;
   }

   /**
    * @return the location of the trust instance
    */
   public String getLocation()
   {
      return location;
   }

   /**
    * @param aLocation the location of the trust instance
    */
   public void setLocation(final String aLocation)
   {
      this.location = aLocation;
   }

   /**
    *
    * @see com.rsa.common.dto.IdentifiableDTO#getGuid()
    */
   @Override
   public String getGuid()
   {
      return guid;
   }

   /**
    * @see com.rsa.common.dto.IdentifiableDTO#setGuid(String)
    */
   @Override
   public void setGuid(final String aGuid)
   {
      this.guid = aGuid;
   }

   /**
    * @return the trust's GUID
    */
   public String getTrustGuid()
   {
      return trustGuid;
   }

   /**
    * @param domain the trust's GUID
    */
   public void setTrustGuid(final String domain)
   {
      this.trustGuid = domain;
   }

   /**
    * @return the type of this trust instance, one of the TYPE_* constants
    */
   public int getType()
   {
      return type;
   }

   /**
    * @param type the trustinstance type to set
    */
   public void setType(final int type)
   {
      this.type = type;
   }

}
