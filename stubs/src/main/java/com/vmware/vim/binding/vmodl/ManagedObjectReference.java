/*
 * Stand-in for com.vmware.vim.binding.vmodl.ManagedObjectReference of the web-service framework
 * (not to be had): names a managed object by its type and id.
 */
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public class ManagedObjectReference implements Serializable {
   private static final long serialVersionUID = 1L;

   private String type;
   private String value;

   public ManagedObjectReference() {
   }

   public ManagedObjectReference(String type, String value) {
      this.type = type;
      this.value = value;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof ManagedObjectReference)) {
         return false;
      }
      ManagedObjectReference other = (ManagedObjectReference) obj;
      return String.valueOf(type).equals(String.valueOf(other.type))
            && String.valueOf(value).equals(String.valueOf(other.value));
   }

   @Override
   public int hashCode() {
      return String.valueOf(type).hashCode() * 31 + String.valueOf(value).hashCode();
   }

   @Override
   public String toString() {
      return "ManagedObjectReference: type = " + type + ", value = " + value;
   }
}
