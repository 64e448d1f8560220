/*
 * Stand-in for the request of the web-service framework com.vmware.vim.vmomi (not to be had): one
 * call as it came in, with its transport, its context values and the SAML token it carries.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.server.common.BindingInfo;

public class Request {
   private final BindingInfo bindingInfo;
   private final RequestContext requestContext = new RequestContext();
   private final String samlToken;

   public Request(BindingInfo bindingInfo, String samlToken) {
      this.bindingInfo = bindingInfo;
      this.samlToken = samlToken;
   }

   public BindingInfo getBindingInfo() {
      return bindingInfo;
   }

   public RequestContext getRequestContext() {
      return requestContext;
   }

   /** @return the SAML token (XML) the request carries, or null. */
   public String getSamlToken() {
      return samlToken;
   }
}
