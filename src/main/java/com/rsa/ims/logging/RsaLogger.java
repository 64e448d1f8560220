package com.rsa.ims.logging;

/**
 * this api wrapps the log4j and the curity logging apis, and provides the capability to log to different files and pass sensitive 
 * information to the audit logging system
 */
public interface RsaLogger{
    /**
     * Every method on this interface returns a boolean reporting whether the entry was written, so
     * callers can detect a failed write without catching exceptions.
     */
    boolean isEnabled(Level level);
    void setLevel(Level level);
   // Logging
    boolean log(Level level, Object message);
    boolean log(Level level, Object message, Throwable throwable);
   // Auditing
    boolean log(Level level, String category, String productID, String eventID, String message);
    boolean log(Level level, String category, String productID, String eventID, String message, String user);
    boolean log(Level level, String category, String productID, String eventID, String message, String user, String domain);
    boolean log(Level level, String category, String productID, String eventID, String message, String user, String domain, 
                String targetClass);
    boolean log(Level level, String category, String productID, String eventID, String[] parameters);
    boolean log(Level level, String category, String productID, String eventID, String[] parameters, long startTime);
    boolean log(Level level, String category, String productID, String eventID, String[] parameters, Throwable throwable);
    boolean log(Level level, String category, String productID, String eventID, String[] parameters, Throwable throwable, 
                long startTime);
}
