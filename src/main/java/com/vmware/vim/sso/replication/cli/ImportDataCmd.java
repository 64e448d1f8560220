/*
 * Sends the contents of the file named in the arguments to the server as its full replication
 * state. execute logs in through createClient, opens the file and hands the stream to the
 * replication service. It disposes the client and closes the file whether or not the import
 * succeeds.
 */
package com.vmware.vim.sso.replication.cli;

import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class ImportDataCmd extends AdminAPICmd
{
   private final CmdArguments _cmdArg;

   ImportDataCmd(URL riatBaseURL, InputStream sslTrustStore, CmdArguments cmdArg)
   {
      super(riatBaseURL, sslTrustStore);

      assert cmdArg != null;
      // Only built for import mode, that is when the first argument is import.
      assert !cmdArg.exportMode;
      _cmdArg = cmdArg;
   }

   void execute() throws
            com.vmware.vim.sso.client.exception.InternalError,
            ServerCommunicationException,
            InvalidTokenException,
            TokenRequestRejectedException,
            CertificateValidationException,
            InvalidCredentialsException,
            com.vmware.vim.sso.admin.exception.InternalError,
            NoPermissionException,
            UnsupportedOperationException,
            IllegalArgumentException,
            IOException
   {
      AdminClient client = createClient(_cmdArg.userName, _cmdArg.userPass);
      try
      {
         Replication replication = client.getReplication();
         doExecute(replication);
      }
      finally
      {
         client.dispose();
      }
   }

   private void doExecute(Replication replication) throws IOException
   {
      // A missing or unreadable file throws FileNotFoundException before the server is called;
      // Main maps it to FILE_ERROR.
      InputStream in = new FileInputStream(_cmdArg.file);
      try
      {
         // An IllegalArgumentException raised here passes through execute, which declares it, and
         // Main reports it as bad input data, exit code 6. A NotAuthenticatedException is wrapped
         // as the admin InternalError.
         replication.importFullState(in);
      }
      catch (NotAuthenticatedException e)
      {
         // Never happens
         throw new com.vmware.vim.sso.admin.exception.InternalError("Bug", e);
      }
      finally
      {
         in.close();
      }
   }
}
