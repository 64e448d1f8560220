/*
 * Turns each audit call into an event object and routes it through one abstract sink. Each
 * logAdminEvent, logSystemEvent and logAuthnEvent overload builds an AdminLogEvent, SystemLogEvent
 * or AuthnLogEvent from its arguments and passes it to log. log hands the event to doLog, together
 * with a throwable or null. The boolean that doLog returns is what every logging method returns.
 * The component field holds a label that subclasses can read when they write records, and doLog is
 * the only method a subclass must supply.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

public abstract class AbstractAuditLogger implements AuditLog {
    /**
     * Visible to subclasses; stays "default" unless the one-argument constructor or setComponent
     * replaces it.
     */
    protected String component = "default";

    protected AbstractAuditLogger() {
    }

    protected AbstractAuditLogger(String component) {
        this.component = component;
    }

    @Override
    public boolean logAdminEvent(AdminActionKey action,
                                 DomainObjectDetails targetobject, String... messages) {
        // This overload takes no source object and no outcome, so the AdminLogEvent constructor
        // receives only the action, target and messages.
        return log(new AdminLogEvent(action, targetobject, messages));
    }

    @Override
    public boolean logAdminEvent(AdminActionKey action,
                                 DomainObjectDetails targetobject,
                                 DomainObjectDetails sourceobject, String... messages) {
        // With no outcome given, the event is recorded as Result.SUCCESS with a null reason.
        return log(new AdminLogEvent(action, Result.SUCCESS, null, targetobject,
                                     sourceobject, messages));
    }

    @Override
    public boolean logAdminEvent(AdminActionKey action, Result result,
                                 ReasonKey reason, DomainObjectDetails targetobject,
                                 DomainObjectDetails sourceobject, String... messages) {
        return log(new AdminLogEvent(action, result, reason, targetobject,
                                     sourceobject, messages));
    }

    @Override
    public boolean logSystemEvent(SystemActionKey action, String... messages) {
        return log(new SystemLogEvent(action, messages));
    }

    /**
     * Generates an entry in the System audit log based on the specified
     * parameters.
     *
     * @param action         The SystemActionKey of the System audit logger.
     * @param isSystemAction Flag passed on to the system log event.
     * @param messages       Message arguments for the log event.
     */
    @Override
    public boolean logSystemEvent(SystemActionKey action, boolean isSystemAction,
                                  String... messages) {
        return log(new SystemLogEvent(action, isSystemAction, messages));
    }

    @Override
    public boolean logSystemEvent(SystemActionKey action, Result result,
                                  ReasonKey reason, String... messages) {
        return log(new SystemLogEvent(action, result, reason, messages));
    }

    @Override
    public boolean logSystemEvent(SystemActionKey action, boolean isSystemAction,
                                  Result result, ReasonKey reason, String... messages) {
        return log(new SystemLogEvent(action, isSystemAction, result, reason,
                                      messages));
    }

    @Override
    public boolean logSystemEvent(SystemActionKey action, Result result,
                                  ReasonKey reason, Throwable cause, String... messages) {
        // The cause is not put on the event; it travels beside it, so doLog gets it as its second
        // argument.
        return log(new SystemLogEvent(action, result, reason, messages), cause);
    }

    @Override
    public boolean logSystemEvent(SystemActionKey action, boolean isSystemAction,
                                  Result result, ReasonKey reason, Throwable cause,
                                  String... messages) {
        // Same as the overload above, with isSystemAction also passed to the event.
        return log(new SystemLogEvent(action, isSystemAction, result, reason,
                                      messages), cause);
    }

    @Override
    public boolean logAuthnEvent(AuthnActionKey action, Result result,
                                 ReasonKey reason, UserDetails userDetails,
                                 AgentDetails agentDetails, AuthnPolicyDetails policyDetails,
                                 String... messages) {
        return log(new AuthnLogEvent(action, result, reason, userDetails,
                                     agentDetails, policyDetails, messages));
    }

    @Override
    public boolean logAuthnEvent(AuthnActionKey action,
                                 UserDetails userDetails, AgentDetails agentDetails,
                                 AuthnPolicyDetails policyDetails, String... messages) {
        // No result or reason is passed here, unlike the overload above, which takes both.
        return log(new AuthnLogEvent(action, userDetails, agentDetails,
                                     policyDetails, messages));
    }

    @Override
    public void setComponent(String component) {
        this.component = component;
    }

    /**
     * Logs an audit record without an associated throwable.
     *
     * @param logms The audit event to log.
     * @return the result of {@link #doLog(LogEvent, Throwable)}.
     */
    protected boolean log(LogEvent logms) {
        // Passes null as the throwable, so both log overloads end in the same doLog call.
        return doLog(logms, null);
    }

    protected boolean log(LogEvent logms, Throwable throwable) {
        return doLog(logms, throwable);
    }

    /**
     * Writes the event. The throwable is null for every overload without a cause, and the returned
     * flag becomes the result of the public logging method.
     */
    protected abstract boolean doLog(LogEvent logms, Throwable throwable);

}
