package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * This install action is responsible for creating the _node.pkg file.
 *
 */
public class GeneratePackage
   extends AbstractInstallAction
{

   /**
    * Generates the _node.pkg file if needed.
    *
    * @throws CLUExitException when an issue happens creating the package file
    */
   public void execute() throws CLUExitException
   {
      DatabaseType dbType = arguments.getDatabaseType();

      // Simply return if this is a hsql db or a package install
      if (dbType == DatabaseType.HSQLDB || arguments.isPackageInstall())
      {
         return;
      }

      info("generate-package");

      try
      {
         Utils.updateNodePkg(arguments.getMasterPassword(), arguments.getUtilsDir(),
                  arguments.getSecurityDir(),
                  arguments.getWebInfClassesDir());
      }
      catch (CLUException e)
      {
         throw new CLUExitException(ConfigureRIATCmd.format("generate-package-failed", e.getLocalizedMessage()),
                  e.getCause(),
                  CLUExitCodes.NODE_PACKAGE_CREATION_ERROR);
      }
   }
}
