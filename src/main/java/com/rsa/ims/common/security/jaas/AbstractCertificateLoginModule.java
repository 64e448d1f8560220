package com.rsa.ims.common.security.jaas;

import com.rsa.ims.common.security.utils.IMSAuthenticatorDatabase;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <p>
 * Base LoginModule that takes the username supplied at login and either
 * accepts a certificate chain (identity assertion) or checks the password
 * against IMSAuthenticatorDatabase. On success the user principal, a default
 * group and the user's groups from the database are added to the Subject.
 * </p>
 * 
 * @see LoginModule
 * @see IMSAuthenticatorDatabase
 */
public abstract class AbstractCertificateLoginModule implements LoginModule {
	// The subject and information for the
	// user. Subject is the object that will
	// carry the principals for the user.
	private IMSAuthenticatorDatabase database;
	/**
	 * Set in initialize; login only collects principals, and they reach this Subject in commit.
	 */
	private Subject subject;
	private CallbackHandler callbackHandler;
	// Bool to know if we are using certificates to
	// authenticate the user.
	private boolean isIdentityAssertion;
	// There is a case when the user is authenticated but does not belong to a profile/group/role in the database
	private String defaultGroup;
	
	// bool if certificate-less login is allowed under identity assertion
	private boolean enablePasswordAuthentication;
	
	// bool if the user of an identity assertion must exist in the database
	private boolean validateCertificateUser;

	// bool to know if everything succeeded to valid user
	private boolean loginSucceeded;
	// bool that tells us if our principals have
	// been added to the user or not
	private boolean principalsInSubject;
	// principals (user and groups) that will be
	// added to the subject on commit.
	private final Vector<Principal> principalsForSubject = new Vector<Principal>();

	// Initialize all of the variables in this
	// LoginModule.
	@Override
	public void initialize(Subject subj, CallbackHandler handler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		subject = subj;
		callbackHandler = handler;
		
		String val;

		// Whether or not we are using security
		// certificates
		val = (String) options.get("IdentityAssertion");
		// parseBoolean gives false for a missing option or any value other than "true" (case
		// ignored), so each flag defaults to off.
		this.isIdentityAssertion = Boolean.parseBoolean(val);
		
		// whether or not we should allow login without certificates
		val = (String) options.get("enablePasswordAuthentication");
		this.enablePasswordAuthentication = Boolean.parseBoolean(val);
		
		// security check to restrict unknown users
		val = (String) options.get("validateCertificateUser");
		this.validateCertificateUser = Boolean.parseBoolean(val);
		
		// May be null when the option is absent; it is still handed to newContainerGroup on every
		// successful login.
		this.defaultGroup = (String) options.get("defaultGroup");
				
		// The database that contains the users
		// and their groups.
		this.database = (IMSAuthenticatorDatabase) options.get("database");

		// Fall back to the shared database
		// instance when none was passed in.
		if (database == null) {
			this.database = IMSAuthenticatorDatabase.getInstance();
		}
	}

	// Checks to see if the user is valid
	// and allowed into the system.
	@Override
	public boolean login() throws LoginException {
		Callback[] callbacks = getCallbacks();

		String userName = getUserName(callbacks);
		X509Certificate[] certs = null;
		
		// A null name was already rejected by getUserName; an empty name is rejected here with
		// FailedLoginException.
		if (userName.length() > 0) {
			if (isIdentityAssertion) {
				// The database lookup on the certificate path happens only when
				// validateCertificateUser is set.
				if (validateCertificateUser) {
					if (!database.userExists(userName)) {
						throw new FailedLoginException(
								"Authentication Failed: User " + userName
										+ " doesn't exist.");
					}
				}
				certs = getCertificates(callbacks);
				
				// Do not allow/authenticate user without certificate (or disabled password option)
				if (certs == null || certs.length == 0) {
					if (!this.enablePasswordAuthentication) {
						throw new FailedLoginException("Authentication Failed: User " + userName
								+ " did not provide certificate credentials.");
					}
					// Certificate-less login falls back to the password
					Callback[] passwordCallbacks = new Callback[] { callbacks[0],
							new PasswordCallback("password: ", false) };
					handleCallbacks(passwordCallbacks);
					verifyPassword(userName, passwordCallbacks);
				}
			} else {
				verifyPassword(userName, callbacks);
			}

			// Since we didn't throw any of the above some
			// exceptions the user has successfully logged
			// in.
			loginSucceeded = true;

			// An empty chain from the callback is still non-null, so a password fallback with an
			// empty array yields a certificate holder, not a plain user.
			if (certs != null) {
				principalsForSubject.add(newContainerX509CertificateHolder(
						userName, certs));
			} else {
				principalsForSubject.add(newContainerUser(userName));
			}
			// In the case that a user is 'valid', but they do not belong to any profile/group/role, we add a default group
			principalsForSubject.add(newContainerGroup(this.defaultGroup));

			addGroupsForSubject(userName);
		} else
			throw new FailedLoginException(
					"Authentication Failed: empty userName");

		// Always true here; every failure leaves by an exception.
		return loginSucceeded;
	}

