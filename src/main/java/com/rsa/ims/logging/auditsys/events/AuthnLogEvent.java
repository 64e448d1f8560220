/*
 * Audit event for authentication attempts, adding the agent and the authentication policy involved
 * to LogEvent's fields, plus a separate IPv6 client address. Both argument-taking constructors
 * hand the action and arguments to LogEvent and store the user in the inherited userDetails field,
 * so the user is fixed at construction.
 */
package com.rsa.ims.logging.auditsys.events;

import com.rsa.ims.logging.auditsys.AgentDetails;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.AuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;

import java.util.Arrays;

@SuppressWarnings({"UnusedDeclaration"})
public class AuthnLogEvent extends LogEvent {
    public AgentDetails agent;
    public AuthnPolicyDetails policy;
    /**
     * IPv6 address of the client, written to its own column of the authentication log.
     */
    public String clientIpV6Address;

    public final static int MAX_ARGS = 10;

    public AuthnLogEvent() { }

    public AuthnLogEvent(AuthnActionKey action, UserDetails user, AgentDetails agent, AuthnPolicyDetails policy, String...args) {
		super(action, args);
		this.userDetails = user;
		this.agent = agent;
		this.policy = policy;
	}
	// Same as the shorter constructor, but passes an explicit result and reason on to LogEvent.
	public AuthnLogEvent(AuthnActionKey action, Result result, ReasonKey reason, UserDetails user, AgentDetails agent, AuthnPolicyDetails policy, String...args) {
		super(action, result, reason, args);
		this.userDetails = user;
		this.agent = agent;
		this.policy = policy;
	}

    // action must be set before this is called, since its name and ID are read. Arguments go
    // through Arrays.asList so each element prints rather than the array's identity, and a null
    // array prints as null. clientIpV6Address is not printed.
    public String toString() {
        return "AuthnLogEvent{" +
                "id=" + id +
                ", time=" + time +
                ", userDetails=" + userDetails +
                ", clientIpAddress='" + clientIpAddress + '\'' +
                ", action=" + action.getName() +
                ", actionId=" + action.getId() +
                ", result=" + result +
                ", reason=" + reason +
                ", agent=" + agent +
                ", policy=" + policy +
                ", arguments=" + (arguments == null ? null : Arrays.asList(arguments)) +
                '}';
    }
}
