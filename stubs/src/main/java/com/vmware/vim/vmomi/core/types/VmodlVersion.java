/*
 * Stand-in for com.vmware.vim.vmomi.core.types.VmodlVersion of the web-service framework (not to be
 * had): a version of the interfaces, named by the version annotation's versionId.
 */
package com.vmware.vim.vmomi.core.types;

public class VmodlVersion {
   private final Class<?> versionClass;

   public VmodlVersion(Class<?> versionClass) {
      this.versionClass = versionClass;
   }

   public Class<?> getVersionClass() {
      return versionClass;
   }

   @Override
   public String toString() {
      com.vmware.vim.binding.vmodl.versionId id =
         versionClass.getAnnotation(com.vmware.vim.binding.vmodl.versionId.class);
      return id != null ? id.value() : versionClass.getName();
   }
}
