/*
 * Moves the tokens of a security domain named in a matching domain object event to the root domain
 * of the calling principal. consume keeps only events with operation type 11 and a given domain
 * object name and passes the event GUID to resolveReference. resolveReference looks up the
 * caller's root security domain and asks TokenAccess to move the tokens there. Without a
 * resolvable caller the move is skipped with a warning.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.AbstractRISEventConsumer;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

/**
 * Moves the tokens of a deleted security domain.
 */
public class SecurityDomainDeleteEventConsumer extends AbstractRISEventConsumer {

    /**
     * The bean name of this consumer.
     */
    public static final String BEAN_NAME
    = "";

    private static TraceLog traceLog;

    static {
        // The logger is created in this static block, which runs before the strings array below is
        // initialised; both use this class's decoder.
        traceLog = TraceLog.getTraceLogger(xorDecode (toXorChars ("")));
    }
    
    /**
     * Indexes: 0 is the domain object name to match, 1 the TokenAccess bean name, 2 the verbose
     * trace message, 3 the warning logged when no root domain is found, and 4 and 5 the bean names
     * of the security domain and principal administration components.
     */
    private static final String strings[] =
    {
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars ("")),
        xorDecode (toXorChars (""))
    };

    @Override
    public void consume(final Event event) throws EventConsumerException,
    FormatException {
        // The superclass handling runs first, then validation, before the event is cast to
        // DomainObjectEvent.
        super.consume(event);
        DomainObjectEvent.validateEventAndOperationTypes(event);

        DomainObjectEvent roEvent = (DomainObjectEvent) event;

        // Only operation type 11 for the object name in strings[0], compared ignoring case, is
        // handled; every other event returns without action.
        boolean isRelevantEvent = (11 == roEvent
                .getOperationType())
                && (roEvent
                        .getDomainObjectName()
                        .equalsIgnoreCase(
                                strings[0]));   

        if (isRelevantEvent) {
            resolveReference(roEvent.getGUID());
        }
    }

    @Override
    protected void resolveReference(final String resourceGuid) {

        if (traceLog.isEnabled(Level.VERBOSE))
            traceLog.log(Level.VERBOSE, strings[2]);

        TokenAccess tokenAccess = (TokenAccess)ComponentUtils.getBean(strings[1]);

        // Get the system security domain as it needs to be passed to moveToken()
        // to move token from a particular domain to system

        SecurityDomainAdministration secDomainAdmin = (SecurityDomainAdministration) ComponentUtils
        .getBean(strings[4]);

        //To be used to get root id when caller principal is not null
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
        .getBean(strings[5]);

        // The event's GUID string is the id of the domain whose tokens are moved.
        GUID currentSecurityDomainId = new IMSGUID(resourceGuid);

        // Stays null unless a caller principal exists and both lookups succeed; an exception in
        // either is swallowed and treated like a missing principal.
        GUID systemSecurityDomainId = null;
        try {
            RSAPrincipal principal = (RSAPrincipal) SecurityContext
                    .getCallerPrincipal(RSAPrincipal.class);
            if (null != principal) {
                Principal p = principalAdmin.lookup(principal
                        .getGuid());
                  systemSecurityDomainId = secDomainAdmin
                        .getSecurityDomainRootId(p.getSecurityDomain());
            }
        } catch (Exception e) {
            //no secure context
        }

        // Without a target root domain no tokens are moved, and only a warning is logged.
        if (systemSecurityDomainId == null) {  
            traceLog
            .log(
                    Level.WARN,
                    strings[3]);
            return;
        }

        // When the domain being handled is the root itself, null is passed as the target instead
        // of that same domain.
        if (systemSecurityDomainId.equals(currentSecurityDomainId)) {
            systemSecurityDomainId = null; 
        }

        // This will call moveTokens and the corresponding TokenAccess methods
        // and take care of moving tokens to a new security domain...
        tokenAccess.moveTokens(currentSecurityDomainId, systemSecurityDomainId);
    }
    
    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
    char[] ac = s.toCharArray();
    if (ac.length < 2) ac[0] ^= 'r';
    return ac;
    }

    /**
     * XORs character i in place with the key picked by i mod 5, so positions 0, 5, 10 share one
     * key, and interns the result.
     */
    private static String xorDecode(char[] ac)
    {
    int i = 0;
    for (int j = ac.length; j > i; ++ i)
    {
    char c = ac[i];
    switch (i % 5)
    {
    case 0: c ^= 'Q'; break;
    case 1: c ^= 'r'; break;
    case 2: c ^= 'U'; break;
    case 3: c ^= 0x04; break;
    case 4: c ^= 'r'; break;
    
    }
    ac[i] = c;
    }
    return new String(ac).intern();
    }
}
