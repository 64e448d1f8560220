/*
 * Turns a live authenticated session into a one-time authentication artifact string that can be
 * passed as a passcode. generateArtifactForSession drives the steps: it fetches the session with
 * system privileges, copies its principal, agent and password into a SessionDetail, and records
 * the client address in the audit context. It then has the adjudicator validate a request keyed by
 * a hash of the session id. Only on a valid response is success audited, the session logged out
 * and the artifact encoded. The collaborators arrive through setters and are used without null
 * checks, so all four must be set before any call.
 */
package com.rsa.authmgr.internal.admin.authnartifact.impl;

import com.rsa.authmgr.internal.adjudicator.AdjudicatorManager;
import com.rsa.authmgr.internal.adjudicator.am.authnartifact.AuthnArtifactRequestImpl;
import com.rsa.authmgr.internal.adjudicator.am.authnartifact.AuthnArtifactResponse;
import com.rsa.authmgr.internal.adjudicator.am.authnartifact.SessionDetail;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.authnartifact.AuthnArtifactAdministration;
import com.rsa.authmgr.internal.admin.common.AuditLogHelper;
import com.rsa.authmgr.internal.common.AMAuthnActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.authnartifact.AuthnArtifactData;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.SessionAttributeKeys;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.SecurityContext;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Implementation of authn artifact administration.
 */
