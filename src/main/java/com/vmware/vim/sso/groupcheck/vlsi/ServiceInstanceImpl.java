package com.vmware.vim.sso.groupcheck.vlsi;

import com.vmware.vim.binding.sso.groupcheck.ServiceContent;
import com.vmware.vim.binding.sso.groupcheck.ServiceInstance;
import com.vmware.vim.sso.admin.server.impl.AboutInfoFactory;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

/**
 * Root object that hands out the preconfigured service content. Its about info is completed
 * lazily.
 */
public class ServiceInstanceImpl extends ManagedObjectBase implements ServiceInstance {

   private final ServiceContent _serviceContent;
   private final AboutInfoFactory _aboutInfoFactory;
   private Boolean _isAboutInfoFixed = Boolean.FALSE;


   /**
    * @param serviceContent
    *           preconfigured service content to be returned whenever
    *           retrieveServiceContent is called. All properties are assumed to
    *           be set already except for {@link ServiceContent#aboutInfo}
    *           property, which is filled in on the first call of
    *           retrieveServiceContent.
    * @param aboutInfoFactory
    *           will be used to give application info about itself.
    */
   public ServiceInstanceImpl(String moId,
      AdapterServer server,
      ServiceContent serviceContent,
      AboutInfoFactory aboutInfoFactory) {

      super(moId, server);
      _serviceContent = serviceContent;
      _aboutInfoFactory = aboutInfoFactory;
   }


   @Override
   public void retrieveServiceContent(Future<ServiceContent> future) {
      // The about info is filled in only on the first call. The flag is checked again inside the
      // block so a second caller that waited does not set it again.
      if (Boolean.FALSE.equals(_isAboutInfoFixed)) {
         synchronized (_isAboutInfoFixed) {
            if (Boolean.FALSE.equals(_isAboutInfoFixed)) {
               _serviceContent.setAboutInfo(_aboutInfoFactory.getAboutInfoAsVmodl());
               _isAboutInfoFixed = Boolean.TRUE;
            }
         }
      }
      // Every call returns the same shared ServiceContent instance.
      future.set(_serviceContent);
   }
}
