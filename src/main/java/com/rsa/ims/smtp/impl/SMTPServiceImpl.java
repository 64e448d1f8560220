/*
 * Sends email through JavaMail for a configured instance and audits each success or failure.
 * init() reads the instance's "ims.mail." settings from the configuration service, overlays
 * matching entries from the ims.properties file, falls back to the first DNS MX host when no
 * usable host is set, builds a Session and connects one shared Transport. The sendMail overloads
 * parse addresses, build a MIME message and then hand it to sendMessage. That method either opens
 * a one-off connection or reuses the shared transport, and it reconnects once if the transport was
 * dropped. Configuration-change events re-run init() on every registered instance; failures are
 * turned into SMTPException with nested exceptions stripped.
 */
package com.rsa.ims.smtp.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.common.DNSUtils;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.smtp.Attachment;
import com.rsa.ims.smtp.SMTPException;
import com.rsa.ims.smtp.SMTPService;
import com.rsa.security.SecurityContext;
import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

public class SMTPServiceImpl implements ConfigurationChangeListener, SMTPService {

    // utility file url property
    protected static URL propertyFileUrl = SMTPServiceImpl.class.getResource("/ims.properties"); //$NON-NLS-1$

    /**
     * Prefix shared by every configuration key read here, and the section name used both to query
     * the configuration service and to register for change events.
     */
    protected static final String SMTP_SECTION = "ims.mail."; //$NON-NLS-1$

    private static final String HOST = "smtp.host"; //$NON-NLS-1$

    private static final String AUTHENTICATE = "smtp.auth"; //$NON-NLS-1$

    private static final String USER = "smtp.user"; //$NON-NLS-1$

    private static final String PASSWORD = "smtp.password"; //$NON-NLS-1$

    private static final String PROTOCOL = "transport.protocol"; //$NON-NLS-1$

    /**
     * Full key under which sendMail(instanceId, ...) forces a read timeout; after the
     * four-character "ims." prefix is stripped in getSession it becomes "mail.smtp.timeout".
     */
    private static final String SMTP_TIMEOUT = SMTP_SECTION + "smtp.timeout"; //$NON-NLS-1$

    private static final String SMTP_CONNECTION_TIMEOUT = SMTP_SECTION
            + "smtp.connectiontimeout"; //$NON-NLS-1$

    /**
     * Milliseconds, stored as a string because every session property value is copied into
     * Properties as-is.
     */
    private static final String TIMEOUT = "15000"; //$NON-NLS-1$

    private static final String PROTOCOL_SMTP = "smtp"; //$NON-NLS-1$

