/*
 * Looks up the VMODL version registered for a given class in the map returned by
 * VmodlVersionMap.Factory.
 */
package com.vmware.vim.sso.admin.vlsi.util;

import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

public class VersionFinder
{
   public VmodlVersion findVersion(final Class<?> clazz)
   {
      return VmodlVersionMap.Factory.getVmodlVersionMap().getVersion(clazz);
   }
}
