package com.rsa.ims.logging.auditsys;

/**
 * Interface for audit logger. Provides a set of logging methods for audit events. 
 */
public interface AuditLog {
	/**
	 * Log and administrative audit event.
	 * 
	 * @param action
	 *            The action performed
	 * @param object
	 *            The object being acted upon
	 * @param args
	 *            Optional arguments
	 * @return True if successful, false otherwise
	 */
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object, String... args);

	/**
	 * Log and administrative audit event.
	 * 
	 * @param action
	 *            The action performed
	 * @param object1
	 *            The object being acted upon
	 * @param object2
	 *            Another object associated, e.g. the parent of the first object
	 * @param args
	 *            Optional arguments
	 * @return True if successful, false otherwise
	 */
	public boolean logAdminEvent(AdminActionKey action, DomainObjectDetails object1, DomainObjectDetails object2, String... args);

	/**
	 * Log and administrative audit event.
	 * 
	 * @param action
	 *            The action performed
	 * @param result
	 *            The result from attempting the action
	 * @param reason
	 *            The reason for the result (mandatory for fail or warn results)
	 * @param object1
	 *            The object being acted upon
	 * @param object2
	 *            Another object associated, e.g. the parent of the first object
	 * @param args
	 *            Optional arguments
	 * @return True if successful, false otherwise
	 */
	public boolean logAdminEvent(AdminActionKey action, Result result, ReasonKey reason, DomainObjectDetails object1, DomainObjectDetails object2, String... args);
	
	/**
	 * Log and system audit event.
	 * <p>
	 * This interface assumes the result is {@link Result.SUCCESS} and {@link Reason.GEN0000} is used as the reason.
	 * 
	 * @param action
	 *            The action performed
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, String... args);

	/**
	 * Log an internal audit event.
	 * <p>
	 * For details of the differences between internal and external events see {@link SystemActionKey}
	 * <p>
	 * This interface assumes the result is {@link Result.SUCCESS} and {@link Reason.GEN0000} is used as the reason.
	 * 
	 * @param action
	 *            The action performed
	 * @param external
	 *            If this audit event is to be considered an external one, as opposed to internal one
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, boolean external, String... args);
	
	/**
	 * Log and system audit event.
	 * 
	 * @param action
	 *            The action performed
	 * @param result
	 *            The result from attempting the action
	 * @param reason
	 *            The reason for the result (optional but recommended)
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, String... args);
	
	/**
	 * Log an internal audit event.
	 * <p>
	 * For details of the differences between internal and external events see {@link SystemActionKey}
	 * 
	 * @param action
	 *            The action performed
	 * @param external
	 *            If this audit event is to be considered an external one, as opposed to internal one
	 * @param result
	 *            The result from attempting the action
	 * @param reason
	 *            The reason for the result (optional but recommended)
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, boolean external, Result result, ReasonKey reason, String... args);

	/**
	 * Log and system audit event.
	 * 
	 * @param action
	 *            The action performed
	 * @param result
	 *            The result from attempting the action
	 * @param reason
	 *            The reason for the result (optional but recommended)
	 * @param cause
	 *            Any cause of the failure or warning
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, Result result, ReasonKey reason, Throwable cause, String... args);

	/**
	 * Log an internal audit event for either external or internal audit events.
	 * <p>
	 * For details of the differences between internal and external events see {@link SystemActionKey}
	 * 
	 * @param action
	 *            The action performed
	 * @param external
	 *            If this audit event is to be considered an external one, as opposed to internal one
	 * @param result
	 *            The result from attempting the action
	 * @param reason
	 *            The reason for the result (optional but recommended)
	 * @param cause
	 *            Any cause of the failure or warning
	 * @param args
	 *            Optional args describing the event
	 * @return True if successful, false otherwise
	 */
	public boolean logSystemEvent(SystemActionKey action, boolean external, Result result, ReasonKey reason, Throwable cause, String... args);
	
    /**
     * Log an authentication audit event.
     * <p>
     * This interface assumes the result is {@link Result.SUCCESS} and {@link Reason.GEN0000} is used as the reason.
     * 
     * @param action
     *            The action that generated the authentication event
     * @param user
     *            The user being authenticated
     * @param agent
     *            Details of the agent application generating the event (optional)
     * @param policy
     *            Details of the authentication policy being used (optional)
     * @param args
     *            Any optional args describing the event
     * @return True if successful, false otherwise
     */
    public boolean logAuthnEvent(AuthnActionKey action, UserDetails user, AgentDetails agent, 
    		AuthnPolicyDetails policy, String... args);
    
    /**
     * Log an authentication audit event.
     * 
     * @param action
     *            The action that generated the authentication event
     * @param result
     *            The result from attempting the action
     * @param reason
     *            The reason for the result (optional but recommended)
     * @param user
     *            Details of the user being authenticated (optional)
     * @param agent
     *            Details of the agent application generating the event (optional)
     * @param policy
     *            Details of the authentication policy being used (optional)
     * @param args
     *            Any optional args describing the event
     * @return True if successful, false otherwise
     */
    public boolean logAuthnEvent(AuthnActionKey action, Result result, ReasonKey reason, 
					UserDetails user, AgentDetails agent, AuthnPolicyDetails policy, String... args);
}
