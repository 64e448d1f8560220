package com.rsa.security.keymanager.tools;

import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.tools.common.CLUException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Manages the secrets kept in the system fields, protected by the master
 * password. Action "load" stores every "name=value" entry of the input (in
 * java.util.Properties form) as a text field; "export" writes all fields to a
 * file encrypted under the file password; "import" reads such a file. The
 * fields are saved after a load or an import.
 */
public class ManageSecretsCmd
{
    private static final String LOAD = "load";
    private static final String EXPORT = "export";
    private static final String IMPORT = "import";

    private InputStream inputStream;
    private String action;
    private char[] masterPwd;
    private char[] filePwd;
    private String fileName;
    private boolean silent = false;

    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setMasterPwd(char[] masterPwd)
    {
        this.masterPwd = masterPwd;
    }

    public void setFilePwd(char[] filePwd)
    {
        this.filePwd = filePwd;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * @param silent true to print no progress messages
     */
    public void setSilent(boolean silent)
    {
        this.silent = silent;
    }

    /**
     * Runs the action.
     *
     * @throws CLUException if the action is unknown, or the secrets cannot be read or stored
     */
    public void execute() throws CLUException
    {
        // Export and import are matched before load, all case-insensitively, and they need no
        // input stream.
        if (EXPORT.equalsIgnoreCase(action) || IMPORT.equalsIgnoreCase(action))
        {
            transfer(EXPORT.equalsIgnoreCase(action));
            return;
        }
        if (!LOAD.equalsIgnoreCase(action))
        {
            throw new CLUException("Unknown action: " + action);
        }
        if (inputStream == null)
        {
            throw new CLUException("No secrets to load");
        }
        Properties secrets = new Properties();
        try
        {
            try
            {
                secrets.load(inputStream);
            }
            finally
            {
                // Closed even when parsing fails, so the stream is released on every path.
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            throw new CLUException("Unable to read the secrets", e);
        }
        try
        {
            FieldsManager fields = PropertiesLoaderUtil.getPropertiesLoader(masterPwd);
            // Every entry is set before the single save below, so if any set fails, saveFields is
            // not reached in this run.
            for (Map.Entry<Object, Object> e : secrets.entrySet())
            {
                // The casts hold because Properties.load stores only String keys and values.
                fields.setTextField((String) e.getKey(), ((String) e.getValue()).toCharArray());
            }
            fields.saveFields();
        }
        catch (Exception e)
        {
            throw new CLUException("Unable to store the secrets", e);
        }
        // Counts distinct names: a key repeated in the input is stored once, with its last value.
        message("Loaded " + secrets.size() + " secrets");
    }

    /**
     * Exports the fields to the file, or imports them from it and saves them.
     */
    private void transfer(boolean export) throws CLUException
    {
        // Checked before the fields are opened, so a missing name fails without touching them.
        if (fileName == null)
        {
            throw new CLUException("No file given");
        }
        try
        {
            FieldsManager fields = PropertiesLoaderUtil.getPropertiesLoader(masterPwd);
            if (export)
            {
                OutputStream out = new FileOutputStream(fileName);
                try
                {
                    fields.exportFields(out, filePwd, false);
                }
                finally
                {
                    out.close();
                }
            }
            else
            {
                InputStream in = new FileInputStream(fileName);
                try
                {
                    fields.importFields(in, filePwd, false);
                }
                finally
                {
                    in.close();
                }
                // Saved only after the input file is closed and the import succeeded; an export
                // changes no fields and saves nothing.
                fields.saveFields();
            }
        }
        catch (Exception e)
        {
            // The action appears as given, e.g. "Unable to IMPORT the secrets of s.dat".
            throw new CLUException("Unable to " + action + " the secrets of " + fileName, e);
        }
        message((export ? "Exported the secrets to " : "Imported the secrets of ") + fileName);
    }

    private void message(String text)
    {
        if (!silent)
        {
            System.out.println(text);
        }
    }
}
