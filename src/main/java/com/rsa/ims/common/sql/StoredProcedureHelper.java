/*
 * Wraps Spring's StoredProcedure so a procedure can be declared and run in one step. Each
 * constructor sets the data source or JdbcTemplate and the procedure name, then prepare declares
 * the parameters and compiles. The static execute builds a new instance for every call and returns
 * Spring's map of output values.
 */
package com.rsa.ims.common.sql;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Helper for executing stored procedures. 
 * 
 */
public final class StoredProcedureHelper extends StoredProcedure {

	public StoredProcedureHelper(DataSource ds, String name, SqlParameter[] parameters) {
		super(ds, name);
		prepare(parameters);
	}

	public StoredProcedureHelper(JdbcTemplate jt, String name, SqlParameter[] parameters) {
		super(jt, name);
		prepare(parameters);
	}

	private void prepare(SqlParameter[] parameters) {

		if (parameters != null) {
			setParameters(parameters);
		}

		// compile must come after setParameters, because Spring rejects new parameter declarations
		// once the operation is compiled.
		compile();
	}

	public static Map execute(DataSource ds, String name, SqlParameter[] params, Map inParams) throws DataAccessException {
		StoredProcedureHelper sph = new StoredProcedureHelper(ds, name, params);
		return sph.execute(inParams);
	}
}