public class AuthnArtifactAdministrationImpl implements
        AuthnArtifactAdministration {

    /**
     * Validates the artifact request; its response supplies the adjudicator id that is written
     * into the encoded artifact.
     */
    private AdjudicatorManager adjudicatorManager = null;
    /**
     * Package-private rather than private, so code in the same package can read or replace it
     * directly.
     */
    SessionManager sessionManager = null;
    private PrincipalAdministration principalAdmin = null;
    private AgentLocator agentLocator;
    private AuditLog auditLog = AuditLogFactory
            .getLog(AuthnArtifactAdministrationImpl.class);
    /**
     * Exception messages and session key names are taken from this table by fixed index, so
     * reordering entries changes which text each call site uses.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public AdjudicatorManager getAdjudicatorManager() {
        return adjudicatorManager;
    }

    public void setAdjudicatorManager(AdjudicatorManager adjudicatorManager) {
        this.adjudicatorManager = adjudicatorManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public PrincipalAdministration getPrincipalAdmin() {
        return principalAdmin;
    }

    public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }

    public void setAgentLocator(AgentLocator agentLocator) {
        this.agentLocator = agentLocator;
    }
    
    /**
     * The order of steps matters: the session is checked before any audit, and the client address
     * is set before the first audit event that can follow. The session is logged out only after a
     * valid response, so a failed validation leaves the session usable.
     */
    @Override
    public String generateArtifactForSession(final String sessionId) throws DataNotFoundException {
        Session session = fetchSession(sessionId);
        SessionDetail sessionDetail = buildSessionDetail(session);
        setAuditContextClientAddress(session);
        Agent agent = getAgent(sessionDetail.getAgentId());
 
        // The artifact id is derived from the session id rather than stored. The adjudicator id is
        // known only after validation, so it is set from the response just before encoding.
        AuthnArtifactData authnArtifactData = new AuthnArtifactData(0l, hashArtifactId(sessionId));
        AuthnArtifactRequestImpl request = new AuthnArtifactRequestImpl(authnArtifactData, sessionDetail);
        final AuthnArtifactResponse response = adjudicatorManager
                .validateAuthnArtifact(request);
        // A null response is treated the same as an invalid one: it is audited as an adjudicator
        // failure and raised as an unchecked SystemException.
        if (response != null && response.isValid()) {
            logGenerateSuccess(sessionId, agent, sessionDetail.getPrincipalId());
            logoutSession(sessionId, session);
            authnArtifactData.setAdjudicatorId(response.getAdjudicatorId());
            return authnArtifactData.encodeToPasscodeForAceProtocol();
        } else {
            auditLog.logAuthnEvent(AMAuthnActionKey.AUTHN_ARTIFACT_GENERATION,
                    Result.FAIL, AMReasonKey.ADJUDICATOR_FAILURE, null, null,
                    null, sessionId);
            throw new SystemException(STRINGS[12]);
        }
    }

    /**
     * Marks the session with a note set to true before logging it out, so each session yields at
     * most one artifact. An already invalid session is reported as a SystemException.
     */
    private void logoutSession(String sessionId, Session session) {
        try {
            session.setNote(STRINGS[8], true);
            sessionManager.logout(new String[] { sessionId });
        } catch (InvalidSessionException ise) {
            throw new SystemException(STRINGS[9], ise);
        }

    }
    /**
     * Looking up the principal can fail with a SystemException before anything is logged; the
     * catch passes any SystemException from the audit call on unchanged.
     */
    protected void logGenerateSuccess(final String sessionId,
            final Agent agent, final GUID principalId) {

        final Principal principal = lookupPrincipal(principalId);

        try {
            auditLog.logAuthnEvent(
                    AMAuthnActionKey.AUTHN_ARTIFACT_GENERATION,
                    Result.SUCCESS,
                    null, 
                    AuditLogHelper
                            .getUserDetails(principal),
                    AuditLogHelper.getAgentDetails(agent), null, sessionId);
            
        } catch (SystemException e) {
            throw e;
        }

    }

    /**
     * Turns the locator's checked exceptions into unchecked SystemExceptions; for a missing agent
     * the message ends with the agent id.
     */
    protected Agent getAgent(GUID agentId) {

        Agent agent = null;

        try {
            agent = agentLocator.locate(agentId);
        } catch (InsufficientPrivilegeException e) {
            throw new SystemException(STRINGS[3], e);
        } catch (DataNotFoundException e) {
            throw new SystemException(STRINGS[4] + agentId, e);
        }

        return agent;
    }

    /**
     * Each of the three checked lookup failures is wrapped unchanged in a SystemException, so
     * callers see a single unchecked type.
     */
    private Principal lookupPrincipal(GUID principalId) {
        try {
            return principalAdmin.lookup(principalId);
        } catch (InsufficientPrivilegeException e) {
            throw new SystemException(e);
        } catch (InvalidArgumentException e) {
            throw new SystemException(e);
        } catch (DataNotFoundException e) {
            throw new SystemException(e);
        }
    }

    /**
     * Runs the lookup with system privileges, so the caller's own rights do not restrict access to
     * the session. An invalid session is audited as NOT_FOUND and becomes the checked
     * DataNotFoundException, the only checked failure this method declares; every other exception
     * is wrapped in SystemException.
     */
    private Session fetchSession(final String sessionId)
            throws DataNotFoundException {

        try {
            Session session = SecurityContext
                    .doAsSystem(new PrivilegedExceptionAction<Session>() {
                        public Session run() throws Exception {
                            return sessionManager.getSession(sessionId);
                        }
                    });
            return session;
        } catch (InsufficientPrivilegeException e) {
            throw new SystemException(e);

        } catch (InvalidSessionException ise) {

            auditLog.logAuthnEvent(AMAuthnActionKey.AUTHN_ARTIFACT_GENERATION,
                    Result.FAIL, ReasonKey.NOT_FOUND, null, null, null,
                    sessionId);

            throw new DataNotFoundException(STRINGS[6], STRINGS[7], ise);
        } catch (Exception e) {
            throw new SystemException(STRINGS[5], e);
        }
    }

    /**
     * Stores the session's client address as a dotted or colon form string (getHostAddress), so
     * later audit records from this request carry it.
     */
    private void setAuditContextClientAddress(final Session session) {
        AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS,
                getClientAddress(session).getHostAddress());
    }

    /**
     * The authentication time is the moment the artifact is generated, not the original login
     * time. A session that becomes invalid while being read ends the request with a
     * SystemException.
     */
    private SessionDetail buildSessionDetail(final Session session) {
        try {
            SessionDetail sessionDetail = new SessionDetail();

            sessionDetail.setAuthenticationTime(getCurrentDate());

            sessionDetail.setPrincipalId(session.getPrincipal().getGuid());
            sessionDetail.setAgentId(readAgentId(session));
            sessionDetail.setPassword((String) session.getAttribute(STRINGS[2]));
            return sessionDetail;
        } catch (InvalidSessionException e) {

            throw new SystemException(STRINGS[0], e);
        }
    }

    /**
     * Protected, so a subclass can supply a fixed time instead of the current clock.
     */
    protected Date getCurrentDate() {
        return new Date();
    }

    /**
     * The attribute must be a String holding a parsable GUID. A null value fails the instanceof
     * check. A GUID of an unknown type yields a message that ends with the raw attribute value.
     */
    private GUID readAgentId(Session session) throws InvalidSessionException {
        Serializable attribute = session.getAttribute(SessionAttributeKeys.AGENT_ID.getName());
        if (!(attribute instanceof String)) {
            throw new SystemException(STRINGS[10]);
        }
        try {
            return GUID.parse((String) attribute);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new SystemException(
                    STRINGS[11] + attribute);
        }
    }

    /**
     * A missing (null) attribute or one that is not an InetAddress ends the request with a
     * SystemException.
     */
    private InetAddress getClientAddress(final Session session) {

        final Serializable clientAddress;
        try {
            clientAddress = session.getAttribute(SessionAttributeKeys.CLIENT_ADDRESS
                    .getName());
        } catch (InvalidSessionException e) {
            throw new SystemException(STRINGS[0], e);
        }

        if (!(clientAddress instanceof InetAddress)) {
            throw new SystemException(STRINGS[1]);
        }

        return (InetAddress) clientAddress;
    }
    
    /**
     * HashCodeBuilder starts at 31 and multiplies by 71, giving 31*71 + str.hashCode(). The mask
     * keeps only the low 32 bits as an unsigned value in 0..4294967295, so an int hash of -1
     * becomes 4294967295 rather than a negative long.
     */
    private long hashArtifactId(String str) {
    	return new HashCodeBuilder(31,71).append(str).toHashCode() & 0x00000000FFFFFFFFL;
    }

    // Prepares an encoded string table entry for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes a string table entry with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key cycles by position: index i uses key number i % 5, so the sixth character reuses
        // the first key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded entries share one String instance.
        return new String(chars).intern();
    }

}
