/*
 * Wraps each attribute definition in a replicated action that names the addAttribute method of the
 * attribute definition SQL access class. The action is then passed to the full-update callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.dal.sql.AttributeDefinitionAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class AttributeDefinitionCallbackImpl implements IMSCallback<AttributeDefinition> {

	private static final Class<?>[] PARAMETER_TYPES = { AttributeDefinition.class };
	private static final Method METHOD;

	static {
		// The reflected method is resolved once, at class load. A SecurityException or a missing
		// method is rethrown as a SystemException, which fails class initialization.
		try {
			METHOD = AttributeDefinitionAccessSQL.class.getMethod("addAttribute", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}
	
	private final FullUpdateProcessorCallback callback;
	
	public AttributeDefinitionCallbackImpl(FullUpdateProcessorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void perform(AttributeDefinition attributeDefinitionDTO) {
		// The definition object is the single argument, matching the one-entry parameter type
		// array.
		ReplicatedAction action = new ReflectionReplicatedAction(AttributeDefinitionAccessSQL.class, METHOD, PARAMETER_TYPES, 
				new Object[] { attributeDefinitionDTO });
		callback.process(action);
		
	}

}