	// Adds the collected principals to the subject.
	@Override
	public boolean commit() throws LoginException {
		// Principals are added only after a successful login; otherwise this module reports that
		// it did nothing.
		if (loginSucceeded) {
			subject.getPrincipals().addAll(principalsForSubject);
			principalsInSubject = true;
			return true;
		}
		return false;
	}

	// Removes the principals again if they were added.
	@Override
	public boolean abort() throws LoginException {
		// Only removes what commit added; returns true whether or not anything was removed.
		if (principalsInSubject) {
			subject.getPrincipals().removeAll(principalsForSubject);
			principalsInSubject = false;
		}
		return true;
	}

	@Override
	public boolean logout() throws LoginException {
		return true;
	}
	
	/**
	 * Creates a non-spec implementation of the principal representing this user
	 * @param name the name of the user
	 * @return a Principal that identifies the user; must not be null
	 */
	protected abstract Principal newContainerUser(String name);
	
	/**
	 * Creates a non-spec implementation of the principal representing this Group
	 * @param name the name of the group (eg "Administrator")
	 * @return a Group that identifies the group that a user belongs to; must not be null
	 */
	protected abstract Group newContainerGroup(String name);
	
	/**
	 * Creates a non-spec implementation of the principal representing this Certificate
	 * @param name the name of the principal
	 * @param certs the certificate chain
	 * @return an X509CertificateHolder that identifies the principal; must not be null
	 */
	protected abstract X509CertificateHolder newContainerX509CertificateHolder(String name, X509Certificate[] certs);

	// Get the Callbacks being used by our
	// LoginModule.
	private Callback[] getCallbacks() throws LoginException {

		// Both checks run before any callback is sent to the user.
		if (callbackHandler == null)
			throw new LoginException("No CallbackHandler Specified");

		if(database == null)
			throw new LoginException("database not specified");
		
		
		Callback callbacks[] = new Callback[2];
		callbacks[0] = new NameCallback("username: ");

		// Slot 1's type depends on the mode; getCertificates and getPasswordHave cast index 1 and
		// rely on this.
		if (isIdentityAssertion)
			callbacks[1] = new X509CertCallback("certificate: ");
		else
			callbacks[1] = new PasswordCallback("password: ", false);
		handleCallbacks(callbacks);
		return callbacks;
	}

	// Passes the callbacks to the CallbackHandler.
	private void handleCallbacks(Callback[] callbacks) throws LoginException {
		try {
			callbackHandler.handle(callbacks);
		} catch (IOException ioe) {
			// Both handler failures become LoginException carrying the original exception's text.
			throw new LoginException(ioe.toString());
		} catch (UnsupportedCallbackException uce) {
			throw new LoginException(uce.toString() + " "
					+ uce.getCallback().toString());
		}
	}

	// Checks the supplied password of the user
	// against the database.
	private void verifyPassword(String userName, Callback[] callbacks) throws LoginException {
		// An unknown user is reported separately, before the password is read.
		if (!database.userExists(userName)) {
			throw new FailedLoginException(
					"Authentication Failed: User " + userName
							+ " doesn't exist.");
		}

		String passwordHave = this.getPasswordHave(userName, callbacks);
		try {
			if (!database.checkUserPassword(userName, passwordHave)) {
				throw new FailedLoginException(
						"Authentication Failed: User " + userName
								+ " bad password.");
			}
		} catch (IMSAuthenticatorDatabase.NotFoundException e) {
			throw new FailedLoginException(
					"Authentication Failed: User " + userName
							+ " bad password.");
		}
	}

	// Get the username out of the LoginModules callback.
	// We throw an exception
	// if they didn't actually give us a username.
	private String getUserName(Callback[] callbacks) throws LoginException {
		String userName = ((NameCallback) callbacks[0]).getName();
		if (userName == null)
			throw new LoginException("Username not supplied.");
		else
			return userName;
	}

	// Gets the certificate chain supplied
	// through the certificate callback.
	private X509Certificate[] getCertificates(Callback callbacks[]) {
		return ((X509CertCallback) callbacks[1]).getCerts();
	}

	// Gets all of the groups in the database
	// associated with the attempting user.
	// Then adds it to our vector of
	// principals.
	private void addGroupsForSubject(String userName) {
		for (String group : database.getUserGroups(userName))
			principalsForSubject.add(newContainerGroup(group));
	}
	
	private String getPasswordHave(String userName, Callback[] callbacks) throws LoginException {

		PasswordCallback pc = (PasswordCallback) callbacks[1];
		// getPassword returns a copy, so clearing the callback's own array afterwards leaves this
		// local intact.
		char[] password = pc.getPassword();
		pc.clearPassword();

		// A null or empty password is a LoginException, not a FailedLoginException.
		if ((password == null) || (password.length < 1)) {
			throw new LoginException("Authentication Failed: User " + userName
					+ ".  Password not supplied");
		}

		return new String(password);
		
	}


}
