/*
 * Turns each field-level update record into a replicated action that calls updateFieldLevelUpdate
 * with the table name first and the record second. Each callback instance is bound to one table
 * name, given at construction.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO;
import com.rsa.riat.replication.internal.dal.sql.FieldLevelUpdatesAccessSQL;

import java.lang.reflect.Method;

public class FieldLevelTablesCallbackImpl implements IMSCallback<FieldLevelUpdateDTO> {
	
	/**
	 * The parameter order is the table name followed by the record; the argument array built in
	 * perform must keep that order.
	 */
	private static final Class<?>[] PARAMETER_TYPES = {String.class, FieldLevelUpdateDTO.class};
	private static final Method METHOD;
	
	static {
		// The method is resolved once, at class load. Failure throws a SystemException and leaves
		// the class unusable.
		try {
			METHOD = FieldLevelUpdatesAccessSQL.class.getMethod("updateFieldLevelUpdate", //$NON-NLS-1$
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e); //$NON-NLS-1$
		}
	}
		
	private FullUpdateProcessorCallback callback;
	/**
	 * This name is fixed per instance, so every action from one callback targets the same table.
	 */
	private String tableName;
		
	public FieldLevelTablesCallbackImpl(FullUpdateProcessorCallback callback, String tableName) {
		this.callback = callback;
		this.tableName = tableName;
	}

	@Override
	public void perform(FieldLevelUpdateDTO fieldLevelUpdateDTO) {
		// Each action carries the bound table name together with the record passed in.
		ReplicatedAction action = new ReflectionReplicatedAction(FieldLevelUpdatesAccessSQL.class, METHOD, PARAMETER_TYPES, 
				new Object[] { tableName, fieldLevelUpdateDTO });
		callback.process(action);
	}
}
