package com.rsa.ims.logging;

import com.rsa.common.Global;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Basic implementation of {@link LogEventDetails}. It does <b>NOT</b> do
 * something like localization of messages, but just sends out an array of
 * strings, with an unique message ID.
 * 
 * 
 */
public class BasicLogEventDetails implements Serializable, LogEventDetails
{
    private static final long serialVersionUID = 6580655046634525862L;
    private static final int LOGBUFSIZE = 1024;

    private static final String TRACE_COMPONENT_ID_PREFIX = "trace"; //$NON-NLS-1$

    private final String guid;
    private final Level logLevel;
    private String clientIP;

    private final String messageID;

    private final String resultAction;
    private final String resultReason;

    private final String[] msgArgs;

    private final String loggerName;

    private static String HOSTNAME = Global.NODE_HOSTNAME;;
    static
    {
        try
        {
            if (HOSTNAME == null)
            {
                HOSTNAME = InetAddress.getLocalHost().getCanonicalHostName();
            }
        }
        catch (UnknownHostException e)
        {
            System.err.println("ERROR: Failed to get local host name!"); //$NON-NLS-1$
        }
    }

    private final long time;

    /**
     * Creates an instance of BasicLogEventDetails given a list of parameters.
     * 
     * @param logLevel
     *            LogLevel of the message
     * 
     * @param messageID
     *            ID of the message
     * 
     * @param resultAction
     *            Result action of the event
     * 
     * @param resultReason
     *            Result reason of the event
     * 
     * @param msgArgs
     *            If there are parameters in the message, it is passed in msgArgs
     * 
     * @param loggerName
     *            The name of the logger which is sending this log.
     */
    public BasicLogEventDetails(Level logLevel, String messageID, String resultAction, String resultReason,
            String[] msgArgs, String loggerName)
    {
        this(logLevel, messageID, resultAction, resultReason, msgArgs, loggerName, System.currentTimeMillis());
    }

    /**
     * Creates an instance of BasicLogEventDetails given a list of parameters.
     * 
     * @param logLevel
     *            LogLevel of the message
     * 
     * @param messageID
     *            ID of the message
     * 
     * @param resultAction
     *            Result action of the event
     * 
     * @param resultReason
     *            Result reason of the event
     * 
     * @param msgArgs
     *            If there are parameters in the message, it is passed in msgArgs
     * 
     * @param loggerName
     *            The name of the logger which is sending this log.
     * @param time
     *            Time event took place
     */
    public BasicLogEventDetails(final Level logLevel, final String messageID, final String resultAction, final String resultReason,
            final String[] msgArgs, final String loggerName, final long time)
    {
        this.guid = new IMSGUID().toString();
        this.logLevel = logLevel;
        this.messageID = messageID;
        this.resultAction = resultAction;
        this.resultReason = resultReason;
        this.msgArgs = msgArgs;
        this.loggerName = loggerName;
        this.time = time;

        // check if we can get log context clientIP
        clientIP = (String) LogContext.getLogContext("clientIP");
        if (clientIP == null)
        {
            clientIP = "";
            LogContext.setLogContext("clientIP", clientIP);
        }
    }

    public String[] getMsgAsArray()
    {
        String[] msg = new String[7 + ((msgArgs == null) ? 0 : msgArgs.length)];
        int msgIndex = 0;

        // fill in header
        msg[msgIndex++] = clientIP;
        msg[msgIndex++] = getHostname();
        msg[msgIndex++] = loggerName;
        msg[msgIndex++] = logLevel.getName();

        // fill in message ID
        msg[msgIndex++] = messageID;

        // fill in result action and reason, between messageID and msgArgs
        msg[msgIndex++] = resultAction;
        msg[msgIndex++] = resultReason;

        // fill in msgArgs
        if (null != msgArgs)
        {
            System.arraycopy(msgArgs, 0, msg, msgIndex, msgArgs.length);
            msgIndex += msgArgs.length;
        }

        return msg;
    }

