/*
 * Finds the token validator stored for a pair of token type and value type in
 * IMS_STS_TOKEN_VALIDATOR and returns it as an STSTokenValidator. The WHERE clause is assembled by
 * addParameterizedQuery, which asks the injected HashedValueColumnLocator whether each column
 * holds hashed values and, if so, takes the comparison fragment from the locator. The locator must
 * be set through the setter before lookup runs, since the helper calls it with no null check.
 */
package com.rsa.riat.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.sql.GenericAccessSQL;
import com.rsa.ims.common.search.HashedValueColumnLocator;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.riat.authn.STSTokenValidator;
import com.rsa.riat.authn.dal.STSTokenValidatorAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class STSTokenValidatorAccessSQL extends
        GenericAccessSQL implements STSTokenValidatorAccess {

    /**
     * Decides, per fully qualified column name, whether a column holds hashed values, and supplies
     * the comparison fragment for such columns.
     */
    private HashedValueColumnLocator hashedValueColumnLocator;
    
    /**
     * @param hashedValueColumnLocator the hashedValueColumnLocator to set
     */
    public void setHashedValueColumnLocator(
        HashedValueColumnLocator hashedValueColumnLocator) {
        this.hashedValueColumnLocator = hashedValueColumnLocator;
    }
    
	/**
     * Return the Token Validator with the specified token type and value type.
     * @param tokenType the token type.
     * @param valueType The value type.
     */
    public STSTokenValidator lookup(String tokenType, String valueType)
    	throws DataNotFoundException {
    	
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        STSTokenValidator stsValidatorDTO = new STSTokenValidator();
        ResultSet rs = null;
        // Example: when neither column is hashed, the built query reads SELECT ID, ROW_VERSION,
        // TOKEN_TYPE, VALUE_TYPE, VALIDATOR FROM IMS_STS_TOKEN_VALIDATOR WHERE
        // IMS_STS_TOKEN_VALIDATOR.TOKEN_TYPE = ? AND IMS_STS_TOKEN_VALIDATOR.VALUE_TYPE = ?.
        StringBuilder select = new StringBuilder(128);
        select.append("SELECT ").append(ID).append(", ").append(ROW_VERSION).append(
                ", ").append(TOKEN_TYPE).append(", ").append(VALUE_TYPE).append(
                ", ").append(VALIDATOR).append(" FROM ").append(
                "IMS_STS_TOKEN_VALIDATOR").append(" WHERE ");
        addParameterizedQuery(select, "IMS_STS_TOKEN_VALIDATOR.TOKEN_TYPE");
        select.append(" AND ");
        addParameterizedQuery(select, "IMS_STS_TOKEN_VALIDATOR.VALUE_TYPE");
        try {
            stmt = conn.prepareStatement(select.toString());
            // Positions 1 and 2 assume each condition contributed exactly one placeholder, token
            // type first and value type second; the plain argument strings are bound in both the
            // hashed and the unhashed case.
            stmt.setString(1,tokenType);
            stmt.setString(2, valueType);
            // At most one row is read; if several rows match the pair, the first one the database
            // returns is used.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                stsValidatorDTO.setGuid(rs.getString(ID));
                stsValidatorDTO.setRowVersion(rs.getInt(ROW_VERSION));
                stsValidatorDTO.setTokenType(rs.getString(TOKEN_TYPE));
                stsValidatorDTO.setValueType(rs.getString(VALUE_TYPE));
                stsValidatorDTO.setValidator(rs.getString(VALIDATOR));
            } else {
                throw new DataNotFoundException("STS Token Validator not found", "DATA_NOT_FOUND_1");
            }
        } catch( SQLException e ) {
            logUnexpectedSQLException(e, SystemActionKey.READ_STS_TOKEN_VALIDATOR, new String[0]);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
            releaseResultSet(rs);
        }
        return stsValidatorDTO;
    }

    /**
     * Appends a parameterized equality condition for the column, using the
     * hashed form when the column stores hashed values.
     * @param select the query being built
     * @param column the fully qualified column name
     */
    private void addParameterizedQuery(StringBuilder select, String column) {
        // Either branch appends a single comparison; for a hashed column the locator's fragment
        // for the = operator takes the place of the plain column = ? test.
        if (hashedValueColumnLocator.isHashedColumn(column)) {
            select.append(hashedValueColumnLocator.getParameterizedQueryForValue(column, "="));
        } else {
            select.append(column).append(" = ?");
        }
    }

	private static final String ID = "ID";

    private static final String ROW_VERSION = "ROW_VERSION";
    
    private static final String TOKEN_TYPE = "TOKEN_TYPE";
    
    private static final String VALUE_TYPE = "VALUE_TYPE";

    private static final String VALIDATOR = "VALIDATOR";
}
