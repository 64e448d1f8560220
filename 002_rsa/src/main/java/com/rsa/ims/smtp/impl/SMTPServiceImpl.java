/*
 * Sends email through JavaMail using SMTP settings stored under the "ims.mail." configuration
 * section. init() reads the home instance's settings as the system, builds a Session from them and
 * connects one shared Transport. destroy() closes that transport, and a configuration-change event
 * for the section clears the initialized flag on every registered instance so the next send
 * rebuilds both. The public send methods call init(), hold the read lock while the set* helpers
 * build a MimeMessage, then pass it to sendMessage. sendMessage either reuses the shared transport
 * with one reconnect retry or lets Transport.send open its own connection, and failures are
 * traced, optionally audited and rethrown.
 */
package com.rsa.ims.smtp.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.smtp.Attachment;
import com.rsa.ims.smtp.SMTPException;
import com.rsa.ims.smtp.SMTPService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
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

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * A basic implementation of {@link SMTPService}.
 */
public class SMTPServiceImpl implements ApplicationListener, SMTPService {

  	/**
  	 * Prefix of every key read from the configuration map. For example, SMTP_SECTION + HOST gives
  	 * "ims.mail.smtp.host", which getSession turns into the JavaMail property "mail.smtp.host" by
  	 * dropping the first four characters.
  	 */
  	private static final String SMTP_SECTION = "ims.mail.";
  	private static final String HOST = "smtp.host";
  	private static final String AUTHENTICATE = "smtp.auth";
  	private static final String USER = "smtp.user";
  	private static final String PASSWORD = "smtp.password";
  	private static final String FROM = "from";
  	private static final String PROTOCOL = "transport.protocol";
  	/**
  	 * Full keys, unlike the short names above. After the prefix is stripped they become
  	 * mail.smtp.timeout and mail.smtp.connectiontimeout, which JavaMail reads in milliseconds, so
  	 * TIMEOUT sets 15 seconds.
  	 */
  	private static final String SMTP_TIMEOUT = "ims.mail.smtp.timeout";
  	private static final String SMTP_CONNECTION_TIMEOUT = "ims.mail.smtp.connectiontimeout";
  	private static final String TIMEOUT = "15000";
  	private static final String PROTOCOL_SMTP = "smtp";

  	/**
  	 * Static registry of instances that have run init(). destroy() removes an instance, and
  	 * onApplicationEvent walks a copy of the registry to mark each instance for rebuilding.
  	 */
  	private static final Set<SMTPServiceImpl> INSTANCES = new HashSet<SMTPServiceImpl>();

  	private final AuditLog auditLog = AuditLogFactory.getLog(SMTPServiceImpl.class);
  	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

  	private ConfigurationService configService;
  	/**
  	 * init and destroy hold the write lock while they replace session and transport. The
  	 * instance-based send methods hold the read lock, so those fields cannot be swapped during a
  	 * send. Several sends can hold the read lock at once, so sendMessage also synchronizes on this
  	 * around reconnect.
  	 */
  	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
  	private Session session;
  	private Transport transport;

  	@SuppressWarnings("javadoc")
  	protected final TraceLog traceLog = TraceLog.getTraceLogger(SMTPServiceImpl.class);

  	/**
  	 * Set at the end of init even when the connect failed, and cleared by destroy and by
  	 * configuration-change events. While it is true, init returns at once, and a later non-static
  	 * send reconnects through sendMessage instead.
  	 */
  	private AtomicBoolean isInitialized = new AtomicBoolean(false);

  	/**
  	 * Initially looks up SMTP configuration settings, if available.
  	 * 
  	 * @throws SMTPException
  	 *             Thrown if error occurred during initialization.
  	 */
  	public void init() throws SMTPException {
  		traceLog.log(Level.VERBOSE, "Initializing SMTP service");
  		// Fast path that takes no lock once the service has been built.
  		if (isInitialized.get()) {
  			return;
  		}
  		// Waits for in-progress sends to release the read lock. The destroy() call below takes the
  		// write lock again, which works because ReentrantReadWriteLock lets the holding thread
  		// re-enter it.
  		rwLock.writeLock().lock();
  		try {
  			synchronized (this) {
  				// Closes any earlier transport and clears the session so a rebuild after a
  				// configuration change starts from scratch. destroy also removes this instance
  				// from INSTANCES, which is why it is added back right after.
  				destroy();
  				INSTANCES.add(this);
  				traceLog.log(Level.VERBOSE, "Retrieving SMTP configuration");
  				final String instanceId = configService.getHomeInstanceID().getId();
  				// The lookup runs as the system, independent of the caller's privileges. Missing
  				// data or a denied privilege yield null, which getSession rejects as not
  				// configured, and that surfaces here as an SMTPException.
  				Map<String, Object> map = SecurityContext
  						.doAsSystem(new PrivilegedAction<Map<String, Object>>() {
  							@Override
  							public Map<String, Object> run() {
  								try {
  									return configService.getConfiguration(instanceId,
  											SMTP_SECTION);
  								} catch (DataNotFoundException | InsufficientPrivilegeException e) {
  									// ignore
  									return null;
  								}
  							}
  						});
  				try {
  					// getSession strips the user and password entries out of map before building
  					// the session.
  					session = getSession(instanceId, map);
  				} catch (DataNotFoundException e) {
  					throw new SMTPException("Failed to get valid SMTP session.", e);
  				}
  				// A failed connect does not throw. It is logged and audited in reconnect, and the
  				// service is still marked initialized.
  				if (reconnect()) {
  					traceLog.log(Level.VERBOSE, "SMTP service initialization done");
  				} else {
  					traceLog.log(Level.ERROR, "SMTP service initialization failed");
  				}
  				isInitialized.set(true);
  			}
  		} finally {
  			rwLock.writeLock().unlock();
  		}
  	}

