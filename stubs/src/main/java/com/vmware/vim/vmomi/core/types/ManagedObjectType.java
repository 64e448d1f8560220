/*
 * Stand-in for com.vmware.vim.vmomi.core.types.ManagedObjectType of the web-service framework (not
 * to be had): describes a managed interface.
 */
package com.vmware.vim.vmomi.core.types;

public class ManagedObjectType {
   private final Class<?> typeClass;

   public ManagedObjectType(Class<?> typeClass) {
      this.typeClass = typeClass;
   }

   public Class<?> getTypeClass() {
      return typeClass;
   }
}
