/*
 * Gathers uninstall choices from a jargs command line: addOptions registers three boolean flags
 * and two tablespace string options, parse reads them after the superclass parse, and validate
 * checks the common arguments. Boolean fields keep false unless their flag was given, and the
 * tablespace strings are null when omitted. The calls must run in order, addOptions before the
 * parser parses, then parse, then validate, because validate branches on the flag parse sets.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.internal.Utils;

import jargs.gnu.CmdLineParser;

public class UninstallArguments extends CommandArguments
{
    public UninstallArguments(CmdLineParser parser)
    {
        super(parser);
    }

    /**
     * Delete schema and data option.
     */
    private CmdLineParser.Option deleteSchemaDataOpt;

    /**
     * Delete files option.
     */
    private CmdLineParser.Option deleteFilesOpt;

    /**
     * Delete logs option.
     */
    private CmdLineParser.Option deleteLogsOpt;

    private boolean deleteSchemaAndData;

    private boolean deleteFiles;

    private boolean deleteLogs;

    private CmdLineParser.Option rsaDataOpt;

    private CmdLineParser.Option rsaIndexOpt;

    private String tsRsaData;

    private String tsRsaIndex;

    /**
     * Parse the arguments.
     *
     * @throws IllegalArgumentException
     */
    @Override
    public void parse() throws IllegalArgumentException
    {
        super.parse();
        // getOptionValue gives null for an absent flag, so each null check keeps the current
        // value, false or one set through a setter, and avoids unboxing null.
        Boolean temp = (Boolean)this.parser.getOptionValue(this.deleteSchemaDataOpt);
        if (temp != null)
        {
            this.deleteSchemaAndData = temp;
        }

        temp = (Boolean)this.parser.getOptionValue(this.deleteFilesOpt);
        if (temp != null)
        {
            this.deleteFiles = temp;
        }

        temp = (Boolean)this.parser.getOptionValue(this.deleteLogsOpt);
        if (temp != null)
        {
            this.deleteLogs = temp;
        }

        // get TS RSA_DATA if available
        this.tsRsaData = (String)this.parser.getOptionValue(this.rsaDataOpt);

        // get TS RSA_INDEX if available
        this.tsRsaIndex = (String)this.parser.getOptionValue(this.rsaIndexOpt);
    }

    /**
     * Validate the arguments.
     *
     * @throws IllegalArgumentException
     */
    @Override
    public void validate() throws IllegalArgumentException
    {
        // Depends on deleteSchemaAndData from parse or its setter; the two branches differ only in
        // the second flag passed to the superclass check.
        if (isDeleteSchemaAndData())
        {
            super.validate(false, false, null, null);
            // Runs only when schema and data deletion was asked for; its return value is not kept
            // here, and anything it throws propagates out of validate.
            Utils.getServerAccessInfo(getMasterPassword());
        }
        else
        {
            super.validate(false, true, null, null);
        }
    }

    /**
     * Add command arguments.
     */
    @Override
    public void addOptions()
    {
        // The common options must be registered first, and all of these before the parser runs, or
        // parse reads null for every option.
        super.addOptions();
        this.deleteSchemaDataOpt = this.parser.addBooleanOption("delete-data-schema");
        this.deleteFilesOpt = this.parser.addBooleanOption("delete-files");
        this.deleteLogsOpt = this.parser.addBooleanOption("delete-logs");
        // Free-text values that are not checked in validate, so they reach callers as typed or
        // null.
        this.rsaDataOpt = this.parser.addStringOption("tablespace-data");
        this.rsaIndexOpt = this.parser.addStringOption("tablespace-index");
    }

    public boolean isDeleteSchemaAndData()
    {
        return this.deleteSchemaAndData;
    }

    public void setDeleteSchemaAndData(final boolean deleteSchemaAndData)
    {
        this.deleteSchemaAndData = deleteSchemaAndData;
    }

    public boolean isDeleteFiles()
    {
        return this.deleteFiles;
    }

    public void setDeleteFiles(final boolean deleteFiles)
    {
        this.deleteFiles = deleteFiles;
    }

    public boolean isDeleteLogs()
    {
        return this.deleteLogs;
    }

    public void setDeleteLogs(final boolean deleteLogs)
    {
        this.deleteLogs = deleteLogs;
    }

    public void setTsRsaData(String tsRsaData)
    {
        this.tsRsaData = tsRsaData;
    }

    public String getTsRsaData()
    {
        return this.tsRsaData;
    }

    public void setTsRsaIndex(String tsRsaIndex)
    {
        this.tsRsaIndex = tsRsaIndex;
    }

    public String getTsRsaIndex()
    {
        return this.tsRsaIndex;
    }

}