  	/**
  	 * Closes the transport and resets the service state.
  	 */
  	public void destroy() {
  		// Uses the same write lock as init so no send can be using the transport while it is
  		// closed.
  		rwLock.writeLock().lock();
  		try {
  			if (transport != null) {
  				traceLog.log(Level.VERBOSE,
  						"SMTP service destroy invoked. Disconnecting transport");
  				try {
  					// Close errors are swallowed, because destroy only needs to reset state.
  					transport.close();
  					transport = null;
  				} catch (MessagingException e) {
  					// ignore
  				}
  			}
  			session = null;
  			INSTANCES.remove(this);
  			synchronized (this) {
  				isInitialized.set(false);
  			}
  		} finally {
  			rwLock.writeLock().unlock();
  		}
  	}

  	/**
  	 * Sets the configuration service.
  	 * 
  	 * @param configService
  	 *            Configuration service.
  	 */
  	public void setConfigService(ConfigurationService configService) {
  		this.configService = configService;
  	}

  	@Override
  	public void onApplicationEvent(ApplicationEvent event) {
  		// Every Spring application event reaches this listener, so anything other than a
  		// configuration change is ignored.
  		if (!(event instanceof ConfigurationChangeEvent)) {
  			return;
  		}
  		ConfigurationChangeEvent configEvent = (ConfigurationChangeEvent) event;
  		// Only changes that touch the "ims.mail." section matter here.
  		if (!configEvent.matchesSection(SMTP_SECTION)) {
  			return;
  		}
  		traceLog.log(Level.INFO,
  				"Configuration changes are related to SMTP configuration, reconfiguring");
  		synchronized (this) {
  			// Works on a copy of the static registry and resets every instance, not just this one.
  			// Each instance rebuilds its session and transport on its next init() call, so nothing
  			// is reconnected here.
  			Set<SMTPServiceImpl> instances = new HashSet<SMTPServiceImpl>();
  			instances.addAll(INSTANCES);
  			for (SMTPServiceImpl instance : instances) {
  				instance.isInitialized.set(false);
  			}
  		}
  	}

