package com.rsa.ims.logging.log4j;

import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.BasicLogEventDetails;
import com.rsa.ims.logging.GUIDNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.log4j.rolling.SizeBasedRollingPolicy;
import com.rsa.ims.logging.log4j.rolling.TimeBasedRollingPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.rolling.RollingFileAppender;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RendererSupport;
import org.springframework.beans.factory.annotation.Required;

/**
 * Initializes the log4j root categories based on configuration from database
 *
 */
public class Log4jConfiguratorBase
{
    /** Default Syslog layout format. */
    private static final String DEFAULT_SYSLOG_LAYOUT = "%d, %X{clientIP}, %c, %p, %m%n";

    /** the URL for the ims property file. */
    protected static URL propertyFileUrl;
    // fall back to the resources directory when ims.properties is not on the classpath
    static {
        // The classpath copy wins; the file-system paths below are tried only when it is absent.
        propertyFileUrl = Log4jConfiguratorBase.class.getResource
            ("/ims.properties");

        if (propertyFileUrl == null) {
            String dir = System.getProperty("RSA_IMS_HOME");
            String temp = File.separator + "resources" + File.separator +
                "ims.properties";
            if (null == dir) {
                temp = System.getProperty("properties.directory") + 
                    File.separator + ".." + temp;
            } else {
                // With RSA_IMS_HOME=/opt/ims on Unix this gives
                // /opt/ims/utils/resources/ims.properties; without it,
                // properties.directory=/opt/ims/conf gives
                // /opt/ims/conf/../resources/ims.properties.
                temp = dir + File.separator + "utils" + temp;
            }

            try {
                // A null properties.directory yields a path starting with "null"; openStream then
                // fails later in update.
                propertyFileUrl = new File(temp).toURI().toURL();
            } catch (MalformedURLException e) {
                // On failure propertyFileUrl stays null, and update then returns its config
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /** factory used to create logger instances. */
    private static final LoggerFactory LOGGER_FACTORY = new IMSLoggerFactory();

    /** The NO_ROTATION. */
    public static final int NO_ROTATION = 0;

    /** The ROTATE_BY_SIZE. */
    public static final int ROTATE_BY_SIZE = 1;

    /** The ROTATE_BY_TIME. */
    public static final int ROTATE_BY_TIME = 2;

    /** The ROTATE_MONTHLY. */
    public static final int ROTATE_MONTHLY = 0;

    /** The ROTATE_WEEKLY. */
    public static final int ROTATE_WEEKLY = 1;

    /** The ROTATE_DAYLY. */
    public static final int ROTATE_DAYLY = 2;

    /** The ROTATE_HALF_DAYLY. */
    public static final int ROTATE_HALF_DAYLY = 3;

    /** The ROTATE_HOURLY. */
    public static final int ROTATE_HOURLY = 4;

    /** The ROTATE_MINUTELY. */
    public static final int ROTATE_MINUTELY = 5;

    /** rotation patterns. */
    private static final String[] ROTATE_SCHEDULE = new String[] {
        ".%d{yyyy-MM}", //
        ".%d{yyyy-ww}", //
        ".%d{yyyy-MM-dd}", //
        ".%d{yyyy-MM-dd-a}", //
        ".%d{yyyy-MM-dd-HH}", //
        ".%d{yyyy-MM-dd-HH-mm}" // 
    };

    /** log4j levels. */
    private static final Level[] LEVEL_VALUE = new Level[] {
        Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.VERBOSE
    };

    /**
     * A value of true, in any case, disables guaranteed delivery in AuditErrorHandler.
     */
    private static final String DISABLE_GUARANTEED_DELIVERY =
        "ims.logging.disable.guaranteed.delivery";

    private String homeInstanceId;
    /**
     * Resolvers for the Windows event log appender; getNativeAppender looks them up from the bean
     * context when sdnr is not set.
     */
    private GUIDNameResolver sdnr;
    private GUIDNameResolver isnr;

    /**
     * Categories set by the last configureExtraTraceLogs call, kept so the next call can reset
     * them.
     */
    private final Set<String> previousExtraTraceLoggers = new HashSet<String>();

    /** logger repository. */
    private LoggerRepository repository;

    /** flag to enable trap loggers configuration. */
    private boolean configureTrapLoggers;

    /** flag indicating if the trace logger is to be configured or not. */
    private boolean configureTraceLogger = true;

    /** the appenders. */
    private final Map<String, Appender> appenders = new HashMap<String, Appender>();

    /**
     * The id is later handed to the LogEventRenderer in processConfiguration.
     */
    @Required
    public void setHomeInstanceId(final GUID homeInstanceId)
    {
        // Stores only the id string; a null GUID throws here.
        this.homeInstanceId = homeInstanceId.getId();
    }

    /**
     * Getter for homeInstanceId.
     * 
     * @return the homeInstanceId
     */
    protected String getHomeInstanceId()
    {
        return homeInstanceId;
    }

    /**
     * Set the security domain name resolver.
     * 
     * @param sdnr the sdnr to set
     */
    public void setSecurityDomainNameResolver(final GUIDNameResolver sdnr)
    {
        this.sdnr = sdnr;
    }

    /**
     * Set the identity source name resolver.
     * 
     * @param isnr the name resolver to set.
     */
    public void setIdentitySourceNameResolver(GUIDNameResolver isnr)
    {
        this.isnr = isnr;
    }

    /**
     * Set the configure trap loggers flag.
     * 
     * @param flag true if trap logger is to be configured.
     */
    public void setConfigureTrapLoggers(final boolean flag)
    {
        this.configureTrapLoggers = flag;
    }

    /**
     * Set the appenders.
     * 
     * @param appenders the appenders.
     */
    public void setAppenders(final Collection<NamedLoggerAppenderHolder> appenders)
    {
        // Keyed by logger name, so a later holder for the same name replaces an earlier one; this
        // map supplies both database appenders and trap appenders.
        for (NamedLoggerAppenderHolder appenderWrapper : appenders) {
            String logger = appenderWrapper.getLoggerName();
            Appender appender = appenderWrapper.getAppender();

            this.appenders.put(logger, appender);
        }
    }

    /**
     * Set if trace logger is to be configured or not.
     * 
     * @param flag true if trace logger is to be configured.
     */
    public void setConfigureTraceLogger(final boolean flag)
    {
        this.configureTraceLogger = flag;
    }

    /**
     * set the default logger repository.
     * 
     * @param repository the log4j repository to set.
     */
    protected void setLoggerRepository(final LoggerRepository repository)
    {
        this.repository = repository;
    }

    /**
     * process the configuration.
     * 
     * @param config the configuration to process.
     */
    protected void processConfiguration(final Map<String, Object> config)
    {
        // The root's repository is fetched on every call, so renderers and loggers go into the
        // repository current at that time.
        setLoggerRepository(Logger.getRootLogger().getLoggerRepository());

        // Renderers are registered only when the repository supports them; otherwise log4j uses
        // its default rendering.
        if (repository instanceof RendererSupport) {
            LogEventRenderer r = new LogEventRenderer();
            r.setHomeInstanceID(homeInstanceId);
            ((RendererSupport)repository).setRenderer(LogEvent.class, r);
            ((RendererSupport)repository).setRenderer(BasicLogEventDetails.class,
                    new BasicLogEventDetailsRenderer());
        }

        Boolean disable = Boolean.FALSE;
        // A missing key leaves guaranteed delivery enabled; an unparseable value also falls back
        // to false.
        if (config.containsKey(DISABLE_GUARANTEED_DELIVERY)) {
            disable = convert(config,
                    DISABLE_GUARANTEED_DELIVERY, Boolean.FALSE);
        }

        // Applied on every call, so a reconfiguration without the key turns guaranteed delivery
        // back on.
        AuditErrorHandler.setDisabledGuaranteedDelivery(disable);

        // Trace is configured after the other loggers; trap loggers follow and take their
        // appenders only from the injected map.
        configureLogger(config, "system", false);
        configureLogger(config, "audit.admin", false);
        configureLogger(config, "audit.runtime", false);
        if (configureTraceLogger) {
            configureLogger(config, "trace", false);
        }

        if (configureTrapLoggers) {
            configureLogger(config, "trap.system", true);
            configureLogger(config, "trap.audit.admin", true);
            configureLogger(config, "trap.audit.runtime", true);
        }
    }

    /**
     * configure a given logger based on the provided configuration.
     * 
     * @param config
     *            the configuration to use.
     * @param name
     *            the name of the logger to configure.
     * @param trapLogger
     *            flag indicating if this is a trap logger.
     */
    private void configureLogger(Map<String, Object> config, String name, boolean trapLogger)
    {
        // The factory makes the repository create an IMSRootLogger when the name is new; an
        // existing logger is returned as it is.
        Logger logger = repository.getLogger(name, LOGGER_FACTORY);
        String section = "ims.logging." + name;

        // Locking the logger keeps concurrent reconfigurations of the same name from interleaving
        // appender removal and addition.
        synchronized (logger) {
            // Clearing appenders first lets this run again on reconfiguration without stacking
            // duplicates; additivity off keeps these events out of the root logger.
            logger.removeAllAppenders();
            // The level is an index into LEVEL_VALUE; a missing key gives 0, which is FATAL.
            logger.setLevel(getLevel(config, "ims.logging.level." + name).toLog4j());
            logger.setAdditivity(false);

            Object obj = config.get(section + ".events");
            List<String> events = null;

            if ((obj instanceof String)) {
                String s = (String)obj;
                if (StringUtils.isNotBlank(s)) {
                    // A value like "login, logout" becomes [login, logout]; a blank string leaves
                    // events null.
                    events = Arrays.asList(StringUtils.stripAll(s.split(",")));
                }
            } else {
                // A non-string value is assumed to be a list of event names; null leaves events
                // null.
                events = (List<String>)obj;
            }

            Appender appender = null;

            if (!trapLogger) {
                // configure datastores
                String typeString = safeString(config, section + ".datastore", "");
                // Each token is trimmed, so " database , file " names both datastores.
                String[] outputTypes = typeString.split(",");
                for (String type : outputTypes) {
                    type = type.trim();
                    if ("database".equalsIgnoreCase(type)) {
                        // Each listed datastore is added in list order, so "database,file"
                        // attaches both; the database appender also gets its own file backup
                        // through the error handler.
                        appender = getDatabaseAppender(config, name);
                    } else if ("file".equalsIgnoreCase(type)) {
                        appender = getFileAppender(config, name);
                    } else {
                        // Trace has no warning because a blank trace datastore is expected and
                        // silently falls back to a file.
                        if (!"ims.logging.trace".equals(section)) {
                            System.err.println("WARNING: Appender datastore type for " +
                                section + ".datastore" + '=' + type +
                                " is not valid and will default to file");
                        }
                        // Unknown and blank types, including the single empty token from an absent
                        // key, still get a file appender.
                        appender = getFileAppender(config, name);
                    }

                    // only add if non null.
                    if (appender != null) {
                        logger.addAppender(appender);
                    }
                }

                // configure os logger
                Boolean useOSLogger = convert(config, section + ".use_os_logger", Boolean.FALSE);
                if (useOSLogger) {
                    // This replaces the variable, so with use_os_logger on, the extra trace
                    // categories get the native appender instead of the file or database one.
                    appender = getNativeAppender(config, name);
                    if (appender != null) {
                        logger.addAppender(appender);
                    }
                }
            } else {
                // activate the appender
                appender = appenders.get(name);
                if (appender != null) {
                    logger.addAppender(appender);
                }
            }

            if ("trace".equals(name)) {
                // The trace logger gets no event filter; its appender is passed on to the extra
                // trace categories instead.
                configureExtraTraceLogs(config, appender);
            } else {
                // Cast holds only because LOGGER_FACTORY creates every logger fetched here; a
                // logger that already exists in the repository under another class would make this
                // throw.
                IMSRootLogger xlogger = (IMSRootLogger)logger;
                xlogger.setEvents(events);
            }
        }
    }

    /**
     * Configure the extra trace categories, replacing the previously configured ones.
     * 
     * @param config the configuration containing the categories.
     * @param appender the appender to use.
     */
    private synchronized void configureExtraTraceLogs(Map<String, Object> config, Appender appender)
    {
        // remove old extra loggers
        for (String tag : previousExtraTraceLoggers) {
            // Categories from the previous call lose their appenders and own level, so once
            // dropped from the configuration they inherit again.
            Logger logger = repository.getLogger(tag);
            logger.removeAllAppenders();
            logger.setLevel(null);
        }
        previousExtraTraceLoggers.clear();

        // read the new extra loggers while configuring them at the same time
        String section = "ims.logging.trace.categories";
        Object obj = config.get(section);
        if (obj == null) {
            return;
        }

        List<String> categories;

        if ((obj instanceof String)) {
            String s = (String)obj;
            // A string such as "org.foo=3, org.bar=-1" gives two entries; each entry is stripped
            // as a whole, not around the "=".
            categories = Arrays.asList(StringUtils.stripAll(s.split(",")));
        } else {
            categories = (List<String>)obj;
        }

        for (String category : categories) {
            try {
                // Exactly one "=" is required; "a=b=c" is rejected, and so is "a=" because split
                // drops the trailing empty part.
                String[] tag = category.split("=");
                if (tag.length != 2) {
                    System.err.println("WARNING: Invalid level for trace category " + category +
                        " will be ignored.");
                    continue;
                }

                // a distinct instance so a failed conversion can be detected by identity
                Integer defaultLevel = new Integer(0);
                // Spaces around "=" are not removed, so "a = 3" fails to parse and the category is
                // ignored.
                Integer n = convert(section, tag[1], defaultLevel);
                // Identity comparison on purpose: convert returns this exact default instance only
                // when conversion fails, while a parsed "0" comes back as a different Integer
                // (Integer.valueOf), so a configured level 0 is still accepted.
                if (n == defaultLevel) {
                    System.err.println("WARNING: Invalid level for trace category " + tag[0] +
                        '=' + tag[1] + " will be ignored.");
                    continue;
                }

                // keep a record of the loggers for later removal
                previousExtraTraceLoggers.add(tag[0]);

                // get the logger
                Logger logger = repository.getLogger(tag[0]);
                logger.removeAllAppenders();
                // All extra categories share the trace logger's last chosen appender, which may be
                // null when no datastore produced one.
                logger.addAppender(appender);
                logger.setAdditivity(false);

                // A level of -1 clears the category's own level so it inherits from its parent;
                // any other value is clamped into LEVEL_VALUE, so 7 becomes VERBOSE and -5 becomes
                // FATAL.
                if (n == -1) {
                    logger.setLevel(null);
                } else {
                    Level lvl = (Level)getObjectAt(LEVEL_VALUE, n);
                    logger.setLevel(lvl.toLog4j());
                }
            } catch (Exception e) {
                // A failure on one category is reported and the remaining categories are still
                // processed.
                System.err.println("WARNING: Invalid level for trace category " + category +
                    " will be ignored: " + e);
            }
        }
    }

    /**
     * Get and configure the file appender specified by the given logger name.
     * 
     * @param config the configuration to use.
     * @param name the name of the logging item.
     * @return the appender or null if the file appender could not be created.
     */
    private Appender getFileAppender(Map<String, Object> config, String name)
    {
        String appenderName = name + ".file";
        String section = "ims.logging." + name;

        // Rotation type defaults to size-based; 0 means none and 2 time-based, and any other value
        // yields no file appender.
        Integer type = convert(config, section + ".file.rotation_type", Integer.valueOf(ROTATE_BY_SIZE));

        Properties props = new Properties();
        // The only variable supplied here is ims.utils.dir, which resolves to ".", the working
        // directory.
        props.put("ims.utils.dir", ".");
        String fileName = safeString(config, section + ".file.name", "");
        // "%S{name}" is rewritten to log4j's "${name}" before substitution, so
        // "%S{ims.utils.dir}/logs/a.log" becomes "./logs/a.log".
        fileName = OptionConverter.substVars(fileName.replaceAll("%S\\{", "\\${"), props);
        if (StringUtils.isBlank(fileName)) {
            System.err.println("WARNING: " + section + ".file.name" + " file name is not specified");
            return null;
        }

        // Parent directories are created so the appender can open a file in a folder that does not
        // exist yet.
        File parent = new File(fileName).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        String backupDirName = safeString(config, section + ".file.backup.dir", "");
        File backupDir;

        if (StringUtils.isBlank(backupDirName)) {
            // With no backup dir configured, backups go to "backup" beside the log file; if the
            // file name has no parent, this is "backup" relative to the working directory.
            backupDir = new File(parent, "backup");
        } else {
            backupDir = new File(OptionConverter.substVars(backupDirName, props));
        }

        // The backup directory is created up front, before any roll needs it.
        backupDir.mkdirs();

        FileAppender appender;

        // Unboxing: a null from convert would throw here, but convert always returns its non-null
        // default on failure.
        switch (type) {
            // A plain FileAppender never rolls, so the file keeps growing.
            case NO_ROTATION:
                appender = new FileAppender();
                break;
            case ROTATE_BY_SIZE:
                appender = getSizeBasedAppender(config, section, fileName, backupDir);
                break;
            case ROTATE_BY_TIME:
                appender = getTimeBasedAppender(config, section, fileName, backupDir);
                break;
            default:
                System.err.println("WARNING: " + section + ".file.rotation_type" + '=' + type +
                    " is not a valid choice.");
                return null;
        }

        // Default file layout; %F and %L print the caller's file and line.
        String layout = safeString(config, section + ".file.layout", "@@@%d, [%t], (%13F:%L), %c, %p, %m%n");
        appender.setLayout(new PatternLayout(layout));
        appender.setName(appenderName);
        appender.setFile(fileName);
        // Append mode keeps existing content when the file is reopened.
        appender.setAppend(true);
        appender.setEncoding("UTF-8");
        // Options must be activated after every setter so the file opens with the final name,
        // layout and encoding.
        appender.activateOptions();
        return appender;
    }

    /**
     * get a time based rotating appender.
     * 
     * @param config the configuration data.
     * @param section the section name to use.
     * @param fileName the current file name.
     * @return the appender.
     */
    private FileAppender getTimeBasedAppender(Map<String, Object> config,
            String section, String fileName, File backupDir)
    {
        // Up to 10 rolled files are kept by default.
        Integer backups = convert(config, section + ".file.max_backup_index", Integer.valueOf(10));
        // The schedule is an index into ROTATE_SCHEDULE, for example 2 for daily and 4 for hourly.
        String schedule = getSchedule(config, section + ".file.rotation_schedule");
        String pattern = getFileNamePattern(fileName, schedule, backupDir);

        TimeBasedRollingPolicy policy = new TimeBasedRollingPolicy();
        policy.setFileNamePattern(pattern);

        if (backups != null) {
            policy.setMaxBackupFiles(backups.intValue());
        }

        // File name, layout, encoding and activation are applied by getFileAppender.
        RollingFileAppender appender = new RollingFileAppender();
        appender.setRollingPolicy(policy);
        return appender;
    }

    /**
     * get a size and time based rotating appender.
     * 
     * @param config the configuration data.
     * @param section the section name to use.
     * @param fileName the current file name.
     * @return the appender.
     */
    private FileAppender getSizeBasedAppender(Map<String, Object> config,
            String section, String fileName, File backupDir)
    {
        Integer backups = convert(config, section + ".file.max_backup_index", Integer.valueOf(10));
        Integer size = convert(config, section + ".file.rotation_size", Integer.valueOf(10));
        // Size-based files always carry a minute timestamp, so backups rolled in different minutes
        // get different names.
        String schedule = (String)getObjectAt(ROTATE_SCHEDULE, ROTATE_MINUTELY);
        String pattern = getFileNamePattern(fileName, schedule, backupDir);

        SizeBasedRollingPolicy policy = new SizeBasedRollingPolicy();
        policy.setFileNamePattern(pattern);
        // Size is configured in megabytes: the default 10 gives 10 * 1048576 = 10485760 bytes;
        // values above 2047 overflow int.
        policy.setMaxFileSize(size.intValue() * (1024 * 1024));

        if (backups != null) {
            policy.setMaxBackupFiles(backups.intValue());
        }

        RollingFileAppender appender = new RollingFileAppender();
        appender.setRollingPolicy(policy);
        return appender;
    }

    /**
     * get the log file name pattern.
     * 
     * @param fileName the file name.
     * @param schedule the roate pattern.
     * @return the pattern.
     */
    private String getFileNamePattern(String fileName, String schedule, File backupDir)
    {
        // The suffix selects the archive format: zip on Windows, gzip elsewhere.
        String compress = isWin() ? ".zip" : ".gz";
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');

        if (dot != -1) {
            // The schedule goes before the extension, then the compression suffix: "ims.log" with
            // daily becomes "ims.%d{yyyy-MM-dd}.log.gz" on non-Windows, ".zip" on Windows.
            name = name.substring(0, dot) + schedule + name.substring(dot) + compress;
        } else {
            name = name + schedule + compress;
        }

        // Rolled files land in backupDir: "/var/log/ims.log" with the minute schedule gives
        // "<backupDir>/ims.%d{yyyy-MM-dd-HH-mm}.log.gz".
        return new File(backupDir, name).getAbsolutePath();
    }

    /**
     * Get and configure the database appender specified by the given section name.
     * 
     * @param config the configuration to use.
     * @param name the appender configuration section.
     * @return the appender or null if the appender could not be created.
     */
    private Appender getDatabaseAppender(Map<String, Object> config, String name)
    {
        // The database appender comes only from injected holders; with none for this name, no
        // database output is added.
        Appender appender = appenders.get(name);
        if (appender == null) {
            return null;
        }

        String appenderName = name + ".db";

        // A fresh handler is built on each configuration run, replacing the one an earlier run set
        // on the same injected appender.
        AuditErrorHandler handler = new AuditErrorHandler();
        // Failed database writes fall back to this file appender; it may be null when no file name
        // is configured.
        handler.setBackupAppender(getFileAppender(config, name));
        handler.activateOptions();
        appender.setErrorHandler(handler);
        appender.setName(appenderName);
        return appender;
    }

    /**
     * Setup native appender.
     * 
     * @param config the configuration to use.
     * @param name the appender configuration section.
     * @return the appender or null if the appender could not be created.
     */
    private Appender getNativeAppender(Map<String, Object> config, String name)
    {
        String appenderName = name + ".native";

        AppenderSkeleton appender;
        String section = "ims.logging." + name;

        // create the appender
        String host = safeString(config, section + ".syslog_host", "localhost");

        // Local output on Windows goes to the event log, which needs the name resolvers; they are
        // looked up from the bean context only when not injected.
        if (isWin() && ("localhost".equals(host) || "127.0.0.1".equals(host))) {
            if (sdnr == null) {
                // Both resolvers are replaced together under the instance lock.
                synchronized(this) {
                    sdnr = (GUIDNameResolver)ComponentUtils.getBean("SecurityDomainNameResolver");
                    isnr = (GUIDNameResolver)ComponentUtils.getBean("IdentitySourceNameResolver");
                }
            }
            appender = new WinEventLogAppender(sdnr, isnr);
        } else {
            // The default layout prints date, client IP from the MDC, category, level and message.
            String layout = safeString(config, section + ".syslog_layout", DEFAULT_SYSLOG_LAYOUT);
            // Facility 0 is the default when none is configured or the value does not parse.
            Integer facility = convert(config, section + ".syslog_facility", Integer.valueOf(0));
            appender = new SyslogAppender(new PatternLayout(layout), host, facility);
        }

        appender.setName(appenderName);
        // Activated here because callers add the appender exactly as returned.
        appender.activateOptions();
        return appender;
    }

    /**
     * get the level of the log4j.
     * 
     * @param config the configuration to use.
     * @param key the element to get the value for.
     * @return the expected final level.
     */
    private Level getLevel(Map<String, Object> config, String key)
    {
        // A missing or unparseable level gives 0, which is FATAL.
        Integer v = convert(config, key, Integer.valueOf(0));
        // Out-of-range levels clamp: negative gives FATAL, 4 and above give VERBOSE.
        return (Level)getObjectAt(LEVEL_VALUE, v);
    }

    /**
     * get the log rotation criteria.
     * 
     * @param config the configuration to use.
     * @param key the element to retrieve.
     * @return the expected value.
     */
    private String getSchedule(Map<String, Object> config, String key)
    {
        Integer v = convert(config, key, Integer.valueOf(0));
        // Out-of-range schedules clamp to monthly or minutely; default 0 is monthly.
        return (String)getObjectAt(ROTATE_SCHEDULE, v);
    }

    /**
     * check if this is windows.
     * 
     * @return true if on windows.
     */
    public static boolean isWin()
    {
        // A case-insensitive prefix match, so any os.name starting with "Windows" counts.
        String os = System.getProperty("os.name").toLowerCase();

        return (os.startsWith("windows"));
    }

    /**
     * update the configuration with the ims property file.
     * 
     * @param config the configuration entries.
     * @param metadata the meta data.
     * @return the merged configuration
     * @throws IOException if the file cannot be accessed.
     */
    protected Map<String, Object> update(Map<String, Object> config, Map<String, Object> metadata)
        throws IOException
    {
        // Without a property file, config is returned as given.
        if (propertyFileUrl == null) {
            return config;
        }

        // Opened before the try so the finally closes only a stream that was opened; an open
        // failure reaches the caller as IOException.
        InputStream is = propertyFileUrl.openStream();
        Properties prop = new Properties();

        try {
            prop.load(is);

            for (Iterator it = prop.keySet().iterator(); it.hasNext(); ) {
                String name = (String)it.next();
                // Only logging keys are taken from the file, and they override the same keys
                // already in config.
                if (!name.startsWith("ims.logging")) {
                    continue;
                }

                // Single values are trimmed, so file names and layouts keep their inner spaces; in
                // multi-value entries all spaces are removed, so list items like "a, b" become "a"
                // and "b"; an empty value yields an empty list, not [""].
                String value = prop.getProperty(name).trim();

                // handle as list is multi value
                Boolean multi = (Boolean)metadata.get(name + ".multi_value");
                if (multi != null && multi) {
                    value = value.replaceAll(" ", "");
                    List<String> list = new ArrayList<String>();
                    if (value.length() > 0) {
                        String[] items = value.split(",");
                        list.addAll(Arrays.asList(items));
                    }

                    config.put(name, list);
                } else {
                    config.put(name, value);
                }
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignored
            }
        }

        return config;
    }

    /**
     * Helper methods to resolve the converted value or the default value if null
     * or the type cannot be converted.
     * 
     * @param config the configuration data.
     * @param key the element to convert.
     * @param defaultValue the default value.
     * @param <T> the parametrized type.
     * @return the converted value.
     */
    private <T> T convert(Map<String, Object> config, String key, T defaultValue)
    {
        return convert(key, config.get(key), defaultValue);
    }

    /**
     * Helper methods to resolve the converted value or the default value if null
     * or the type cannot be converted.
     * 
     * @param key the element to convert.
     * @param value the value to convert.
     * @param defaultValue the default value.
     * @param <T> the parametrized type.
     * @return the converted type.
     */
    private <T> T convert(String key, Object value, T defaultValue)
    {
        // A missing key returns the default silently, without a warning.
        if (value == null) {
            return defaultValue;
        }

        // The type of defaultValue chooses the conversion, so it must never be null.
        if (defaultValue instanceof String) {
            // When a String is expected, any non-null value becomes its toString form.
            return (T)value.toString();
        } else if (defaultValue instanceof Integer) {
            if (value instanceof Integer) {
                return (T)value;
            }

            try {
                // Integer.valueOf does not trim, so " 5" or "5.0" fail and fall through to the
                // warning.
                return (T)Integer.valueOf(value.toString());
            }
            catch(NumberFormatException e) {
            }
        } else if (defaultValue instanceof Boolean) {
            if (value instanceof Boolean) {
                return (T)value;
            }

            String s = value.toString();
            // Only "true" or "false", in any case, are accepted; "yes" or "1" fall back to the
            // default with a warning.
            if (s.equalsIgnoreCase("true")) {
                return (T)Boolean.TRUE;
            } else if (s.equalsIgnoreCase("false")) {
                return (T)Boolean.FALSE;
            }
        } else {
            // Only String, Integer and Boolean defaults are supported.
            throw new IllegalStateException("Type " + defaultValue.getClass() + " is not a supported conversion!");
        }

        // The caller's own default instance is returned, which configureExtraTraceLogs relies on
        // to spot a failed conversion.
        System.err.println("WARNING: Failed to convert " + key + '=' + value +
            " to required type, using " + defaultValue);
        return defaultValue;
    }

    // retrieve the string at the configuration item, or the default if not a string
    // (object.toString is used is not string)
    private String safeString(Map<String, Object> config, String key, String defaultValue)
    {
        Object obj = config.get(key);
        if (obj instanceof String) {
            return (String)obj;
        }

        if (obj != null) {
            // A list value comes back in its toString form, such as "[a, b]".
            return obj.toString();
        }
        
        return defaultValue;
    }

    // returns the element at index, clamped to the bounds of the array
    private Object getObjectAt(Object[] arr, int index)
    {
        // Indices are clamped rather than rejected, so a bad configured index never throws.
        if (index < 0) {
            // Both arrays used here are non-empty, so arr[0] and the last element always exist.
            return arr[0];
        } else if (index >= arr.length) {
            return arr[arr.length - 1];
        } else {
            return arr[index];
        }
    }
}
