/*
 * Turns each PrincipalDataAccessDTO streamed to it into a replicated action that calls
 * PrincipalAccessSQL.addPrincipalData with that DTO, and hands the action at once to the
 * full-update callback. The target method is resolved by reflection once, when the class loads,
 * and any lookup failure surfaces as a SystemException during class initialization.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class PrincipalDataAccessCallbackImpl implements IMSCallback<PrincipalDataAccessDTO> {
	private static final Class[] PARAMETER_TYPES = {PrincipalDataAccessDTO.class};
	private static final Method METHOD;
	
	static {
		try {
			// getMethod matches the exact declared parameter types, and the same PARAMETER_TYPES
			// array is given to every action, so lookup and invocation use one signature.
			METHOD = PrincipalAccessSQL.class.getMethod("addPrincipalData", PARAMETER_TYPES);
			
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}
	
	private FullUpdateProcessorCallback callback;
	
	public PrincipalDataAccessCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * One action per DTO; nothing is buffered, so the callback sees actions in the order the DTOs
	 * arrive.
	 */
	public void perform(PrincipalDataAccessDTO dto) {
		ReplicatedAction action = buildAddPrincipalDataAction(dto);
		callback.process(action);
	}
	
	private ReplicatedAction buildAddPrincipalDataAction(PrincipalDataAccessDTO dto) {
		// Build a replication action to add the data for a principal
		return new ReflectionReplicatedAction(
				PrincipalAccessSQL.class, 
				METHOD, PARAMETER_TYPES, 
				new Object[] {dto});
	}
}
