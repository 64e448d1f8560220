/*
 * Updates a realm (a top-level security domain) described by a RealmModificationDTO, together with
 * its policy mappings and identity source links. performExecute fetches three beans, converts the
 * top-level domain DTO and validates it. It rewrites the policy mappings only when they differ
 * from the stored ones, then resolves the identity sources to unlink and the ones to link.
 * Unlinking requires a known, non-anonymous caller and refuses the caller's own identity source.
 * The realm update and both link arrays go to the business layer in one final call, and checked
 * exceptions from the common package are rewrapped into command exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.RealmModificationDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

/**
 * This call is used to update a realm.
 * 
 */
public class UpdateRealmCommand extends TargetableCommand {

    private static final long serialVersionUID = 814422485630224500L;

    /**
     * The DTO representing a modification to a realm, and any modifications to
     * child domains of the specified realm.
     */
    private RealmModificationDTO realmModification = null;

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget cmdTarget) throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException {

        try {

            final SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

            final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

            final SecurityDomainPolicyAssociationDispatcher policyManager =
                    (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
                            .getBean("SecurityDomainPolicyAssociationDispatcher");

            // Convert the top level SecurityDomainDTO to a bizDTO.
            final SecurityDomain bizDTO = SecurityDomainConverter.getBizDTO(this.realmModification.getTopLevelDomain());

            // The DTO form is kept because the requested policies are read from it, not from the
            // converted bizDTO.
            final SecurityDomainDTO securityDomain = this.realmModification.getTopLevelDomain();

            // The realm's GUID keys both the policy lookup and the policy write below.
            final GUID domainId = bizDTO.getKey();

            // Validate the top level domain arguments first.
            secDomAdmin.validateTopLevelDomainArgs(bizDTO);

            // Update the security domain policy mappings.
            final SecurityDomainPoliciesDTO policyDTO = policyManager.getPoliciesForSecurityDomain(domainId);
            // The requested policies are put in the shape that checkPolicyDelta compares against
            // the stored ones from policyDTO.
            final PolicyTypeGuidPair[] sdPolicies = PolicyTypeGuidPairHelper.convert(securityDomain.getPolicies());
            // If there has been a change in the policies, we need to update; otherwise, do nothing.
            boolean updatePolicy = PolicyTypeGuidPairHelper.checkPolicyDelta(policyDTO.getPolicies(), sdPolicies);
            // With no delta, setPoliciesForSecurityDomain is not called. When it is called, the
            // write happens before the unlink checks and the realm update below.
            if (updatePolicy) {
                final SecurityDomainPoliciesDTO delta = new SecurityDomainPoliciesDTO();
                delta.setPolicies(sdPolicies);
                delta.setSdGuid(domainId);
                policyManager.setPoliciesForSecurityDomain(domainId, delta);
            }

            // Stays null when nothing is to be unlinked, and that null is what
            // updateTopLevelSecurityDomain then receives.
            GUID[] unlinkIdentSrcs = (GUID[]) null;
            int unlinkCnt = SecurityDomainConverter.identSrcUnlinkCount(this.realmModification);

            // Resolve the identity sources to unlink; the caller may not unlink its own identity source.
            if (unlinkCnt > 0) {

                unlinkIdentSrcs = new GUID[unlinkCnt];
                // The caller is resolved only when something is to be unlinked; a missing or
                // anonymous caller is refused with INSUFFICIENT_PRIVILEGE.
                final RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();

                if (principal == null || SecurityContext.isAnonymous(principal)) {
                    // Raised as the common exception so the catch at the end rewraps it like one
                    // coming from the business layer.
                    throw new com.rsa.common.InsufficientPrivilegeException("Insufficient privileges",
                            "INSUFFICIENT_PRIVILEGE");
                }

                // trustedLookup loads the caller's Principal so its identity source can be
                // compared with each unlink target.
                final Principal p = principalAdmin.trustedLookup(principal.getGuid());

                final NameValuePair[] identSrcArgs = this.realmModification.getUnlinkIdentitySrc();
                final String[] identSourcesArgs = this.realmModification.getUnlinkIdentitySources();

                for (int i = 0; i < unlinkCnt; i++) {
                    // The string array is used whenever it is non-empty, and then every index
                    // reads from it; otherwise the NameValuePair array is used. The chosen array
                    // is indexed up to unlinkCnt, so a count of 2 reads entries 0 and 1.
                    if (identSourcesArgs != null && identSourcesArgs.length > 0) {
                        unlinkIdentSrcs[i] = SecurityDomainConverter.extractIdentSrcGuid(identSourcesArgs[i]);

                    } else {
                        unlinkIdentSrcs[i] =
                                SecurityDomainConverter.extractIdentSrcGuidNameValuePair(identSrcArgs[i]);
                    }

                    // The first target equal to the caller's own identity source aborts the
                    // command before validateIdentitySourceUnlink runs.
                    if (unlinkIdentSrcs[i].equals(p.getIdentitySource())) {
                        throw new com.rsa.common.InsufficientPrivilegeException(
                                "Cannot unlink an identity source that you belong to",
                                "INSUFFICIENT_PRIVILEGE_REALM_UPDATE");
                    }
                }

                // The full set is validated once, after every entry has passed the self-unlink
                // check.
                secDomAdmin.validateIdentitySourceUnlink(unlinkIdentSrcs);
            }

            final GUID[] linkIdentSrcs = GUID.toGuidArray(this.realmModification.getLinkIdentitySrc());
            // A null result means there are no sources to link and passes; a null entry inside the
            // array is rejected.
            if (linkIdentSrcs != null) {
                for (int i = 0; i < linkIdentSrcs.length; i++) {
                    if (linkIdentSrcs[i] == null) {
                        throw new InvalidArgumentException("Empty, null or invalid identity source guid value.",
                                "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
                    }
                }
            }

            // Update the realm together with its identity source link and unlink operations.
            secDomAdmin.updateTopLevelSecurityDomain(bizDTO, unlinkIdentSrcs, linkIdentSrcs);

        } catch (final com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);

        } catch (final com.rsa.common.ConcurrentUpdateException ce) {
            throw new ConcurrentUpdateException(ce);

        } catch (final com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);

        } catch (final com.rsa.common.InvalidArgumentException ia) {
            throw new InvalidArgumentException(ia);

        } catch (final com.rsa.common.DuplicateDataException de) {
            throw new DuplicateDataException(de);

        } catch (final GUID.UnknownGUIDTypeException exc) {
            // Any GUID.UnknownGUIDTypeException raised in the try keeps its message and gets the
            // code INVALID_GUID.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        }
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (this.realmModification == null) {
            return false;
        }

        // Beyond the null test, readiness is left to the DTO's own checkPopulated.
        return this.realmModification.checkPopulated();
    }

    public void reset() {
        this.realmModification = null;
    }

    /**
     * Get the realm modification DTO associated with this command
     * @return RealmModificationDTO
     */
    @NullValidator
    @CompositeValidator(excludeFields = { "" })
    public RealmModificationDTO getRealmModification() {
        return this.realmModification;
    }

    /**
     * Set the realm modification DTO associated with this command
     * @param modifyDTO realm modification DTO
     */
    public void setRealmModification(final RealmModificationDTO modifyDTO) {
        // reset only nulls this same field, so the call does not change the outcome of the
        // assignment that follows.
        reset();
        this.realmModification = modifyDTO;
    }

}
