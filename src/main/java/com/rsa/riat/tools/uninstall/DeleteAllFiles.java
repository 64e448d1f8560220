package com.rsa.riat.tools.uninstall;

import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Delete all files command.
 * <p>
 *
 */
public class DeleteAllFiles extends AbstractUninstallAction
{
    /**
     * Paths in this file are relative to the IMS home; the file itself is deleted last, after
     * every path it lists.
     */
    private static final String CONTENTS_FILE = ".ims.files.txt";
    
    public void execute() throws CLUExitException
    {
        // Does nothing unless file deletion was requested.
        if (!arguments.isDeleteFiles())
            return;

        info("delete-files");
        
        // Delete all web app files
        delete("webapps" + File.separator + "ims");

        // Delete all util files
        delete("utils");

        // Delete all third party license files
        delete("thirdparty-license");
        
        // Delete the files listed in the contents file
        File contentsFile = new File(arguments.getImsHome() + File.separator + CONTENTS_FILE);

        try
        {
            // Each line of the contents file is a path relative to the IMS home; a missing
            // contents file just skips this step.
            if (contentsFile.exists())
            {
                // Read the file
                InputStream is = new FileInputStream(contentsFile);

                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String file;

                    // Reads until readLine returns null at end of file; blank lines are skipped
                    // so they never resolve to the home directory path itself.
                    do
                    {
                        file = reader.readLine();

                        // Only the emptiness test trims; the untrimmed line is passed on, so
                        // surrounding spaces stay part of the path.
                        if (file != null && file.trim().length() > 0)
                            delete(file);
                    }
                    while (file != null);
                }
                finally
                {
                    // Closed before the contents file itself is deleted below, since an open file
                    // cannot be removed on some platforms.
                    is.close();
                }
                
                // Delete the contents file itself
                delete(contentsFile);
            }
        }
        catch (FileNotFoundException e)
        {
            // A failure to open or read is only logged: execute still returns normally, and the
            // contents file is left in place.
            verbose("Error opening: " + CONTENTS_FILE, e);
        }
        catch (IOException e)
        {
            verbose("Error processing: " + CONTENTS_FILE, e);
        }
    }
    
    private void delete(String path)
    {
        // Create a file from a file/dir path relative to the IMS home directory
        delete(new File(arguments.getImsHome() + File.separator + path));
    }
}
