package com.rsa.ims.session.impl;

import com.rsa.command.InvalidSessionException;
import com.rsa.command.SessionNotFoundException;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.common.GUID;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.util.Set;

import javax.security.auth.Subject;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Implementation of the SessionSubjectResolver interface.  This uses the SessionManager to
 * look up the session and create the subject from it.
 *
 */
public class SessionSubjectResolverImpl implements SessionSubjectResolver {

	/**
	 * Injected through setSessionManager; the public instance methods use it, while the static
	 * form uses only the manager passed in.
	 */
	private SessionManager sessionManager;

	/**
	 * Standard Spring setter for Dependency Injection.
	 * @param sessionManger The SessionManager used to find the sessions.
	 */
	public void setSessionManager(SessionManager sessionManger) {
		this.sessionManager = sessionManger;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.SessionSubjectResolver#getSubjectForSession(java.lang.String)
	 */
	public Subject getSubjectForSession(String sessionId) throws SessionNotFoundException, InvalidSessionException {
		// With no activity expression given, the manager's command API timeout reference is used
		// to refresh the session; a call without a session asks the manager nothing.
		return getSubjectForSession(sessionId,
				sessionId == null ? null : sessionManager.getCommandAPITimeoutRef(), sessionManager);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.SessionSubjectResolver#getSubjectForSession(java.lang.String, java.lang.String)
	 */
	public Subject getSubjectForSession(String sessionId, String activityExpressionId) throws SessionNotFoundException,
			InvalidSessionException {
		// Unlike the one-argument form, this passes the caller's activity expression through
		// unchanged, including null.
		return getSubjectForSession(sessionId, activityExpressionId, sessionManager);
	}

	/**
	 * Static method to get a Subject for a Session.
	 * @param sessionId The session ID
	 * @param activityExpressionId The activity expression ID (if necessary to refresh the session).
	 * @param manager The SessionManager to use.
	 * @return The Subject.
	 * @throws SessionNotFoundException The requested Session cannot be found.
	 * @throws InvalidSessionException  The requested Session cannot be found because of the state (stale, or in a different realm).
	 */
	static Subject getSubjectForSession(String sessionId, String activityExpressionId, SessionManager manager)
			throws SessionNotFoundException, InvalidSessionException {

		// A null ID means no login, so the anonymous subject is returned instead of raising
		// SessionNotFoundException.
		if (sessionId == null) {
			// We're not logged in. Return the anonymous subject.
			return SecurityContext.getAnonymousSubject();
		}
		else {
			// Look up the session based on the ID
			SessionImpl session = (SessionImpl) manager.findSession(sessionId, activityExpressionId);

			// A null from findSession falls through to SessionNotFoundException below.
			if (session != null) {
				// Any call in this block that raises the session package's InvalidSessionException
				// is mapped to the command API exception below, so no partly built subject reaches
				// the caller.
				try {
					// We found a session. Build up the subject.
					Subject subject = new Subject();
					// Subject.getPrincipals returns the subject's own set, so adding to it adds
					// principals to the subject itself.
					Set prinSet = subject.getPrincipals();
					prinSet.add(session.getPrincipal());
					// The realm attribute is optional here: a realm principal is added only when
					// the parsed GUID is non-null.
					String realmStr = (String) session.getAttribute("urn:ims:console:principal:realm");
					GUID realmGUID = GUID.parse(realmStr);
					if (realmGUID != null) {
						prinSet.add(new RealmPrincipal(realmGUID));
					}
					// The user details object is stored as a principal next to the session
					// principal and the optional realm principal.
					prinSet.add(session.getUserDetails());

					// The session itself is stored as a private credential so that
					// bindSessionToTransaction, getNoteForSession and setNoteForSession can find
					// it later through the current subject.
					subject.getPrivateCredentials().add(session);
					// The subject is not made read-only, so callers can still change its
					// principals and credentials.
					return subject;
				}
				catch (GUID.UnknownGUIDTypeException e) {
					// A realm string of an unrecognised GUID type makes the session invalid rather
					// than not found.
					throw new InvalidSessionException(e.getMessage());
				}
                catch (com.rsa.ims.session.InvalidSessionException e) {
                    // The session package exception is mapped to the command API exception of the
                    // same name.
                    throw new InvalidSessionException(e.getMessage());
                }
			}

			// If no session is found, throw a SessionNotFoundException
			throw new SessionNotFoundException();
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.SessionSubjectResolver#bindSessionToTransaction()
	 */
	public void bindSessionToTransaction() {
		// Outside an active Spring transaction synchronization this does nothing, so the session
		// is not queued for replication.
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			// The cast requires the injected manager to be a SessionManagerImpl.
			SessionTransactionSynchronization transactionSynchronization =
				((SessionManagerImpl) sessionManager).getTransactionSynchronization();

			Set<?> privateCredentials = SecurityContext.getCurrentSubject().getPrivateCredentials();

			// Every SessionImpl credential on the current subject is bound; other credential types
			// are ignored.
			for (Object cred : privateCredentials) {
				if (cred instanceof SessionImpl) {
					// Add the session to SessionTransactionSynchronization which
					// replicates the session after the transaction.
					transactionSynchronization.bindSession((SessionImpl) cred);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.SessionSubjectResolver#getNoteForSession(java.lang.String)
	 */
	public Object getNoteForSession(String name) throws InvalidSessionException {
		Object obj = null;
		Set<?> privateCredentials = SecurityContext.getCurrentSubject().getPrivateCredentials();

		// If several sessions are present, the note from the last one iterated wins; with none,
		// null is returned.
		for (Object cred : privateCredentials) {
			if (cred instanceof SessionImpl) {
				try {
					obj = ((SessionImpl) cred).getNote(name);
				}
				catch (com.rsa.ims.session.InvalidSessionException e) {
					// The session package exception is mapped to the command API exception of the
					// same name, as in getSubjectForSession.
					throw new InvalidSessionException(e.getMessage());
				}
			}
		}
		return obj;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.SessionSubjectResolver#setNoteForSession(java.lang.String, java.lang.Object)
	 */
	public void setNoteForSession(String name, Object note) throws InvalidSessionException {
		Set<?> privateCredentials = SecurityContext.getCurrentSubject().getPrivateCredentials();

		// The note is written to every SessionImpl credential of the current subject.
		for (Object cred : privateCredentials) {
			if (cred instanceof SessionImpl) {
				try {
					((SessionImpl) cred).setNote(name, note);
				}
				catch (com.rsa.ims.session.InvalidSessionException e) {
					// A failure on one session stops the loop, and sessions iterated before it
					// keep the new note.
					throw new InvalidSessionException(e.getMessage());
				}
			}
		}
	}
}
