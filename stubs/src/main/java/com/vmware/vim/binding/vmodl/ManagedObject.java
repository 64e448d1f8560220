/*
 * Stand-in for com.vmware.vim.binding.vmodl.ManagedObject of the web-service framework (not to be
 * had): the base interface of every managed (remotely callable) type.
 */
package com.vmware.vim.binding.vmodl;

public interface ManagedObject {

   /**
    * @return the reference under which this object is reached.
    */
   ManagedObjectReference _getRef();
}
