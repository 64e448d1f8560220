package com.rsa.riat.tools.uninstall;

import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.FileFilter;

/**
 * Delete log files command.

 */
public class DeleteLogFiles extends AbstractUninstallAction
{
	public void execute() throws CLUExitException
	{
        // Does nothing unless log deletion was requested.
        if (!arguments.isDeleteLogs())
            return;

		info("delete-logs");

		File logDir = new File(arguments.getImsHome() + File.separator + "logs");

		// Delete all log files that start with 'ims' from the logs directory
		File[] imsLogs = logDir.listFiles(new FileFilter()
		{
			public boolean accept(File file)
			{
				// Only regular files whose names start with "ims" match; directories, including
				// backup, are handled separately below.
				if (file.isFile() && file.getName().startsWith("ims"))
					return true;

				return false;
			}
		});

		// No listing when the logs directory does not exist
		if (imsLogs != null)
		{
			for (File file : imsLogs)
			{
				if (isVerbose())
					verbose("Deleting: " + file.getAbsolutePath());

				// Delete the file
				delete(file);
			}
		}

		// Delete the ims log backup folder
		File imsBackups = new File(logDir, "backup");

		if (imsBackups.exists())
		{
			if (isVerbose())
				verbose("Deleting: " + imsBackups.getAbsolutePath());

			// Delete the backup directory and its files
			delete(imsBackups);
		}
	}
}
