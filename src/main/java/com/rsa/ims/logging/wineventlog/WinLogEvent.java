/*
 * Base for Windows event-log events: id holds the event ID and msgArgs the selector codes that
 * subclasses use to build arguments; by default none are built.
 */
package com.rsa.ims.logging.wineventlog;

import com.rsa.ims.logging.GUIDNameResolver;
import com.rsa.ims.logging.auditsys.events.LogEvent;

import java.util.ArrayList;

public abstract class WinLogEvent {
    public static final String[] EMPTY_STRING = new String[0];
    public int id;

    public ArrayList<Integer> msgArgs = new ArrayList<Integer>();

    public String[] buildArguments(GUIDNameResolver sdnr, GUIDNameResolver isnr, LogEvent le) {
        return EMPTY_STRING;
    }
    
}
