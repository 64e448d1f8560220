package com.rsa.ims.command;

import com.rsa.command.CommandException;
import com.rsa.command.LocalTarget;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.net.InetAddress;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This subclass fits into the RSA command service chain allowing the command to be executed
 * with a transaction. The sub-class uses a Spring transaction template to execute the command
 * with in a transaction. If the command indicates transaction is not required, then we simply do
 * not call the transaction template.
 */
public class LocalTransactionalCommandTarget extends LocalTarget implements InitializingBean, ApplicationListener {

	// Configuration section holding the command timeouts
	private static final String SECTION = "ims.command.timeout";

	// Immutables
	private final AuditLog systemLog = AuditLogFactory.getLog(LocalTransactionalCommandTarget.class);

	// The transaction manager
	private PlatformTransactionManager transactionManager;
	/**
	 * Both shared templates are built once in setTransactionManager, and afterPropertiesSet then
	 * gives them the default timeout.
	 */
	private TransactionTemplate requiredTransactionTemplate;
	/**
	 * These templates are shared by all threads. Their timeout is set once, but their name is
	 * overwritten by every command.
	 */
	private TransactionTemplate readOnlyTransactionTemplate;
	/**
	 * Runs the callback directly on the calling thread, for commands that need no transaction.
	 */
	private LocalTransactionOperations localTransactionOperations;

	// Default the transaction timeout to 10 minutes
	private int transactionTimeout = 600;

	// Configuration service
	private ConfigurationService configService;
	
	// Holds the timeout for the commands
	private Map<String, Integer> timeoutMap;

	// Lock
	private ReadWriteLock rwLock;
	
	// Subject resolver for SSO case
	private SessionSubjectResolver sessionSubjectResolver;

	/**
	 * Copy-on-write, so factories can be registered while commands iterate the list, with no
	 * ConcurrentModificationException.
	 */
	private final List<SessionFactory> sessionFactories = new CopyOnWriteArrayList<SessionFactory>();

	/**
	 * Required property
	 * @param transactionManager
	 *            the transactionManager to set
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		// The templates are created here, so this setter must run before afterPropertiesSet, which
		// dereferences them.
		this.transactionManager = transactionManager;

		// Create the Transaction templates
		requiredTransactionTemplate = new TransactionTemplate(transactionManager);
		// REQUIRED joins a transaction already active on the thread and starts a new one only when
		// there is none.
		requiredTransactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);

		// Create the read only transaction template
		readOnlyTransactionTemplate = new TransactionTemplate(transactionManager);
		readOnlyTransactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		// Read-only is a hint passed on to the transaction manager and its resources.
		readOnlyTransactionTemplate.setReadOnly(true);

		// Set up for dispatched none transactional
		localTransactionOperations = new LocalTransactionOperations();
	}

	/**
	 * Optional property, defaults to 600
	 * @param transactionTimeout
	 *            the transactionTimeout to set
	 */
	public void setTransactionTimeout(int transactionTimeout) {
		// This is in seconds, as passed to TransactionTemplate.setTimeout. It must be set before
		// afterPropertiesSet copies it into the shared templates, since later changes do not reach
		// them.
		this.transactionTimeout = transactionTimeout;
	}
	
	/**
	 * Optional property, but really it is not optional
	 * @param configService
	 */
	public void setConfigurationService(ConfigurationService configService) {
		this.configService = configService;
	}
	
