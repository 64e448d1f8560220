/*
 * Stand-in for com.vmware.vim.vmomi.core.types.ManagedMethod of the web-service framework (not to
 * be had): describes a method of a managed interface, with the privilege its @privilege annotation
 * names.
 */
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.privilege;

import java.lang.reflect.Method;

public class ManagedMethod {
   private final ManagedObjectType type;
   private final Method method;

   public ManagedMethod(ManagedObjectType type, Method method) {
      this.type = type;
      this.method = method;
   }

   public ManagedObjectType getManagedObjectType() {
      return type;
   }

   public String getName() {
      return method.getName();
   }

   public String getPrivilegeId() {
      privilege p = method.getAnnotation(privilege.class);
      return p != null ? p.value() : null;
   }

   public Method getMethod() {
      return method;
   }
}
