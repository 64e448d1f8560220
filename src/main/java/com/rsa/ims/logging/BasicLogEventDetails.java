/*
 * Holds one log event's fields and renders them in two ways: getMsgAsArray gives a positional
 * array, and toString gives a comma-joined line. Each instance gets a fresh GUID and, unless a
 * time is supplied, the current clock time. The client IP comes from the calling thread's
 * LogContext; if none is present, an empty string is used and written back there. The host name is
 * resolved once per class load, but Global.NODE_HOSTNAME is consulted again on each read.
 */
package com.rsa.ims.logging;

import com.rsa.common.Global;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This is the base implementation for LogEventDetails
 */
public class BasicLogEventDetails implements Serializable, LogEventDetails {

    private static final long serialVersionUID = 6580655046634525862L;

    /**
     * Initial capacity of the log string buffer.
     */
    private static final int LOGBUFSIZE = 1024;

    /**
     * Static, so it is not part of the serialized form; it stays null if the lookup in the static
     * block fails.
     */
    private static String hostname;

    private final String guid = new IMSGUID().toString();

    private final Level logLevel;

    /**
     * The IP address of the client. Never null.
     */
    private String clientIP;

    private final long time;

    private final String messageID;

    private final String resultAction;

    private final String resultReason;

    private final String[] msgArgs;

    private final String loggerName;

    private static final String TRACE_COMPONENT_ID_PREFIX = "trace";

    static {
        hostname = Global.NODE_HOSTNAME;
        try {
            if (hostname == null) {
                hostname = InetAddress.getLocalHost().getCanonicalHostName();
            }
        } catch (UnknownHostException e) {
            // A host lookup failure is reported on stderr only; class loading continues with a
            // null fallback name.
            System.err.println("ERROR: Failed to get local host name!");
        }
    }

    public BasicLogEventDetails(Level level, String logMessageID, String action, String reason, String[] args,
            String name) {
        this(level, logMessageID, action, reason, args, name, System.currentTimeMillis());
    }

    public BasicLogEventDetails(Level level, String logMessageID, String action, String reason, String[] args,
            String name, long time) {

        logLevel = level;
        messageID = logMessageID;
        resultAction = action;
        resultReason = reason;
        msgArgs = args;
        loggerName = name;
        this.time = time;

        clientIP = (String) LogContext.getLogContext("clientIP");
        // Storing the empty default back into the thread's context lets later events on the same
        // thread find it without repeating this step.
        if (clientIP == null) {
            // Set default clientIP
            clientIP = "";
            LogContext.setLogContext("clientIP", clientIP);
        }
    }

    public String[] getMsgAsArray() {
        int argsLen = (msgArgs == null ? 0 : msgArgs.length);
        // Seven fixed slots come before the arguments; for example, two arguments give a
        // nine-element array with the arguments at indexes 7 and 8, and null arguments give
        // exactly seven elements.
        String[] msg = new String[7 + argsLen];
        msg[0] = clientIP;
        msg[1] = getHostname();
        msg[2] = loggerName;
        msg[3] = logLevel.getName();
        msg[4] = messageID;
        msg[5] = resultAction;
        msg[6] = resultReason;

        int pos = 7;

        if (msgArgs != null) {
            System.arraycopy(msgArgs, 0, msg, pos, msgArgs.length);
            pos += msgArgs.length;
        }

        return msg;
    }

    public String getGuid() {
        return guid;
    }

    public Level getLevel() {
        return logLevel;
    }

    public String[] getMsgArgs() {
        return msgArgs;
    }

    public String getMessageID() {
        return messageID;
    }

    public static String getHostname() {
        // Checked on every call, so a node host name set after class loading takes precedence over
        // the one cached at startup.
        return (Global.NODE_HOSTNAME == null ? hostname : Global.NODE_HOSTNAME);
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getResultAction() {
        return resultAction;
    }

    public String getResultReason() {
        return resultReason;
    }

    public long getTime() {
        return time;
    }

    /**
     * Escape the ',' char with '\'.
     */
    private String escapeComma(String s) {
        if (s == null) {
            return s;
        }

        if (s.indexOf(',') == -1) {
            return s;
        }

        StringBuffer buf = new StringBuffer(s);

        int l = buf.length();
        for (int i = 0; i < l; i++) {
            if (buf.charAt(i) == ',') {
                // Inserting at i pushes the comma to i+1. The extra i++ skips it and l++ tracks
                // the longer buffer, so "a,b" becomes "a\,b" without looping forever.
                buf.insert(i, '\\');
                i++;
                l++;
            }
        }

        return buf.toString();
    }

    private void appendString(StringBuffer buffer, String str) {
        if (str == null) {
            // A null field is written as nothing, so the commas around it still keep every later
            // field in its position.
            buffer.append("");
        } else {
            buffer.append(str);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(LOGBUFSIZE);

        // Loggers whose names start with "trace" have their arguments appended unescaped; all
        // others have commas escaped. A null logger name throws here.
        boolean isTraceLog = loggerName.startsWith(TRACE_COMPONENT_ID_PREFIX);

        appendString(buffer, getHostname());
        buffer.append(",");
        appendString(buffer, getMessageID());
        buffer.append(",");
        appendString(buffer, getResultAction());
        buffer.append(",");
        appendString(buffer, getResultReason());

        if (msgArgs != null) {
            if (isTraceLog) {
                for (String msgArg : msgArgs) {
                    buffer.append(",");
                    appendString(buffer, msgArg);
                }
            } else {
                for (String msgArg : msgArgs) {
                    buffer.append(",");
                    appendString(buffer, escapeComma(msgArg));
                }
            }
        }

        return buffer.toString();

    }
}
