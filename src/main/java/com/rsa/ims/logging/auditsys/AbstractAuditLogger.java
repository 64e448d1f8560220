package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

/**
 * Abstract audit logger. This is a base class for an implementation of AuditLog, to provide flexibility in object
 * creation and construction.
 */
public abstract class AbstractAuditLogger implements AuditLog {
	/**
	 * Falls back to "default" when the no-argument constructor is used and setComponent is never
	 * called.
	 */
	protected String component = "default";

	/**
	 * Default constructor
	 */
	protected AbstractAuditLogger() {
	}

	/**
	 * Constructor, using the given logger component name
	 * 
	 * @param component
	 *            The logger component name
	 */
	protected AbstractAuditLogger(String component) {
		this.component = component;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object, String... args) {
		return log(new AdminLogEvent(action, object, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object1, DomainObjectDetails object2, String... args) {
		// This overload always records Result.SUCCESS with a null reason. Callers that need to
		// record a failure must use the overload that takes a result and a reason.
		return log(new AdminLogEvent(action, Result.SUCCESS, null, object1, object2, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, Result result, ReasonKey reason, DomainObjectDetails object1, DomainObjectDetails object2, String... args) {
		return log(new AdminLogEvent(action, result, reason, object1, object2, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, String... args) {
		return log(new SystemLogEvent(action, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean always, String... args) {
		return log(new SystemLogEvent(action, always, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, String... args) {
		return log(new SystemLogEvent(action, result, reason, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean always, Result result, ReasonKey reason, String... args) {
		return log(new SystemLogEvent(action, always, result, reason, args));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, Throwable cause, String... args) {
		// The cause is not stored on the event. It is passed separately to doLog, so a subclass
		// sees it only as that parameter.
		return log(new SystemLogEvent(action, result, reason, args), cause);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean always, Result result, ReasonKey reason, Throwable cause, String... args) {
		return log(new SystemLogEvent(action, always, result, reason, args), cause);
	}

   /**
     * {@inheritDoc}
     */
    @Override
    public boolean logAuthnEvent(AuthnActionKey action, UserDetails user, AgentDetails agent, 
    		AuthnPolicyDetails policy, String... args) {
		return log(new AuthnLogEvent(action, user, agent, policy, args));
    }
	
   /**
   * {@inheritDoc}
     */
    @Override
    public boolean logAuthnEvent(AuthnActionKey action, Result result, ReasonKey reason, 
				UserDetails user, AgentDetails agent, AuthnPolicyDetails policy, String... args) {
		return log(new AuthnLogEvent(action, result, reason, user, agent, policy, args));
	}
	
	/**
	 * Set the logging component. This is used to identify the application component for log messages.
	 * 
	 * @param component
	 *            The component
	 */
	public void setComponent(String component) {
		this.component = component;
	}

	/**
	 * Log to the sub-system.
	 * 
	 * @param event
	 *            The audit event
	 * @return True if successful, false otherwise
	 */
	protected boolean log(LogEvent event) {
		// Both log variants end up in doLog, so a subclass overrides only doLog. Events without a
		// cause reach it with a null cause, which implementations must accept.
		return doLog(event, null);
	}

	/**
	 * Log the given event to sub-system.
	 * 
	 * @param event
	 *            The audit event
	 * @param cause
	 *            The cause of the event
	 * @return True if successful, false otherwise
	 */
	protected boolean log(LogEvent event, Throwable cause) {
		return doLog(event, cause);
	}

	/**
	 * Actual logging to sub-system, subclass must implement it.
	 * 
	 * @param event
	 *            The audit event
	 * @param cause
	 *            The cause of the event
	 * @return True if successful, false otherwise
	 */
	protected abstract boolean doLog(LogEvent event, Throwable cause);
}
