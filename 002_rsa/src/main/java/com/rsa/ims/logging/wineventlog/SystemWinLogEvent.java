/*
 * Turns a LogEvent into the ordered string arguments of a Windows System event log message. Each
 * entry of the inherited msgArgs list is a code: 0 gives the login name or SYSTEM, 1 and 2 give
 * the security domain and identity source names, and 3 to 8 give event.arguments[0] to [5]. The
 * two names come from static caches shared by all instances and filled from the resolvers on a
 * miss. Any exception while building yields the empty array after a FATAL trace entry, and
 * flushCaches clears both caches.
 */
package com.rsa.ims.logging.wineventlog;

import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.impl.IMSCacheManagerImpl;
import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.log4j.WinEventLogAppender;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This class represents a system windows event and is responsible
 * for populating the string arguments for the Windows specific
 * string message that has to be logged to the System event log
 * of the local system.
 */
public class SystemWinLogEvent extends WinLogEvent {

    /**
     * Static and public, so every instance and any outside caller share these two caches; the
     * static block configures each the same way, in memory with capacity 100, before first use.
     */
    public static IMSCacheManager sdNameCache;
    public static IMSCacheManager isNameCache;
    private static final String SYSTEM = "SYSTEM";
    private static final TraceLog traceLog = TraceLog.getTraceLogger(WinEventLogAppender.class);

    static {

        /*
         * Initializing securitydomain name cache.
         */
        Properties sdCacheProperties = new Properties();

        sdCacheProperties.setProperty("cache.memory", "true");
        sdCacheProperties.setProperty("cache.blocking" , "true");
        sdCacheProperties.setProperty("cache.capacity", "100");
        sdCacheProperties.setProperty("cache.capacity.admin","false");
        sdCacheProperties.setProperty("cache.transactional","false");
        sdNameCache = new IMSCacheManagerImpl(sdCacheProperties);
        // init runs once per cache here, before any get or put in buildArguments.
        sdNameCache.init();

         /*
         * Initializing identitysource name cache
         */

        Properties isCacheProperties = new Properties();
        
        isCacheProperties.setProperty("cache.memory", "true");
        isCacheProperties.setProperty("cache.blocking" , "true");
        isCacheProperties.setProperty("cache.capacity", "100");
        isCacheProperties.setProperty("cache.capacity.admin","false");
        isCacheProperties.setProperty("cache.transactional","false");
        isNameCache = new IMSCacheManagerImpl(isCacheProperties);
        isNameCache.init();

    }

    /**
     * Although this is an instance method, it clears the static caches, so every instance's next
     * name lookup misses and goes to the resolvers.
     */
    public void flushCaches() {
        sdNameCache.flushAll();
        isNameCache.flushAll();
    }

    /**
     * Builds the arguments for this windows system event.  The user name
     * falls back to SYSTEM when the event carries no user details; security
     * domain and identity source names are resolved through the given
     * resolvers and cached.
     *
     * @return The message arguments, or an empty array when there are none
     * or building them fails.
     */
    @Override
    public String[] buildArguments(SecurityDomainNameResolver securityDomainResolver, IdentitySourceNameResolver identitySourceResolver, LogEvent event ) {
        
        ArrayList<String> args = new ArrayList<String>();

        // With no codes there is nothing to look up, so the shared empty array is returned without
        // touching the event.
        if(msgArgs.isEmpty()) {
            return EMPTY_STRING;
        }

        try {
            for (int i = 0; i < msgArgs.size(); i++) {
                
                // Codes outside 0 to 8 match no case and add nothing, so the result can be shorter
                // than msgArgs. Example: msgArgs [0, 3] with no user details and arguments {"x"}
                // gives {"SYSTEM", "x"}.
                switch(msgArgs.get(i)) {
                    // user name
                    case 0:
                        if(event.userDetails != null) {
                            args.add(event.userDetails.getLoginName());
                        } else {
                            args.add(SYSTEM);
                        }
                        break;
                    // security domain name
                    case 1:
                        
                        try {
                            // Unlike case 0, this reads userDetails without a null check, so a
                            // null there ends in the outer catch and the empty result.
                            args.add((String) sdNameCache.get(event.userDetails.getSecurityDomainId()));
                        } catch(IMSCacheEntryNeedsRefreshException e) {
                            // completed becomes true only after both the add and the put succeed;
                            // if the resolver or the put throws, the finally cancels the update
                            // for this id before the exception reaches the outer catch.
                            boolean completed = false;
                            String sdName;
                            try {
                                sdName =  securityDomainResolver.getNameFromGUID(event.userDetails.getSecurityDomainId());
                                args.add(sdName);

                                sdNameCache.put(event.userDetails.getSecurityDomainId(), sdName);
                                completed = true;
                            } finally {
                                if(!completed) {
                                    sdNameCache.cancelUpdate(event.userDetails.getSecurityDomainId());
                                }
                            }
                        } 
                        break;
                    // identity source name
                    case 2:
                        String isName = null;

                        try {
                            // Same miss handling as the security domain case, keyed by the
                            // identity source id.
                            args.add((String) isNameCache.get(event.userDetails.getIdentitySourceId()));
                        } catch(IMSCacheEntryNeedsRefreshException e) {
                            boolean completed = false;
                            try {
                                isName = identitySourceResolver.getNameFromGUID(event.userDetails.getIdentitySourceId());
                                args.add(isName);

                                isNameCache.put(event.userDetails.getIdentitySourceId(), isName);
                                completed = true;
                            } finally {
                                if(!completed) {
                                    isNameCache.cancelUpdate(event.userDetails.getIdentitySourceId());
                                }
                            }
                        } 
                        break;
                    case 3:
                        // An arguments array too short for the code throws here, and the outer
                        // catch turns that into the empty result.
                        args.add(event.arguments[0]);
                        break;
                    case 4:
                        args.add(event.arguments[1]);
                        break;
                    case 5:
                        args.add(event.arguments[2]);
                        break;
                    case 6:
                        args.add(event.arguments[3]);
                        break;
                    case 7:
                        args.add(event.arguments[4]);
                        break;
                    case 8:
                        args.add(event.arguments[5]);
                        break;
                }
            }
        } catch(Exception e) {
            // Logged and swallowed: callers never see the exception, only an empty array, even
            // when some arguments were already collected.
            traceLog.log(Level.FATAL, "Exception building windows arguments for action " + event.action + ".  Check what values are being passed in for the user name, instance and domain ids!", e);
            return EMPTY_STRING;
        }
        
        return args.toArray(new String[args.size()]);
    }
}
