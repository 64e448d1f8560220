/*
 * Holds who performed an audited action: session, user ID, security domain, identity source and
 * names. It implements both UserDetails and java.security.Principal, with the login name serving
 * as the principal's name. The GUID-typed IDs are stored as their getId() strings.
 */
package com.rsa.ims.logging.auditsys.simple;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.UserDetails;

import java.security.Principal;

@SuppressWarnings({"UnusedDeclaration"})
public class SimpleUserDetails implements UserDetails, Principal {
    public String sessionId;
	public String id;
	public String securityDomainId;
	public String identitySourceId;
	public String loginName;
	public String firstName;
	public String lastName;

	public SimpleUserDetails() {
	}

	// Null GUIDs give null ID fields, while sessionID and the three name strings are stored
	// exactly as given, without checks.
	public SimpleUserDetails(String sessionID, GUID userId, GUID secDomain, GUID idSource, String login, String first, String last) {
		this.sessionId = sessionID;
		this.id = (userId != null) ? userId.getId() : null;
		this.securityDomainId = (secDomain != null) ? secDomain.getId() : null;
		this.identitySourceId = (idSource != null) ? idSource.getId() : null;
		this.loginName = login;
		this.firstName = first;
		this.lastName = last;
	}

    // The Principal name is the login name, so getName and getLoginName always return the same
    // value.
    public String getName() {
        return loginName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getId() {
        return id;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    public String getIdentitySourceId() {
        return identitySourceId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    // Names are wrapped in quotes and IDs are not, so a null login name prints as 'null' with
    // quotes around it.
    public String toString() {
        return "UserDetails{" +
				"sessionId=" + sessionId +
                ", id=" + id +
                ", securityDomainId=" + securityDomainId +
                ", identitySourceId=" + identitySourceId +
                ", loginName='" + loginName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName +  '\'' +
                '}';
    }
}
