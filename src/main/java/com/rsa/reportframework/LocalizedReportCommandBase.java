package com.rsa.reportframework;

import com.rsa.command.TargetableCommand;

import java.util.Locale;

/**
 * Base of the report commands whose results hold localized strings. The
 * locale is the caller's default locale unless one is set, and travels with
 * the command to the server.
 */
public abstract class LocalizedReportCommandBase extends TargetableCommand {

    private static final long serialVersionUID = -1358946126627542815L;

    /**
     * Read from the JVM default when the command is constructed, so a later change of that default
     * does not reach an existing command.
     */
    private Locale locale = Locale.getDefault();

    /**
     * @return the locale the report strings are returned in
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @param locale the locale the report strings are returned in
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
