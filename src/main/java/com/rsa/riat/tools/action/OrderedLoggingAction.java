/*
 * Provides a base for ordered actions that sends messages both to the console through
 * ConfigureRIATCmd.printMsg and to its trace or action logs at a chosen level. warn and info print
 * a keyed message and also log its formatted text, installInfo writes to the action log, and
 * verbose writes only to the trace log. printKrb5ConfFile reads krb5.conf from the directory named
 * by the properties.directory system property, which CommandArguments.detectLocations sets.
 */
package com.rsa.riat.tools.action;

import com.rsa.ims.logging.Level;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.OrderedAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public abstract class OrderedLoggingAction extends OrderedAction
{
    /**
     * The key and arguments are used twice: once for the console message and once, formatted, for
     * the WARN trace entry.
     */
    protected void warn(String key, Object... args) {
        printMsg(key, args);
        ConfigureRIATCmd.TRACE_LOG.log(Level.WARN, ConfigureRIATCmd.format(key, args));
    }

    protected void info(String key, Object... args) {
        printMsg(key, args);
        ConfigureRIATCmd.TRACE_LOG.log(Level.INFO, ConfigureRIATCmd.format(key, args));
    }
    
    protected void installInfo(String msg) {
        ConfigureRIATCmd.actionLog(Level.INFO, msg);
    }
    
    /**
     * Unlike the one-argument form, this overload logs at ERROR and attaches the throwable.
     */
    protected void installInfo(String msg, Throwable throwable) {
        ConfigureRIATCmd.actionLog(Level.ERROR, msg, throwable);
    }
    
    protected void verbose(String msg) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.VERBOSE, msg);
    }
    
    protected void verbose(String msg, Throwable throwable) {
        ConfigureRIATCmd.TRACE_LOG.log(Level.VERBOSE, msg, throwable);
    }
    
    /**
     * Lets callers skip building verbose strings when that level is off.
     */
    protected boolean isVerbose() {
        return ConfigureRIATCmd.TRACE_LOG.isEnabled(Level.VERBOSE);
    }
    
    protected void printMsg(String key, Object... args) {
        ConfigureRIATCmd.printMsg(key, args);
    }
    
    /**
     * The result starts with the file's canonical path and then holds each line of the file
     * followed by Utils.NL. If opening or reading fails, the result is whatever was gathered plus
     * an "Error reading" note with the absolute path, so no IOException escapes.
     */
    protected String printKrb5ConfFile() {
        String etc = System.getProperty("properties.directory");
        File confFile = new File(etc, "krb5.conf");
        StringBuilder contents = new StringBuilder();
        try {
           BufferedReader input =  
                new BufferedReader(new FileReader(confFile));
           contents.append("Contents of ")
                   .append(confFile.getCanonicalPath())
                   .append(Utils.NL);
            try {
                String line = null;
                while((line = input.readLine()) != null){
                    contents.append(line).append(Utils.NL);
                }
            }
            finally {
                // Closing in finally releases the reader even when readLine throws; a failure from
                // close itself lands in the outer catch.
                input.close();
            }
        }
        catch (IOException ex) {
            contents.append("Error reading ")
                    .append(confFile.getAbsolutePath());
        }
        return contents.toString();
    }
}
