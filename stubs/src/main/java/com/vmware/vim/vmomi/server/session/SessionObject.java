/*
 * Stand-in for com.vmware.vim.vmomi.server.session.SessionObject of the web-service framework (not
 * to be had): a value kept in a session, told when the session closes.
 */
package com.vmware.vim.vmomi.server.session;

public interface SessionObject {
   void sessionClosed();
}
