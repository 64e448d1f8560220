/*
 * Stand-in for weblogic.utils.StackTraceUtils, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace helpers.
 */
public final class StackTraceUtils {

    private StackTraceUtils() {
    }

    /** @return the throwable's stack trace as text */
    public static String throwable2StackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (t == null) {
            pw.print("null");
        } else {
            t.printStackTrace(pw);
        }
        pw.flush();
        return sw.toString();
    }
}
