/*
 * Stand-in for com.vmware.vim.vmomi.core.types.VmodlVersionMap of the web-service framework (not to
 * be had): finds the version a type belongs to through its @versionClass annotation.
 */
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.versionClass;

public class VmodlVersionMap {

   public static final class Factory {
      private static final VmodlVersionMap MAP = new VmodlVersionMap();

      public static VmodlVersionMap getVmodlVersionMap() {
         return MAP;
      }

      private Factory() {
      }
   }

   public VmodlVersion getVersion(Class<?> clazz) {
      versionClass vc = clazz.getAnnotation(versionClass.class);
      return vc != null ? new VmodlVersion(vc.value()) : null;
   }
}
