/*
 * Turns a LogEvent into the string arguments for a Windows event-log entry, driven by the
 * inherited msgArgs list of selector codes. Each code adds one value in list order. Code 0 adds
 * the login name, or SYSTEM when there are no user details. Codes 1 and 2 resolve the
 * security-domain and identity-source GUIDs to names through the two resolvers. Codes 3 to 8 copy
 * le.arguments[0] to [5]. Any exception during building is traced at FATAL, and the shared empty
 * array is returned instead of a partial result.
 */
package com.rsa.ims.logging.wineventlog;

import com.rsa.ims.logging.GUIDNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.log4j.WinEventLogAppender;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;

public class SystemWinLogEvent extends WinLogEvent {

    private static final String SYSTEM = "SYSTEM";
    /**
     * Messages go under the trace category named after WinEventLogAppender's class.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(WinEventLogAppender.class);

    
    public String[] buildArguments(GUIDNameResolver sdnr, GUIDNameResolver isnr, LogEvent le) {

        ArrayList<String> args = new ArrayList<String>();

        // With no selector codes, the event is not read at all.
        if (msgArgs.isEmpty())
            return EMPTY_STRING;

        try {
            for (int count = 0; count < msgArgs.size(); count++) {

                Integer elem = msgArgs.get(count);
                
                // Unboxing means a null element throws, and the catch below handles it. Codes
                // outside 0 to 8 add nothing, so the result can be shorter than msgArgs. For
                // example, [0, 3] with no user details and arguments {"x"} gives {"SYSTEM", "x"}.
                switch (elem) {
                case 0: // user name
                    if (le.userDetails!= null)
                        args.add(le.userDetails.getLoginName());
                    else
                        args.add(SYSTEM);
                    break;
                // Cases 1 and 2 need le.userDetails to be non-null; otherwise the exception path
                // below returns the empty array.
                case 1: // security domain name
                    String sdName = sdnr.getNameFromGUID(le.userDetails.getSecurityDomainId() );
                    args.add(sdName);
                    break;
                case 2: // identity source name
                    String isName = isnr.getNameFromGUID(le.userDetails.getIdentitySourceId());
                    args.add(isName);
                    break;
                // An argument index past the end of le.arguments throws, and the whole result
                // becomes the empty array.
                case 3:
                    args.add(le.arguments[0]);
                    break;
                case 4:
                    args.add(le.arguments[1]);
                    break;
                case 5:
                    args.add(le.arguments[2]);
                    break;
                case 6:
                    args.add(le.arguments[3]);
                    break;
                case 7:
                    args.add(le.arguments[4]);
                    break;
                case 8:
                    args.add(le.arguments[5]);
                    break;
                }
            }

        }
        catch (Exception e) {
            TRACE_LOG.log(Level.FATAL,
                          new StringBuilder("Exception building windows arguments for action ").append(le.action).append(".  Check what values are being passed in for the user name, instance and domain ids!").toString(),
                          e);
            return EMPTY_STRING;
        }
        
        // The array is sized to the entries actually added.
        String[] argsArray = new String[args.size()];
        argsArray = args.toArray(argsArray);

        return argsArray;
    }
}
