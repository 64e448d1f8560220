/*
 * Implements AuditLog as a no-op: every method returns true without building an event or reading
 * its arguments, so null and empty arguments are accepted. The String constructor matches the
 * single-String constructor that AuditLogFactory looks up reflectively, so naming this class in
 * the com.rsa.logging.auditlog.class property turns audit logging off.
 */
package com.rsa.ims.logging.auditsys;

/**
 * Just a 'empty' audit logger implementation. Always returns 'true' for the return.
 */
public class NullAuditLog implements AuditLog {
	/**
	 * Default constructor
	 */
	public NullAuditLog() {
	}

	/**
	 * Constructor, using the given logger component name
	 * 
	 * @param component
	 *            The logger component name
	 */
	public NullAuditLog(String component) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object, String... args) {
		// Reports success even though nothing is recorded, so a caller checking the result cannot
		// tell this logger from one that writes events.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object1, DomainObjectDetails object2, String... args) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logAdminEvent(AdminActionKey action, Result result, ReasonKey reason, DomainObjectDetails object1, DomainObjectDetails object2, String... args) {
		// Result and reason are ignored, so a FAIL result also returns true.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean logAuthnEvent(AuthnActionKey action, UserDetails user, AgentDetails agent, 
    		AuthnPolicyDetails policy, String... args) {
		return true;
    }
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean logAuthnEvent(AuthnActionKey action, Result result, ReasonKey reason, 
    		UserDetails user, AgentDetails agent, AuthnPolicyDetails policy, String... args) {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, String... args) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean external, String... args) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, String... args) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean external, Result result, ReasonKey reason, String... args) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, Throwable cause, String... args) {
		// The cause is discarded: it is neither logged nor rethrown.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean logSystemEvent(SystemActionKey action, boolean external, Result result, ReasonKey reason, Throwable cause, String... args) {
		// The external flag has no effect here, whereas AbstractAuditLogger forwards it into
		// SystemLogEvent.
		return true;
	}
}
