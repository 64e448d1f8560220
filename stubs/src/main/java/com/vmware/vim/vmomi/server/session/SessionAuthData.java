/*
 * Stand-in for com.vmware.vim.vmomi.server.session.SessionAuthData of the web-service framework
 * (not to be had): who a session is logged in as.
 */
package com.vmware.vim.vmomi.server.session;

public interface SessionAuthData {
   String getUser();

   void sessionClosed();
}
