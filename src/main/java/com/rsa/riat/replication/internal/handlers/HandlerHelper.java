package com.rsa.riat.replication.internal.handlers;

import com.rsa.ims.common.NamedMapThreadLocal;

/**
 * <p>
 * The {@code HandlerHelper} class is thread-based flag used by interfacing systems to determine whether a method is
 * being called from the replication system. Implemented as a thread-local.
 * </p>
 * 
 */
public class HandlerHelper {

    /*
     * The thread-local flag that defaults to false.
     */
    private final NamedMapThreadLocal<Boolean> flag = new NamedMapThreadLocal<Boolean>("Replication Handler Call Flag") {
        // Each thread starts at false, so a thread that never called startHandlerCall reads as not
        // being a handler call.
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Checks if this is a replication handler call.
     * 
     * @return true, if is handler call
     */
    public boolean isHandlerCall() {
        return flag.get();
    }

    /**
     * Start handler call.
     */
    public void startHandlerCall() {
        // Calls do not nest: a single endHandlerCall resets the flag, even after several starts.
        flag.set(Boolean.TRUE);
    }

    /**
     * Ends handler call.
     */
    public void endHandlerCall() {
        flag.set(Boolean.FALSE);
    }

}
