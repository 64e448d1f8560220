package com.rsa.ims.logging.wineventlog;

import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.events.LogEvent;

import java.util.ArrayList;

/**
 * Abstract class whose implementations are responsible for populating the string arguments
 * for their corresponding Windows specific string message that has to get logged to the local
 * system.
 */
public abstract class WinLogEvent {

    public int id;

    /**
     * Argument codes in message order; subclasses turn each code into one string. The list is
     * empty by default.
     */
    public ArrayList<Integer> msgArgs = new ArrayList<Integer>();

    public final String[] EMPTY_STRING = new String[0];

    /**
     * Default for events without arguments; subclasses override it.
     */
    public String[] buildArguments(SecurityDomainNameResolver namespaceResolver, IdentitySourceNameResolver isResolver, LogEvent event) {
        return EMPTY_STRING;
    }

}
