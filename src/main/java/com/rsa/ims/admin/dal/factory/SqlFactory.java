/*
 * Declares builders that turn field-name lists and a FilterSQL into SQL statement strings for
 * insert, select, delete and update.
 */
package com.rsa.ims.admin.dal.factory;

import com.rsa.ims.common.search.FilterSQL;

import java.util.List;

public interface SqlFactory {

	public String buildCreateSql(List<String> fieldsToInsert);

	public String buildReadSql(List<String> fieldsToSelect, FilterSQL filter);

	public String buildDeleteSql(FilterSQL filter);

	public String buildUpdateSql(List<String> fieldsToUpdate, FilterSQL filter);

	/**
	 * This overload also takes fieldsToReset, a list kept apart from the fields being updated.
	 */
	public String buildUpdateSql(List<String> fieldsToUpdate, FilterSQL filter,
			List<String> fieldsToReset);

	/**
	 * Sets the table the statements are built for.
	 */
	public void setTableName(String tableName);


}
