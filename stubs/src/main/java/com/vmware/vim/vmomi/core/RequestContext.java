/*
 * Stand-in for com.vmware.vim.vmomi.core.RequestContext of the web-service framework (not to be
 * had): values attached to one request.
 */
package com.vmware.vim.vmomi.core;

import java.util.HashMap;

public class RequestContext extends HashMap<String, Object> {
   private static final long serialVersionUID = 1L;
}
