/*
 * Wraps each group data record in a replicated action that names the addGroupData method of the
 * group SQL access class. The action is then passed to the full-update callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.sql.GroupAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class GroupDataAccessCallbackImpl implements IMSCallback<GroupDataAccessDTO> {

	private static final Class<?>[] PARAMETER_TYPES = { GroupDataAccessDTO.class };
	private static final Method METHOD;

	static {
		// The method is resolved once, at class load. Either failure is rethrown as a
		// SystemException, so the class cannot initialize without the method.
		try {
			METHOD = GroupAccessSQL.class.getMethod("addGroupData", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}

	private final FullUpdateProcessorCallback callback;

	public GroupDataAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(GroupDataAccessDTO dto) {
		ReplicatedAction action = buildAddGroupDataAction(dto);
		callback.process(action);
	}

	private ReplicatedAction buildAddGroupDataAction(GroupDataAccessDTO dto) {
		// The group data record is the only argument, matching the one-entry parameter type array.
		return new ReflectionReplicatedAction(GroupAccessSQL.class, METHOD, PARAMETER_TYPES, new Object[]{dto});
	}
}
