/*
 * Converts each SecurityDomainIdSrcLinks record into a replicated action that calls
 * SecurityDomainAccessSQL.linkIdentitySources with the domain GUID and its identity source GUIDs.
 * Unlike callbacks that forward actions at once, this one appends them to a list owned by the
 * caller, who reads it after the stream ends. The method is resolved by reflection once, at class
 * load.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.SecurityDomainIdSrcLinks;
import com.rsa.ims.admin.dal.sql.SecurityDomainAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class SecurityDomainIdSrcLinksCallbackImpl implements IMSCallback<SecurityDomainIdSrcLinks> {
	private static final Class<?>[] PARAMETER_TYPES = {
		GUID.class,
		new GUID[0].getClass(),		// the GUID[] array type
 	};
	private static final Method METHOD;
	
	static {
		try {
			METHOD = SecurityDomainAccessSQL.class.getMethod("linkIdentitySources", PARAMETER_TYPES);
			
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	/**
	 * Held by reference: adds made here are visible through the caller's list.
	 */
	private LinkedList<ReplicatedAction> replicatedActions;

	public SecurityDomainIdSrcLinksCallbackImpl(LinkedList<ReplicatedAction> actions) {
		this.replicatedActions = actions;
	}

	public void perform(SecurityDomainIdSrcLinks securityDomainIdSrcLinks) {
		// Argument order must match PARAMETER_TYPES: domain GUID first, then the GUID array.
		Object[] parameters = {
				securityDomainIdSrcLinks.getSecurityDomainGUID(),
				securityDomainIdSrcLinks.getIdentitySourceGUIDs()
		};

		ReplicatedAction action = new ReflectionReplicatedAction(SecurityDomainAccessSQL.class, METHOD, PARAMETER_TYPES, parameters);
		
		// Appended at the tail, so the list keeps the order in which records were streamed.
		replicatedActions.add(action);
	}

}
