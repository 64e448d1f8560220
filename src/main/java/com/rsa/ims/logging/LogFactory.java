package com.rsa.ims.logging;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * LogFactory serves as a singleton service provider that returns
 * RsaLogger objects used by RSA application components for logging
 * messages.
 *
 * @see RsaLogger
 */
public final class LogFactory {

    private static final Constructor<RsaLogger> RSA_LOGGER_CTOR;
    private static final Constructor<RsaLogger> RSA_LOGGER_CTOR2;

    /**
     * Loads the configured RsaLogger implementation and looks up its
     * constructors.
     */
    static {
        // The system property picks the logger class, which must be loaded before this class
        // initializes.
        String cls = System.getProperty("com.rsa.logging.rsalogger.class",
                "com.rsa.ims.logging.log4j.Log4jLoggerWrapper");
        try {
            Class<RsaLogger> clazz = (Class<RsaLogger>) Class.forName(cls, true, LogFactory.class.getClassLoader());
            // The chosen class needs public constructors taking (String) and (String, String). If
            // either is missing, an Error is thrown during class initialization.
            RSA_LOGGER_CTOR = clazz.getConstructor(String.class);
            RSA_LOGGER_CTOR2 = clazz.getConstructor(String.class, String.class);
        } catch(ClassNotFoundException e){
            throw new Error("Failed to load class " + cls, e);
        } catch(SecurityException e){
            throw new Error("Failed to access constructor for class " + cls, e);
        } catch(NoSuchMethodException e){
            throw new Error("Failed to find constructor for class " + cls, e);
        }
    }

    /**
     * Cache logger for performance.
     */
    private static Map<String, RsaLogger> loggerCache = new HashMap<String, RsaLogger>();

    /**
     * Disables instantiation.
     */
    private LogFactory() {
        // disables instantiation
    }

    /**
     * Returns an RsaLogger for the given category.
     *
     * @param category The java class name of the calling class
     * @return RsaLogger
     */
    public static synchronized RsaLogger getLogger(String category) {
        // Synchronization ensures that each category gets exactly one logger instance, even under
        // concurrent first calls.
        RsaLogger logger = loggerCache.get(category);
        if (logger == null) {
            try {
                logger = RSA_LOGGER_CTOR.newInstance(category);
            } catch (Exception e) {
                throw new Error("Failed to construct RsaLogger instance", e);
            }
            loggerCache.put(category, logger);
        }
        return logger;
    }

    /**
     * Returns an RsaLogger for the given category and wrapper class name.
     *
     * @param category The java class name of the calling class
     * @param wrapperFQCN The logger wrapper class name
     * @return RsaLogger
     */
    public static synchronized RsaLogger getLogger(String category, String wrapperFQCN) {
        // The cache key joins the category and wrapper with "-", so these loggers are cached apart
        // from category-only ones.
        String key = category + "-" + wrapperFQCN;
        RsaLogger logger = loggerCache.get(key);
        if (logger == null) {
            try {
                logger = RSA_LOGGER_CTOR2.newInstance(category, wrapperFQCN);
            } catch (Exception e) {
                throw new Error("Failed to construct RsaLogger instance", e);
            }
            loggerCache.put(key, logger);
        }
        return logger;
    }

}
