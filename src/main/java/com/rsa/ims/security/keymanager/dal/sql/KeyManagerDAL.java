/*
 * Stores key records in the IMS_KEY_STORE table through JDBC connections borrowed from the Spring
 * data source, encrypting key material on write and decrypting it on read. create cuts the key
 * bytes into three parts, encrypts each one and writes it to its own CLOB column; search reads the
 * three columns back, decrypts them and joins them. Every fetch and search variant goes through
 * one private query builder, which turns a column-to-value map into a SELECT with AND-ed tests.
 * The encryption and recovery keys must be set before create, and initDao must run before any
 * search so that the column converters exist.
 */
package com.rsa.ims.security.keymanager.dal.sql;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.util.stream.ClobColumnConverter;
import com.rsa.ims.common.util.stream.ColumnConverter;
import com.rsa.ims.common.util.stream.ConverterMap;
import com.rsa.ims.common.util.stream.StringColumnConverter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.keymanager.dal.KeyManagerDataAccess;
import com.rsa.ims.security.keymanager.dal.ObjectAlreadyExistsException;
import com.rsa.ims.security.keymanager.dal.ObjectNotFoundException;
import com.rsa.ims.security.keymanager.dal.PersistableKey;
import com.rsa.ims.security.utils.DatabaseCryptoKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Implements data access for the key manager using an sql database.
 * <p>
 * Supports encryption/decryption of sensitive data.
 */
public class KeyManagerDAL extends JdbcDaoSupport implements KeyManagerDataAccess {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(KeyManagerDAL.class);

	private static final String KEY_STORE_TABLENAME = "IMS_KEY_STORE";

	/**
	 * Text marker stored in REPLACEMENT_KEY_ID for a key with no replacement; it is an ordinary
	 * string value, not an SQL NULL.
	 */
	private static final String NULL = "NULL";

	/**
	 * Classifies SQL exceptions; create treats a result of 1 as a duplicate record. When none is
	 * injected, initDao builds one from a live connection.
	 */
	private SQLErrorHelper errorHelper = null;

	private boolean cascadeDeleteEnabled = false;

	/**
	 * Picks how each result column is read as bytes, based on its SQL type; it stays null until
	 * initDao runs.
	 */
	private ConverterMap converterMap = null;

	private GUID encKeyId;

	/**
	 * encrypt passes this key as both the encryption key and the decryption key of each
	 * DatabaseCryptoKey, with encKeyId as both ids.
	 */
	private CryptoKey encKey = null;

	private GUID recKeyId;

	/**
	 * Passed to every encryption together with the typed form of recKeyId.
	 */
	private EncryptionKey recKey;

	/**
	 * Keys available to decrypt stored columns, looked up by id. The setters only add or overwrite
	 * entries, so earlier keys remain.
	 */
	final private Map<GUID, Key> decKeys;

	public KeyManagerDAL() {
		encKeyId = null;
		recKey = null;
		recKeyId = null;
		decKeys = new HashMap<>();
	}

	public boolean cascadeDeleteEnabled() {
		return cascadeDeleteEnabled;
	}

	public void setCascadeDeleteEnabled(boolean enabled) {
		cascadeDeleteEnabled = enabled;
	}

	public void setErrorHelper(SQLErrorHelper errorHelper) {
		this.errorHelper = errorHelper;
	}

	/**
	 * Spring's JdbcDaoSupport calls this once the data source is set. It must finish before any
	 * search, because search looks up column converters in converterMap. CLOB columns use the CLOB
	 * converter and every other type falls back to the string converter.
	 */
	protected void initDao() throws Exception {

		converterMap = new ConverterMap();

		converterMap.putConverter(Types.CLOB, new ClobColumnConverter());
		converterMap.setDefaultConverter(new StringColumnConverter());
		// An injected helper is kept; otherwise one is built from a connection, and that
		// connection is released even if construction fails.
		if (errorHelper == null) {
			Connection c = getConnection();
			try {
				errorHelper = new SQLErrorHelper(c);
			} finally {
				releaseConnection(c);
			}
		}

		TRACE_LOG.log(Level.INFO, "KMCS DAL initialization succeeded");
	}

	/**
	 * Sets the recovery key used to wrap encryption keys
	 * @param recoveryKeyId the id of the recovery key
	 * @param recoveryKey the recovery key
	 */
	public void setRecoveryKey(GUID recoveryKeyId, EncryptionKey recoveryKey) {
		this.recKeyId = recoveryKeyId;
		this.recKey = recoveryKey;
	}

