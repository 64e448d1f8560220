/*
 * Command line entry point that exports or imports the full replication state. main parses the
 * arguments and prompts on the console when no password was given. doCmd then reads the server
 * base URL from a properties file and opens the trust store, both found by paths relative to the
 * working directory, before it runs the import or export command. Each exception becomes an
 * ExitCode, and the process exits with that code's number. Usage errors print the usage line and
 * give BAD_USAGE; anything unexpected gives INTERNAL_ERROR.
 */
package com.vmware.vim.sso.replication.cli;

import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.Console;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Main
{
   private static final Log _log = LogFactory.getLog(Main.class);

   // Magical constants deducted from the server configuration. Used for locating the server and
   // store trust.
   private static final String RIAT_LOCATION_PARAMS = "../webapps/ims/WEB-INF/classes/jndi.properties";
   /**
    * Both paths are relative, so they resolve against the working directory the tool is started
    * from.
    */
   private static final String SSL_TRUST_STORE = "../security/root-trust.jks";

   // The minimal number of command line arguments
   private static final int ARGS_REQUIRED_NB = 3;
   private static final String ARG_IMPORT_CMD = "import";
   private static final String ARG_EXPORT_CMD = "export";
   /**
    * Option values follow their flag with no space in between; for example, -fstate.dat names the
    * file state.dat.
    */
   private static final String ARG_FILE = "-f";
   private static final String ARG_USER_NAME = "-u";
   private static final String ARG_PASSWORD = "-p";

   /**
    * Each constant carries the process exit status passed to System.exit.
    */
   private enum ExitCode
   {
      OK(0),
      BAD_USAGE(-1),
      FILE_ERROR(1),
      CONNECTION_ERROR(2),
      NO_PERMISSION(3),
      UNSUPPORTED_OPERATION(4),
      IO_ERROR(5),
      BAD_INPUT_DATA(6),
      INVALID_CRIDENTIALS(7),
      INTERNAL_ERROR(100);

      private int _code;

      ExitCode(int code)
      {
         _code = code;
      }

      int code()
      {
         return _code;
      }
   }

   public static void main(String[] args)
   {
      // Starts as INTERNAL_ERROR, so a path that never assigns it still reports a failure.
      ExitCode exitCode = ExitCode.INTERNAL_ERROR;
      try
      {
         CmdArguments cmdArg = null;
         try
         {
            // Validate the command line
            cmdArg = parseCmdLine(args);
            // A null password means no -p argument was accepted, so the console is asked instead.
            if (cmdArg.userPass == null)
            {
               promptForPass(cmdArg);
            }
            assert cmdArg != null && cmdArg.userPass != null;
         }
         catch (IllegalArgumentException e)
         {
            logError("Bad input data", e);
            dumpUsage();
            exitCode = ExitCode.BAD_USAGE;
         }

         // cmdArg stays null, or lacks a password, only when parsing or the prompt threw
         // IllegalArgumentException; then no command runs and the BAD_USAGE set in the catch is
         // kept.
         if (cmdArg != null && cmdArg.userPass != null)
         {
            exitCode = doCmd(cmdArg);
         }
      }
      catch (Throwable e)
      {
         // Catches everything, including Errors such as failed assertions, so the process still
         // exits with a defined code.
         _log.error("Unexpected error", e);
         exitCode = ExitCode.INTERNAL_ERROR;
      }

      _log.debug(String.format("Exit code %s(%d)", exitCode.name(), exitCode.code()));
      System.exit(exitCode.code());
   }

   private static ExitCode doCmd(CmdArguments cmdArg)
   {
      ExitCode exitCode = ExitCode.INTERNAL_ERROR;
      try
      {
         // A missing properties file or an unreadable provider URL becomes the client
         // InternalError, caught below as INTERNAL_ERROR.
         URL riatBaseURL = locateRIAT();
         // A missing trust store file throws FileNotFoundException and is reported as FILE_ERROR,
         // just like a bad data file.
         InputStream sslTrustStore = openTrustStrore();
         if (cmdArg.exportMode)
         {
            exitCode = doExport(cmdArg, riatBaseURL, sslTrustStore);
         }
         else
         {
            exitCode = doImport(cmdArg, riatBaseURL, sslTrustStore);
         }
      }
      catch (FileNotFoundException e)
      {
         // FileNotFoundException is a subclass of IOException, so it must be caught before the
         // IOException handler to yield FILE_ERROR.
         _log.error(
                  "There is a folder with that name or there are no rights to create/modify it", e);
         exitCode = ExitCode.FILE_ERROR;
      }
      catch (com.vmware.vim.sso.client.exception.InternalError e)
      {
         logError("Bug", e);
         exitCode = ExitCode.INTERNAL_ERROR;
      }
      catch (com.vmware.vim.sso.admin.exception.InternalError e)
      {
         logError("Bug", e);
         exitCode = ExitCode.INTERNAL_ERROR;
      }
      catch (ServerCommunicationException e)
      {
         logError("Check the server is up and running!", e);
         exitCode = ExitCode.CONNECTION_ERROR;
      }
      catch (InvalidTokenException e)
      {
         logError("Bug", e);
         exitCode = ExitCode.INTERNAL_ERROR;
      }
      catch (TokenRequestRejectedException e)
      {
         logError("Acquire token request rejected", e);
         exitCode = ExitCode.INVALID_CRIDENTIALS;
      }
      catch (CertificateValidationException e)
      {
         logError("Bug", e);
         exitCode = ExitCode.INTERNAL_ERROR;
      }
      catch (NoPermissionException e)
      {
         logError("The provided user has no admin permissions", e);
         exitCode = ExitCode.NO_PERMISSION;
      }
      catch (UnsupportedOperationException e)
      {
         logError("Unsupported operation", e);
         exitCode = ExitCode.UNSUPPORTED_OPERATION;
      }
      catch (IOException e)
      {
         logError("I/O error reading/writing from/to file ", e);
         exitCode = ExitCode.IO_ERROR;
      }

      // Any exception not handled above reaches main's Throwable handler and gives INTERNAL_ERROR.
      return exitCode;
   }

   private static ExitCode doImport(CmdArguments cmdArg, URL riatBaseURL,
            InputStream sslTrustStore)
            throws
            InvalidTokenException,
            TokenRequestRejectedException,
            CertificateValidationException,
            IOException
   {
      // IllegalArgumentException from the import is read as rejected replication data and gives
      // BAD_INPUT_DATA; the same exception during export is not caught at this level.
      ExitCode result = ExitCode.INTERNAL_ERROR;
      _log.info("Start executing full data import");
      try
      {
         (new ImportDataCmd(riatBaseURL, sslTrustStore, cmdArg)).execute();
         result = ExitCode.OK;
         _log.info("Done");
      }
      catch (IllegalArgumentException e)
      {
         logError("Bad replication data", e);
         result = ExitCode.BAD_INPUT_DATA;
      }

      return result;
   }

   private static ExitCode doExport(CmdArguments cmdArg, URL riatBaseURL,
            InputStream sslTrustStore)
            throws InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException, IOException
   {
      _log.info("Start executing full data export");
      (new ExportDataCmd(riatBaseURL, sslTrustStore, cmdArg)).execute();
      _log.info("Done");

      // Reached only when execute returned normally; failures leave through exceptions handled in
      // doCmd.
      return ExitCode.OK;
   }

   private static CmdArguments parseCmdLine(String[] args)
   {
      // Fewer than three arguments is a usage error; a fourth argument is optional and any beyond
      // it are ignored.
      if (args.length < ARGS_REQUIRED_NB)
      {
         throw new IllegalArgumentException("Too few arguments!");
      }

      CmdArguments cmdArgs = new CmdArguments();

      int argInd = 0;
      // For example, export -fstate.dat -uadmin sets exportMode, file state.dat and user name
      // admin, and leaves the password null, so main prompts for it.
      cmdArgs.exportMode = args[argInd].equals(ARG_EXPORT_CMD);
      if (!cmdArgs.exportMode && !args[argInd].equals(ARG_IMPORT_CMD))
      {
         throw new IllegalArgumentException(String.format("Unrecognized mode '%s'!", args[argInd]));
      }

      ++argInd;
      // The flags are positional, with the file second and the user name third, and each is
      // checked only by its prefix, so -f alone yields an empty file name.
      if (!args[argInd].startsWith(ARG_FILE))
      {
         throw new IllegalArgumentException("No file name provided!");
      }

      cmdArgs.file = args[argInd].substring(ARG_FILE.length());

      ++argInd;
      if (!args[argInd].startsWith(ARG_USER_NAME))
      {
         throw new IllegalArgumentException("No user name provided!");
      }

      cmdArgs.userName = args[argInd].substring(ARG_USER_NAME.length());

      if (args.length > ARGS_REQUIRED_NB)
      {
         ++argInd;
         // A fourth argument that does not start with -p is skipped silently and the password
         // stays null.
         if (args[argInd].startsWith(ARG_PASSWORD))
         {
            cmdArgs.userPass = args[argInd].substring(ARG_PASSWORD.length());
         }
      }

      return cmdArgs;
   }

   private static void promptForPass(CmdArguments cmdArg) throws IOException
   {
      Console console = System.console();
      if (console == null)
      {
         throw new IllegalArgumentException(
                  "No way to ask for password, provide it via command line param!");
      }

      // readPassword does not echo the typed characters; a null result at end of input is treated
      // like an empty password.
      char[] pass = console.readPassword("Password:");
      if (pass == null || pass.length == 0)
      {
         throw new IllegalArgumentException("No password provided!");
      }

      cmdArg.userPass = new String(pass);
   }

   private static URL locateRIAT()
   {
      try
      {
         Properties jndi = new Properties();
         jndi.load(new FileInputStream(RIAT_LOCATION_PARAMS));

         // The provider URL property is used as the server base URL; a malformed value throws
         // MalformedURLException, an IOException, and is wrapped like a read failure.
         return new URL(jndi.getProperty("java.naming.provider.url"));
      }
      catch (IOException e)
      {
         throw new com.vmware.vim.sso.client.exception.InternalError("Corrupted SSO instalation!", e);
      }
   }

   private static InputStream openTrustStrore() throws FileNotFoundException
   {
      return new FileInputStream(SSL_TRUST_STORE);
   }

   private static void dumpUsage()
   {
      System.out.println(String
               .format("Usage: repl_tool %s|%s %s< file> %s<user_name> [%s<password>]",
                        ARG_IMPORT_CMD, ARG_EXPORT_CMD, ARG_FILE, ARG_USER_NAME, ARG_PASSWORD));
   }

   private static void logError(String msg, Exception e)
   {
      // The full stack trace appears only at debug level; the error level shows just the message.
      _log.debug(msg, e);
      _log.error(msg);
   }
}