    /**
     * Instances that have run init(), shared across all instances so one change event can
     * reconfigure each of them; init() adds and destroy() removes.
     */
    private static final Set<SMTPServiceImpl> INSTANCES = new HashSet<SMTPServiceImpl>();

    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"; //$NON-NLS-1$

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(SMTPServiceImpl.class);

    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SMTPServiceImpl.class);

    static {
        // Example: with RSA_IMS_HOME=/opt/ims the file is /opt/ims/utils/resources/ims.properties;
        // without it, the path is the properties.directory value followed by
        // /../resources/ims.properties.
        if (propertyFileUrl == null) {
            String dir = System.getProperty("RSA_IMS_HOME"); //$NON-NLS-1$
            String temp = File.separator + "resources" + File.separator + "ims.properties"; //$NON-NLS-1$  //$NON-NLS-2$
            if (dir == null) {
                temp = System.getProperty("properties.directory") + File.separator + ".." + temp; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                temp = dir + File.separator + "utils" + temp; //$NON-NLS-1$
            }
            try {
                // On a malformed path propertyFileUrl stays null, and updateConfiguration then
                // skips the file overlay entirely.
                propertyFileUrl = new File(temp).toURI().toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Injected through setConfigService; must be set before init() or isConfigured(String) is
     * called, since both dereference it.
     */
    private ConfigurationService configService;

    /**
     * Guards session, transport and isInit: init() and destroy() take the write lock, and senders
     * take the read lock so several messages can be sent at the same time.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    private Session session;

    /**
     * Shared connection reused by sendMessage when connect is false; null until reconnect() first
     * asks the session for one.
     */
    private Transport transport;

    /**
     * Set only after a session was built; if getSession throws, init() returns early with this
     * still false, so the next initializeIfRequired() tries again.
     */
    private boolean isInit;

    /**
     * Utility method to avoid double checking
     */
    public void initializeIfRequired() {
        // The read lock is released before init() because a ReentrantReadWriteLock cannot upgrade
        // a held read lock to the write lock and would deadlock.
        rwLock.readLock().lock();
        if (!isInit) {
            rwLock.readLock().unlock();
            init();
        } else {
            rwLock.readLock().unlock();
        }
    }

    public void init() {
        // destroy() below takes the same write lock again, which works because the write lock is
        // reentrant for the owning thread.
        rwLock.writeLock().lock();
        try {
            TRACE_LOG.log(Level.VERBOSE, "Initializing SMTP service"); //$NON-NLS-1$
            // Closes any previous transport and drops the old session so the new configuration
            // replaces it completely.
            destroy();
            INSTANCES.add(this);
            TRACE_LOG.log(Level.VERBOSE, "Retrieving SMTP configuration"); //$NON-NLS-1$
            // The configuration is read with system privileges; a missing section or missing
            // privilege both yield null, which updateConfiguration may still fill from the file.
            final String instanceId = configService.getHomeInstanceID().getId();
            Map<String, Object> config = SecurityContext
                    .doAsSystem(new PrivilegedAction<Map<String, Object>>() {
                        public Map<String, Object> run() {
                            try {
                                return configService.getConfiguration(instanceId, SMTP_SECTION);
                            } catch (DataNotFoundException e) {
                                return null;
                            } catch (InsufficientPrivilegeException e) {
                                return null;
                            }
                        }
                    });
            config = updateConfiguration(config);
            try {
                // Any failure building the session leaves session null, so every later sendMail on
                // the shared transport fails with "Missing or invalid SMTP configuration".
                session = getSession(instanceId, config);
            } catch (DataNotFoundException e) {
                return;
            } catch (NamingException e) {
                return;
            } catch (InvalidArgumentException e) {
                return;
            } catch (SystemException e) {
                return;
            }
            // A failed connection still marks the service initialised; sendMessage calls
            // reconnect() again when it finds the transport disconnected.
            if (reconnect()) {
                TRACE_LOG.log(Level.VERBOSE, "SMTP service initialization done"); //$NON-NLS-1$
            } else {
                TRACE_LOG.log(Level.ERROR, "SMTP service initialization failed"); //$NON-NLS-1$
            }
            isInit = true;
            return;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    public void destroy() {
        rwLock.writeLock().lock();
        try {
            if (transport != null) {
                TRACE_LOG.log(Level.VERBOSE, "SMTP service destroy invoked. Disconnecting transport"); //$NON-NLS-1$
                try {
                    // transport is cleared only when close succeeds; if close throws, the old
                    // object is kept and reconnect() later reuses it with a new connect.
                    transport.close();
                    transport = null;
                } catch (MessagingException e) {
                    // ignore
                }
            }
            session = null;
            INSTANCES.remove(this);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    public void setEventRegister(IMSEventRegister eventRegister) {
        // Events are filtered to the SMTP section, so onApplicationEvent sees only changes to
        // "ims.mail." configuration.
        eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, SMTP_SECTION);
    }

    public void onApplicationEvent(IMSEvent event) {
        /*
         * re-initialize every registered instance with the changed configuration
         */
        TRACE_LOG.log(Level.INFO, "Configuration changes are related to SMTP configuration, " //$NON-NLS-1$
                + "reconfiguring"); //$NON-NLS-1$
        // INSTANCES is copied first because each init() removes and re-adds its instance, and
        // changing the set while iterating it would throw ConcurrentModificationException. init()
        // runs outside the monitor: a sender holding the read lock may wait for it.
        Set<SMTPServiceImpl> instances = new HashSet<SMTPServiceImpl>();
        // Only the copy is taken under this instance's monitor; each init() then takes its own
        // write lock, so a reconfiguration waits for in-flight sends holding read locks.
        synchronized (this) {
            instances.addAll(INSTANCES);
        }
        for (SMTPServiceImpl ss : instances) {
            ss.init();
        }
    }

    public boolean isConfigured(final String instanceId) {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Checking to see if SMTP is configured for " //$NON-NLS-1$
                    + "instance: " + instanceId); //$NON-NLS-1$
        }
        // Same lookup and file overlay as init(), but the result is only checked and never turned
        // into a session.
        Map<String, Object> config = SecurityContext
                .doAsSystem(new PrivilegedAction<Map<String, Object>>() {
                    public Map<String, Object> run() {
                        try {
                            return configService.getConfiguration(instanceId, SMTP_SECTION);
                        } catch (DataNotFoundException e) {
                            return null;
                        } catch (InsufficientPrivilegeException e) {
                            return null;
                        }
                    }
                });
        config = updateConfiguration(config);
        return isConfigured(instanceId, config);
    }

    public void sendMail(String from, String to, String subject, Object content, boolean connect,
            boolean auditSuccess, boolean auditFailure) throws InvalidArgumentException,
            SMTPException {
        // Wraps the single recipient in an array and sends it as plain UTF-8 text with no cc,
        // headers or attachments.
        sendMail(from, new String[] { to }, null, null, subject, content, "text/plain; charset=UTF-8", //$NON-NLS-1$
                null, connect, auditSuccess, auditFailure);
    }

    /**
     * Sends from the default sender of the mail session over the shared transport.
     */
    public void sendMail(String to, String subject, Object content, boolean auditSuccess,
            boolean auditFailure, boolean retryOnFail) throws InvalidArgumentException, SMTPException {
        // Always sends over the shared transport (connect is false); the retryOnFail argument does
        // not influence the call.
        sendMail(getDefaultSender(), to, subject, content, false, auditSuccess, auditFailure);
    }

    /**
     * Sends from the default sender of the mail session over the shared transport.
     */
    public void sendMail(String to, NameValuePair[] moreRecipients, String subject, String mimeType,
            Object content) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, SystemException {
        try {
            // moreRecipients is passed in the headers position, so its pairs are added as message
            // headers; failures on the shared transport surface here as SystemException.
            sendMail(getDefaultSender(), new String[] { to }, null, moreRecipients, subject, content,
                    mimeType, null, false, true, true);
        } catch (SMTPException e) {
            throw new SystemException(e);
        }
    }

    /**
     * The default sender is the session's mail.from, or the local user at the local host.
     */
    private String getDefaultSender() {
        // Reads the shared session, so before a successful init() the lookup sees a null session;
        // a null result then fails getAddress with "Invalid 'from' address".
        InternetAddress local = InternetAddress.getLocalAddress(session);
        return local == null ? null : local.getAddress();
    }

    public void sendMail(String instanceId, NameValuePair[] configuration, String from, String to,
            String subject, Object content) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, SystemException {
        // Either an instance or an explicit configuration is required; an explicit configuration
        // wins and is used without the ims.properties overlay.
        if (instanceId == null && configuration == null) {
            throw new InvalidArgumentException("Instance GUID or SMTP configuration is not " + //$NON-NLS-1$
                    "specified", "INVALID_GUID"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Map<String, Object> config = null;
        if (configuration != null) {
            config = NameValuePair.toMap(configuration, String.class, Object.class);
        } else {
            config = configService.getConfiguration(instanceId, SMTP_SECTION);
            config = updateConfiguration(config);
        }
        // The fixed timeouts are set after the overlay, so they replace any timeout given in the
        // configuration or the file.
        config.put(SMTP_TIMEOUT, TIMEOUT);
        config.put(SMTP_CONNECTION_TIMEOUT, TIMEOUT);
        Session sess;
        try {
            // A session built here is used only for this message; the shared session and transport
            // of the service are not touched.
            sess = getSession(instanceId, config);
        } catch (NamingException ne) {
            throw new SystemException(ne);
        }
        Message msg = new MimeMessage(sess);
        try {
            InternetAddress[] toAddresses = null;
            try {
                // Message building mirrors the main overload but with no cc, no headers and no
                // attachments; this path never adds the Content-Transfer-Encoding header.
                toAddresses = getAddresses(new String[] { to }, "to", true); //$NON-NLS-1$
                setFrom(msg, getAddress(from, "from")); //$NON-NLS-1$
                setTo(msg, toAddresses);
                setSubject(msg, subject);
                setContent(msg, content, "text/plain; charset=UTF-8", null); //$NON-NLS-1$
            } catch (InvalidArgumentException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                        ReasonKey.SMTP_INVALID_ARGUMENTS, e, to, subject);
                throw e;
            } catch (SMTPException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                        ReasonKey.SMTP_INVALID_ARGUMENTS, e, to, subject);
                throw e;
            }
            // connect is true, so Transport.send opens and closes its own connection from the
            // message's session; success and failure are both audited.
            sendMessage(msg, toAddresses, subject, true, true, true);
        } catch (SMTPException e) {
            throw new SystemException(e);
        }
    }

    public void sendMail(String from, String[] to, String[] cc, NameValuePair[] headers,
            String subject, Object content, String contentType, Attachment[] attachments,
            boolean connect, boolean auditSuccess, boolean auditFailure)
            throws InvalidArgumentException, SMTPException {
        // Holding the read lock keeps init() and destroy() from replacing session or transport
        // while this message is built and sent.
        rwLock.readLock().lock();
        try {
            // Both must exist: the message is created from session, and sendMessage may use
            // transport directly.
            if (session == null || transport == null) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_NOT_CONFIGURED, Arrays.asList(to).toString(), subject);
                }
                TRACE_LOG.log(Level.ERROR, "SMTP session or transport is invalid"); //$NON-NLS-1$
                throw new SMTPException("Missing or invalid SMTP configuration"); //$NON-NLS-1$
            }
            Message msg = new MimeMessage(session);
            InternetAddress[] toAddresses = null;
            try {
                // At least one "to" address is required, while cc may be null or empty; any
                // address that fails to parse aborts the whole message.
                toAddresses = getAddresses(to, "to", true); //$NON-NLS-1$
                setFrom(msg, getAddress(from, "from")); //$NON-NLS-1$
                setTo(msg, toAddresses);
                setCc(msg, getAddresses(cc, "cc", false)); //$NON-NLS-1$
                setHeaders(msg, headers);
                setSubject(msg, subject);
                // The order of these setters decides which error is reported first; all parsing
                // happens before any network activity.
                setContent(msg, content, contentType, attachments);
            } catch (InvalidArgumentException e) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_INVALID_ARGUMENTS, e, Arrays.asList(to).toString(),
                            subject);
                }
                throw e;
            } catch (SMTPException e) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_INVALID_ARGUMENTS, e, Arrays.asList(to).toString(),
                            subject);
                }
                throw e;
            }
            // Validation failures are audited above under SMTP_INVALID_ARGUMENTS; delivery
            // failures are audited inside sendMessage.
            sendMessage(msg, toAddresses, subject, connect, auditSuccess, auditFailure);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Same flow as the String overload but takes parsed addresses, so no address validation or
     * "required" check happens here.
     */
    protected void sendMail(InternetAddress from, InternetAddress[] to, InternetAddress[] cc,
            NameValuePair[] headers, String subject, Object content, String contentType,
            Attachment[] attachments, boolean connect, boolean auditSuccess, boolean auditFailure)
            throws InvalidArgumentException, SMTPException {
        rwLock.readLock().lock();
        try {
            if (session == null || transport == null) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_NOT_CONFIGURED, Arrays.asList(to).toString(), subject);
                }
                TRACE_LOG.log(Level.ERROR, "SMTP session or transport is invalid"); //$NON-NLS-1$
                throw new SMTPException("Missing or invalid SMTP configuration"); //$NON-NLS-1$
            }
            Message msg = new MimeMessage(session);
            try {
                setFrom(msg, from);
                setTo(msg, to);
                setCc(msg, cc);
                setHeaders(msg, headers);
                setSubject(msg, subject);
                setContent(msg, content, contentType, attachments);
            } catch (InvalidArgumentException e) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_INVALID_ARGUMENTS, e, Arrays.asList(to).toString(),
                            subject);
                }
                throw e;
            } catch (SMTPException e) {
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            ReasonKey.SMTP_INVALID_ARGUMENTS, e, Arrays.asList(to).toString(),
                            subject);
                }
                throw e;
            }
            sendMessage(msg, to, subject, connect, auditSuccess, auditFailure);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private InternetAddress getAddress(String addr, String type) throws InvalidArgumentException {
        // An empty string is rejected here before parsing and reported without the offending
        // value.
        if (addr == null || addr.length() == 0) {
            String str = "Invalid '" + type + "' address"; //$NON-NLS-1$ //$NON-NLS-2$
            TRACE_LOG.log(Level.ERROR, str);
            throw new InvalidArgumentException(str, "INVALID_ARGUMENT"); //$NON-NLS-1$
        }
        try {
            // Parsing is strict per the InternetAddress(String) constructor; a list such as "a@x,
            // b@y" is rejected because it holds more than one address.
            return new InternetAddress(addr);
        } catch (AddressException e) {
            String str = "Invalid '" + type + "' address: " + addr; //$NON-NLS-1$ //$NON-NLS-2$
            TRACE_LOG.log(Level.ERROR, str, e);
            throw new InvalidArgumentException(str, "INVALID_ARGUMENT", e); //$NON-NLS-1$
        }
    }

    private InternetAddress[] getAddresses(String[] addr, String type, boolean required)
            throws InvalidArgumentException {
        // A null or empty array is an error only when required is true; otherwise null is
        // returned, which setCc treats as no recipients.
        if (addr == null || addr.length < 1) {
            if (required) {
                String str = "Invalid '" + type + "' address"; //$NON-NLS-1$ //$NON-NLS-2$
                TRACE_LOG.log(Level.ERROR, str);
                throw new InvalidArgumentException(str, "INVALID_ARGUMENT"); //$NON-NLS-1$
            }
            return null;
        }
        InternetAddress[] ia = new InternetAddress[addr.length];
        for (int i = 0; i < addr.length; i++) {
            try {
                ia[i] = new InternetAddress(addr[i]);
            } catch (AddressException e) {
                String str = "Invalid '" + type + "' address: " + addr[i]; //$NON-NLS-1$ //$NON-NLS-2$
                TRACE_LOG.log(Level.ERROR, str, e);
                throw new InvalidArgumentException(str, "INVALID_ARGUMENT", e); //$NON-NLS-1$
            }
        }
        return ia;
    }

    /**
     * Builds the mail session from the given configuration. When SMTP is not
     * configured, the host is taken from the DNS MX records of the current
     * machine domain.
     * 
     * @param instanceId instance id
     * @param config SMTP configuration
     * @return Session
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws NamingException
     * @throws SystemException
     */
    protected Session getSession(String instanceId, Map<String, Object> config)
            throws DataNotFoundException, InvalidArgumentException, NamingException,
            SystemException {

        // Example: a config with host set and auth "true" but no user fails this check, so the MX
        // path below is taken and the auth flag is dropped.
        if (!isConfigured(instanceId, config)) {
            // find MX records of the current machine
            TRACE_LOG.log(Level.INFO, "SMTP is not configured for instance " + instanceId); //$NON-NLS-1$
            TRACE_LOG.log(Level.INFO, "Attempting to lookup DNS MX Records for current machine" //$NON-NLS-1$
                    + " domain."); //$NON-NLS-1$

            // The local host name comes from the application server settings; the MX lookup
            // derives the domain from it.
            String fqdn = getLocalMachineFQDN();
            List<String> smtpServers = null;
            try {
                smtpServers = DNSUtils.getMXRecordByMachineFQDN(fqdn);
            } catch (InvalidArgumentException iae) {
                TRACE_LOG.log(Level.ERROR, "Error looking up DNS MX Record", iae); //$NON-NLS-1$
                throw iae;
            } catch (NamingException ne) {
                TRACE_LOG.log(Level.ERROR, "Error looking up DNS MX Record", ne); //$NON-NLS-1$
                throw ne;
            }

            // An empty list is treated as missing data rather than a system error so callers can
            // tell "nothing to connect to" apart from lookup failures.
            if (smtpServers.size() == 0) {
                TRACE_LOG.log(Level.INFO, "Unable to locate DNS MX Records for current " //$NON-NLS-1$
                        + "machine domain."); //$NON-NLS-1$
                throw new DataNotFoundException("Unable to locate DNS MX Records for current " + //$NON-NLS-1$
                        "machine domain", "DNS_MXRECORDS_NOT_FOUND"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Only the first record returned by the lookup is used; the order is whatever DNSUtils
            // returns.
            String smtpServerHost = smtpServers.get(0);
            TRACE_LOG.log(Level.INFO, "Successfully located SMTP Server using DNS MX Records: " //$NON-NLS-1$
                    + smtpServerHost);
            /*
             * if we are using MX records, we don't want to use or consider any
             * of the user credentials that may have been specified
             */
            if (config == null) {
                config = new HashMap<String, Object>();
            }
            // Credentials and the auth flag are removed so the relay found through DNS is
            // contacted without authentication.
            config.remove(SMTP_SECTION + AUTHENTICATE);
            config.remove(SMTP_SECTION + USER);
            config.remove(SMTP_SECTION + PASSWORD);

            config.put(SMTP_SECTION + HOST, smtpServerHost);
        }

        SMTPAuthenticator authenticator = null;
        // Note that user and password are removed from the map (the caller's map too), so they
        // reach JavaMail only through the authenticator and never as session properties.
        String auth = (String) config.get(SMTP_SECTION + AUTHENTICATE);
        String user = (String) config.remove(SMTP_SECTION + USER);
        String password = (String) config.remove(SMTP_SECTION + PASSWORD);
        // With no explicit flag, authentication is inferred: no user and no password gives
        // "false"; either one present gives "true", which then requires both below.
        if (auth == null) {
            if (user == null && password == null) {
                auth = Boolean.FALSE.toString();
            } else {
                auth = Boolean.TRUE.toString();
            }
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, SMTP_SECTION + AUTHENTICATE + ": " + auth); //$NON-NLS-1$
        }
        if (Boolean.parseBoolean(auth)) {
            // Only null is checked here; an empty user already failed isConfigured and went down
            // the MX path, which cleared the credentials.
            if (user == null || password == null) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
                        ReasonKey.MISSING_SMTP_CREDENTIALS);
                TRACE_LOG.log(Level.ERROR, "SMTP username/password is not set"); //$NON-NLS-1$
                throw new DataNotFoundException("SMTP username/password is not set", //$NON-NLS-1$
                        "INVALID_SMTP_CONFIGURATION"); //$NON-NLS-1$
            }
            authenticator = new SMTPAuthenticator(user, password);
        } else {
        	TRACE_LOG.log(Level.WARN, "'" + SMTP_SECTION + AUTHENTICATE + "' configuration value is set to 'false'"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        // Defaults the transport to "smtp" so session.getTransport() in reconnect() has a protocol
        // to resolve.
        if (config.get(SMTP_SECTION + PROTOCOL) == null) {
            config.put(SMTP_SECTION + PROTOCOL, PROTOCOL_SMTP);
        }
        if (config.get(SMTP_SECTION + AUTHENTICATE) == null) {
            // The flag inferred above is written back only when the key was absent, becoming
            // mail.smtp.auth in the session.
            config.put(SMTP_SECTION + AUTHENTICATE, auth);
        }

        // copy the configuration into the session properties, without the 'ims.' prefix
        Properties props = new Properties();
        String key;
        Iterator<String> iterator = config.keySet().iterator();
        while (iterator.hasNext()) {
            // Example: key "ims.mail.smtp.host" loses its first four characters and becomes the
            // JavaMail property "mail.smtp.host"; keys of four characters or fewer and null values
            // are skipped.
            key = iterator.next();
            Object value = config.get(key);
            if (value != null && key.length() > 4) { 
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, "Adding to SMTP session. Key: " //$NON-NLS-1$
                            + key.substring(4) + ", value: " + value); //$NON-NLS-1$
                }
                props.put(key.substring(4), value);
            }
        }
        TRACE_LOG.log(Level.VERBOSE, "Creating session"); //$NON-NLS-1$
        // Session.getInstance returns a new session each call, so each reconfiguration and each
        // per-instance send gets its own properties and authenticator.
        Session sess = Session.getInstance(props, authenticator);
        return sess;
    }

    private String getLocalMachineFQDN() throws SystemException {
        String fqdn = null;
        try {
            ServerAccessInfo accessInfo = new ServerAccessInfo();
            // Any failure reading the value, of whatever type, is wrapped in SystemException so
            // getSession reports a single failure kind.
            fqdn = accessInfo.getStringValue("com.rsa.appserver.hostname"); //$NON-NLS-1$
        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Unable to obtain local machine FQDN from " + //$NON-NLS-1$
                    "ServerAccessInfo", e); //$NON-NLS-1$
            throw new SystemException(e);
        }
        return fqdn;
    }

    private boolean isConfigured(String instanceId, Map<String, Object> config) {
        // Null and empty maps are both unconfigured, which sends getSession to the MX lookup.
        if (config == null || config.size() < 1) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "SMTP configuration is not set for " //$NON-NLS-1$
                        + "instance: " + instanceId); //$NON-NLS-1$
            }
            return false;
        }
        // check host
        String host = (String) config.get(SMTP_SECTION + HOST);
        // The empty string counts as unset, so a blank host also leads to the MX lookup.
        if (host == null || "".equals(host)) { //$NON-NLS-1$
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG
                        .log(Level.VERBOSE, "SMTP host is not set for instance: " //$NON-NLS-1$
                                + instanceId);
            }
            return false;
        }
        // check auth
        String auth = (String) config.get(SMTP_SECTION + AUTHENTICATE);
        // A missing flag means no authentication here, even when credentials are present;
        // getSession infers the flag differently when it builds the session.
        if (auth == null) {
            auth = Boolean.FALSE.toString();
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "SMTP auth is " + auth + " for instance: " //$NON-NLS-1$  //$NON-NLS-2$
                    + instanceId);
        }
        if (Boolean.parseBoolean(auth)) {
            String user = (String) config.get(SMTP_SECTION + USER);
            String password = (String) config.get(SMTP_SECTION + PASSWORD);
            // The user must be non-empty but the password only non-null, so an empty password is
            // accepted.
            if (user == null || user.equals("") || password == null) { //$NON-NLS-1$
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE,
                            "SMTP auth is true but user or password is not set for " + //$NON-NLS-1$
                                    "instance: " + instanceId); //$NON-NLS-1$
                }
                return false;
            }
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "SMTP is configured for instance: " + instanceId); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * Callers must hold the write lock or this instance's monitor, and session must be non-null;
     * failures are audited and logged and reported as false instead of thrown.
     */
    protected boolean reconnect() {
        try {
            TRACE_LOG.log(Level.VERBOSE, "Connecting to the SMTP server"); //$NON-NLS-1$
            if (transport == null) {
                transport = session.getTransport();
            } else if (transport.isConnected()) {
                try {
                    transport.close();
                } catch (MessagingException e) {
                    TRACE_LOG.log(Level.WARN, "Error closing transport", //$NON-NLS-1$
                            sanitizeException(e, e.getMessage()));
                }
            }
            // connect() with no arguments takes host and port from the session properties and
            // credentials from the SMTPAuthenticator.
            transport.connect();
            AUDIT_LOG.logSystemEvent(SystemActionKey.SMTP_CONNECT);
            TRACE_LOG.log(Level.VERBOSE, "Successfully connected to the SMTP server"); //$NON-NLS-1$
            return true;
        } catch (NoSuchProviderException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
                    ReasonKey.INVALID_MAIL_PROTOCOL, e);
            TRACE_LOG.log(Level.ERROR, "Invalid configuration value for " + //$NON-NLS-1$
                    "'" + SMTP_SECTION + PROTOCOL + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (AuthenticationFailedException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
                    ReasonKey.MISSING_SMTP_CREDENTIALS, e);
            TRACE_LOG.log(Level.ERROR, "Unable to connect to configured SMTP " + //$NON-NLS-1$
                    "server. Invalid credentials", e); //$NON-NLS-1$
        } catch (MessagingException e) {
            MessagingException ne = sanitizeException(e, e.getMessage());
            AUDIT_LOG.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, ne);
            TRACE_LOG.log(Level.ERROR, "Unable to connect to configured SMTP " + //$NON-NLS-1$
                    "server", ne); //$NON-NLS-1$
        }
        return false;
    }

    private void sendMessage(Message msg, InternetAddress[] to, String subject, boolean connect,
            boolean auditSuccess, boolean auditFailure) throws SMTPException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Sending mail to: " + Arrays.asList(to).toString() + ", with subject: " + subject); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            if (connect) {
                // Transport.send saves changes itself and opens and closes a connection from the
                // message's own session, so the shared transport is not used.
                Transport.send(msg);
            } else {
                // Required because transport.sendMessage does not call saveChanges, and the
                // message headers would otherwise not be finalised.
                msg.saveChanges();
                // Allows one retry: a first failure with the transport found disconnected loops
                // back to reconnect and send again; any other failure, or a second one, is
                // rethrown.
                boolean retry = true;
                while (true) {
                    boolean connected = true;
                    // Senders hold only the shared read lock, so this monitor keeps two threads
                    // from reconnecting the same transport at once.
                    synchronized (this) {
                        if (!connected || !transport.isConnected()) {
                            connected = reconnect();
                        }
                    }
                    if (!connected) {
                        TRACE_LOG.log(Level.ERROR, "Unable to send message. SMTP service is " + //$NON-NLS-1$
                                "not unavailable"); //$NON-NLS-1$
                        if (auditFailure) {
                            AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
                                    Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
                                    Arrays.asList(to).toString(), subject);
                        }
                        throw new SMTPException("Unable to send message. SMTP service " + //$NON-NLS-1$
                                "is not unavailable"); //$NON-NLS-1$
                    }
                    try {
                        // Recipients come from the message, so cc addresses are included as well
                        // as the to list.
                        transport.sendMessage(msg, msg.getAllRecipients());
                        break;
                    } catch (MessagingException me) {
                        synchronized (this) {
                            connected = transport.isConnected();
                        }
                        if (retry && !connected) {
                            retry = false;
                        } else {
                            throw me;
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            // handleException always throws, so the success audit below runs only when the message
            // was delivered.
            handleException(e, to, subject, auditFailure);
        }
        if (auditSuccess) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
                    Arrays.asList(to).toString(), subject);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Message successfully sent to: " + Arrays.asList(to).toString() + //$NON-NLS-1$
                            ", with subject: " + subject); //$NON-NLS-1$
        }
    }

    private void handleException(MessagingException exception, InternetAddress[] to,
            String subject, boolean auditFailure) throws SMTPException {
        boolean logged = false;
        StringBuilder str = new StringBuilder("Unable to send message"); //$NON-NLS-1$
        // Walks the chain of nested exceptions from getNextException, where JavaMail puts
        // per-recipient SMTP failures.
        Exception next = exception.getNextException(), sanitizedException = null;
        while (next != null) {
            MessagingException sfe = null;
            int code = 0;
            String command = null;
            Address[] invalid = null, validSent = null, validUnsent = null;
            ReasonKey reason = ReasonKey.INVALID_RECIPIENT_ADDRESSES;
            // The subclasses are tested before SendFailedException because both SMTP-specific
            // types extend it and would otherwise match its branch.
            if (next instanceof SMTPAddressFailedException) {
                sfe = (SMTPAddressFailedException) next;
                command = ((SMTPAddressFailedException) sfe).getCommand();
                code = ((SMTPAddressFailedException) sfe).getReturnCode();
                // For a rejected address only the SMTP command and return code are taken; its
                // address lists stay null and add nothing to the message.
                reason = ReasonKey.SMTP_SERVER_ERROR;
            } else if (next instanceof SMTPSendFailedException) {
                sfe = (SMTPSendFailedException) next;
                command = ((SMTPSendFailedException) sfe).getCommand();
                code = ((SMTPSendFailedException) sfe).getReturnCode();
                invalid = ((SMTPSendFailedException) sfe).getInvalidAddresses();
                validSent = ((SMTPSendFailedException) sfe).getValidSentAddresses();
                validUnsent = ((SMTPSendFailedException) sfe).getValidUnsentAddresses();
            } else if (next instanceof SendFailedException) {
                sfe = (SendFailedException) next;
                invalid = ((SendFailedException) sfe).getInvalidAddresses();
                validSent = ((SendFailedException) sfe).getValidSentAddresses();
                validUnsent = ((SendFailedException) sfe).getValidUnsentAddresses();
            }
            if (sfe != null) {
                // str keeps growing across iterations, so the final message lists the addresses
                // from every failure in the chain.
                updateErrorMessage(str, ". Invalid recipients addresses", invalid); //$NON-NLS-1$
                updateErrorMessage(str, ". Valid recipient addresses, " + //$NON-NLS-1$
                        "but unable to send to", validUnsent); //$NON-NLS-1$
                updateErrorMessage(str, ". Successfully sent to recipients", validSent); //$NON-NLS-1$
                // The audit and trace get a copy without nested exceptions, whose message combines
                // the server text and the address summary.
                sanitizedException = sanitizeException(sfe, sfe.getMessage() + ". " + str); //$NON-NLS-1$
                if (auditFailure) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                            reason, sanitizedException, Arrays.asList(to).toString(), subject,
                            str.toString(), command, Integer.toString(code));
                }
                TRACE_LOG.log(Level.ERROR, str.toString(), sanitizedException);
                logged = true;
            }
            // The walk stops at the first element that is not a MessagingException, since only
            // those carry a further link.
            if (next instanceof MessagingException) {
                next = ((MessagingException) next).getNextException();
            } else {
                break;
            }
        }
        // When no element of the chain was a send failure, the outer exception itself is audited
        // as unexpected.
        if (!logged) {
            sanitizedException = sanitizeException(exception, exception.getMessage());
            if (auditFailure) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, sanitizedException,
                        Arrays.asList(to).toString(), subject);
            }
            TRACE_LOG.log(Level.ERROR, str.toString(), sanitizedException);
        }
        // The caller gets the summary text and the sanitized exception, never the raw JavaMail
        // chain.
        throw new SMTPException(str.toString(), sanitizedException);

    }

    private void setCc(Message msg, InternetAddress[] cc) throws SMTPException {
        // A null or empty array adds no cc header; each address is added one at a time, so a
        // failure can leave earlier ones added.
        if (cc == null || cc.length < 1) {
            return;
        }
        for (InternetAddress element : cc) {
            try {
                msg.addRecipient(Message.RecipientType.CC, element);
            } catch (MessagingException e) {
                MessagingException ne = sanitizeException(e, e.getMessage());
                TRACE_LOG.log(Level.ERROR, "Error setting 'cc' addresses", ne); //$NON-NLS-1$
                throw new SMTPException("Error setting 'cc' addresses", ne); //$NON-NLS-1$
            }
        }
    }

    private void setContent(Message msg, Object content, String contentType,
            Attachment[] attachments) throws InvalidArgumentException, SMTPException {
        // Null content is an argument error, while a null content type falls back to UTF-8 plain
        // text.
        if (content == null) {
            TRACE_LOG.log(Level.ERROR, "Invalid 'content'"); //$NON-NLS-1$
            throw new InvalidArgumentException("Invalid 'content'", "INVALID_ARGUMENT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (contentType == null) {
            TRACE_LOG.log(Level.WARN, "Invalid content type. " + //$NON-NLS-1$
                    "Using " + "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
            contentType = "text/plain; charset=UTF-8"; //$NON-NLS-1$
        }
        try {
            // With attachments the message becomes multipart: the first part holds the content and
            // each attachment follows in array order.
            if (attachments != null && attachments.length > 0) {
                TRACE_LOG.log(Level.VERBOSE, "Adding attachment to the message"); //$NON-NLS-1$
                MimeBodyPart mbp = new MimeBodyPart();
                mbp.setContent(content, contentType);

                Multipart mp = new MimeMultipart();
                mp.addBodyPart(mbp);

                for (Attachment element : attachments) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    // A file name attaches the file from disk; otherwise the Attachment object
                    // itself backs the DataHandler and getName() supplies the shown file name.
                    if (element.getFileName() != null) {
                        attachment.attachFile(element.getFileName());
                    } else {
                        DataHandler dh = new DataHandler(element);
                        attachment.setDataHandler(dh);
                        attachment.setFileName(element.getName());
                    }
                    mp.addBodyPart(attachment);
                }
                msg.setContent(mp);
            } else {
                // Without attachments the content is set directly, so the message is single-part.
                msg.setContent(content, contentType);
            }
        } catch (IOException e) {
            TRACE_LOG.log(Level.ERROR, "I/O error setting content/attachments", e); //$NON-NLS-1$
            throw new SMTPException("I/O error setting content/attachments", e); //$NON-NLS-1$
        } catch (MessagingException e) {
            MessagingException ne = sanitizeException(e, e.getMessage());
            TRACE_LOG.log(Level.ERROR, "Error setting content/attachments", ne); //$NON-NLS-1$
            throw new SMTPException("Error setting content/attachments", ne); //$NON-NLS-1$
        }
    }

    private void setFrom(Message msg, InternetAddress from) throws SMTPException {
        try {
            msg.setFrom(from);
        } catch (MessagingException e) {
            MessagingException ne = sanitizeException(e, e.getMessage());
            TRACE_LOG.log(Level.ERROR, "Error setting 'from' address", ne); //$NON-NLS-1$
            throw new SMTPException("Error setting 'from' address", ne); //$NON-NLS-1$
        }
    }

    private void setHeaders(Message msg, NameValuePair[] headers)
            throws InvalidArgumentException, SMTPException {
        // Always added; placed in the header map under its name, it replaces any caller value for
        // Content-Transfer-Encoding.
        NameValuePair contentTransferEncoding = new NameValuePair(CONTENT_TRANSFER_ENCODING, "8bit"); //$NON-NLS-1$
        if (headers == null || headers.length < 1) {
            headers = new NameValuePair[1];
            headers[0] = contentTransferEncoding;
        } else {
            Map<Object, Object> headerMap = NameValuePair.toMap(headers);
            headerMap.put(contentTransferEncoding.getName(), contentTransferEncoding.getValue());
            headers = NameValuePair.fromMap(headerMap);
        }
        for (NameValuePair element : headers) {
            try {
                Object name = element.getName();
                Object value = element.getValue();
                if (name == null) {
                    throw new InvalidArgumentException("Invalid 'header' name", //$NON-NLS-1$
                            "INVALID_ARGUMENT"); //$NON-NLS-1$
                }
                // Both name and value must be strings because Message.addHeader accepts only
                // strings; the argument error is thrown before any header is added for this pair.
                if (!(name instanceof String) || !(value instanceof String)) {
                    throw new InvalidArgumentException("Invalid 'header' name/value type ", //$NON-NLS-1$
                            "INVALID_ARGUMENT"); //$NON-NLS-1$
                }
                // addHeader appends rather than replaces, so headers already on the message are
                // kept alongside.
                msg.addHeader((String) name, (String) value);
            } catch (MessagingException e) {
                MessagingException ne = sanitizeException(e, e.getMessage());
                TRACE_LOG.log(Level.ERROR, "Error setting 'header': " + element.toString(), ne); //$NON-NLS-1$
                throw new SMTPException("Error setting 'header': " //$NON-NLS-1$
                        + element.toString(), ne);
            }
        }
    }

    private void setSubject(Message msg, String subject) throws InvalidArgumentException,
            SMTPException {
        // Only null is rejected; an empty subject is accepted and sent.
        if (subject == null) {
            TRACE_LOG.log(Level.ERROR, "Invalid 'subject'"); //$NON-NLS-1$
            throw new InvalidArgumentException("Invalid 'subject'", "INVALID_ARGUMENT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            msg.setSubject(subject);
        } catch (MessagingException e) {
            MessagingException ne = sanitizeException(e, e.getMessage());
            TRACE_LOG.log(Level.ERROR, "Error setting 'subject'", ne); //$NON-NLS-1$
            throw new SMTPException("Error setting 'subject'", ne); //$NON-NLS-1$
        }
    }

    private void setTo(Message msg, InternetAddress[] to) throws SMTPException {
        try {
            // Replaces any existing To recipients with the given array.
            msg.setRecipients(Message.RecipientType.TO, to);
        } catch (MessagingException e) {
            MessagingException ne = sanitizeException(e, e.getMessage());
            TRACE_LOG.log(Level.ERROR, "Error setting 'to' addresses", ne); //$NON-NLS-1$
            throw new SMTPException("Error setting 'to' addresses", ne); //$NON-NLS-1$
        }
    }

    private void updateErrorMessage(StringBuilder str, String error, Address[] addr) {
        // Null or empty lists add nothing. Example: two addresses a and b with error ". Invalid
        // recipients addresses" append ". Invalid recipients addresses: a, b".
        if (addr != null && addr.length > 0) {
            str.append(error + ": "); //$NON-NLS-1$
            for (int i = 0; i < addr.length; i++) {
                str.append(addr[i].toString());
                if (i < addr.length - 1) {
                    str.append(", "); //$NON-NLS-1$
                }
            }
        }
    }

    /*
     * Creates a new exception with only the message and the stack trace of the
     * original one, so that no nested exceptions are carried along.
     */
    private MessagingException sanitizeException(MessagingException me, String msg) {
        // The copy has no next exception and no cause, so audit and trace entries carry only the
        // message and the original stack trace.
        MessagingException newMe = new MessagingException(msg);
        newMe.setStackTrace(me.getStackTrace());
        return newMe;
    }

    /**
     * Entries from the properties file whose keys start with "ims.mail." override the stored
     * configuration. A null config is returned as null unless the file has such entries, which
     * then go into a new map. Read errors are ignored and the config is returned as it was loaded
     * so far.
     */
    private Map<String, Object> updateConfiguration(Map<String, Object> config) {
        // With no file location known, the stored configuration is used unchanged.
        if (propertyFileUrl == null) {
            return config;
        }
        InputStream is = null;
        Properties prop = new Properties();
        try {
            is = propertyFileUrl.openStream();
            // Example: a file entry ims.mail.smtp.port=2525 overrides the stored port, while
            // entries under other prefixes are ignored.
            prop.load(is);
            for (Iterator<?> it = prop.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                if (!key.startsWith(SMTP_SECTION)) {
                    continue;
                }
                if (config == null) {
                    config = new HashMap<String, Object>();
                }
                // File values are strings from Properties and overwrite stored values of the same
                // key.
                config.put(key, prop.get(key));
            }
        } catch (IOException e) {
            // ignore
        } finally {
            // The stream is closed whether or not loading succeeded; close errors are ignored
            // because the map has already been filled.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return config;
    }

    /**
     * Gives JavaMail the configured user and password; getSession creates one only when
     * authentication is enabled.
     */
    class SMTPAuthenticator extends Authenticator {

        private final PasswordAuthentication pa;

        SMTPAuthenticator(String username, String password) {
            pa = new PasswordAuthentication(username, password);
        }

        /**
         * The same credentials are returned for every request, whatever host or protocol asks.
         */
        public PasswordAuthentication getPasswordAuthentication() {
            return pa;
        }

    }
}
