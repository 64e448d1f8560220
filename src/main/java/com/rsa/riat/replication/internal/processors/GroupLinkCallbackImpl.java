/*
 * Turns each group link record into a replicated action that calls GroupAccessSQL.linkGroups by
 * reflection, then hands that action straight to the full-update callback. The linkGroups Method
 * and its parameter types are resolved once, when the class is initialised, and every action
 * shares them. Each action carries the internal identity source, the record's group and a
 * one-element GUID array holding the linked entity.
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

public class GroupLinkCallbackImpl implements IMSCallback<GroupLinkDTO> {
	
	private final IdentitySourceAdministration identitySourceAdministration;
	private final FullUpdateProcessorCallback callback;
	
	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// The types must match the declared signature of linkGroups exactly, because
		// Class.getMethod matches parameter types exactly and finds only public methods.
		PARAMETER_TYPES = new Class[] {IdentitySource.class, GUID.class, GUID[].class};

		// A failed lookup throws from the static initializer, so the first use raises
		// ExceptionInInitializerError and later uses raise NoClassDefFoundError; no record is
		// processed.
		try {
			METHOD = GroupAccessSQL.class.getMethod("linkGroups", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}
	
	public GroupLinkCallbackImpl(FullUpdateProcessorCallback callback,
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
		// The identity source is fetched again for every record rather than cached, so each action
		// uses whatever getInternalIdentitySource returns at that moment.
		IdentitySource is = identitySourceAdministration.getInternalIdentitySource();
		
		// One action is built per link record, so a group with three subgroup links yields three
		// actions, each with a single-element GUID array.
		return new ReflectionReplicatedAction(
				GroupAccessSQL.class,
				METHOD,
				PARAMETER_TYPES, 
				new Object[]{is, dto.getGroup(), new GUID[]{dto.getLinkedEntity()}});
	}
	
}
