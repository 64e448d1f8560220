/*
 * Exports the server's full replication state into the file named in the arguments. execute logs
 * in through createClient, asks the replication service for the state as a stream, and copies that
 * stream to the file in 16 KiB chunks. The client, the state stream and the file streams are each
 * released in finally blocks, so an error in any step still frees them.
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

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

final class ExportDataCmd extends AdminAPICmd
{
   /**
    * 16 * 1024 = 16,384 bytes per read.
    */
   private static final int IO_CHUNK_SIZE = 16 * 1024;

   private final CmdArguments _cmdArg;

   ExportDataCmd(URL riatBaseURL, InputStream sslTrustStore, CmdArguments cmdArg)
   {
      super(riatBaseURL, sslTrustStore);

      assert cmdArg != null;
      // Only built for export mode; Main constructs ImportDataCmd otherwise.
      assert cmdArg.exportMode;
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
         // Runs even when fetching or writing the state fails, so the client is disposed before
         // the exception leaves.
         client.dispose();
      }
   }

   private void doExecute(Replication replication) throws IOException
   {
      InputStream is = readData(replication);
      try
      {
         writeData(is);
      }
      finally
      {
         is.close();
      }
   }

   private InputStream readData(Replication replication)
   {
      try
      {
         // NotAuthenticatedException is wrapped as the admin InternalError, which Main reports as
         // an internal error.
         return replication.exportFullState();
      }
      catch (NotAuthenticatedException e)
      {
         // Should never happen
         throw new com.vmware.vim.sso.admin.exception.InternalError("Bug", e);
      }
   }

   private void writeData(InputStream is) throws IOException
   {
      // Creates or truncates the file; a directory or a path without write rights gives
      // FileNotFoundException, which Main maps to FILE_ERROR.
      OutputStream out = new FileOutputStream(_cmdArg.file);
      try
      {
         OutputStream buffOut = new BufferedOutputStream(out);
         try
         {
            dump(is, buffOut);
         }
         finally
         {
            // Closing the buffered stream flushes the bytes still held in its buffer; without it
            // the tail of the state would not reach the file.
            buffOut.close();
         }
      }
      finally
      {
         out.close();
      }
   }

   private void dump(InputStream is, OutputStream os) throws IOException
   {
      // Read chunk by chunk
      byte buffer[] = new byte[IO_CHUNK_SIZE];
      int lastReadBytes = 0;
      // read returns -1 only at the end of the stream, and each pass writes just the bytes read.
      // For example, a 40,000-byte state may arrive as 16,384 + 16,384 + 7,232 bytes.
      while ((lastReadBytes = is.read(buffer)) != -1)
      {
         os.write(buffer, 0, lastReadBytes);
      }
   }
}
