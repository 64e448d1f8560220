package com.rsa.ucm.request.data;

import java.io.Serializable;

/**
 * It component of UCMRequestDTO
 */
public final class UCMAttributeDTO implements Serializable
{
   /**
    * The serial version UID used in serialization.
    */
   private static final long serialVersionUID = -8637312431560760324L;
   
   /**
    * The Name of the attribute.
    */
   private String name;
   
   /**
    * The type of the attribute.
    */
   private int type;
   
   /**
    * The values of the attribute.
    */
   private Object[] values;
   

   /**
    * Default Constructor
    */
   public UCMAttributeDTO()
   {
      super();
   }

   /**
    * Leaves type at 0 and values null until they are set.
    */
   public UCMAttributeDTO(String pName)
   {
      this();
      this.name = pName;
   }
   
   /**
    * Keeps the caller's array itself, so later changes to it show through this object.
    */
   public UCMAttributeDTO(String pName, int pType, Object[] pValues)
   {
      this(pName);
      this.type = pType;
      this.values = pValues;
   }

   /**
    * Creates an attribute holding a single value.
    */
   public UCMAttributeDTO(String pName, int pType, Object pValue)
   {
      this(pName);
      this.type = pType;
      this.values = new Object[] {pValue};
   }

   /**
    * Creates an attribute holding a single value.
    */
   public UCMAttributeDTO(String pName, Object pValue)
   {
      // Type stays 0; the value is wrapped in a one element array, so a null value gives an array
      // holding null rather than a null array.
      this(pName);
      this.values = new Object[] {pValue};
   }
   

   /**
    * Keeps the caller's array without copying it; type stays 0.
    */
   public UCMAttributeDTO(String pName, Object[] pValues)
   {
      this(pName);
      this.values = pValues;
   }
   

   public String getName()
   {
      return this.name;
   }


   public void setName(String pName)
   {
      this.name = pName;
   }


   /**
    * Returns the internal array itself, not a copy.
    */
   public Object[] getValues()
   {
      return this.values;
   }


   public void setValues(Object[] pValues)
   {
      this.values = pValues;
   }


   public int getType()
   {
      return this.type;
   }


   public void setType(int type)
   {
      this.type = type;
   }

}