  	/**
  	 * Checks to see if the SMTP configuration for a given instance has been
  	 * configured.
  	 * 
  	 * @param instanceId
  	 *            Instance ID for which the SMTP configuration is verified.
  	 * @return Returns <code>true</code> if SMTP is configured, otherwise
  	 *         returns <code>false</code>.
  	 */
  	public boolean isConfigured(final String instanceId) {
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE,
  					"Checking to see if SMTP is configured for instance: "
  							+ instanceId);
  		}
  		// Reads the stored settings as the system. A missing section or a denied privilege becomes
  		// null, which the private overload reports as not configured.
  		Map<String, Object> map = SecurityContext
  				.doAsSystem(new PrivilegedAction<Map<String, Object>>() {
  					@Override
  					public Map<String, Object> run() {
  						try {
  							return configService.getConfiguration(instanceId,
  									SMTP_SECTION);
  						} catch (DataNotFoundException | InsufficientPrivilegeException e) {
  							return null;
  						}
  					}
  				});
  		return isConfigured(instanceId, map);
  	}

  	/** {@inheritDoc} */
  	@Override
  	public void sendMail(String to, String subject, Object content,
  			boolean isStatic, boolean auditSuccessful, boolean auditFailure)
  			throws InvalidArgumentException, SMTPException {
  		// Convenience form with a single recipient. It passes a null sender so the session's
  		// default from address is used, no cc, headers or attachments, and a plain UTF-8 text
  		// body.
  		sendMail(null, new String[] { to }, null, null, subject, content,
  				"text/plain; charset=UTF-8", null, isStatic, auditSuccessful,
  				auditFailure);
  	}

  	/** {@inheritDoc} */
  	@Override
  	public void sendMail(String instanceId, NameValuePair[] config, String to,
  			String subject, Object content) throws InvalidArgumentException,
  			DataNotFoundException, InsufficientPrivilegeException, SystemException {
  		// Needs either stored settings, found by instance id, or explicit ones. With both given,
  		// the explicit config wins.
  		if (instanceId == null && config == null) {
  			throw new InvalidArgumentException(
  					"Instance GUID or SMTP configuration is not specified",
  					"INVALID_GUID");
  		}
  		// A failed init() is tolerated when explicit settings are supplied, because this path
  		// builds its own session and never touches the shared one.
  		try {
  			init();
  		} catch (SMTPException e) {
  			if (config == null) {
  				throw new SystemException(e);
  			}
  		}
  		Map<String, Object> map = null;
  		// The explicit name/value pairs or the stored section become the map that getSession
  		// mutates.
  		if (config != null) {
  			map = NameValuePair.toMap(config);
  		} else {
  			map = configService.getConfiguration(instanceId, SMTP_SECTION);
  		}
  		// add some default timeout values to the configuration
  		map.put(SMTP_TIMEOUT, TIMEOUT);
  		map.put(SMTP_CONNECTION_TIMEOUT, TIMEOUT);
  		// Per-call session that shadows the field. An incomplete configuration throws
  		// DataNotFoundException straight to the caller.
  		Session session = getSession(instanceId, map);
  		MimeMessage mmsg = new MimeMessage(session);
  		InternetAddress[] toAddresses;
  		try {
  			try {
  				toAddresses = getAddresses(new String[] { to }, "to", true);
  				// The sender comes from the "ims.mail.from" entry of the chosen configuration. If
  				// it is absent, getAddress returns null and setFrom falls back to the session
  				// default.
  				setFrom(mmsg, getAddress((String) map.get(SMTP_SECTION + FROM),
  						"from"));
  				setTo(mmsg, toAddresses);
  				setSubject(mmsg, subject);
  				setContent(mmsg, content, "text/plain; charset=UTF-8", null);
  			} catch (InvalidArgumentException e) {
  				// This path always audits failures, regardless of any flag.
  				auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  						Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e, to,
  						subject);
  				throw e;
  			} catch (SMTPException e) {
  				auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  						Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e, to,
  						subject);
  				throw e;
  			}
  			// isStatic is true, so Transport.send opens a connection from this per-call session
  			// instead of using the shared transport. Success and failure are both audited.
  			sendMessage(mmsg, toAddresses, subject, true, true, true);
  		} catch (SMTPException e) {
  			// Send failures reach the caller as SystemException, matching this method's declared
  			// exceptions.
  			throw new SystemException(e);
  		}
  	}

  	/** {@inheritDoc} */
  	@Override
  	public void sendMail(String from, String[] to, String[] cc,
  			NameValuePair[] headers, String subject, Object content,
  			String mimeType, Attachment[] attachments, boolean isStatic,
  			boolean auditSuccessful, boolean auditFailure)
  			throws InvalidArgumentException, SMTPException {
  		// init runs before the read lock is taken. ReentrantReadWriteLock cannot upgrade a read
  		// lock to a write lock, so calling init while holding the read lock would block.
  		init();
  		rwLock.readLock().lock();
  		try {
  			// Both fields are null when no valid configuration exists, and transport is also null
  			// if the protocol provider could not be found.
  			if (session == null || transport == null) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_NOT_CONFIGURED, to[0],
  							subject);
  				}
  				traceLog.log(Level.ERROR, "SMTP session or transport is invalid");
  				throw new SMTPException("Missing or invalid SMTP configuration");
  			}
  			final MimeMessage mmsg = new MimeMessage(session);
  			InternetAddress[] toAddresses;
  			try {
  				// The to list is mandatory and cc is optional. Any address that fails to parse
  				// aborts the message with InvalidArgumentException.
  				toAddresses = getAddresses(to, "to", true);
  				setFrom(mmsg, getAddress(from, "from"));
  				setTo(mmsg, toAddresses);
  				setCc(mmsg, getAddresses(cc, "cc", false));
  				setHeaders(mmsg, headers);
  				setSubject(mmsg, subject);
  				setContent(mmsg, content, mimeType, attachments);
  			} catch (InvalidArgumentException e) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e,
  							to[0], subject);
  				}
  				throw e;
  			} catch (SMTPException e) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e,
  							to[0], subject);
  				}
  				throw e;
  			}
  			// The caller's flags choose static or shared-transport delivery and which outcomes are
  			// audited.
  			sendMessage(mmsg, toAddresses, subject, isStatic, auditSuccessful,
  					auditFailure);
  		} finally {
  			rwLock.readLock().unlock();
  		}
  	}

  	/**
  	 * Sends a mail using already parsed addresses.
  	 */
  	protected void sendMail(InternetAddress from, InternetAddress[] to,
  			InternetAddress[] cc, NameValuePair[] headers, String subject,
  			Object content, String mimeType, Attachment[] attachments,
  			boolean isStatic, boolean auditSuccessful, boolean auditFailure)
  			throws InvalidArgumentException, SMTPException {
  		// Same locking order and checks as the String-based overload, for callers that already
  		// hold InternetAddress objects.
  		init();
  		rwLock.readLock().lock();
  		try {
  			if (session == null || transport == null) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_NOT_CONFIGURED, to[0]
  									.toString(), subject);
  				}
  				traceLog.log(Level.ERROR, "SMTP session or transport is invalid");
  				throw new SMTPException("Missing or invalid SMTP configuration");
  			}
  			final MimeMessage mmsg = new MimeMessage(session);
  			try {
  				// No parsing happens here. A null from uses the session default, and a null or
  				// empty cc is skipped by setCc.
  				setFrom(mmsg, from);
  				setTo(mmsg, to);
  				setCc(mmsg, cc);
  				setHeaders(mmsg, headers);
  				setSubject(mmsg, subject);
  				setContent(mmsg, content, mimeType, attachments);
  			} catch (InvalidArgumentException e) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e, to[0]
  									.toString(), subject);
  				}
  				throw e;
  			} catch (SMTPException e) {
  				if (auditFailure) {
  					auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  							Result.FAIL, ReasonKey.SMTP_INVALID_ARGUMENTS, e, to[0]
  									.toString(), subject);
  				}
  				throw e;
  			}
  			sendMessage(mmsg, to, subject, isStatic, auditSuccessful, auditFailure);
  		} finally {
  			rwLock.readLock().unlock();
  		}
  	}

  	/**
  	 * Returns null for a null input, which setFrom treats as "use the default sender".
  	 */
  	private InternetAddress getAddress(String address, String type)
  			throws InvalidArgumentException {
  		if (address == null) {
  			return null;
  		}
  		try {
  			// The InternetAddress constructor parses the address syntax and throws
  			// AddressException on malformed input.
  			return new InternetAddress(address);
  		} catch (AddressException e) {
  			String message = "Invalid '" + type + "' address: " + address;
  			traceLog.log(Level.ERROR, message, e);
  			throw new InvalidArgumentException(message, "INVALID_ARGUMENT", e);
  		}
  	}

  	/**
  	 * A null or empty array either throws, when the list is mandatory, or returns null. For
  	 * example, cc = {} gives null, and setCc then adds nothing.
  	 */
  	private InternetAddress[] getAddresses(String[] addresses, String type,
  			boolean isMandatory) throws InvalidArgumentException {
  		if (addresses == null || addresses.length < 1) {
  			if (isMandatory) {
  				String message = "Invalid '" + type + "' address";
  				traceLog.log(Level.ERROR, message);
  				throw new InvalidArgumentException(message, "INVALID_ARGUMENT");
  			}
  			return null;
  		}
  		InternetAddress[] addr = new InternetAddress[addresses.length];
  		// Parses addresses in order, and the first malformed one stops the whole list.
  		for (int i = 0; i < addresses.length; i++) {
  			try {
  				addr[i] = new InternetAddress(addresses[i]);
  			} catch (AddressException e) {
  				String message = "Invalid '" + type + "' address: " + addresses[i];
  				traceLog.log(Level.ERROR, message, e);
  				throw new InvalidArgumentException(message, "INVALID_ARGUMENT", e);
  			}
  		}
  		return addr;
  	}

  	/**
  	 * Validates the map, derives the auth flag, builds an Authenticator from the credentials,
  	 * copies the remaining entries into Properties with JavaMail key names, and returns a new
  	 * Session.
  	 */
  	private Session getSession(String instanceId, Map<String, Object> config)
  			throws DataNotFoundException {
  		if (!isConfigured(instanceId, config)) {
  			traceLog.log(Level.VERBOSE, "Invalid SMTP configuration");
  			throw new DataNotFoundException(
  					"Invalid SMTP configuration specified or SMTP is not configured for instance: "
  							+ instanceId, "INVALID_SMTP_CONFIGURATION");
  		}
  		Authenticator auth = null;
  		// When smtp.auth is absent, authentication is assumed if either credential is present. For
  		// example, a user with no password gives "true" and then fails the credentials check
  		// below, even though isConfigured accepted the map.
  		String auto = (String) config.get(SMTP_SECTION + AUTHENTICATE);
  		// The credentials are removed so they never reach the session properties, only the
  		// Authenticator. This changes the caller's map.
  		String user = (String) config.remove(SMTP_SECTION + USER);
  		String password = (String) config.remove(SMTP_SECTION + PASSWORD);
  		if (auto == null) {
  			if (user == null && password == null) {
  				auto = Boolean.FALSE.toString();
  			} else {
  				auto = Boolean.TRUE.toString();
  			}
  		}
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE, SMTP_SECTION + AUTHENTICATE + ": " + auto);
  		}
  		if (Boolean.parseBoolean(auto)) {
  			if (user == null || password == null) {
  				auditLog.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
  						ReasonKey.MISSING_SMTP_CREDENTIALS);
  				traceLog.log(Level.ERROR, "SMTP username/password is not set");
  				throw new DataNotFoundException(
  						"SMTP username/password is not set",
  						"INVALID_SMTP_CONFIGURATION");
  			}
  			auth = new SMTPAuthenticator(user, password);
  		} else {
  			traceLog.log(Level.WARN,
  					"'" + SMTP_SECTION + AUTHENTICATE
  							+ "' configuration value is set to 'false'");
  		}
  		// set the protocol/transport if it is not already set in the config
  		if (config.get(SMTP_SECTION + PROTOCOL) == null) {
  			// session.getTransport() picks its provider from mail.transport.protocol, so a default
  			// of "smtp" is filled in.
  			config.put(SMTP_SECTION + PROTOCOL, PROTOCOL_SMTP);
  		}
  		if (config.get(SMTP_SECTION + AUTHENTICATE) == null) {
  			// The derived flag is written back so JavaMail sees mail.smtp.auth consistent with the
  			// Authenticator choice.
  			config.put(SMTP_SECTION + AUTHENTICATE, auto);
  		}
  		Properties props = new Properties();
  		String key;
  		Object value;
  		// Removes the four-character "ims." prefix, for example "ims.mail.smtp.host" becomes
  		// "mail.smtp.host". Null values and keys too short to keep anything are skipped.
  		for (Iterator<String> itr = config.keySet().iterator(); itr.hasNext();) {
  			key = itr.next();
  			value = config.get(key);
  			if (value != null && key.length() > 4) {
  				if (traceLog.isEnabled(Level.VERBOSE)) {
  					traceLog.log(Level.VERBOSE,
  							"Adding to SMTP session. Key: " + key.substring(4)
  									+ ", value: " + value);
  				}
  				props.put(key.substring(4), value);
  			}
  		}
  		traceLog.log(Level.VERBOSE, "Creating session");
  		// Session.getInstance creates a new, unshared session each time, so settings never carry
  		// over between builds.
  		return Session.getInstance(props, auth);
  	}

  	/**
  	 * A map counts as configured when it is non-empty and has a non-empty host. If smtp.auth is
  	 * "true", it also needs a non-empty user and a non-null password, so an empty password is
  	 * accepted.
  	 */
  	private boolean isConfigured(String instanceId, Map<String, Object> config) {
  		if (config == null || config.size() < 1) {
  			if (traceLog.isEnabled(Level.VERBOSE)) {
  				traceLog.log(Level.VERBOSE,
  						"SMTP configuration is not set for instance: " + instanceId);
  			}
  			return false;
  		}
  		String host = (String) config.get(SMTP_SECTION + HOST);
  		if (host == null || "".equals(host)) {
  			if (traceLog.isEnabled(Level.VERBOSE)) {
  				traceLog.log(Level.VERBOSE, "SMTP host is not set for instance: "
  						+ instanceId);
  			}
  			return false;
  		}
  		String auto = (String) config.get(SMTP_SECTION + AUTHENTICATE);
  		if (auto == null) {
  			// An absent auth flag means no credentials are required by this check.
  			auto = Boolean.FALSE.toString();
  		}
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE, "SMTP auth is " + auto + " for instance: "
  					+ instanceId);
  		}
  		if (Boolean.parseBoolean(auto)) {
  			String user = (String) config.get(SMTP_SECTION + USER);
  			String password = (String) config.get(SMTP_SECTION + PASSWORD);
  			if (user == null || user.equals("") || password == null) {
  				if (traceLog.isEnabled(Level.VERBOSE)) {
  					traceLog.log(
  							Level.VERBOSE,
  							"SMTP auth is true but user or password is not set for instance: "
  									+ instanceId);
  				}
  				return false;
  			}
  		}
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE, "SMTP is configured for instance: " + instanceId);
  		}
  		return true;
  	}

  	/**
  	 * Runs under the write lock from init or inside synchronized(this) from sendMessage. It
  	 * returns true on a successful connect and false after logging and auditing any failure.
  	 */
  	private boolean reconnect() {
  		try {
  			traceLog.log(Level.VERBOSE, "Connecting to the SMTP server");
  			if (transport == null) {
  				// The transport is created once per session and then reused across reconnects.
  				transport = session.getTransport();
  			} else {
  				// An already connected transport is closed first, because JavaMail's connect()
  				// throws IllegalStateException on a connected service.
  				if (transport.isConnected()) {
  					try {
  						transport.close();
  					} catch (MessagingException e) {
  						traceLog.log(Level.WARN, "Error closing transport", e);
  					}
  				}
  			}
  			// Uses the session's host, port and protocol properties, plus the SMTPAuthenticator
  			// when auth is enabled.
  			transport.connect();
  			auditLog.logSystemEvent(SystemActionKey.SMTP_CONNECT);
  			traceLog.log(Level.VERBOSE, "Successfully connected to the SMTP server");
  			return true;
  		} catch (NoSuchProviderException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			auditLog.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
  					ReasonKey.INVALID_MAIL_PROTOCOL, exception);
  			traceLog.log(Level.ERROR,
  					"Invalid configuration value for 'ims.mail.transport.protocol'",
  					exception);
  		} catch (AuthenticationFailedException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			auditLog.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
  					ReasonKey.MISSING_SMTP_CREDENTIALS, exception);
  			traceLog.log(Level.ERROR,
  					"Unable to connect to configured SMTP server. Invalid credentials",
  					exception);
  		} catch (MessagingException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			auditLog.logSystemEvent(SystemActionKey.SMTP_CONNECT, Result.FAIL,
  					ReasonKey.UNEXPECTED_EXCEPTION, exception);
  			traceLog.log(Level.ERROR,
  					"Unable to connect to configured SMTP server", exception);
  		}
  		return false;
  	}

  	/**
  	 * Delivers mmsg either with the static Transport.send or over the shared transport. It
  	 * translates failures into SMTPException and audits according to the flags, naming only the
  	 * first recipient.
  	 */
  	private void sendMessage(Message mmsg, InternetAddress[] toAddr,
  			String subject, boolean isStatic, boolean auditSuccessful,
  			boolean auditFailure) throws SMTPException {
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE, "Sending mail to: " + toAddr[0].toString()
  					+ ", with subject: " + subject);
  		}
  		try {
  			if (!isStatic) {
  				// Transport.sendMessage, unlike Transport.send, does not call saveChanges, so the
  				// headers are finalized here.
  				mmsg.saveChanges();
  				// Need to retry once to check for Invalid Session
  				boolean isRetryAllowed = true;
  				// At most two attempts. If the first send fails and the transport has dropped, the
  				// loop reconnects and tries once more. A failure while still connected, or a
  				// second failure, is rethrown to the MessagingException handler below.
  				while (true) {
  					boolean retVal = true;
  					// Concurrent senders share one transport, so the connection check and
  					// reconnect are done by one thread at a time.
  					synchronized (this) {
  						if (!retVal || !transport.isConnected()) {
  							retVal = reconnect();
  						}
  					}
  					if (retVal) {
  						try {
  							// getAllRecipients includes the cc addresses added by setCc.
  							transport.sendMessage(mmsg, mmsg.getAllRecipients());
  							break;
  						} catch (MessagingException e) {
  							synchronized (this) {
  								retVal = transport.isConnected();
  							}
  							// it was connection break between retVal and
  							// sendMsg
  							// no retry after this sendMsg
  							if (isRetryAllowed && !retVal) {
  								// Using up the single retry means the next failure is rethrown
  								// instead of looping again.
  								isRetryAllowed = false;
  							} else {
  								throw e;
  							}
  						}
  					} else {
  						// Reached when reconnect returned false, for example because the server
  						// refused the connection.
  						traceLog.log(Level.ERROR,
  								"Unable to send message. SMTP service is not unavailable");
  						if (auditFailure) {
  							auditLog.logSystemEvent(
  									SystemActionKey.SEND_SMTP_MESSAGE, Result.FAIL,
  									ReasonKey.UNEXPECTED_EXCEPTION,
  									toAddr[0].toString(), subject);
  						}
  						throw new SMTPException(
  								"Unable to send message. SMTP service is not unavailable");
  					}
  				}
  			} else {
  				// Transport.send calls saveChanges itself and opens and closes its own connection
  				// from the message's session.
  				Transport.send(mmsg);
  			}
  		} catch (SendFailedException e) {
  			// Builds a summary of the recipient outcome. For example, one bad address gives
  			// "Unable to send message to all recipients. Invalid recipients addresses: x@y. ".
  			StringBuilder sc = new StringBuilder(
  					"Unable to send message to all recipients. ");

  			updateErrorMessage(sc, "Invalid recipients addresses",
  					e.getInvalidAddresses());
  			updateErrorMessage(sc,
  					"Valid recipient addresses, but unable to send to",
  					e.getValidUnsentAddresses());
  			updateErrorMessage(sc, "Successfully sent to recipients",
  					e.getValidSentAddresses());

  			// Appends the recipient summary to the original message text before rebuilding the
  			// exception.
  			MessagingException exception = sanitizeException(e, e.getMessage() + ". "
  					+ sc);
  			if (auditFailure) {
  				auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  						Result.FAIL, ReasonKey.INVALID_RECIPIENT_ADDRESSES,
  						exception, toAddr[0].toString(), subject, sc.toString());
  			}
  			traceLog.log(Level.ERROR, sc.toString(), exception);
  			throw new SMTPException(sc.toString(), exception);
  		} catch (MessagingException e) {
  			String message = "Unable to send message";
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			if (auditFailure) {
  				auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  						Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, exception,
  						toAddr[0].toString(), subject);
  			}
  			traceLog.log(Level.ERROR, message, exception);
  			throw new SMTPException(message, exception);
  		}
  		// Only the first recipient and the subject are recorded in the success audit.
  		if (auditSuccessful) {
  			// All done here. Audit action
  			auditLog.logSystemEvent(SystemActionKey.SEND_SMTP_MESSAGE,
  					new String[] { toAddr[0].toString(), subject });
  		}
  		if (traceLog.isEnabled(Level.VERBOSE)) {
  			traceLog.log(Level.VERBOSE, "Message successfully sent to: "
  					+ toAddr[0].toString() + ", with subject: " + subject);
  		}
  	}

  	/**
  	 * Adds each address to the CC list. A null or empty array leaves the message untouched.
  	 */
  	private void setCc(Message mmsg, InternetAddress[] ccAddr) throws SMTPException {
  		if (ccAddr == null || ccAddr.length < 1) {
  			return;
  		}
  		for (InternetAddress addr : ccAddr) {
  			try {
  				mmsg.addRecipient(Message.RecipientType.CC, addr);
  			} catch (MessagingException e) {
  				MessagingException exception = sanitizeException(e, e.getMessage());
  				traceLog.log(Level.ERROR, "Error setting 'cc' addresses", exception);
  				throw new SMTPException("Error setting 'cc' addresses", exception);
  			}
  		}
  	}

  	/**
  	 * Rejects null content. Without attachments the content becomes the message body with the
  	 * given type. With attachments it builds a multipart whose first part is the content and whose
  	 * later parts are the attachments in array order.
  	 */
  	private void setContent(Message mmsg, Object content, String mimeType,
  			Attachment[] attachments) throws InvalidArgumentException, SMTPException {
  		if (content == null) {
  			traceLog.log(Level.ERROR, "Invalid 'content'");
  			throw new InvalidArgumentException("Invalid 'content'",
  					"INVALID_ARGUMENT");
  		}
  		if (mimeType == null) {
  			traceLog.log(Level.WARN, "Invalid content type. Using text/plain");
  			// A missing type falls back to the same plain UTF-8 text type the convenience
  			// overloads use.
  			mimeType = "text/plain; charset=UTF-8";
  		}
  		try {
  			if (attachments != null && attachments.length > 0) {
  				traceLog.log(Level.VERBOSE, "Adding attachment to the message");
  				MimeBodyPart textPart = new MimeBodyPart();
  				textPart.setContent(content, mimeType);
  				Multipart multipart = new MimeMultipart();
  				multipart.addBodyPart(textPart);
  				for (Attachment attach : attachments) {
  					MimeBodyPart mbpart = new MimeBodyPart();
  					// Each attachment is wrapped in a DataHandler, and its name becomes the part's
  					// file name.
  					mbpart.setDataHandler(new DataHandler(attach));
  					mbpart.setFileName(attach.getName());
  					multipart.addBodyPart(mbpart);
  				}
  				mmsg.setContent(multipart);
  			} else {
  				// An empty attachments array is treated the same as null.
  				mmsg.setContent(content, mimeType);
  			}
  		} catch (MessagingException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			traceLog.log(Level.ERROR, "Error setting content/attachments", exception);
  			throw new SMTPException("Error setting content/attachments", exception);
  		}
  	}

  	private void setFrom(Message mmsg, InternetAddress from) throws SMTPException {
  		try {
  			if (from == null) {
  				// With no argument, setFrom uses the session's default sender. Because getSession
  				// maps "ims.mail.from" to mail.from, that configured value is the default.
  				mmsg.setFrom();
  			} else {
  				mmsg.setFrom(from);
  			}
  		} catch (MessagingException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			traceLog.log(Level.ERROR, "Error setting 'from' address", exception);
  			throw new SMTPException("Error setting 'from' address", exception);
  		}
  	}

  	private void setHeaders(Message mmsg, NameValuePair[] headers)
  			throws InvalidArgumentException, SMTPException {
  		// Every message gets Content-Transfer-Encoding: 8bit. Putting it into the map under the
  		// same name replaces any caller value stored under that name.
  		NameValuePair contentTransferEncoding = new NameValuePair(
  				CONTENT_TRANSFER_ENCODING, "8bit");
  		NameValuePair[] nameValues;
  		if (headers == null || headers.length < 1) {
  			nameValues = new NameValuePair[] { contentTransferEncoding };
  		} else {
  			Map<String, Object> tmpNameValues = NameValuePair.toMap(headers);
  			tmpNameValues.put((String) contentTransferEncoding.getName(),
  					(String) contentTransferEncoding.getValue());
  			nameValues = NameValuePair.fromMap(tmpNameValues);
  		}
  		for (NameValuePair nameValue : nameValues) {
  			try {
  				Object name = nameValue.getName();
  				Object value = nameValue.getValue();
  				if (name == null) {
  					throw new InvalidArgumentException("Invalid 'header' name",
  							"INVALID_ARGUMENT");
  				}
  				// Names and values must both be Strings. Anything else, like a null name, throws
  				// InvalidArgumentException. addHeader appends rather than replaces existing
  				// headers.
  				if (name instanceof String && value instanceof String) {
  					mmsg.addHeader((String) name, (String) value);
  				} else {
  					throw new InvalidArgumentException(
  							"Invalid 'header' name/value type ", "INVALID_ARGUMENT");
  				}
  			} catch (MessagingException e) {
  				MessagingException exception = sanitizeException(e, e.getMessage());
  				traceLog.log(Level.ERROR,
  						"Error setting 'header': " + nameValue.toString(), exception);
  				throw new SMTPException("Error setting 'header': "
  						+ nameValue.toString(), exception);
  			}
  		}
  	}

  	private void setSubject(Message mmsg, String subject)
  			throws InvalidArgumentException, SMTPException {
  		// A null subject is rejected, but an empty string is allowed.
  		if (subject == null) {
  			traceLog.log(Level.ERROR, "Invalid 'subject'");
  			throw new InvalidArgumentException("Invalid 'subject'",
  					"INVALID_ARGUMENT");
  		}
  		try {
  			mmsg.setSubject(subject);
  		} catch (MessagingException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			traceLog.log(Level.ERROR, "Error setting 'subject'", exception);
  			throw new SMTPException("Error setting 'subject'", exception);
  		}
  	}

  	private void setTo(Message mmsg, InternetAddress[] toAddr) throws SMTPException {
  		try {
  			// Replaces any existing TO recipients with the given array.
  			mmsg.setRecipients(Message.RecipientType.TO, toAddr);
  		} catch (MessagingException e) {
  			MessagingException exception = sanitizeException(e, e.getMessage());
  			traceLog.log(Level.ERROR, "Error setting 'to' addresses", exception);
  			throw new SMTPException("Error setting 'to' addresses", exception);
  		}
  	}

  	/**
  	 * Appends a labelled, comma-separated list and does nothing for a null or empty array. For
  	 * example, two addresses give "label: a@x, b@y. ".
  	 */
  	private void updateErrorMessage(StringBuilder sc, String notiStr,
  			Address[] array) {
  		if (array != null && array.length > 0) {
  			sc.append(notiStr + ": ");
  			for (int i = 0; i < array.length; i++) {
  				sc.append(array[i].toString());
  				if (i < array.length - 1) {
  					sc.append(", ");
  				}
  			}
  			sc.append(". ");
  		}
  	}

  	/**
  	 * Builds a plain MessagingException that keeps only the given message text and the original
  	 * stack trace. The cause, any chained next exception and the subclass type are dropped.
  	 */
  	private MessagingException sanitizeException(MessagingException exception,
  			String newMessage) {
  		MessagingException newException = new MessagingException(newMessage);
  		newException.setStackTrace(exception.getStackTrace());

  		return newException;
  	}

  	/**
  	 * Authenticator that returns one fixed username and password whenever JavaMail asks for
  	 * credentials during connect.
  	 */
  	class SMTPAuthenticator extends Authenticator {
  		private PasswordAuthentication pa;

  		SMTPAuthenticator(String username, String password) {
  			this.pa = new PasswordAuthentication(username, password);
  		}

  		/**
  		 * Returns the same credentials for every request, whatever host or prompt JavaMail
  		 * supplies.
  		 */
  		public PasswordAuthentication getPasswordAuthentication() {
  			return pa;
  		}
  	}
}
