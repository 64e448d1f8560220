/*
 * Holds the outcome of an export as a serializable bean: counts of tokens and users exported, the
 * export file name, and a tokens-only flag, each read and written through a plain getter and
 * setter pair.
 */
package com.rsa.authmgr.admin.exportimport;

import java.io.Serializable;

/**
 * Data used to transfer export information from the server to the client.
 *
 */
public class ExportInfoDTO implements Serializable {
    private static final long serialVersionUID = 2216263996632883947L;

    /**
     * Both counts start at zero, so a DTO whose setters are never called reports nothing exported.
     */
    private int numTokensExported  = 0;

    private int numUsersExported   = 0;

    /**
     * Null until set, since it has no initializer.
     */
    private String exportFileName;

    private boolean tokensOnly;

    public int getNumTokensExported() {
        return numTokensExported;
    }

    public void setNumTokensExported(final int numTokensExported) {
        this.numTokensExported = numTokensExported;
    }

    public int getNumUsersExported() {
        return numUsersExported;
    }

    public void setNumUsersExported(final int numUsersExported) {
        this.numUsersExported = numUsersExported;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(final String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public boolean isTokensOnly() {
        return tokensOnly;
    }

    public void setTokensOnly(final boolean tokensOnly) {
        this.tokensOnly = tokensOnly;
    }

}
