/*
 * Deletes all realm certificates after an instance host entry becomes ready, but only on the
 * primary instance and only when the event reports a changed host name. The event register calls
 * setEventRegister, which subscribes this listener. Each event then reaches onApplicationEvent,
 * which filters it and runs the checks and the deletion under the system subject. Any failure ends
 * in reportFailure, which writes a trace log entry and an audit record and then raises a critical
 * notification. The trust, notification and topology collaborators come in through setters and
 * must be set before the first event arrives.
 */
package com.rsa.authmgr.internal.admin.realmmgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyEvent;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyListener;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.common.Global;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * When there is a change in the host name, all the realm certificates should be removed. This class is listening to
 * {@link AMInstanceHostEntryReadyEvent} and deleting the realm certificates.
 */
public class AutomaticRealmCertificatesRemovalOnHostnameChange implements AMInstanceHostEntryReadyListener {

    private static TraceLog logger = TraceLog.getTraceLogger(AutomaticRealmCertificatesRemovalOnHostnameChange.class);

    private static AuditLog auditLog = AuditLogFactory.getLog(AutomaticRealmCertificatesRemovalOnHostnameChange.class);

    /**
     * Used only by reportFailure, to raise a critical notification naming this node's host name.
     */
    private CriticalNotificationAdministration notificationAdmin;

    /**
     * Performs the certificate deletion in deleteRealmCertificatesIfHostNameHasChanged.
     */
    private TrustAdministration trustAdministration;

    /**
     * Tells run whether this node is the primary instance, which decides whether anything is
     * deleted.
     */
    private TopologyHelper topologyHelper;

    /**
     * Not read: the event type, primary instance and host name checks always apply.
     */
    public static boolean disabled;

    /**
     * Message texts used by index: 0 and 1 are the resource bundle name and key for the
     * notification, 2 and 3 are the error and warning trace messages, 4 is the notification's
     * second argument, 5 is the SystemException message, and 6 and 7 wrap the event class name in
     * the verbose trace.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    @Override
    public void onApplicationEvent(IMSEvent event) {
        // The method accepts any IMSEvent, so this check guards the cast below and ignores every
        // other event type.
        boolean hostEntryReady = event instanceof AMInstanceHostEntryReadyEvent;

        if (!hostEntryReady) {
            return;
        }
        logger.log(Level.VERBOSE, STRINGS[7] + AMInstanceHostEntryReadyEvent.class.getName() + STRINGS[6]);

        final AMInstanceHostEntryReadyEvent hostReadyEvent = (AMInstanceHostEntryReadyEvent) event;

        // Catching Throwable means no failure from the checks or the deletion reaches the event
        // dispatcher; each one is reported instead.
        try {
            // The work runs as the system subject from SecurityContext, not as the identity of
            // whoever raised the event.
            SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<Void>() {
                // A separate message table for the two verbose traces in run, built with this
                // class's own decode keys.
                private static final String[] STRINGS = {decode(toChars("")),
                        decode(toChars(""))};

                @Override
                public Void run() throws Exception {
                    // Only the primary instance deletes certificates; every other instance logs
                    // and returns.
                    boolean primaryInstance = topologyHelper.isPrimaryInstance();
                    if (!primaryInstance) {
                        logger.log(Level.VERBOSE, STRINGS[1]);
                        return null;
                    }
                    // Even on the primary instance, an event whose host name did not change leaves
                    // the certificates in place.
                    if (!hostReadyEvent.isHostNameChanged()) {
                        return null;
                    }
                    logger.log(Level.VERBOSE, STRINGS[0]);
                    // An exception here leaves run and doAs and is handled by reportFailure.
                    deleteRealmCertificatesIfHostNameHasChanged();
                    return null;

                }

                // When the array has fewer than two chars, its first char is XORed with a fixed
                // constant before decode runs.
                private static char[] toChars(String s) {
                    char[] chars = s.toCharArray();
                    if (chars.length < 2) {
                        chars[0] ^= 0x4c;
                    }
                    return chars;
                }

                // Each char is XORed in place with one of five keys chosen by its position modulo
                // 5, so index 7 uses the key for case 2. The result is interned.
                private static String decode(char[] chars) {
                    for (int i = 0; i < chars.length; i++) {
                        int key;
                        switch (i % 5) {
                            case 0:
                                key = 102;
                                break;
                            case 1:
                                key = 34;
                                break;
                            case 2:
                                key = 92;
                                break;
                            case 3:
                                key = 71;
                                break;
                            default:
                                key = 76;
                                break;
                        }
                        chars[i] = (char) (chars[i] ^ key);
                    }
                    return new String(chars).intern();
                }
            });
        } catch (Throwable e) {
            reportFailure(e);
        }
    }

    /**
     * The trace and audit entries are written before the notification, so they are kept even if
     * notifying fails. Only LocalizableException from the notification is caught, and it is logged
     * as a warning.
     */
    private void reportFailure(Throwable exception) {
        logger.log(Level.ERROR, STRINGS[2], exception);

        auditLog.logSystemEvent(AMSystemActionKey.AUTOMATIC_REALM_CERTIFICATES_REMOVAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
                exception, Global.NODE_HOSTNAME);

        try {
            // MessageFormat puts Global.NODE_HOSTNAME into the bundle pattern's first placeholder.
            String message = MessageFormat.format(ResourceBundle.getBundle(STRINGS[0]).getString(STRINGS[1]),
                Global.NODE_HOSTNAME);
            notificationAdmin.notifyEvent(message, STRINGS[4]);
        } catch (LocalizableException e1) {
            logger.log(Level.WARN, STRINGS[3], e1);
        }
    }

    public void deleteRealmCertificatesIfHostNameHasChanged() {

        try {
            trustAdministration.deleteRealmCertificates();
        } catch (LocalizableException e) {
            // The checked LocalizableException is wrapped, with its cause kept, in an unchecked
            // SystemException. That exception travels through run to the Throwable catch in
            // onApplicationEvent.
            throw new SystemException(STRINGS[5], e);
        }
    }

    @Override
    public void setEventRegister(IMSEventRegister register) {
        // Without this registration onApplicationEvent never runs for host-entry-ready events.
        register.registerForEvent(this, AMInstanceHostEntryReadyEvent.class, null);
    }

    public TrustAdministration getTrustAdministration() {
        return trustAdministration;
    }

    /**
     * None of these setters checks for null. A missing collaborator surfaces only when an event
     * arrives, and it is then handled as a failure by reportFailure.
     */
    public void setTrustAdministration(TrustAdministration trustAdministration) {
        this.trustAdministration = trustAdministration;
    }

    public CriticalNotificationAdministration getNotificationAdmin() {
        return notificationAdmin;
    }

    public void setNotificationAdmin(CriticalNotificationAdministration notificationAdmin) {
        this.notificationAdmin = notificationAdmin;
    }

    public void setTopologyHelper(TopologyHelper topologyHelper) {
        this.topologyHelper = topologyHelper;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * This is the same scheme as the inner decode but with different keys. For example, index 7
     * gives 7 % 5 = 2, so the key is 18.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
