/*
 * Wraps each group record in a replicated action that calls addGroup with the internal identity
 * source and the group. The action is then passed to the full-update callback. The identity source
 * is looked up from the injected administration object each time a group is processed.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.sql.GroupAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class GroupAccessCallbackImpl implements IMSCallback<GroupAccessDTO> {

	/**
	 * The identity source comes first and the group record second; the argument array built in
	 * buildAddGroupAction must keep that order.
	 */
	private static final Class<?>[] PARAMETER_TYPES = { IdentitySource.class, GroupAccessDTO.class };
	private static final Method METHOD;

	static {
		// The method is looked up once, at class load. A failure becomes a SystemException that
		// stops class initialization.
		try {
			METHOD = GroupAccessSQL.class.getMethod("addGroup", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}

	private final IdentitySourceAdministration identitySourceAdministration;
	private final FullUpdateProcessorCallback callback;

	public GroupAccessCallbackImpl(FullUpdateProcessorCallback callback, IdentitySourceAdministration identitySourceAdministration) {
		this.callback = callback;
		this.identitySourceAdministration = identitySourceAdministration;
	}

	@Override
	public void perform(GroupAccessDTO dto) {
		ReplicatedAction action = buildAddGroupAction(dto);
		callback.process(action);
	}

	private ReplicatedAction buildAddGroupAction(GroupAccessDTO dto) {
		// The internal identity source is fetched again for every group, so each action carries it
		// as the first argument whatever the group record holds.
		IdentitySource is = identitySourceAdministration.getInternalIdentitySource();
		return new ReflectionReplicatedAction(GroupAccessSQL.class, METHOD, PARAMETER_TYPES, new Object[]{is, dto});
	}

}
