/*
 * Turns each admin role to principal link into a replicated action that calls linkRolePrincipal
 * with the role GUID and the principal GUID. The action is then passed to the full-update
 * callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.AdminRolePrincipalLinkDTO;
import com.rsa.ims.admin.dal.sql.AdminRoleAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class AdminRolePrincipalLinkCallbackImpl implements IMSCallback<AdminRolePrincipalLinkDTO> {
	
	/**
	 * There are two GUID parameters, role first and principal second; the argument array built in
	 * perform follows that same order.
	 */
	private static final Class<?>[] PARAMETER_TYPES = { GUID.class, GUID.class };
	private static final Method METHOD;

	static {
		// The method is looked up once, at class load. A missing method fails class initialization
		// with a SystemException.
		try {
			METHOD = AdminRoleAccessSQL.class.getMethod("linkRolePrincipal", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}
	
	private final FullUpdateProcessorCallback callback;
	
	public AdminRolePrincipalLinkCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(AdminRolePrincipalLinkDTO adminRolePrincipalDto) {
		// The link record is not passed whole; only its two GUIDs are taken from it.
		ReplicatedAction action = new ReflectionReplicatedAction(AdminRoleAccessSQL.class, METHOD, PARAMETER_TYPES, 
				new Object[] { adminRolePrincipalDto.getAdminRoleGUID(), adminRolePrincipalDto.getPrincipalGUID() });
		callback.process(action);
	}

}
