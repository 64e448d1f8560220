package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;

import com.rsa.ims.admin.Group;

import com.rsa.authmgr.admin.agentmgt.data.ExportNodeSecretRequest;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.RBAIntegrationInformation;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * Agent Administration: the operations that the authentication manager's callers use.
 */
public interface AgentAdministration {
    /**
     * The group through which a principal may use an agent at this time, or, when
     * there is none, the reason why not.
     */
    final class TimeAccesiblePrincipalGroup {

        /** No group gives access, for no particular reason. */
        public static final TimeAccesiblePrincipalGroup NO_TIME_ACCESSIBLE_GROUP = new TimeAccesiblePrincipalGroup(null, null);

        /**
         * Null means no group grants access. In that case reasonKeyForFailure may say why.
         */
        private final GUID timeAccessibleGroup;

        /**
         * May be null even when there is no group, as in NO_TIME_ACCESSIBLE_GROUP.
         */
        private final ReasonKey reasonKeyForFailure;

        /**
         * Either argument may be null. Nothing here stops a reason from being given together with
         * a group.
         */
        public TimeAccesiblePrincipalGroup(GUID timeAccessibleGroup, ReasonKey reasonKeyForFailure) {
            this.timeAccessibleGroup = timeAccessibleGroup;
            this.reasonKeyForFailure = reasonKeyForFailure;
        }

        /**
         * This is the success test. Check it before using getTimeAccessibleGroup, which otherwise
         * returns null.
         */
        public boolean hasTimeAccessibleGroup() {
            return timeAccessibleGroup != null;
        }

        public GUID getTimeAccessibleGroup() {
            return timeAccessibleGroup;
        }

        public ReasonKey getReasonKeyForFailure() {
            return reasonKeyForFailure;
        }
    }

    Host[] getAvailableAgentHosts() throws com.rsa.common.InsufficientPrivilegeException;
    void deleteNodeSecretFile(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
    void unlinkAgentFromGroup(GUID arg0, GUID arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException;
    void delete(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException;
    TrustedUserGroup[] searchTrustedUserGroupsByAgentID(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    byte[] getNodeSecretFile(GUID arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;
    int getMaxLinksBatchSize();
    void linkAgentToGroup(GUID arg0, GUID arg1, GUID arg2) throws com.rsa.common.DataNotFoundException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException;
    GUID exportNodeSecret(ExportNodeSecretRequest arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException;
    RBAIntegrationInformation getRBAIntegrationInformation(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    String getRBAIntegrationScript(GUID arg0, String arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    void moveAgentToSecurityDomain(GUID arg0, GUID arg1) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException;
    Group[] searchGroupsByAgentId(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    void update(Agent arg0) throws com.rsa.common.ObjectInUseException, com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException;
    GUID add(Agent arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DuplicateDataException, com.rsa.common.ConcurrentUpdateException;
    void clearNodeSecret(GUID arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException, com.rsa.common.InvalidArgumentException;
    void enableAgent(GUID arg0, boolean arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException;
    /**
     * Declares no checked exceptions. When no group is accessible, that is reported through the
     * returned object rather than thrown.
     */
    TimeAccesiblePrincipalGroup searchActivatedPrincipalGroup(GUID arg0, GUID arg1, GUID arg2);
    /**
     * Overload of exportNodeSecret that takes an extra boolean. It returns nothing, whereas the
     * one-argument form returns a GUID.
     */
    void exportNodeSecret(ExportNodeSecretRequest arg0, boolean arg1) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ObjectInUseException;
    /**
     * Same contract as searchActivatedPrincipalGroup, but with a fourth GUID argument.
     */
    TimeAccesiblePrincipalGroup searchActivatedUserAliasPrincipalGroup(GUID arg0, GUID arg1, GUID arg2, GUID arg3);}
