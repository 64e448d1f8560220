/*
 * Converts each attribute mapping record into a reflective call of
 * AttributeDefinitionAccessSQL.addIdentitySourceMappings(GUID, Map) and appends it to a list the
 * caller owns. The Method is resolved once, when the class is initialised. Unlike the callbacks
 * that dispatch each action at once, this one only collects actions, and the caller chooses when
 * to process the list.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.dal.IdSrcAttributesMapping;
import com.rsa.ims.admin.dal.sql.AttributeDefinitionAccessSQL;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Callback that turns each identity source attribute mapping into a
 * {@link ReflectionReplicatedAction} adding that mapping.
 */

public class IdentitySrcAttributesMappingAccessCallbackImpl implements
		IMSCallback<IdSrcAttributesMapping> {

	/**
	 * The caller's own list, shared with this callback rather than copied.
	 */
	private LinkedList<ReplicatedAction> actions;

	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// The parameter is declared as the raw Map interface, so the HashMap built for each record
		// fits it.
		PARAMETER_TYPES = new Class[] { GUID.class, Map.class };

		try {
			METHOD = AttributeDefinitionAccessSQL.class.getMethod(
					"addIdentitySourceMappings", PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	public IdentitySrcAttributesMappingAccessCallbackImpl(
			LinkedList<ReplicatedAction> actions) {
		this.actions = actions;
	}

	@Override
	public void perform(IdSrcAttributesMapping mapping) {
		// A new single-entry map is built for every record, mapping identity source GUID to schema
		// name. Two records for the same attribute therefore become two separate actions, each
		// adding one mapping.
		Map<GUID, String> map = new HashMap<GUID, String>();
		map.put(mapping.getIdentitySource(), mapping.getSchemaName());
		Object[] params = new Object[] { mapping.getAttribute(), map };
		ReplicatedAction action = new ReflectionReplicatedAction(
				AttributeDefinitionAccessSQL.class, METHOD, PARAMETER_TYPES,
				params);
		// add appends at the tail, so actions keep the order in which the traversal visits the
		// records.
		actions.add(action);
	}
}
