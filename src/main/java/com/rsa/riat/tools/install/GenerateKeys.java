package com.rsa.riat.tools.install;

import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.security.keymanager.tools.InstallKeyCmd;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;

/**
 * This install action is responsible for generating the Exemplar keys.
 *
 */
public class GenerateKeys
   extends AbstractInstallAction
{

   /**
    * Generate the Exemplar keys as needed.
    *
    * @throws CLUExitException when something happens while trying to generate keys
    */
   public void execute() throws CLUExitException
   {
      // A package install supplies its keys, so none are generated here.
      if (arguments.isPackageInstall())
      {
         // Keys are not generated for a package install.
         return;
      }

      info("generate-keys");

      File systemSRK = new File(arguments.getWebInfClassesDir() + File.separator + "SYSTEM.SRK");

      // An existing SRK file is replaced
      if (systemSRK.exists())
      {
         warn("warn-file-exists", systemSRK.getAbsolutePath());
         // The delete result is unchecked; InstallKeyCmd is then run to create a new SYSTEM.SRK.
         systemSRK.delete();
      }

      // The file permissions are restricted after the key manager has created the file
      try
      {
         JdbcTemplateProvider provider = getTemplateProvider(arguments.getRsaUser(),
                  arguments.getRsaUserPassword());

         try
         {
            InstallKeyCmd cmd = new InstallKeyCmd();
            cmd.setMasterPwd(arguments.getMasterPassword());
            cmd.setDataSource(provider.getDataSource());
            cmd.setSilent(true);
            cmd.execute();
         }
         finally
         {
            // The data source is always destroyed, even when key install fails.
            provider.destroy();
         }

         // Permissions can be restricted only after InstallKeyCmd has created the file.
         FileUtils.chmod(systemSRK, true, false, false);
      }
      catch (Exception e)
      {
         throw Utils.convertToExitException(arguments.getDatabaseType(), e,
                  "generate-keys-failed", CLUExitCodes.CASTLE_DB_ENCRYPTION_KEY_GENERATION_ERROR);
      }
   }
}
