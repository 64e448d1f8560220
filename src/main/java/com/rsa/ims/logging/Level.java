package com.rsa.ims.logging;

/**
 * RSA Logging Level. The Log Level indicates the relative importance of the
 * log message. RSA logging extends <code>org.apache.log4j.Level</code> to allow
 * for custom description of log levels, as well as any other methods specific to
 * RSA logging.<br>
 * <br>
 * <li><b>SYSTEM</b> - These messages indicate system notifications due to
 * agent/server activity and procedural information on routine system activity.
 * Description to customers are available. Typically forwarded to a manager
 * console. <br>
 * <b>Audit Flag</b> - System/User based <br>
 * <b>Example</b> - createUser <li><b>FATAL</b> - The server or an agent has
 * encountered an error severe enough to cause immediate server shutdown or the
 * agent to stop. <br>
 * <b>Audit Flag</b> - Y <br>
 * <b>Example</b> - Transactional database does not exist, Authentication
 * server cannot connect to database <li><b>ERROR</b> - A problem has occurred
 * that affects the performance of the application. The application is still
 * running. <br>
 * <b>Audit Flag</b> - N <br>
 * <b>Example</b> - A policy does not exist. <li><b>WARN</b> - Something has
 * occurred that may prevent the security software from functioning fully.
 * Activities such as prerequisite processing that are necessary to complete a
 * customer request. For example, while starting ACE, database connections are
 * inaccessible, additional processing must occur to reload all the policies.
 * Warnings should include solutions to prevent further escalation. <br>
 * <b>Audit Flag</b> - N <br>
 * <b>Example</b> - Duplicate users exist with the same login name, Settings
 * are enabled for optional components, but they cannot be found. <li><b>INFO</b>
 * - Provide additional informational and diagnostic data that references
 * processes performed during a user's request, security audit tracking, and
 * other messages deemed interesting. INFO level messages should focus on
 * providing information, but not so verbose that system performance is
 * impacted. INFO should only be enabled as necessary. For example, if a process
 * has failed then logging can be changed to print INFO messages. <br>
 * <b>Audit Flag</b> - Y <br>
 * <b>Example</b> - This log level is used normally for audit events. <li>
 * <b>VERBOSE</b> - Detailed information regarding requests and processing. This
 * level is used for tracking low level, step by step user flow. Verbose
 * messages should provide information for stepping through, function by
 * function, entry, exit, and other useful information when diagnosing deeper
 * problems. <br>
 * <b>Audit Flag</b> - N <br>
 * <b>Example</b> - This log level is used for developing and debugging.
 *
 * @see com.rsa.ims.logging.RsaLogger
 * @see java.io.Serializable
 * @see org.apache.log4j.Level
 */
public final class Level extends org.apache.log4j.Level {

    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 9109547827803481599L;

    /**
     * Level value for logging System Audit message. This level will always be
     * logged to both java logging and to the audit log file.
     */
    public static final Level SYSTEM = new Level("SYSTEM", -1, new Level(60000, "SYSTEM", 4));

    /**
     * Level value for Fatal Errors indicating the server or agent has
     * encountered a serious error and cannot recover.
     */
    public static final Level FATAL = new Level("FATAL", 0, org.apache.log4j.Level.FATAL);

    /**
     * Level value for General Error messages.
     */
    public static final Level ERROR = new Level("ERROR", 1, org.apache.log4j.Level.ERROR);

    /**
     * Level value for Warning messages.
     */
    public static final Level WARN = new Level("WARN", 2, org.apache.log4j.Level.WARN);

    /**
     * Level value for Informational messages.
     */
    public static final Level INFO = new Level("INFO", 3, org.apache.log4j.Level.INFO);

    /**
     * Level value for Verbose messages.
     */
    public static final Level VERBOSE = new Level("VERBOSE", 4, org.apache.log4j.Level.DEBUG);

    /** The log level name. */
    private String name;
    /** The log level value. */
    private int level;
    /** Reference to the log4j logging level */
    private org.apache.log4j.Level log4jl;

    /**
     * Instantiates a new level.
     *
     * @param levelName Name of the level
     * @param logLevel The log level
     * @param log4jLevel the Log4j Level
     */
    private Level(String levelName, int logLevel, org.apache.log4j.Level log4jLevel) {
        // The log4j superclass takes the integer, name and syslog value of the mapped log4j level.
        // Log4j filtering therefore uses those values, not the RSA number.
        super(log4jLevel.toInt(), log4jLevel.toString(), log4jLevel.getSyslogEquivalent());
        // The RSA name and number are kept apart from the log4j fields. getLevel() returns -1..4,
        // which differs from toInt().
        name = levelName;
        level = logLevel;
        log4jl = log4jLevel;
    }

    /**
     * Private constructor
     *
     * @param level the level
     * @param levelStr the level str
     * @param syslogEquivalent the syslog equivalent
     */
    private Level(int level, String levelStr, int syslogEquivalent) {
        // Used only to build the SYSTEM base level. Levels made here leave the name, the RSA
        // number and the log4j reference unset.
        super(level, levelStr, syslogEquivalent);
    }

    /**
     * Gets the name of this level.
     *
     * @return Level name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the numeric value of the level.
     *
     * @return level level value
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns the mapped log4j level. For SYSTEM, that is the private 60000 base level.
     */
    public org.apache.log4j.Level toLog4j() {
        return log4jl;
    }

}
