/*
 * Replicates each external identity source as one batch. For every non-internal source, it
 * collects the attribute mappings, the security domain links and then the source itself into one
 * shared list, and hands that list to the callback in a single call. All three callbacks append to
 * the same list, so the order of the three access calls fixes the order of actions in the batch.
 * The instance id and the slot administration are passed only to the identity source callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.AttributeDefinitionAccessReplication;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.IdentitySourceAccessReplication;
import com.rsa.ims.admin.dal.SecurityDomainAccessReplication;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;

import java.util.LinkedList;

import org.springframework.beans.factory.annotation.Required;

public class FullUpdateIDSRelatedProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	/**
	 * The injected object must also implement IdentitySourceAccessReplication, because
	 * processAllItems casts it to that type. Otherwise the cast throws ClassCastException.
	 */
	private IdentitySourceAccess identitySourceAccess;
	private AttributeDefinitionAccessReplication attributeDefinitionAccess;
	private SecurityDomainAccessReplication securityDomainAccess;
	private GUID instanceId;
	private SlotAdministration slotAdmin;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		// Every source is read in one call. The loop then sends one batch per external source, so
		// N external sources produce N calls to the callback.
		IdentitySource[] allIDS = identitySourceAccess.getIdentitySources();
		for (IdentitySource identitySource : allIDS) {
			// Internal identity sources are skipped, so no batch is sent for them. A result
			// holding only internal sources sends nothing.
			if (!identitySource.isInternal()) {
				
				//keep a list of actions so that it gets sent in a single message
				LinkedList<ReplicatedAction> actions = new LinkedList<>();
				
				//get all attributes related to this IDS
				IdentitySrcAttributesMappingAccessCallbackImpl idsAttrMapCbImpl = new IdentitySrcAttributesMappingAccessCallbackImpl(actions);
				// Attribute mappings are added first, so they come ahead of the domain links and
				// the source record in the batch.
				attributeDefinitionAccess.processSingleIdentitySourceAtrrsMappings(idsAttrMapCbImpl, identitySource);
				
				//get all security domains related to this IDS
				SecurityDomainIdSrcLinksCallbackImpl sdIdsLinkCbImpl = new SecurityDomainIdSrcLinksCallbackImpl(actions);
				// Domain links are appended after the mappings and before the source's own record,
				// which is added last.
				securityDomainAccess.processSingleIdSrcSecurityDomainLinks(sdIdsLinkCbImpl, identitySource);
				
				//add the IDS itself to the list
				IdentitySourceAccessCallbackImpl idsAccessCbImpl = new IdentitySourceAccessCallbackImpl(actions, instanceId, slotAdmin);
				((IdentitySourceAccessReplication)identitySourceAccess).processSingleIdentitySource(idsAccessCbImpl, identitySource);
				
				//should be ready for processing. 
				callback.process(actions.toArray(new ReplicatedAction[0]));
			}
		}

	}

	@Required
	public void setIdentitySourceAccess(IdentitySourceAccess identitySourceAccess) {
		this.identitySourceAccess = identitySourceAccess;
	}

	@Required
	public void setAttributeDefinitionAccess(AttributeDefinitionAccessReplication attributeDefinitionAccess) {
		this.attributeDefinitionAccess = attributeDefinitionAccess;
	}

	@Required
	public void setSecurityDomainAccess(SecurityDomainAccessReplication securityDomainAccess) {
		this.securityDomainAccess = securityDomainAccess;
	}

	@Required
	public void setInstanceId(GUID instanceId) {
		this.instanceId = instanceId;
	}

	@Required
	public void setSlotAdmin(SlotAdministration slotAdmin) {
		this.slotAdmin = slotAdmin;
	}
}
