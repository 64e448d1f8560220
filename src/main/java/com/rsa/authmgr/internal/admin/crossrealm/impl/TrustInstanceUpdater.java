/*
 * Reacts to host-entry-ready events: when an instance's host IP or host name changed, it rewrites
 * the trust instances that still hold the old value. onApplicationEvent filters the event and
 * switches to the system subject, and updateTrustInstancesInTransaction wraps the work in one
 * transaction. On the primary instance, updateTrustInstances walks the trust instances, keeps
 * those accepted by matchesType, and lets updateHostname and updateIp rewrite fields equal to the
 * old values. Changed instances are saved through TrustAccess, and failures go to the trace and
 * audit logs. The setters must supply trustAccess, the transaction manager and topologyHelper
 * before events arrive, and the rewriting runs only while the static mode is 0.
 */
package com.rsa.authmgr.internal.admin.crossrealm.impl;

import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyEvent;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyListener;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.TrustAccess;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.common.EnhancedTransactionTemplate;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Iterator;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class TrustInstanceUpdater
        implements AMInstanceHostEntryReadyListener
{
    private static TraceLog traceLog = TraceLog.getTraceLogger(TrustInstanceUpdater.class);
    private static AuditLog auditLog = AuditLogFactory.getLog(TrustInstanceUpdater.class);
    private TrustAccess trustAccess;
    /**
     * Built by setTransactionManager and null until then, so that setter must run before any event
     * is handled.
     */
    private TransactionTemplate transactionTemplate;
    private TopologyHelper topologyHelper;
    /**
     * Entry 0 is the error message logged on failure and entry 1 is the transaction name; the
     * static initializer fills both.
     */
    private static String[] texts;
    /**
     * Static and public, so all instances share it. It is never assigned here, so it keeps the int
     * default of 0, and fields are only rewritten while it is 0.
     */
    public static int mode;

    @Override
    public void onApplicationEvent(IMSEvent event)
    {
        int i = mode;

        // With mode 0, other event types return before the cast, so the cast below only sees
        // host-entry events.
        if (i == 0 && !(event instanceof AMInstanceHostEntryReadyEvent)) {
            return;
        }
        final AMInstanceHostEntryReadyEvent hostReadyEvent = (AMInstanceHostEntryReadyEvent)event;
        if (i != 0) {
            return;
        }
        // Nothing to rewrite unless the host IP or the host name changed.
        if ((!hostReadyEvent.isHostIpChanged()) && (!hostReadyEvent.isHostNameChanged())) {
            return;
        }
        try
        {
            // Runs the update as the system subject instead of the caller, and any exception
            // thrown on the way is caught below.
            SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<Object>()
            {
                @Override
                public Object run()
                        throws Exception
                {
                    updateTrustInstancesInTransaction(hostReadyEvent);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            // A failure is recorded twice, as a trace entry with the exception and as a FAIL audit
            // event for the trust update. The handler does not rethrow.
            traceLog.log(Level.ERROR, texts[0], e);

            auditLog.logSystemEvent(AMSystemActionKey.TRUST_INSTANCE_UPDATE_ON_IP_HOSTNAME_CHANGE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
        }
    }

    /**
     * Runs updateTrustInstances inside transactionTemplate, so all saves for one event commit or
     * roll back together.
     */
    protected void updateTrustInstancesInTransaction(final AMInstanceHostEntryReadyEvent event)
    {
        this.transactionTemplate.execute(new TransactionCallbackWithoutResult()
        {
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus)
            {
                try
                {
                    // doInTransactionWithoutResult declares no checked exceptions, so the four
                    // checked DAO exceptions are wrapped in the unchecked SystemException.
                    // TransactionTemplate rolls back on it, and it propagates to the catch in
                    // onApplicationEvent.
                    updateTrustInstances(event);
                }
                catch (ConcurrentUpdateException e)
                {
                    throw new SystemException(e);
                }
                catch (DataNotFoundException e)
                {
                    throw new SystemException(e);
                }
                catch (DuplicateDataException e)
                {
                    throw new SystemException(e);
                }
                catch (InvalidArgumentException e)
                {
                    throw new SystemException(e);
                }
            }
        });
    }

    protected void updateTrustInstances(AMInstanceHostEntryReadyEvent event)
            throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException
    {
        int i = mode;

        // Only the primary instance rewrites trust instances; on any other instance the method
        // returns before reading them.
        if (i == 0 && !this.topologyHelper.isPrimaryInstance()) {
            return;
        }
        Iterator<TrustInstance> itr = this.trustAccess.getTrustInstances().iterator();

        // State 1 tests hasNext and returns once the iterator is exhausted, and state 0 fetches
        // and processes the next instance and then goes back to state 1. With mode 0 this is a
        // plain loop over every trust instance.
        int state = i != 0 ? 0 : 1;
        for (;;)
        {
            boolean bool;
            if (state != 0) {
                bool = itr.hasNext();
            } else {
                TrustInstance instance = itr.next();
                bool = matchesType(instance);
                if (i == 0) {
                    if (bool) {
                        boolean isUpdated = false;
                        if (event.isHostNameChanged()) {
                            // The non-short-circuit | makes updateIp run even after updateHostname
                            // returned true. If both name and IP match, both fields are rewritten
                            // and the instance is still saved only once.
                            isUpdated = (isUpdated | updateHostname(event, instance));
                        }
                        if (event.isHostIpChanged()) {
                            isUpdated = (isUpdated | updateIp(event, instance));
                        }
                        if (isUpdated)
                        {
                            // Saves only when a field changed; instances that match neither old
                            // value cause no write.
                            this.trustAccess.updateTrustInstance(instance);
                        }
                    }
                    state = 1;
                    continue;
                }
            }
            if (!bool)
            {
                if (i == 0) {
                    return;
                }
                state = 1;
                continue;
            }
            state = 0;
        }
    }

    /**
     * With mode 0 only types 6 and 5 are accepted, so type 5 gives true and type 4 gives false.
     * Otherwise any odd type is accepted.
     */
    private boolean matchesType(TrustInstance ti) {
        int mode = TrustInstanceUpdater.mode;

        int type = ti.getType();
        if (mode != 0) {
            return (type & 0x1) != 0;
        }
        if (type == 6) {
            return true;
        }
        return ti.getType() == 5;
    }

    private boolean updateIp(AMInstanceHostEntryReadyEvent event, TrustInstance trustInstance)
    {
        // Exact, case-sensitive comparison with the old IP. equals is called on the location, so
        // it must be non-null.
        boolean matches = trustInstance.getLocation().equals(event.getOldIP());
        if (mode != 0)
        {
            return matches;
        }
        if (matches)
        {
            // Only a location equal to the old IP is replaced; instances pointing elsewhere keep
            // their location.
            trustInstance.setLocation(event.getNewIP());

            return true;
        }
        return false;
    }

    private boolean updateHostname(AMInstanceHostEntryReadyEvent event, TrustInstance trustInstance)
    {
        // Host names compare case-insensitively, so a stored name that differs from the old
        // hostname only in case is still rewritten.
        boolean matches = trustInstance.getName().equalsIgnoreCase(event.getOldHostname());
        if (mode != 0)
        {
            return matches;
        }
        if (matches)
        {
            trustInstance.setName(event.getNewHostname());

            return true;
        }
        return false;
    }

    @Override
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        // Subscribes this listener to AMInstanceHostEntryReadyEvent alone.
        eventRegister.registerForEvent(this, AMInstanceHostEntryReadyEvent.class, null);
    }

    public void setTrustAccess(TrustAccess trustAccess)
    {
        this.trustAccess = trustAccess;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager)
    {
        // Propagation 0 is Spring's PROPAGATION_REQUIRED, which joins a running transaction or
        // starts a new one. The name from texts[1] labels the transaction.
        this.transactionTemplate = new EnhancedTransactionTemplate(transactionManager);

        this.transactionTemplate.setPropagationBehavior(0);

        this.transactionTemplate.setName(texts[1]);
    }

    public void setTopologyHelper(TopologyHelper topologyHelper)
    {
        this.topologyHelper = topologyHelper;
    }

    static {
        // Fills both texts entries once at class load, each through decodeChars and then
        // decodeString.
        String[] strings = new String[2];
        strings[1] = decodeString(decodeChars(""));

        strings[0] = decodeString(decodeChars(""));

        texts = strings;
    }

    private static char[] decodeChars(String value)
    {
        // Arrays shorter than two get their first char XORed with 0x6F; other arrays are returned
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 0x6F));
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++)
        {
            char c = chars[i];
            int key = 0;
            // Keys repeat every five positions: index 8 gives 8 % 5 = 3, so the key is 18, and
            // index 9 falls to the default key 111.
            switch (i % 5)
            {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 111;
            }
            c = (char)(c ^ key);
            chars[i] = c;
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