    @Override
    public String getGuid()
    {
        return guid;
    }

    /**
     * {@inheritDoc}
     */
    public Level getLevel()
    {
        return logLevel;
    }

    /**
     * Returns the msgArgs passed in the constructor.
     * 
     * @return The msgArgs which are strings corresponding to place holders in
     *         the message corresponding to the messageID.
     */
    public String[] getMsgArgs()
    {
        return msgArgs;
    }

    /**
     * @return rsa server component oriented message ID
     */
    public String getMessageID()
    {
        return messageID;
    }

    /**
     * Local host name
     */
    public static String getHostname()
    {
        return Global.NODE_HOSTNAME == null ? HOSTNAME : Global.NODE_HOSTNAME;
    }

    /**
     * @return The log level of this event
     */
    public Level getLogLevel()
    {
        return logLevel;
    }

    /**
     * @return The clientIP field.
     */
    public String getClientIP()
    {
        return clientIP;
    }

    /**
     * @return The loggerName.
     */
    public String getLoggerName()
    {
        return loggerName;
    }

    /**
     * @return The resultAction field.
     */
    public String getResultAction()
    {
        return resultAction;
    }

    /**
     * @return The resultReason field.
     */
    public String getResultReason()
    {
        return resultReason;
    }

    /**
     * @return The time when the event took place.
     */
    public long getTime()
    {
        return this.time;
    }

    private String escapeComma(String string)
    {
        if (string == null)
        {
            // Nothing to be done for null
            return string;
        }

        if (string.indexOf(',') == -1)
        {
            // No comma, nothing to be done!
            return string;
        }

        StringBuffer strBuf = new StringBuffer(string);
        int strLen = strBuf.length();

        for (int index = 0; index < strLen; index++)
        {
            if (strBuf.charAt(index) == ',')
            {
                strBuf.insert(index++, '\\');
                strLen++;
            }
        }

        return strBuf.toString();
    }

    /**
     * Handle null string
     */
    private void appendString(StringBuffer strBuf, String str)
    {
        if (str == null)
        {
            strBuf.append(""); //$NON-NLS-1$
        }
        else
        {
            strBuf.append(str);
        }
    }

    /**
     * Generates the message string by combining the various details of this log
     * event. This should be in the following format
     * {@literal <HOSTNAME>, <MESSAGEID>, <RESULTACTION>, <RESULTREASON>, <MSGARGS ...>}
     */
    @Override
    public String toString()
    {
        /* initialize to 1024 chars */
        StringBuffer loggedMessage = new StringBuffer(LOGBUFSIZE);

        String comp = getHostname();
        String msgID = getMessageID();
        String resultAction = getResultAction();
        String resultReason = getResultReason();

        boolean trace = loggerName.startsWith(TRACE_COMPONENT_ID_PREFIX);
        
        appendString(loggedMessage, comp);

        // fill in message ID
        appendString(loggedMessage, ", "); //$NON-NLS-1$
        appendString(loggedMessage, msgID);

        // fill in action/reason
        appendString(loggedMessage, ", "); //$NON-NLS-1$
        appendString(loggedMessage, resultAction);

        appendString(loggedMessage, ", "); //$NON-NLS-1$
        appendString(loggedMessage, resultReason);

        // fill in msgArgs
        if (msgArgs != null)
        {
            if (trace) 
            {
              // add msgArgs without modification.
              for (String marg: msgArgs)
              {
                appendString(loggedMessage, ", "); //$NON-NLS-1$
                appendString(loggedMessage, marg);
              }
            }
            else 
            {
              // escape comma to differentiate it between message parameter separator.
              for (String marg: msgArgs)
              {
                appendString(loggedMessage, ", "); //$NON-NLS-1$
                appendString(loggedMessage, escapeComma(marg));
              }
            }
        }

        return loggedMessage.toString();
    }
}
