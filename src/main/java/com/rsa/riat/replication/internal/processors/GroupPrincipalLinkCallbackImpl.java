/*
 * Turns each group-to-principal link record into a replicated action that calls
 * GroupAccessSQL.linkPrincipals by reflection, and passes that action straight to the full-update
 * callback. The Method and its parameter types are resolved once, when the class is initialised,
 * and every action shares them. Each action carries the internal identity source, the record's
 * group and a one-element GUID array holding the linked principal.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.GroupLinkDTO;
import com.rsa.ims.admin.dal.sql.GroupAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class GroupPrincipalLinkCallbackImpl implements IMSCallback<GroupLinkDTO> {
	
	private final IdentitySourceAdministration identitySourceAdministration;
	private final FullUpdateProcessorCallback callback;
	
	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// The types must match the declared signature of linkPrincipals exactly, because
		// Class.getMethod matches parameter types exactly and finds only public methods.
		PARAMETER_TYPES = new Class[] {IdentitySource.class, GUID.class, GUID[].class};

		// A failed lookup throws from the static initializer, so the first use raises
		// ExceptionInInitializerError and later uses raise NoClassDefFoundError.
		try {
			METHOD = GroupAccessSQL.class.getMethod("linkPrincipals", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}
	
	public GroupPrincipalLinkCallbackImpl(FullUpdateProcessorCallback callback,
			IdentitySourceAdministration identitySourceAdministration) {
		this.callback = callback;
		this.identitySourceAdministration = identitySourceAdministration;
	}

	@Override
	public void perform(GroupLinkDTO groupLinkDTO) {
		ReplicatedAction action = buildLinkGroupAction(groupLinkDTO);
		this.callback.process(action);
	}

	private ReplicatedAction buildLinkGroupAction(GroupLinkDTO dto) {
		// The identity source is looked up again for every record, so each action reflects the
		// internal source current at that moment.
		IdentitySource is = identitySourceAdministration.getInternalIdentitySource();
		
		// One action is built per link, so a group with two principals produces two actions, each
		// with a single-element GUID array.
		return new ReflectionReplicatedAction(
				GroupAccessSQL.class,
				METHOD,
				PARAMETER_TYPES, 
				new Object[]{is, dto.getGroup(), new GUID[]{dto.getLinkedEntity()}});
	}
	
}