	/**
	 * Optional property, required for use in SSO environments
	 * @param sessionSubjectResolver
	 */
	public void setSessionSubjectResolver(SessionSubjectResolver sessionSubjectResolver) {
		this.sessionSubjectResolver = sessionSubjectResolver;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() {
		// Configure the default transaction template with a timeout
		// Configure read only transactions separately
		requiredTransactionTemplate.setTimeout(transactionTimeout);
		// Both shared templates get the same timeout, 600 seconds unless setTransactionTimeout ran
		// first. The lock below must exist before updateTimeouts takes its write lock.
		readOnlyTransactionTemplate.setTimeout(transactionTimeout);
		// The lock is created here, so executeCommand must not run before afterPropertiesSet.
		rwLock = new ReentrantReadWriteLock();

		// Update any timeouts at startup
		updateTimeouts();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.LocalTarget#executeCommand(com.rsa.command.TargetableCommand)
	 */
	public TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException,
			SystemException {
		
		// The audit values set here are removed in the finally block at the end of this method.
		Principal callerPrincipal = SecurityContext.getCallerPrincipal(SimpleUserDetails.class);
		// Set only when the caller has a SimpleUserDetails principal. Otherwise the key stays
		// unset for this command.
		if ( callerPrincipal != null) {
			AuditContext.setValue(AuditContext.Key.USER_DETAILS, callerPrincipal);
		}

		// grab client address
		Principal clientPrincipal = SecurityContext.getCallerPrincipal( RSAPrincipal.class);
		if ( clientPrincipal != null) {
			InetAddress netAddress = ((RSAPrincipal)clientPrincipal).getNetAddress();
			// A principal without an address is recorded as "Unknown" rather than left unset.
			AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, netAddress != null ? netAddress.getHostAddress() : "Unknown");
		}
		
		// Start at the default
		int commandTimeout = getCommandTimeout(cmd);

		// Use the cached map
		rwLock.readLock().lock();
		try {
			// The map stays null until a configuration read succeeds, and then a per-class entry
			// overrides the command's own timeout.
			if (timeoutMap != null) {
				// Keys are fully qualified class names, so a subclass needs its own entry to be
				// overridden.
				Integer t = timeoutMap.get(cmd.getClass().getName());
				if (t != null) {
					// For example, an override of 30 with the default of 600 builds a private
					// template with a 30-second timeout.
					commandTimeout = t.intValue();
				}
			}
		} finally {
			rwLock.readLock().unlock();
		}

		// Get the transaction template
		TransactionOperations template = null;

		// Based on transaction option
		byte txOption = getTxOption(cmd);
		
		// Option 2 runs with no transaction at all. Options 0 and 1 pick read-write or read-only
		// through isTransactionRequired. Any other value fails before anything executes.
		switch (txOption) {
			case 2 :
				// Simply call the context directly
				template = localTransactionOperations;
				break;
			case 0 :
			case 1 :
				// We are potentially going to be setting a timeout so create a 
				// new transaction template to avoid concurrency issues
				if (commandTimeout >= 0 && commandTimeout != transactionTimeout) {
					
					// Manufacture a new transaction template
					template = new TransactionTemplate(transactionManager);
					((TransactionTemplate) template).setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
					((TransactionTemplate) template).setTimeout(commandTimeout);
					// A private template is built whenever the timeout differs from the default,
					// because setting a timeout on a shared template would affect concurrent
					// commands. A negative value falls through to the shared templates and their
					// default timeout.
					if (isTransactionRequired(cmd)) {
						((TransactionTemplate) template).setName("Read write: " + cmd.getClass().getSimpleName());
					}
					else {
						((TransactionTemplate) template).setReadOnly(true);
						((TransactionTemplate) template).setName("Read only: " + cmd.getClass().getSimpleName());
					}
				}
				else {
					// Test is transaction is required or not
					if (isTransactionRequired(cmd)) {
						// Yes write transaction needed
						template = requiredTransactionTemplate;
						((TransactionTemplate) template).setName("Read write: " + cmd.getClass().getSimpleName());
					}
					else {
						// No, read transaction needed
						template = readOnlyTransactionTemplate;
						((TransactionTemplate) template).setName("Read only: " + cmd.getClass().getSimpleName());
					}
				}
				break;
			default :
				throw new SystemException("Not a valid command transaction option: " + txOption);
		}

		// The shared templates have their name reset on each call, so the name seen by a running
		// transaction may come from another thread's command.
		try {
			// Execute the command within a transaction for Spring Transaction template
			return (TargetableCommand) template.execute(new TransactionCallback() {
				// Runs inside the chosen template's transaction, or with no transaction for option
				// 2.
				public Object doInTransaction(TransactionStatus status) {
					try {
						if (sessionSubjectResolver != null) {
							// Used only when a resolver was injected, as in SSO setups.
							sessionSubjectResolver.bindSessionToTransaction();
						}
						// The checked CommandException cannot cross TransactionCallback, so it is
						// wrapped in an unchecked holder here. The catch below unwraps it and
						// rethrows the original.
						List<SessionFactory> bound = bindSessions();
						try {
							// LocalTarget's implementation does the actual execution. Calling it
							// on this object instead would re-enter this method.
							return LocalTransactionalCommandTarget.super.executeCommand(cmd);
						} finally {
							// Only the factories bound by this call are unbound, so sessions bound
							// by an outer caller stay open.
							unbindSessions(bound);
						}
					} catch (CommandException e) {
						// Capture the command exception within the system exception
						throw new CommandExceptionHolder(e);
					}
				}
			});
		} catch (TransactionException e) {
			// Set system exception with a simple message...
			systemLog.logSystemEvent(SystemActionKey.EXECUTE_COMMAND, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, cmd.getClass()
					.getName());
			// The failure is logged with the command's class name, then rethrown as a
			// SystemException that keeps the cause.
			throw new SystemException(e);
		} catch (CommandExceptionHolder holder) {
			// Command exceptions grab the cause
			throw (CommandException) holder.getCause();
		} finally {
			// This runs on every exit path, so audit values never leak into the next command run
			// on the same thread.
			AuditContext.clear();
		}
	}

	/**
	 * This passes a null status to the callback, and the callback shown here never reads it.
	 */
	/**
	 * Registers a Hibernate session factory: while a command runs, a session of it is bound to
	 * the thread, so the command's data access shares one session.
	 */
	public void registerSessionFactory(SessionFactory sessionFactory) {
		// May be called at any time. A command already running keeps the factories it bound.
		sessionFactories.add(sessionFactory);
	}

	/**
	 * Binds a new session of each registered factory that has none bound yet.
	 * 
	 * @return the factories bound here
	 */
	private List<SessionFactory> bindSessions() {
		List<SessionFactory> bound = new ArrayList<SessionFactory>();
		for (SessionFactory sessionFactory : sessionFactories) {
			// A factory that already has a resource bound on this thread is left to its owner and
			// kept out of the returned list.
			if (!TransactionSynchronizationManager.hasResource(sessionFactory)) {
				// true allows a new session to be opened when none is available.
				Session session = SessionFactoryUtils.getSession(sessionFactory, true);
				TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
				bound.add(sessionFactory);
			}
		}
		return bound;
	}

	private void unbindSessions(List<SessionFactory> bound) {
		for (SessionFactory sessionFactory : bound) {
			SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
			// Closes the session that bindSessions opened for this factory.
			SessionFactoryUtils.closeSession(holder.getSession());
		}
	}

	private static class LocalTransactionOperations implements TransactionOperations {
		/* Use the TransactionOperations as a wrapper without a transaction */
		public Object execute(TransactionCallback callback) throws TransactionException {
			// With no status, the callback cannot mark a rollback. Its result, or its runtime
			// exception, passes straight through.
			return callback.doInTransaction(null);
		}
	}

	/**
	 * Waits for command timeout configuration change events
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (! (event instanceof ConfigurationChangeEvent) ) return;
		
		// Only changes to the timeout section trigger a reload. Other events and other sections
		// are ignored.
		if (! ((ConfigurationChangeEvent) event).matchesSection(SECTION) ) return;
		
		// The synchronized block serialises concurrent reloads. Readers in executeCommand are
		// guarded by the read lock instead.
		synchronized (this) {updateTimeouts();}
	}
	
	/**
	 * Utility to update the timeouts
	 */
	private void updateTimeouts() {

		// use the system subject to access the configuration service
		SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
			public Object run() {
				// The configuration is read before the write lock is taken, so a slow read does
				// not hold up running commands.
				try {
					// read the values for this section
					Map propMap = configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), SECTION);
					
					// Must lock for write
					rwLock.writeLock().lock();
					// Clearing and refilling happen under one write lock, so executeCommand never
					// sees a half-filled map.
					try {
						
						// Clear map on this side just in case
						if (timeoutMap != null) {
							// The old entries are cleared even if the new configuration turns out
							// to be unusable, so a bad reload drops every override.
							timeoutMap.clear();
						}
						
						// Update map
						if (propMap != null && propMap.size() == 1) {
							// The map is only replaced when the result holds exactly one entry,
							// which is keyed by the section name.
							if (timeoutMap == null) {
								// Created on the first usable reload. Until then, executeCommand
								// applies no overrides.
								timeoutMap = new HashMap<String, Integer>();
							}

							// For each property
							for (String prop : (Collection<String>) propMap.get(SECTION)) {
								
								// Parse tuple
								String[] tupleArray = StringUtils.split(prop, ',');
								
								// Add to map if valid
								if (tupleArray != null && tupleArray.length == 2) {
									try {
										// Each value has the form "className,seconds", for example
										// "a.B,30" maps a.B to 30. Tuples that do not have exactly
										// two parts, or whose number does not parse, are skipped.
										timeoutMap.put(tupleArray[0], Integer.parseInt(tupleArray[1]));
									}
									catch (NumberFormatException e) {
										// Ignore this value
									}
								}
							}
						}
					}
					finally {
						// If the entry under SECTION is missing, the loop throws. The lock is
						// still released here, and the outer catch swallows the error.
						rwLock.writeLock().unlock();
					}
				} catch (Exception e) { /* Ignore */
				}
				
				// Any failure here is swallowed, leaving the commands on their default timeouts.
				return null;
			}
		});
	}
	
	// Subclass to wrap the command exception checked inside the transaction template
	class CommandExceptionHolder extends RuntimeException {
		/**
		 * This holder only carries a CommandException across the template boundary and is never
		 * exposed to callers.
		 */
		private static final long serialVersionUID = -6796225523405428206L;

		/**
		 * The cause must be the CommandException, because executeCommand casts getCause() back to
		 * that type.
		 */
		public CommandExceptionHolder(Throwable e) {
			super(e);
		}
	}
}
