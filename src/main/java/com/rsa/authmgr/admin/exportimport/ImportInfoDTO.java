/*
 * Holds the outcome of an import as a serializable bean of counters: tokens and users are each
 * counted as imported, skipped or overwritten, plus a warning count. Every field is an int with a
 * plain getter and setter, so the numbers are whatever the server side sets. Nothing here checks
 * that they are non-negative or that they agree with each other.
 */
package com.rsa.authmgr.admin.exportimport;

import java.io.Serializable;

/**
 * Data used to transfer import information from the server to the client.
 *
 */
public class ImportInfoDTO implements Serializable {

    private static final long serialVersionUID = 2216263996632883947L;

    /**
     * All counters start at zero, so a category the import never set reads as zero on the client
     * rather than as missing.
     */
    private int numTokensImported   = 0;

    private int numTokensSkipped    = 0;

    private int numTokensOverwritten = 0;

    private int numUsersImported   = 0;

    private int numUsersOverwritten = 0;

    private int numUsersSkipped    = 0;

    /**
     * Warnings are counted apart from the token and user categories.
     */
    private int numWarnings = 0;

    public int getNumTokensImported() {
        return numTokensImported;
    }

    public void setNumTokensImported(final int numTokensImported) {
        this.numTokensImported = numTokensImported;
    }

    public int getNumTokensSkipped() {
        return numTokensSkipped;
    }

    public void setNumTokensSkipped(final int numTokensSkipped) {
        this.numTokensSkipped = numTokensSkipped;
    }

    public int getNumTokensOverwritten() {
        return numTokensOverwritten;
    }

    public void setNumTokensOverwritten(final int numTokensOverwritten) {
        this.numTokensOverwritten = numTokensOverwritten;
    }

    public int getNumUsersImported() {
        return numUsersImported;
    }

    public void setNumUsersImported(final int numUsersImported) {
        this.numUsersImported = numUsersImported;
    }

    public int getNumUsersOverwritten() {
        return numUsersOverwritten;
    }

    public void setNumUsersOverwritten(final int numUsersOverwritten) {
        this.numUsersOverwritten = numUsersOverwritten;
    }

    public int getNumUsersSkipped() {
        return numUsersSkipped;
    }

    public void setNumUsersSkipped(final int numUsersSkipped) {
        this.numUsersSkipped = numUsersSkipped;
    }

    public int getNumWarnings() {
        return numWarnings;
    }

    public void setNumWarnings(final int numWarnings) {
        this.numWarnings = numWarnings;
    }

}