	/**
	 * Replaces the encryption key and id but merges decryptionKeys into the existing map. An id
	 * already present gets the new key, and other ids are kept.
	 */
	public void setCryptoKeys(GUID encryptionKeyId, CryptoKey encryptionKey,
			Map<GUID, Key> decryptionKeys) {
		this.encKeyId = encryptionKeyId;
		this.encKey = encryptionKey;
		this.decKeys.putAll(decryptionKeys);
	}

	public void setEncryptionKey(GUID encryptionKeyId, CryptoKey encryptionKey) {
		this.encKeyId = encryptionKeyId;
		this.encKey = encryptionKey;
	}

	/**
	 * Adds or replaces one decryption key; the raw Map cast lets a CryptoKey go into the map whose
	 * values are typed as Key.
	 */
	public void setDecryptionKey(GUID decryptionKeyId, CryptoKey decryptionKey) {
		((Map) decKeys).put(decryptionKeyId, decryptionKey);
	}

	public PersistableKey fetch(GUID guid) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Map<String, GUID> criteria = new HashMap<>();
		criteria.put("ID", guid);

		return fetch(criteria);
	}

	/**
	 * Matches the name together with REPLACEMENT_KEY_ID holding the text NULL, which is how create
	 * and update store a key with no replacement. A key that has a replacement is therefore not
	 * returned here.
	 */
	public PersistableKey fetch(String keyName) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Map<String, String> criteria = new HashMap<>();
		criteria.put("KEY_NAME", keyName);
		criteria.put("REPLACEMENT_KEY_ID", NULL);

		return fetch(criteria);
	}

	/**
	 * Asks for at most one record. search throws ObjectNotFoundException when nothing matches, so
	 * get(0) always has an element.
	 */
	public PersistableKey fetch(Map<String, ?> criteria) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		List<PersistableKey> results = search(criteria, 1);

		PersistableKey k = results.get(0);

		return k;
	}

	/**
	 * Has no replacement filter, so every record with this name is returned; a limit of 0 passed
	 * to setMaxRows means no row limit in JDBC.
	 */
	public List<PersistableKey> search(String keyName) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Map<String, String> criteria = new HashMap<>();

		criteria.put("KEY_NAME", keyName);

		return search(criteria, 0);
	}

	/**
	 * Creates a new database record for the key passed as a parameter. Fails if
	 * the key name specified in the key already exists in the database.
	 * 
	 * @param key
	 *            the key to be persisted.
	 * @return the guid of the newly created database record.
	 * @exception com.rsa.ims.security.keymanager.dal.ObjectAlreadyExistsException
	 *                the key specified by the key name already exists
	 * @exception com.rsa.common.UnexpectedDataStoreException
	 *                thrown if a database exception occurs
	 */
	public GUID create(PersistableKey key) throws ObjectAlreadyExistsException,
			UnexpectedDataStoreException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		// The key's own guid becomes the record id when it is set; otherwise a new IMSGUID is
		// generated, and that id is what the method returns.
		GUID guid = (key.getGuid() == null) ? new IMSGUID() : key.getGuid();
		try {
			String insertStmt = "INSERT INTO "
					+ KEY_STORE_TABLENAME
					+ " (ID, KEY_NAME, KEY_TYPE, KEY_PARAMS, KEY_PARAMS_EXT, KEY_PARAMS_EXT1, REPLACEMENT_KEY_ID, KEY_PWD_HASH, KEY_ROTATION_STATUS)"
					+ " VALUES (?,?,?,?,?,?,?,?,?)";
			TRACE_LOG.log(Level.INFO, "prepare " + insertStmt
					+ " on connection " + conn + " auto-commit: "
					+ conn.getAutoCommit());
			stmt = conn.prepareStatement(insertStmt);
			stmt.setString(1, guid.toString());
			stmt.setString(2, key.getKeyName());
			stmt.setString(3, key.getKeyType());

			byte[] params = key.getKey();

			// Each of the three parts is encrypted separately and written to its own CLOB column.
			// search decrypts and joins them in this same column order, so the two orders must
			// match.
			byte[][] paramSplit = split(params, 3);

			byte[] encryptedParams1 = encrypt(paramSplit[0]);
			byte[] encryptedParams2 = encrypt(paramSplit[1]);
			byte[] encryptedParams3 = encrypt(paramSplit[2]);

			ClobColumnConverter cc = new ClobColumnConverter();
			cc.setBytes(stmt, 4, encryptedParams1);
			cc.setBytes(stmt, 5, encryptedParams2);
			cc.setBytes(stmt, 6, encryptedParams3);

			// No replacement is stored as the text NULL; fetch(String) and search both rely on
			// that text.
			if (key.getReplacementKeyRef() == null)
				stmt.setString(7, NULL);
			else
				stmt.setString(7, key.getReplacementKeyRef().toString());

			stmt.setString(8, key.getPasswordHash());

			// Stored as "true" or "false"; search reads it back with Boolean.parseBoolean.
			stmt.setString(9, Boolean.toString(key.isRotationEnabled()));

			stmt.execute();
			return guid;
		} catch (SQLException e) {
			// A helper result of 1 is taken as a duplicate record and reported as
			// ObjectAlreadyExistsException; any other SQL failure becomes
			// UnexpectedDataStoreException.
			if (errorHelper.analyzeSQLException(e) == 1) {
				TRACE_LOG.log(Level.INFO, "key record "
						+ key.toString()
						+ " already exists. "
						+ e.getMessage());
				throw new ObjectAlreadyExistsException("key " + key.getKeyName()
						+ " already exists");
			} else {
				TRACE_LOG.log(Level.ERROR, "insert of key record "
						+ key.toString() + " failed", e);
				throw new UnexpectedDataStoreException(
						"insert of key record " + key + " failed", e);
			}
		} catch (Exception e) {
			// Other checked exceptions are wrapped as unchecked. An Error from encrypt is not
			// caught here and propagates, while the finally block still releases the statement and
			// connection.
			TRACE_LOG.log(Level.ERROR, "unexpected exception", e);
			throw new RuntimeException("unexpected exception", e);
		} finally {
			closeConnection(stmt, conn, "failed to close resources");
		}
	}

	/**
	 * Fetches the password hash for the key
	 * @return the password hash for the key
	 */
	public String getPassword(GUID keyId) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT KEY_PWD_HASH FROM "
					+ KEY_STORE_TABLENAME + " WHERE ID = ?");
			stmt.setString(1, keyId.toString());
			ResultSet rs = stmt.executeQuery();
			// The result set is closed in its own finally, before the statement and connection,
			// whether or not a row was found.
			try {
				if (rs.next()) {
					return rs.getString(1);
				}
			} finally {
				rs.close();
			}

			// Reached only when no row has this id. It is thrown inside the try but is not an
			// SQLException, so it passes the catch unchanged.
			throw new ObjectNotFoundException("password not found for key id "
					+ keyId.toString());
		} catch (SQLException e) {
			TRACE_LOG.log(Level.ERROR, "fetch of key password "
					+ keyId.toString() + " failed", e);
			throw new UnexpectedDataStoreException("fetch of key password "
					+ keyId.toString() + " failed", e);
		} finally {
			closeConnection(stmt, conn, "failed to close resources");
		}
	}

	/**
	 * Updates the password hash of the database record of the key passed as
	 * the parameter.
	 * 
	 * @param key
	 *            the key whose password hash is persisted.
	 * @exception com.rsa.common.UnexpectedDataStoreException
	 *                thrown if a database exception occurs
	 */
	public GUID updatePassword(PersistableKey key) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		try {
			// Only the password hash column changes. The key's guid must be set, because it
			// selects the row and is also the return value.
			stmt = conn.prepareStatement("UPDATE " + KEY_STORE_TABLENAME
					+ " SET KEY_PWD_HASH = ? WHERE ID = ?");
			stmt.setString(1, key.getPasswordHash());
			stmt.setString(2, key.getGuid().toString());
			stmt.execute();
		} catch (SQLException e) {
			TRACE_LOG.log(Level.ERROR, "update of key record " + key.toString()
					+ " failed", e);

			throw new UnexpectedDataStoreException("update of key record " + key.toString()
					+ " failed", e);
		} finally {
			closeConnection(stmt, conn, "failed to close resources");
		}
		
		return key.getGuid();
	}

	/**
	 * Updates the database record using the key passed as the parameter.
	 * 
	 * @param key
	 *            the key to be persisted.
	 * @exception com.rsa.common.UnexpectedDataStoreException
	 *                thrown if a database exception occurs
	 */
	public GUID update(PersistableKey key) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;

		try {
			// Changes only the name and the replacement reference; key material, password hash and
			// rotation status keep their stored values.
			String updateStmt = "UPDATE " + KEY_STORE_TABLENAME
			+ " SET KEY_NAME = ?, REPLACEMENT_KEY_ID = ?"
			+ " WHERE ID = ?";

			TRACE_LOG.log(Level.INFO, "prepare " + updateStmt
					+ " on connection " + conn + " auto-commit: "
					+ conn.getAutoCommit());

			stmt = conn.prepareStatement(updateStmt);
			stmt.setString(1, key.getKeyName());
			// Uses the same text NULL marker as create, so a key whose replacement is cleared
			// matches fetch(String) again.
			if (key.getReplacementKeyRef() == null)
				stmt.setString(2, NULL);
			else
				stmt.setString(2, key.getReplacementKeyRef().toString());

			stmt.setString(3, key.getGuid().toString());

			stmt.execute();
		} catch (SQLException e) {
			TRACE_LOG.log(Level.ERROR, "update of key record " + key.toString()
					+ " failed", e);

			throw new UnexpectedDataStoreException("update of key record " + key.toString()
					+ " failed", e);
		} finally {
			closeConnection(stmt, conn, "failed to close resources");
		}
		
		return key.getGuid();
	}

	/**
	 * 
	 * Implements the deletion of a key record
	 * 
	 * @param keyId
	 *            the id of the key to be deleted
	 */
	public void delete(GUID keyId) throws ObjectNotFoundException,
			UnexpectedDataStoreException {

		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		try {

			String deleteStmt = "DELETE FROM " + KEY_STORE_TABLENAME
					+ " WHERE ID = ?";
			TRACE_LOG.log(Level.INFO, "prepare " + deleteStmt
					+ " on connection " + conn + " auto-commit: "
					+ conn.getAutoCommit());
			pstmt = conn.prepareStatement(deleteStmt);

			pstmt.setString(1, keyId.toString());

			// Traces the prepared statement at VERBOSE level; what its toString shows depends on
			// the driver.
			TRACE_LOG.log(Level.VERBOSE, pstmt.toString());

			pstmt.execute();
		} catch (SQLException e) {
			TRACE_LOG.log(Level.ERROR, "delete of key record "
					+ keyId.toString() + " failed", e);
			throw new UnexpectedDataStoreException(
					"delete of key record " + keyId.toString() + " failed", e);
		} finally {
			closeConnection(pstmt, conn, "failed to close resources");
		}
	}

	public List<PersistableKey> search(Map<String, ?> criteria, int maxRecords)
			throws ObjectNotFoundException, UnexpectedDataStoreException {
		// Queries all PersistableKey.FIELDS and turns each row map into a PersistableKey. An empty
		// match has already thrown ObjectNotFoundException inside the private search.
		String[] projectionFields = PersistableKey.FIELDS;

		List<Map<String, String>> records = search(projectionFields, criteria, maxRecords);

		List<PersistableKey> keys = new ArrayList<>(records.size());

		Iterator<Map<String, String>> i = records.iterator();

		while (i.hasNext()) {
			Map<String, String> record = i.next();

			PersistableKey keyData = new PersistableKey();
			TRACE_LOG.log(Level.INFO, "converting key with ID: " + record.get("ID"));
			keyData.setGuid(new IMSGUID(record.get("ID")));

			TRACE_LOG.log(Level.INFO, "converting key with NAME: " + record.get("KEY_NAME"));

			keyData.setKeyName(record.get("KEY_NAME"));
			keyData.setKeyType(record.get("KEY_TYPE"));

			byte[] params = null;

			// The three encrypted columns are decrypted and joined in the order create split them,
			// which rebuilds the original key bytes.
			byte[][] split = new byte[3][];

			// The private search made this text from bytes using the platform default charset, and
			// getBytes() uses the same default to recover the stored bytes.
			split[0] = decrypt(record.get("KEY_PARAMS")
					.getBytes());
			split[1] = decrypt(record.get("KEY_PARAMS_EXT")
					.getBytes());
			split[2] = decrypt(record.get("KEY_PARAMS_EXT1")
					.getBytes());

			params = join(split);

			keyData.setKey(params);
			String ref = record.get("REPLACEMENT_KEY_ID");
			GUID keyRef = null;
			// A missing value and the NULL marker, in any letter case, both mean no replacement.
			if (ref != null && !NULL.equalsIgnoreCase(ref)) {
				keyRef = new IMSGUID(ref);
			}
			keyData.setReplacementKeyRef(keyRef);

			keyData.setPwdHash(record.get("KEY_PWD_HASH"));

			// Anything other than "true" (ignoring case), including a missing value, reads as
			// disabled.
			keyData.setRotationEnabled(Boolean.parseBoolean(record.get("KEY_ROTATION_STATUS")));

			keys.add(keyData);
		}

		return keys;
	}

	/**
	 * Closes the statement, then returns the connection through JdbcDaoSupport. An SQLException
	 * here is only logged, so it cannot replace the caller's result or exception.
	 */
	private void closeConnection(Statement stmt, Connection conn,
			String failLogMessage) {
		try {
			if (stmt != null) {
				stmt.close();
			}
			releaseConnection(conn);
		} catch (SQLException e) {
			TRACE_LOG.log(Level.ERROR, failLogMessage, e);
		}
	}

	/**
	 * Cuts the array into parts of length/parts bytes, with the leftover bytes added to the last
	 * part. For 10 bytes and 3 parts, splitSize is 3 and remainder is 1, giving ranges 0-3, 3-6
	 * and 6-10 with lengths 3, 3 and 4. Two bytes give lengths 0, 0 and 2.
	 */
	private byte[][] split(byte[] encryptedParams, int parts) {
		byte[][] result = new byte[parts][];

		int splitSize = encryptedParams.length / parts;
		int remainder = encryptedParams.length % parts;
		int begin = 0;
		int end = 0;

		for (int i = 0; i < parts; i++) {
			end += splitSize;

			if (i == (parts - 1))
				end += remainder;

			result[i] = new byte[end - begin];

			System.arraycopy(encryptedParams, begin, result[i], 0,
					result[i].length);

			begin = end;
		}

		return result;
	}

	/**
	 * Concatenates the parts in order, reversing split. It first sums the sizes, then copies each
	 * part at the running offset, so parts of 3, 3 and 4 bytes land at 0, 3 and 6.
	 */
	private byte[] join(byte[][] split) {
		int size = 0;
		for (byte[] element : split) {			
			size += element.length;
		}
		
		byte[] result = new byte[size];
		
		int begin = 0;
		
		for (byte[] element : split) {
			System.arraycopy(element, 0, result, begin, element.length);
			begin += element.length;
		}

		return result;
	}

	/**
	 * Performs a select operation based on the specified criteria. Returns the
	 * result as a list of hashmap where the key is the colname and the value is
	 * the column value.
	 * 
	 * @param projectionFields
	 *            the columns to select; all key fields if null or empty.
	 * @param criteria
	 *            column names mapped to the values they must equal; a null
	 *            value matches a NULL column.
	 * @param maxRecords
	 *            used constrain the number of records returned.
	 * @return the matching records
	 * @exception com.rsa.ims.security.keymanager.dal.ObjectNotFoundException
	 *                thrown if no record matches
	 */
	private List<Map<String, String>> search(String[] projectionFields, Map<String, ?> criteria, int maxRecords)
			throws ObjectNotFoundException, UnexpectedDataStoreException {

		Connection conn = getConnection();

		List<Map<String, String>> result = null;

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		StringBuilder sql = null;

		// A null or empty projection falls back to all key fields. The read loop below reads
		// exactly fields.length columns, so that count must match the SELECT list.
		String[] fields = projectionFields;

		if (projectionFields == null || projectionFields.length == 0) {
			fields = PersistableKey.FIELDS;
		}

		sql = new StringBuilder(256);

		sql.append("SELECT ");
		for (String element : fields) {
			sql.append(element).append(',');
		}

		// Turns the trailing comma after the last column into a space.
		sql.setCharAt(sql.length() - 1, ' ');

		sql.append(" FROM ").append(KEY_STORE_TABLENAME);

		// With no criteria there is no WHERE clause, and every record is returned up to
		// maxRecords.
		if (!criteria.isEmpty())
			sql.append(" WHERE ");

		Iterator<String> i = criteria.keySet().iterator();

		while (i.hasNext()) {
			String k = i.next();
			sql.append(k);

			// A null value yields IS NULL with no placeholder. The string "NULL" used by
			// fetch(String) is not null, so it is compared as text with = ?.
			if (criteria.get(k) != null)
				sql.append(" = ?");
			else
				sql.append(" IS NULL");

			if (i.hasNext())
				sql.append(" AND ");
		}

		try {
			TRACE_LOG.log(Level.INFO, "prepare " + sql.toString()
					+ " on connection " + conn + " auto-commit: "
					+ conn.getAutoCommit());
			pstmt = conn.prepareStatement(sql.toString());

			// Binding walks the key set again in the same order as the SQL build, and the map is
			// not modified in between, so the placeholder positions line up. arg counts only
			// non-null values; for example, {KEY_NAME=k, ID=null} gives one placeholder, bound at
			// position 1.
			i = criteria.keySet().iterator();

			int arg = 0;

			while (i.hasNext()) {
				Object argValue = criteria.get(i.next());

				if (argValue != null) {
					arg++;
					pstmt.setString(arg, argValue.toString());
				}
			}

			// A value of 0 means no limit in JDBC; fetch passes 1.
			pstmt.setMaxRows(maxRecords);

			rs = pstmt.executeQuery();

			result = new ArrayList<>();

			while (rs.next()) {

				Map<String, String> record = new HashMap<>();

				ResultSetMetaData md = rs.getMetaData();

				// Each column is read through the converter for its SQL type, so CLOB and plain
				// columns both come back as bytes and then as text.
				for (int z = 1; z <= fields.length; z++) {

					ColumnConverter cc = converterMap.getConverter(md
							.getColumnType(z));

					String value = null;

					byte[] bytes = cc.getBytes(rs, z);

					if (bytes != null)
						value = new String(bytes);

					// Column names are upper-cased with an English locale, so keys such as
					// "KEY_NAME" match whatever case the driver reports, whatever the default
					// locale's case rules.
					record.put(md.getColumnName(z).toUpperCase(Locale.ENGLISH),
							value);
				}

				result.add(record);
			}
		} catch (SQLException e) {
			String msg = "Failed to retrieve record from " + KEY_STORE_TABLENAME;
			TRACE_LOG.log(Level.ERROR, msg, e);
			throw new UnexpectedDataStoreException(msg, e);
		} catch (Exception e) {
			// Any non-SQL failure, such as one from a converter, becomes an unchecked
			// SystemException.
			TRACE_LOG.log(Level.VERBOSE, "Unexpected exception", e);
			throw new SystemException("Unexpected exception", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				TRACE_LOG.log(Level.WARN, "Failed to close resources", e);
			}
			closeConnection(pstmt, conn, "failed to close resources");
		}

		// Checked after the finally block has released the resources. An empty match is reported
		// as ObjectNotFoundException, never as an empty list.
		if (result.isEmpty()) {
			throw new ObjectNotFoundException("zero (0) key records found");
		}
		return result;
	}

	private byte[] encrypt(byte[] toEncrypt) {

		if (toEncrypt == null)
			return null;

		try {
			// Builds a DatabaseCryptoKey with encKey in both roles, encKeyId as both ids, and the
			// recovery key added; setRecoveryKey must have been called first. Any failure is
			// rethrown as an Error, which the Exception handlers in create do not catch.
			DatabaseCryptoKey key = new DatabaseCryptoKey(encKey, encKey);

			key.setEncryptionKeyId(encKeyId);
			key.setDecryptionKeyId(encKeyId);
			key.setEncryptonRecoveryKey(recKey, recKeyId.getTypedGuid());

			byte[] cipherBytes = key.encrypt(toEncrypt);

			return cipherBytes;
		} catch (Exception e) {
			TRACE_LOG.log(Level.ERROR, "failed to encrypt data", e);
			throw new Error("failed to encrypt data", e);
		}
	}

	private byte[] decrypt(byte[] toDecrypt) {
		try {
			// Builds a DatabaseCryptoKey from the whole decryption-key map and the stored bytes.
			// Only a CryptoException is converted, and it becomes an Error.
			DatabaseCryptoKey key = new DatabaseCryptoKey(
					decKeys, toDecrypt);

			return key.decrypt();
		} catch (CryptoException e) {
			TRACE_LOG.log(Level.ERROR, "failed to decrypt data", e);
			throw new Error("failed to decrypt data", e);
		}
	}
}
