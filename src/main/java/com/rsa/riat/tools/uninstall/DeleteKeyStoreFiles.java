/*
 * Removes the four key store files from the security directory, then removes the directory only if
 * it is left empty. Each decision is logged when verbose.
 */
package com.rsa.riat.tools.uninstall;

import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;

/**
 * Delete key store files command.
 * <p>
 *
 */
public class DeleteKeyStoreFiles extends AbstractUninstallAction
{
	public void execute() throws CLUExitException
	{
		info("delete-security");
        String securityDir = arguments.getSecurityDir();
 
        // Delete the key store files
        delete(new File(securityDir + File.separator + "root-ca.jks"));
        delete(new File(securityDir + File.separator + "root-trust.jks"));
        delete(new File(securityDir + File.separator + "server-identity.jks"));
        delete(new File(securityDir + File.separator + "admin.jks"));

        // See if the directory is empty. If it is we can delete it.
        File securityDirFile = new File(securityDir);

        // The exists check comes first, so a missing directory is only reported and never listed.
        if (securityDirFile.exists())
        {
            verbose("security directory exists. Checking if empty");
            File files[] = securityDirFile.listFiles();

            // A null listing, returned when the path is not a readable directory, counts as empty,
            // so deletion is still attempted. Any remaining file keeps the directory.
            if (files == null || files.length < 1)
            {
                verbose("security directory is empty. Deleting");
                delete(securityDirFile);
            }
            else
            {
                if (isVerbose())
                    verbose("security directory is not empty. Not deleting");
            }
        }
        else if (isVerbose())
        {
            verbose("security directory does not exist");
        }
    }
}
