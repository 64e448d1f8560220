/*
 * Builds log4j logger configuration from a map of "ims.logging" settings. processConfiguration
 * takes the root logger's repository, registers renderers for LogEvent and BasicLogEventDetails,
 * and sets AuditErrorHandler's guaranteed-delivery flag. It then calls configureLogger for the
 * system and audit categories, and optionally for trace and the three trap categories; each call
 * resets one logger and attaches file, database or native OS appenders as the map directs. update
 * can merge entries from the ims.properties file located at class load time into the map first,
 * and convert turns string values into Integer or Boolean where they parse. The setters must run
 * before processConfiguration, because the database, trap and Windows paths read the injected
 * appenders and resolvers.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.logging.BasicLogEventDetails;
import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.events.LogEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RendererSupport;

public class Log4jConfiguratorBase {

    /**
     * Classpath lookup of /ims.properties; it is null when the resource is absent, and the static
     * block below then replaces it with a path on disk.
     */
    protected static URL PROP_FILE_URL = Log4jConfiguratorBase.class
            .getResource("/ims.properties");
    /**
     * One factory shared by every configurator, passed to getLogger so that configured categories
     * are created as IMSRootLogger instances, which configureLogger casts to.
     */
    private static final LoggerFactory loggerFactory = new IMSLoggerFactory();

    /* begin fields injected from the container */
    private boolean configureTrapLoggers = false;
    private boolean configureTraceLogger = true;
    /**
     * Container-supplied appenders keyed by category name such as "audit.admin" or "trap.system";
     * the database and trap paths look them up, and a missing key yields null.
     */
    private Map<String, Appender> appenders = new HashMap<String, Appender>();
    private SecurityDomainNameResolver sdnr;
    private IdentitySourceNameResolver isnr;

    /* end fields injected from the container */

    public static final int NO_ROTATION = 0;
    public static final int ROTATE_BY_SIZE = 1;
    public static final int ROTATE_BY_TIME = 2;

    /**
     * Indexes into ROTATE_SCHEDULE, so the two must stay in the same order.
     */
    public static final int ROTATE_MONTHLY = 0;
    public static final int ROTATE_WEEKLY = 1;
    public static final int ROTATE_DAYLY = 2;
    public static final int ROTATE_HALF_DAYLY = 3;
    public static final int ROTATE_HOURLY = 4;
    public static final int ROTATE_MINUTELY = 5;

    /**
     * DailyRollingFileAppender date patterns; the quoted '.' is a literal dot between the file
     * name and the date, and the finest field in each pattern sets how often the file rolls (index
     * 4 rolls hourly).
     */
    private static final String[] ROTATE_SCHEDULE = new String[] { "'.'yyyy-MM",
            "'.'yyyy-ww", "'.'yyyy-MM-dd", "'.'yyyy-MM-dd-a", "'.'yyyy-MM-dd-HH",
            "'.'yyyy-MM-dd-HH-mm" };

    /**
     * Maps configured integers to levels: 0 is FATAL and 4 is VERBOSE; getObjectAt clamps, so 9
     * gives VERBOSE and -2 gives FATAL.
     */
    private static final Level[] LEVEL_VALUE = new Level[] { Level.FATAL, Level.ERROR,
            Level.WARN, Level.INFO, Level.VERBOSE };

    /**
     * Typed as Object, which Map.containsKey and Map.get accept.
     */
    private static final Object DISABLE_GUARANTEED_DELIVERY = "ims.logging.disable.guaranteed.delivery";

    static {
        // fall back to the properties file below the installation directory
        if (PROP_FILE_URL == null) {
            String imsHome = System.getProperty("RSA_IMS_HOME");
            String relativePath = File.separator + "resources" + File.separator + "ims.properties";
            String path;
            // Without RSA_IMS_HOME the file is looked for at
            // <properties.directory>/../resources/ims.properties.
            if (imsHome == null) {
                path = System.getProperty("properties.directory") + File.separator + ".."
                        + relativePath;
            } else {
                // With RSA_IMS_HOME set the path becomes <home>/utils/resources/ims.properties.
                path = imsHome + File.separator + "utils" + relativePath;
            }
            try {
                // The file is not checked for existence here; a missing file shows up as an
                // IOException when update opens the URL.
                PROP_FILE_URL = new File(path).toURI().toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private LoggerRepository repository;

    /**
     * Indicates whether the trap logger categories need to be configured.
     */
    public void setConfigureTrapLoggers(boolean configureTrapLoggers) {
        this.configureTrapLoggers = configureTrapLoggers;
    }

    public void setAppenders(Map<String, Appender> appender) {
        this.appenders = appender;
    }

    public void setConfigureTraceLogger(boolean configureTraceLogger) {
        this.configureTraceLogger = configureTraceLogger;
    }

    public void setSdnr(SecurityDomainNameResolver sdnr) {
        this.sdnr = sdnr;
    }

    public void setIsnr(IdentitySourceNameResolver isnr) {
        this.isnr = isnr;
    }

    /**
     * processConfiguration overwrites this value with the root logger's repository, so a
     * repository set beforehand is replaced.
     */
    protected void setLoggerRepository(LoggerRepository repository) {
        this.repository = repository;
    }

    protected void processConfiguration(Map<String, Object> metaData) {

        LoggerRepository repository = Logger.getRootLogger().getLoggerRepository();
        setLoggerRepository(repository);
        // Renderers are registered only when the repository supports them; log4j then formats
        // LogEvent and BasicLogEventDetails messages through them instead of toString.
        if (this.repository instanceof RendererSupport) {
            ((RendererSupport) this.repository).setRenderer(LogEvent.class, new LogEventRenderer());
            ((RendererSupport) this.repository).setRenderer(BasicLogEventDetails.class,
                    new BasicLogEventDetailsRenderer());
        }

        // The value must convert to a Boolean: "true" or "FALSE" work, but "1" becomes an Integer
        // and fails the cast.
        Boolean disableGuaranteedDelivery = Boolean.FALSE;
        if (metaData.containsKey(DISABLE_GUARANTEED_DELIVERY)) {
            disableGuaranteedDelivery = (Boolean) convert(metaData
                    .get(DISABLE_GUARANTEED_DELIVERY));
        }
        AuditErrorHandler.setDisabledGuaranteedDelivery(disableGuaranteedDelivery);

        configureLogger(metaData, "system", false);
        configureLogger(metaData, "audit.admin", false);
        configureLogger(metaData, "audit.runtime", false);
        // The trace category is configured before the trap categories and is skipped entirely when
        // configureTraceLogger is false.
        if (configureTraceLogger) {
            configureLogger(metaData, "trace", false);
        }

        if (configureTrapLoggers) {
            configureLogger(metaData, "trap.system", true);
            configureLogger(metaData, "trap.audit.admin", true);
            configureLogger(metaData, "trap.audit.runtime", true);
        }
    }

    /**
     * Rebuilds one category: the existing appenders are removed, the level is read from
     * "ims.logging.level.<log>" (0 when missing, so FATAL), the event filter is parsed, and
     * appenders are attached according to the datastore, use_os_logger and trap settings.
     */
    @SuppressWarnings("deprecation")
    protected void configureLogger(Map<String, Object> metaData, String log, boolean trapLog) {

        /*
         * Get logger. Logger should be an IMSRootLogger instance as IMSLoggerFactory is
         * used. If logger was pre-instantiated in between by some class and the logger
         * properties were not set at that time, set them here, making sure the
         * additivity flag is set properly (to avoid duplication).
         */
        Logger logger = this.repository.getLogger(log, loggerFactory);
        // Log4j 1.x takes the same logger monitor while dispatching events, so logging threads
        // never see a half-rebuilt appender list.
        synchronized (logger) {
            logger.removeAllAppenders();
            logger.setLevel(Log4jConfiguratorBase.getLevel(metaData, "ims.logging.level." + log)
                    .toLog4j());
            logger.setAdditivity(false);

            // The event filter may arrive as a comma-separated string or as a list from update's
            // multi-value path; an empty string means no filter. Tokens are not trimmed, but
            // update has already removed all spaces from file values.
            Object eventsObject = metaData.get("ims.logging." + log + ".events");
            List<String> events = null;
            if (eventsObject instanceof String) {
                String eventsString = (String) eventsObject;
                if (eventsString == null || "".equals(eventsString)) {
                    events = null;
                } else {
                    events = new ArrayList<String>();
                    StringTokenizer tokenizer = new StringTokenizer(eventsString, ",");
                    while (tokenizer.hasMoreTokens()) {
                        events.add(tokenizer.nextToken());
                    }
                }
            } else {
                events = (List<String>) eventsObject;
            }

            Appender appender = null;
            if (!trapLog) {
                // A comma list such as "database,file" attaches the database appender first and
                // then a file appender; a missing or empty setting means "file", and unknown names
                // add nothing.
                String datastore = (String) metaData.get("ims.logging." + log + ".datastore");
                if (datastore == null || "".equals(datastore)) {
                    datastore = "file";
                }
                StringTokenizer tokenizer = new StringTokenizer(datastore, ",");
                while (tokenizer.hasMoreTokens()) {
                    String ds = tokenizer.nextToken().trim();

                    if ("database".equals(ds)) {
                        appender = getDatabaseAppender(metaData, log);
                    } else if ("file".equals(ds)) {
                        appender = getFileAppender(metaData, log);
                    }

                    if (appender != null) {
                        logger.addAppender(appender);
                    }
                }

                // The OS appender is added in addition to the datastore appenders, and only when
                // the value converts to Boolean.TRUE.
                Boolean use_os_logger = (Boolean) convert(metaData.get("ims.logging." + log
                        + ".use_os_logger"));
                if (use_os_logger != null && use_os_logger.booleanValue()) {
                    appender = getNativeAppender(metaData, log);
                    if (appender != null) {
                        logger.addAppender(appender);
                    }
                }
            } else {
                // Trap categories take only the container appender registered under their exact
                // name; without one the logger is left with no appenders.
                appender = this.appenders.get(log);
                if (appender != null) {
                    logger.addAppender(appender);
                }
            }

            // For trace, events are not set; the appender handed on is whichever one was assigned
            // last, for example the native appender when use_os_logger is true, otherwise the last
            // datastore appender.
            if ("trace".equals(log)) {
                configureExtraTraceLogs(metaData, appender);
            } else {
                ((IMSRootLogger) logger).setEvents(events);
            }
        }
    }

    /**
     * Each entry has the form "category=level": "org.hibernate=3" sends that category to the trace
     * appender at INFO without additivity, and "=-1" clears its level so it inherits from its
     * parent. Entries without "=" or with a non-numeric level throw and are skipped. These loggers
     * come from the default factory, not from IMSLoggerFactory.
     */
    @SuppressWarnings("unchecked")
    private synchronized void configureExtraTraceLogs(Map metaData, Appender appender) {
        Object extraLogsObject = metaData.get("ims.logging.trace.categories");
        if (extraLogsObject == null) {
            return;
        }

        List<String> extraLogs = null;
        if (extraLogsObject instanceof String) {
            extraLogs = Arrays.asList(((String) extraLogsObject).split(","));
        } else {
            extraLogs = (List<String>) extraLogsObject;
        }

        for (String extraLog : extraLogs) {
            try {
                String[] parts = extraLog.split("=");
                Logger logger = this.repository.getLogger(parts[0]);
                logger.removeAllAppenders();
                logger.addAppender(appender);
                logger.setAdditivity(false);
                if (Integer.parseInt(parts[1]) == -1) {
                    logger.setLevel(null);
                } else {
                    logger.setLevel(((Level) getObjectAt(LEVEL_VALUE, Integer.parseInt(parts[1])))
                            .toLog4j());
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Creates the "<log>.file" appender from rotation_type: plain, size-based or date-based. A
     * missing file.name or layout is passed on to log4j unchanged, and an unknown rotation type
     * returns null, which callers skip.
     */
    protected Appender getFileAppender(Map<String, Object> metaData, String log) {
        String appenderName = log + ".file";
        String fileName = (String) metaData.get("ims.logging." + log + ".file.name");

        Integer file_rotation_settings = (Integer) convert(metaData.get("ims.logging." + log
                + ".file.rotation_type"));
        int file_rotation = file_rotation_settings.intValue();

        FileAppender fileAppender = null;
        switch (file_rotation) {
            case NO_ROTATION:
                fileAppender = new FileAppender();
                break;

            case ROTATE_BY_SIZE:
                fileAppender = new RollingFileAppender();
                Object file_max_backup_index = metaData.get("ims.logging." + log
                        + ".file.max_backup_index");
                Object file_size_limit = metaData.get("ims.logging." + log
                        + ".file.rotation_size");

                int file_max_backup_num = ((Integer) convert(file_max_backup_index)).intValue();
                int file_limit = ((Integer) convert(file_size_limit)).intValue();
                // rotation_size is in megabytes: a setting of 10 gives 10 * 1024 * 1024 = 10485760
                // bytes.
                int file_limit_bytes = file_limit * 1024 * 1024;

                ((RollingFileAppender) fileAppender).setMaxBackupIndex(file_max_backup_num);
                ((RollingFileAppender) fileAppender).setMaximumFileSize(file_limit_bytes);
                break;

            case ROTATE_BY_TIME:
                fileAppender = new DailyRollingFileAppender();
                // A missing schedule falls back to monthly, and out-of-range values are clamped to
                // the nearest pattern.
                String file_schedule = getSchedule(metaData, "ims.logging." + log
                        + ".file.rotation_schedule");
                ((DailyRollingFileAppender) fileAppender).setDatePattern(file_schedule);
                break;
        }

        if (fileAppender != null) {
            String log_layout = (String) metaData.get("ims.logging." + log + ".file.layout");
            fileAppender.setLayout(new PatternLayout(log_layout));
            fileAppender.setName(appenderName);
            fileAppender.setFile(fileName);
            // Appending keeps existing file content, and activateOptions opens the file with all
            // options applied.
            fileAppender.setAppend(true);
            fileAppender.activateOptions();
            return fileAppender;
        } else {
            return null;
        }
    }

    /**
     * Reuses the container appender registered for the category, renames it "<log>.db" and
     * installs an AuditErrorHandler whose backup is a new file appender for the same category, so
     * failed database writes can be redirected to the file.
     */
    @SuppressWarnings("deprecation")
    protected Appender getDatabaseAppender(Map<String, Object> metaData, String log) {
        String appenderName = log + ".db";

        AuditErrorHandler errorHandler = new AuditErrorHandler();
        errorHandler.setBackupAppender(this.getFileAppender(metaData, log));
        errorHandler.activateOptions();

        Appender auditAppender = appenders.get(log);
        auditAppender.setErrorHandler(errorHandler);
        auditAppender.setName(appenderName);
        return auditAppender;
    }

    protected Appender getNativeAppender(Map<String, Object> metaData, String log) {
        String appenderName = log + ".native";

        Appender osLogger;
        String syslog_host = (String) metaData.get("ims.logging." + log + ".syslog_host");

        // log using windows event log service for local host logging
        if (isWin() && ("localhost".equals(syslog_host) || "127.0.0.1".equals(syslog_host))) {
            osLogger = new WinEventLogAppender(sdnr, isnr);
        } else {
            // log using syslog for other hosts
            String syslog_format = (String) metaData.get("ims.logging." + log + ".syslog_layout");
            Integer syslog_facility = (Integer) convert(metaData.get("ims.logging." + log
                    + ".syslog_facility"));
            osLogger = new SyslogAppender(new PatternLayout(syslog_format), syslog_host,
                    syslog_facility);

        }

        ((AppenderSkeletonNonSync) osLogger).setName(appenderName);
        ((AppenderSkeletonNonSync) osLogger).activateOptions();
        return osLogger;
    }

    /**
     * A missing value resolves to 0 (FATAL), and values outside 0..4 are clamped.
     */
    protected static Level getLevel(Map<String, Object> metaData, String name) {
        Integer level = (Integer) convert(metaData.get(name));

        if (level == null) {
            level = 0;
        }

        return (Level) getObjectAt(LEVEL_VALUE, level.intValue());
    }

    protected static String getSchedule(Map<String, Object> metaData, String name) {
        Integer schedule = (Integer) convert(metaData.get(name));
        if (schedule == null) {
            schedule = ROTATE_MONTHLY;
        }

        return (String) getObjectAt(ROTATE_SCHEDULE, schedule.intValue());
    }

    /**
     * Determine if the platform is the windows platform
     * 
     * @return true if the platform is windows
     */
    public static boolean isWin() {
        // Matches any os.name beginning with "windows", ignoring case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * Overrides the given logging values with the "ims.logging" entries of the properties
     * file; entries marked as multi-valued become lists.
     */
    protected Map<String, Object> update(Map<String, Object> metaData, Map<String, Object> metaDataMulti)
            throws IOException {
        // With no properties URL the map is returned untouched.
        if (PROP_FILE_URL == null) {
            return metaData;
        }

        InputStream inputStream = PROP_FILE_URL.openStream();
        Properties properties = new Properties();
        try {
            properties.load(inputStream);

            for (Iterator<Object> iter = properties.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (key.startsWith("ims.logging") == false) {
                    continue;
                }
                String value = properties.getProperty(key);
                // Every space is removed, including spaces inside values: "%d %m" becomes "%d%m",
                // and "a, b" becomes "a,b".
                value = value.replaceAll(" ", "");
                // A key counts as multi-valued when the flag map holds TRUE under
                // "<key>.multi_value"; an empty value then becomes an empty list rather than [""].
                Boolean isMultiValue = (Boolean) metaDataMulti.get(key + ".multi_value");
                if (isMultiValue != null && isMultiValue.booleanValue()) {
                    List<Object> values = new ArrayList<Object>();
                    if (value.length() > 0) {
                        for (String val : value.split(",")) {
                            values.add(val);
                        }
                    }
                    metaData.put(key, values);
                } else {
                    // Single values pass through convert, so "5" becomes Integer 5 and "True"
                    // becomes Boolean.TRUE.
                    metaData.put(key, convert(value));
                }
            }
        } finally {
            try {
                // Close failures are ignored so they cannot hide an earlier exception or the
                // merged result.
                inputStream.close();
            } catch (IOException e) {
                // do nothing here
            }
        }

        return metaData;
    }

    /**
     * Tries Integer first, then "true"/"false" ignoring case, and otherwise returns the string
     * itself: "007" becomes 7, while "1.5" and "3000000000" stay strings. Values that are not
     * strings are returned unchanged.
     */
    protected static Object convert(Object o) {
        if (o instanceof String) {
            String metaDataValue = (String) o;
            try {
                return Integer.valueOf(metaDataValue);
            } catch (NumberFormatException nfe) {
                if (metaDataValue.equalsIgnoreCase("true")) {
                    return Boolean.TRUE;
                }

                if (metaDataValue.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }

                // Guess this is supposed to be a string
                return o;
            }
        }

        return o;
    }

    /**
     * Clamps the index instead of throwing: -1 reads element 0, and any index past the end reads
     * the last element.
     */
    private static Object getObjectAt(Object[] array, int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= array.length) {
            index = array.length - 1;
        }
        return array[index];
    }

}
