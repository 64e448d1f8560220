/*
 * Base for uninstall actions. It keeps the uninstall arguments and offers a delete helper that
 * removes a file or a whole directory tree. If that fails, the helper falls back to deletion at
 * JVM exit, and if that also fails, to a warning.
 */
package com.rsa.riat.tools.uninstall;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.UninstallArguments;
import com.rsa.tools.common.action.Arguments;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Uninstall action implementation base class.
 * <p>
 *
 */
public abstract class AbstractUninstallAction extends OrderedLoggingAction
{
    protected UninstallArguments arguments;
    
    public void setArguments(Arguments arguments)
    {
        this.arguments = (UninstallArguments)arguments;
    }
    
    /**
     * A missing file is skipped silently, and IOExceptions are never passed on, so callers can
     * delete a series of paths without stopping at the first failure.
     */
    protected void delete(File file)
    {
    	if (file.exists())
    	{
            if (isVerbose())
                verbose("Deleting: " + file.getAbsolutePath());

            // Delete the file
            try
            {
                FileUtils.forceDelete(file);
            }
            catch (IOException e)
            {
            	// Not possible to delete right now, delete on exit now
            	try
            	{
            		FileUtils.forceDeleteOnExit(file);
            	}
            	catch (IOException e1)
            	{
	                if (file.isDirectory())
	                    warn("warn-delete-dir", file.getAbsolutePath());
	                else
	                    warn("warn-delete-file", file.getAbsolutePath());
            	}
            }
    	}
    }
}
