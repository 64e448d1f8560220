/*
 * Carries a RADIUS attribute definition between layers: an id, a type string, three flags and an
 * optional list of named attributes. Identity rests on the id alone, because equals and hashCode
 * both read only that field. Two instances with the same id therefore match in sets and maps,
 * whatever their other fields hold. The type constants name the values the type field is meant to
 * take, though setType accepts any string.
 */
package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RadiusAttributeDTO implements Serializable
{

    private static final long serialVersionUID = -2045579985758867557L;
    /**
     * These are the values for the type field. Nothing in this class checks that type holds one of
     * them, so code comparing with getType relies on callers having used these constants.
     */
    public static final String IP_ADDRESS_TYPE = "ipAddress";
    public static final String IPX_ADDRESS_TYPE = "ipxAddress";
    public static final String IP_ADDRESS_POOL_TYPE = "ipAddressPool";
    public static final String INTEGER_TYPE = "integer";
    public static final String INT1_TYPE = "int1";
    public static final String INT2_TYPE = "int2";
    public static final String INT4_TYPE = "int4";
    public static final String HEXADECIMAL_TYPE = "hexadecimal";
    public static final String HEX1_TYPE = "hex1";
    public static final String HEX2_TYPE = "hex2";
    public static final String HEX4_TYPE = "hex4";
    public static final String STRING_TYPE = "string";
    public static final String STRINGNZ_TYPE = "stringnz";
    public static final String TIME_TYPE = "time";
    
   public String getId()
   {
      return id;
   }
   
   public void setId(String id)
   {
      this.id = id;
   }
   
   public String getType()
   {
      return type;
   }
   
   public void setType(String type)
   {
      this.type = type;
   }
   
   public boolean isMultivalued()
   {
      return isMultivalued;
   }
   
   public void setMultivalued(boolean isMultivalued)
   {
      this.isMultivalued = isMultivalued;
   }
   
   public boolean isNamedAttribute()
   {
      return isNamedAttribute;
   }
   
   public void setNamedAttribute(boolean isNamedAttribute)
   {
      this.isNamedAttribute = isNamedAttribute;
   }
   
   public boolean isOrderable()
   {
      return isOrderable;
   }
   
   public void setOrderable(boolean isOrderable)
   {
      this.isOrderable = isOrderable;
   }
   
   /**
    * Returns the stored list itself, so changes made through it are seen by this object. It is
    * null until setNamedAttributes is called.
    */
   public List<NamedAttributeDTO> getNamedAttributes()
   {
      return namedAttributes;
   }
   
   public void setNamedAttributes( List<NamedAttributeDTO> namedAttributes )
   {
      this.namedAttributes = namedAttributes;
   }
   
   /**
    * The named attributes list is left out of the output, so two instances can print alike while
    * their lists differ.
    */
   public String toString()
   {
      ToStringBuilder builder = new ToStringBuilder(this);
      builder.append("id",this.id);
      builder.append("multivalued",this.isMultivalued);
      builder.append("namedAttribute",this.isNamedAttribute);
      builder.append("orderable",this.isOrderable);
      builder.append("type",this.type);
      
      return builder.toString();
   }
   
   /**
    * Only id is compared. EqualsBuilder treats two null ids as equal, so two instances that have
    * no id match each other.
    */
   public boolean equals( Object object )
   {
      if( this == object)
         return true;
 
      if (!(object instanceof RadiusAttributeDTO))
      return false;

      RadiusAttributeDTO copy = (RadiusAttributeDTO)object;

      return new EqualsBuilder()
         .append(this.id, copy.id)
         .isEquals();
   }
   
   /**
    * Built from id alone to stay consistent with equals; if equals starts comparing more fields,
    * this must change with it.
    */
   public int hashCode()
   {
      return new HashCodeBuilder(401485279, 1692517685)
         .append(this.id)
         .toHashCode();
   }

   private String id;
   private boolean isMultivalued;
   private boolean isNamedAttribute;
   private boolean isOrderable;
   private String type;
   private List<NamedAttributeDTO> namedAttributes;

}
