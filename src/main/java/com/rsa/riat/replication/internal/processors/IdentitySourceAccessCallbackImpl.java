/*
 * For each identity source passed in, looks up the slot connection info for this instance and
 * queues an action that adds the identity source. The action goes onto a list that the caller owns
 * and shares with this callback. Nothing is processed here; the caller decides what happens to the
 * list.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.AddIdentitySourceReplicatedAction;

import java.util.LinkedList;

public class IdentitySourceAccessCallbackImpl implements
		IMSCallback<IdentitySource> {

	private GUID instanceId;
	private SlotAdministration slotAdmin;
	/**
	 * Package-private, and the same list object the constructor received, so the caller sees every
	 * action added here.
	 */
	LinkedList<ReplicatedAction> replicatedActions;

	public IdentitySourceAccessCallbackImpl(
			LinkedList<ReplicatedAction> actions, GUID instanceId,
			SlotAdministration slotAdmin) {
		this.replicatedActions = actions;
		this.instanceId = instanceId;
		this.slotAdmin = slotAdmin;
	}

	@Override
	public void perform(IdentitySource identitySource) {
		// The slot name comes from the source's user pool name, and the connection lookup uses
		// this instance's id.
		String slotName = slotAdmin.extractSlotName(identitySource
				.getUserPoolName());
		ConnectionInfo connectionInfo = null;
		// Any failure during the lookup, checked or unchecked, is rethrown as
		// ReplicationSystemException, and that ends the traversal.
		try {
			connectionInfo = slotAdmin.lookupConnectionInfo(slotName,
					instanceId.getId());
		} catch (Exception e) {
			throw new ReplicationSystemException(e);
		}
				
		ReplicatedAction addIDSAction = new AddIdentitySourceReplicatedAction(identitySource, connectionInfo, true);
		// addFirst puts each new action at the head of the list, so identity sources end up in
		// reverse of the order they were visited, ahead of any actions already queued.
		replicatedActions.addFirst(addIDSAction);
	}

}
