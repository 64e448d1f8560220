/*
 * Full-update step for field-level update tables. For each configured table name it builds a
 * callback bound to that name and asks the access object to feed that table's records through it.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess;

import java.util.List;

import org.springframework.beans.factory.annotation.Required;

public class FieldLevelTablesFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private FieldLevelUpdatesAccess fieldLevelUpdatesAccess;
	private List<String> fieldLevelUpdateTableNames;
	
	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {

		// Tables are processed in list order, and each one gets a fresh callback. An empty list
		// produces no actions.
		for (String fieldLevelupdatetable : fieldLevelUpdateTableNames) {
			FieldLevelTablesCallbackImpl fieldLevelTablesCallback = new FieldLevelTablesCallbackImpl(callback, fieldLevelupdatetable);
			// The same table name goes both to the callback and to the access call, so each
			// record's action names the table it came from.
			fieldLevelUpdatesAccess.processAllFieldLevelUpdates(fieldLevelTablesCallback, fieldLevelupdatetable);
		}	
	}	

	@Required
	public void setFieldLevelUpdatesAccess(FieldLevelUpdatesAccess fieldLevelUpdatesAccess) {
		this.fieldLevelUpdatesAccess = fieldLevelUpdatesAccess;
	}

	@Required
	public void setFieldLevelUpdateTableNames(List<String> fieldLevelUpdateTableNames) {
		this.fieldLevelUpdateTableNames = fieldLevelUpdateTableNames;
	}

}
