/*
 * Stand-in for com.vmware.vim.vmomi.server.ManagedObjectBase of the web-service framework (not to
 * be had): base of the server-side managed objects; each registers itself with its adapter server
 * under its id.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;

public abstract class ManagedObjectBase implements ManagedObject {
   private final String moId;
   private final AdapterServer adapterServer;

   protected ManagedObjectBase(String moId, AdapterServer adapterServer) {
      this.moId = moId;
      this.adapterServer = adapterServer;
      adapterServer.addManagedObject(this);
   }

   public String getId() {
      return moId;
   }

   public AdapterServer getAdapterServer() {
      return adapterServer;
   }

   /** @return the managed interface this object implements. */
   public Class<?> getManagedType() {
      for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
         for (Class<?> i : c.getInterfaces()) {
            if (ManagedObject.class.isAssignableFrom(i) && i != ManagedObject.class) {
               return i;
            }
         }
      }
      return ManagedObject.class;
   }

   @Override
   public ManagedObjectReference _getRef() {
      Class<?> type = getManagedType();
      wsdlName name = type.getAnnotation(wsdlName.class);
      return new ManagedObjectReference(name != null ? name.value() : type.getSimpleName(), moId);
   }
}
