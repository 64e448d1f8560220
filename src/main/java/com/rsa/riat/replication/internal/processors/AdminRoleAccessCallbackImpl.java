/*
 * Wraps each admin role access record in a replicated action that names the addAdminRole method of
 * the SQL access class, then passes the action to the full-update callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;
import com.rsa.ims.admin.dal.sql.AdminRoleAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class AdminRoleAccessCallbackImpl implements IMSCallback<AdminRoleAccessDTO> {
	
	private static final Class<?>[] PARAMETER_TYPES = { AdminRoleAccessDTO.class };
	private static final Method METHOD;

	static {
		// The method is looked up once, when the class loads. If the lookup fails, the
		// SystemException thrown here fails class initialization, so no instance can ever be
		// created.
		try {
			METHOD = AdminRoleAccessSQL.class.getMethod("addAdminRole", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}
	
	private final FullUpdateProcessorCallback callback;
	
	public AdminRoleAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(AdminRoleAccessDTO adminRoleAccessDTO) {
		// The record itself is the only argument, matching the one-entry parameter type array.
		ReplicatedAction action = new ReflectionReplicatedAction(AdminRoleAccessSQL.class, METHOD, PARAMETER_TYPES, 
				new Object[] { adminRoleAccessDTO });
		 callback.process(action);
	}

}
