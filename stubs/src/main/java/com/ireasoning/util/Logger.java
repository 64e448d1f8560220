/*
 * Stand-in for com.ireasoning.util.Logger, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.util;

/**
 * The library's log: to log4j's "com.ireasoning" logger once switched to it,
 * else to standard error.
 */
public final class Logger {

    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;
    public static final int FATAL = 4;

    private static volatile boolean useLog4j;
    private static volatile int level = ERROR;

    private Logger() {
    }

    public static void setUseLog4j(boolean use) {
        useLog4j = use;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void error(Throwable t) {
        if (level > ERROR) {
            return;
        }
        if (useLog4j) {
            org.apache.log4j.Logger.getLogger("com.ireasoning").error(t.getMessage(), t);
        } else {
            t.printStackTrace();
        }
    }
}
