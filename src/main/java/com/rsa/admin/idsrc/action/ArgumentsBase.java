/*
 * Base for command-line argument holders that keeps the jargs parser and an interactive flag, both
 * fixed at construction, while subclasses supply parsing and validation.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.tools.common.action.Arguments;

import jargs.gnu.CmdLineParser;

public abstract class ArgumentsBase implements Arguments {
    private boolean interactive = false;
    private CmdLineParser parser;

    public ArgumentsBase(CmdLineParser parser, boolean interactive) {
        this.parser = parser;
        this.interactive = interactive;
    }

    public CmdLineParser getParser() {
        return this.parser;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public abstract void validate() throws IllegalArgumentException;

    public abstract void parse() throws IllegalArgumentException;

    /**
     * Does nothing by default; subclasses may override it to ask for missing values.
     */
    protected void prompt() {
    }
}
