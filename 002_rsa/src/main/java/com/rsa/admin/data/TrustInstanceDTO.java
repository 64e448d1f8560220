package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * Trust Instance class used for transferring Data across the Services.
 */
public final class TrustInstanceDTO 
                       implements Serializable, IdentifiableDTO
{
   /**
    * Serialized form identifier; keep it unchanged while both ends of a call exchange this class.
    */
   private static final long serialVersionUID = 2958849792146530416L;

   private int rowVersion = 0;

   /**
    * The six type codes are distinct values from 1 to 6; 0, the default of an unset type field,
    * matches none of them.
    */
   public static final int TYPE_PRIMARY = 1;

   public static final int TYPE_REPLICA = 2;

   public static final int TYPE_PREFERRED = 3;

   public static final int TYPE_FAILOVER = 4;

   public static final int TYPE_LOCAL_PREFERRED = 5;

   public static final int TYPE_LOCAL_FAILOVER = 6;


   private String guid = null;

   private String name = null;

   /**
    * Type, one of the TYPE_ constants.
    */
   private int type;

   private String location = null;

   private String trustGuid = null;

  /**
   * Constructor.
   */
   public TrustInstanceDTO()
   {
   }

   /**
    * Returns the rowVersion.
    * @return int
    */
   public int getRowVersion() {
      return rowVersion;
   }

   /**
    * Sets the rowVersion.
    * @param rowVersion The rowVersion to set
    */
   public void setRowVersion(int rowVersion) {
      this.rowVersion = rowVersion;
   }

   /**
    * Returns the name.
    * @return String
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the name.
    * @param name The name to set
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Returns the location.
    * @return String
    */
   public String getLocation() {
      return location;
   }

   /**
    * Sets the location.
    * @param location The location to set
    */
   public void setLocation(String location) {
      this.location = location;
   }

   public String getGuid() {
      return guid;
   }

   /**
    * @param guid The guid to set.
    */
   public void setGuid(String guid) {
      this.guid = guid;
   }

   public String getTrustGuid() {
      return trustGuid;
   }

   /**
    * @param trustGuid The trustGuid to set.
    */
   public void setTrustGuid(String trustGuid) {
      this.trustGuid = trustGuid;
   }

   public int getType() {
      return type;
   }

   /**
    * Any int is accepted; callers are expected to pass a TYPE_ constant.
    */
   public void setType(int type) {
      this.type = type;
   }

}
