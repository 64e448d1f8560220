package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Exports the full replicated state of this node and imports a state exported by another.
 */
public interface Replication {

   /**
    * The stream holds the full replicated state of this node, in the form importFullState takes on
    * another node.
    */
   InputStream exportFullState() throws NotAuthenticatedException, UnsupportedOperationException, InternalError;

   /**
    * Takes a state exported by another node.
    */
   void importFullState(InputStream fullState) throws NotAuthenticatedException, IOException,
      UnsupportedOperationException, IllegalArgumentException, InternalError;
}
