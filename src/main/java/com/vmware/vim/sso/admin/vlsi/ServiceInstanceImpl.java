/*
 * Returns the service's ServiceContent, filling in its about information from AboutInfoFactory on
 * the first retrieval and handing the same content object to every caller.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.sso.admin.server.impl.AboutInfoFactory;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

public class ServiceInstanceImpl extends ManagedObjectBase implements ServiceInstance {

   private final ServiceContent _serviceContent;
   private final AboutInfoFactory _aboutInfoFactory;
   /**
    * False until the about info has been written into the shared content.
    */
   private Boolean _isAboutInfoFixed = false;

   public ServiceInstanceImpl(String moId, AdapterServer server, ServiceContent serviceContent,
      AboutInfoFactory aboutInfoFactory) {
      super(moId, server);
      _serviceContent = serviceContent;
      _aboutInfoFactory = aboutInfoFactory;
   }

   @Override
   public void retrieveServiceContent(Future<ServiceContent> future) {
      // The flag is tested again inside the block and set to true only after setAboutInfo, so
      // later calls skip the factory.
      if (Boolean.FALSE.equals(_isAboutInfoFixed)) {
         synchronized (_isAboutInfoFixed) {
            if (Boolean.FALSE.equals(_isAboutInfoFixed)) {
               _serviceContent.setAboutInfo(_aboutInfoFactory.getAboutInfoAsVmodl());
               _isAboutInfoFixed = Boolean.TRUE;
            }
         }
      }

      future.set(_serviceContent);
   }
}
