/*
 * Stores named key records in the IMS_KEY_STORE table over connections obtained from
 * JdbcDaoSupport. On create, the key bytes are split into three chunks, and each chunk is
 * encrypted with the configured encryption key and recovery key before being written to its own
 * CLOB-converted column. Every read path ends in the private search, which builds a SELECT whose
 * conditions are joined with AND and returns column maps; search(Map, int) then decrypts and
 * rejoins the chunks. initDao must run before search or create, because it builds converterMap and
 * the default errorHelper. The crypto and recovery keys must be set before create with non-empty
 * key bytes.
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
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 *
 * ClassName: KeyManagerDAL
 * Description: KMCS data access layer implementation.
 */
public class KeyManagerDAL extends JdbcDaoSupport implements
		KeyManagerDataAccess {
	private static TraceLog trace = TraceLog.getTraceLogger(KeyManagerDAL.class);
	private static final String KEY_STORE_TABLENAME = "IMS_KEY_STORE";
	/**
	 * Classifies SQLExceptions for create, where a result of 1 is turned into
	 * ObjectAlreadyExistsException; it can be injected or is built from a live connection in
	 * initDao.
	 */
	private SQLErrorHelper errorHelper = null;
	private boolean cascadeDeleteEnabled = false;
	/**
	 * Picks the ColumnConverter by JDBC column type when search reads rows; it stays null until
	 * initDao runs.
	 */
	private ConverterMap converterMap = null;
	/**
	 * encKeyId and encKey are used together for every chunk encrypted on insert.
	 */
	private GUID encKeyId = null;
	private CryptoKey encKey = null;
	/**
	 * The recovery pair is attached to each encryption; encrypt dereferences recKeyId, so a null
	 * value makes every insert with key bytes fail with an Error.
	 */
	private GUID recKeyId = null;
	private EncryptionKey recKey = null;
	/**
	 * Holds every decryption key by GUID; it is final and only ever added to, so keys from earlier
	 * setCryptoKeys or setDecryptionKey calls stay unless the same GUID is put again.
	 */
	private final Map<GUID, Key> decKeys = new HashMap<GUID, Key>();
	
	public boolean cascadeDeleteEnabled() {
		return cascadeDeleteEnabled;
	}

	public void setCascadeDeleteEnabled(boolean cascadeDelete) {
		cascadeDeleteEnabled = cascadeDelete;
	}

	public void setErrorHelper(SQLErrorHelper helper)
	{
		errorHelper = helper;
	}
	
	@Override
	protected void initDao() throws Exception {
		// CLOB columns get ClobColumnConverter and every other column type falls back to
		// StringColumnConverter, so search can turn each column into bytes.
		converterMap = new ConverterMap();
		converterMap.putConverter(Types.CLOB, new ClobColumnConverter());
		converterMap.setDefaultConverter(new StringColumnConverter());
		//
		// if the application context does not have an error helper
		// then create the default
		//
		if (errorHelper == null)
		{
			// The connection is borrowed only to construct the default helper and is released in
			// finally even if that constructor throws.
			Connection c = this.getConnection();
			try
			{
				errorHelper = new SQLErrorHelper(c);			
			}
			finally
			{
				this.releaseConnection(c);
			}
		}
		trace.log(Level.INFO, "KMCS DAL initialization succeeded");
	}

	/**
	 * Sets the recovery key details used when encrypting key material.
	 */
	public void setRecoveryKey(GUID keyId, EncryptionKey key) {
		recKeyId = keyId;
		recKey = key;
	}
	
	/**
	 * Sets the encryption/decryption keys and keyIds
	 */
	public void setCryptoKeys(GUID keyId, CryptoKey key,
			Map<GUID, Key> decryptionKeys) {
		encKeyId = keyId;
		encKey = key;
		// putAll merges into the existing map instead of replacing it; a null map makes
		// HashMap.putAll throw NullPointerException.
		decKeys.putAll(decryptionKeys);		
	}

	/**
	 * Sets the encryption key and keyId
	 * @param k key id
	 * @param key the key
	 */
	public void setEncryptionKey(GUID k, CryptoKey key) {
		encKeyId = k;
		encKey = key;		
	}

	/**
	 * adds a decryption key
	 * @param k key id
	 * @param key the key
	 */
	public void setDecryptionKey(GUID k, CryptoKey key) {
		decKeys.put(k, key);
	}

	/**
	 * Looks a key up by primary key through the generic fetch, with the single condition ID =
	 * id.toString().
	 */
	public PersistableKey fetch(GUID id) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Map<String, GUID> pk = new HashMap<String, GUID>();
		pk.put("ID", id);
		return fetch(pk);
	}

	/**
	 * Fetches the active version of the nominated key.
	 */
	public PersistableKey fetch(String name) throws ObjectNotFoundException,
		  UnexpectedDataStoreException {
		Map<String, Object> pk = new HashMap<String, Object>();
		pk.put("KEY_NAME", name);
		// The null value makes search emit REPLACEMENT_KEY_ID IS NULL with no bound parameter, so
		// only a record that has no replacement reference matches.
		pk.put("REPLACEMENT_KEY_ID", null);
		return fetch(pk);
	}

	public PersistableKey fetch(Map<String, ?> pk)
			throws ObjectNotFoundException, UnexpectedDataStoreException {
		// A limit of 1 caps the rows through setMaxRows; get(0) cannot fail because search throws
		// ObjectNotFoundException when no row matches.
		return search(pk, 1).get(0);
	}

	/**
	 * Fetches all versions of the named key.
	 */
	public List<PersistableKey> search(String name)
				throws ObjectNotFoundException, UnexpectedDataStoreException {
		Map<String, Object> pk = new HashMap<String, Object>();
		pk.put("KEY_NAME", name);
		// Limit 0 is passed to setMaxRows, which JDBC treats as no row cap, so every version with
		// this name is returned.
		return search(pk, 0);
	}

	public GUID create(PersistableKey k) throws ObjectAlreadyExistsException,
			UnexpectedDataStoreException {
		Connection c = this.getConnection();
		PreparedStatement statement = null;
		// A missing GUID is generated here and returned, so the caller learns the new record's ID.
		GUID guid = k.getGuid() == null ? new IMSGUID() : k.getGuid();
		try {
			String query = "INSERT INTO "
					+ KEY_STORE_TABLENAME
					+ " (ID, KEY_NAME, KEY_TYPE, KEY_PARAMS, KEY_PARAMS_EXT, KEY_PARAMS_EXT1, REPLACEMENT_KEY_ID, KEY_PWD_HASH, KEY_ROTATION_STATUS) "
					+ "VALUES (?,?,?,?,?,?,?,?,?)";
			trace.log(Level.INFO, "prepare " + query + " on connection " + c
					+ " auto-commit: " + c.getAutoCommit());
			statement = c.prepareStatement(query);
			statement.setString(1, guid.toString());
			statement.setString(2, k.getKeyName());
			statement.setString(3, k.getKeyType());
			// Each chunk is encrypted separately into its own column; for example, 10 key bytes
			// become chunks of 3, 3 and 4 bytes. A null key makes split throw
			// NullPointerException, which the generic catch wraps in RuntimeException.
			byte[][] b = split(k.getKey(), 3);
			b[0] = encrypt(b[0]);
			b[1] = encrypt(b[1]);
			b[2] = encrypt(b[2]);
			ClobColumnConverter conv = new ClobColumnConverter();
			conv.setBytes(statement, 4, b[0]);
			conv.setBytes(statement, 5, b[1]);
			conv.setBytes(statement, 6, b[2]);
			// A null reference is stored as SQL NULL, which the IS NULL condition of fetch(String)
			// relies on.
			if (k.getReplacementKeyRef() == null)
			{
				statement.setNull(7, Types.VARCHAR);
			}
			else
			{
				statement.setString(7, k.getReplacementKeyRef().toString());
			}
			statement.setString(8, k.getPasswordHash());
			// The flag is stored as the text "true" or "false"; search reads it with
			// Boolean.parseBoolean, so any other stored text reads back as false.
			statement.setString(9, Boolean.toString(k.isRotationEnabled()));
			statement.execute();
			return guid;
		} catch (SQLException e) {
			// Only helper code 1 is reported as a duplicate; every other SQL failure becomes
			// UnexpectedDataStoreException.
			if (errorHelper.analyzeSQLException(e) == 1)
			{
				trace.log(Level.INFO,
					"key record " + k.toString() + " already exists. " + e.getMessage());
				throw new ObjectAlreadyExistsException("key "
						+ k.getKeyName() + " already exists");
			}
			trace.log(Level.ERROR, "insert of key record " + k.toString()
					+ " failed", e);
			throw new UnexpectedDataStoreException("insert of key record "
					+ k + " failed", e);
		} catch (Exception e1) {
			trace.log(Level.ERROR, "unexpected exception", e1);
			throw new RuntimeException("unexpected exception", e1);
		} finally {
			closeConnection(statement, c, "failed to close resources");
		}
	}

	/**
	 * Fetches only the password component.
	 * 
	 * @param id key id
	 * @return key password
	 * @throws ObjectNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	public String getPassword(GUID id) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		// Reads only the hash column; a NULL column returns null rather than throwing.
		Connection conn = this.getConnection();
		PreparedStatement statement = null;
		try {
			String query = "SELECT KEY_PWD_HASH FROM " + KEY_STORE_TABLENAME+" WHERE ID = ?";
			statement = conn.prepareStatement(query);
			statement.setString(1, id.toString());
			ResultSet rs = statement.executeQuery();
			try {
				if (rs.next())
				{
					return rs.getString(1);
				}
			} finally {
				// The result set is closed before the not-found exception is thrown or the value
				// is returned.
				rs.close();
			}
			throw new ObjectNotFoundException("password not found for key id " + id.toString());
		} catch (SQLException e) {
			trace.log(Level.ERROR, "fetch of key password " + id.toString() + " failed", e);
			throw new UnexpectedDataStoreException("fetch of key password "
					+ id.toString() + " failed", e);
		} finally {
			closeConnection(statement, conn,
					"failed to close resources");
		}
	}

	/**
	 * Only KEY_PWD_HASH changes; the update count is not inspected, so an ID that matches no row
	 * still returns the GUID normally.
	 */
	public GUID updatePassword(PersistableKey kp) throws ObjectNotFoundException,
		UnexpectedDataStoreException {
		Connection c = this.getConnection();
		PreparedStatement statement = null;
		try {
			String query = "UPDATE "
					+ KEY_STORE_TABLENAME + " SET KEY_PWD_HASH = ? WHERE ID = ?";
			statement = c.prepareStatement(query);
			statement.setString(1, kp.getPasswordHash());
			statement.setString(2, kp.getGuid().toString());
			statement.execute();
			return kp.getGuid();
		} catch (SQLException e) {
			trace.log(Level.ERROR, "update of key record " + kp.toString()
					+ " failed", e);
			throw new UnexpectedDataStoreException("update of key record "
					+ kp.toString() + " failed", e);
		} finally {
			closeConnection(statement, c, "failed to close resources");
		}	
	}
	
	/**
	 * Rewrites only the name and the replacement reference, leaving type, key material, password
	 * hash and rotation status as stored; setting a non-null reference removes the record from
	 * fetch(String) results.
	 */
	public GUID update(PersistableKey k) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Connection c = this.getConnection();
		PreparedStatement statement = null;
		try {
			String query = "UPDATE "
					+ KEY_STORE_TABLENAME + " SET KEY_NAME = ?, REPLACEMENT_KEY_ID = ? WHERE ID = ?";
			trace.log(Level.INFO, "prepare " + query + " on connection " + c
					+ " auto-commit: " + c.getAutoCommit());
			statement = c.prepareStatement(query);
			statement.setString(1, k.getKeyName());
			if (k.getReplacementKeyRef() == null)
			{
				statement.setNull(2, Types.VARCHAR);
			}
			else
			{
				statement.setString(2, k.getReplacementKeyRef().toString());
			}
			statement.setString(3, k.getGuid().toString());
			statement.execute();
			return k.getGuid();
		} catch (SQLException e) {
			trace.log(Level.ERROR, "update of key record " + k.toString()
					+ " failed", e);
			throw new UnexpectedDataStoreException("update of key record "
					+ k.toString() + " failed", e);
		} finally {
			closeConnection(statement, c, "failed to close resources");
		}
	}

	/**
	 * Removes the row with this ID; like the updates, it does not check how many rows were
	 * affected.
	 */
	public void delete(GUID id) throws ObjectNotFoundException,
			UnexpectedDataStoreException {
		Connection c = this.getConnection();
		PreparedStatement ps = null;
		try {
			String query = "DELETE FROM " + KEY_STORE_TABLENAME
					+ " WHERE ID = ?";
			trace.log(Level.INFO, "prepare " + query + " on connection "
					+ c + " auto-commit: " + c.getAutoCommit());
			ps = c.prepareStatement(query);
			ps.setString(1, id.toString());
			trace.log(Level.VERBOSE, ps.toString());
			ps.execute();
			return;
		} catch (SQLException e) {
			trace.log(Level.ERROR, "delete of key record "
					+ id.toString() + " failed", e);
			throw new UnexpectedDataStoreException("delete of key record "
					+ id.toString() + " failed", e);
		} finally {
			closeConnection(ps, c, "failed to close resources");
		}
	}

 

	/**
	 * Reverses create: each stored column text is turned back into bytes with the platform
	 * charset, decrypted chunk by chunk, and joined in the order KEY_PARAMS, KEY_PARAMS_EXT,
	 * KEY_PARAMS_EXT1.
	 */
	public List<PersistableKey> search(Map<String, ?> conditions, int limit)
			throws ObjectNotFoundException, UnexpectedDataStoreException {
		List<Map<String, String>> results = search(PersistableKey.FIELDS,
				conditions, limit);
		List<PersistableKey> keys = new ArrayList<PersistableKey>(results.size());
		for (Map<String, String> rs : results) {
			PersistableKey key = new PersistableKey();
			trace.log(Level.INFO, "converting key with ID: " + rs.get("ID"));
			key.setGuid(new IMSGUID(rs.get("ID")));
			trace.log(Level.INFO, "converting key with NAME: " + rs.get("KEY_NAME")); 
			key.setKeyName(rs.get("KEY_NAME"));
			key.setKeyType(rs.get("KEY_TYPE"));
			byte[][] b = new byte[3][];
			b[0] = decrypt(rs.get("KEY_PARAMS").getBytes());
			b[1] = decrypt(rs.get("KEY_PARAMS_EXT").getBytes());
			b[2] = decrypt(rs.get("KEY_PARAMS_EXT1").getBytes());
			key.setKey(join(b));
			String r = rs.get("REPLACEMENT_KEY_ID");
			IMSGUID refId = null;
			// Only non-null column text becomes a GUID, so a NULL REPLACEMENT_KEY_ID yields a null
			// reference.
			if (r != null) { refId = new IMSGUID(r); }
			key.setReplacementKeyRef(refId);
			key.setPwdHash(rs.get("KEY_PWD_HASH"));
			key.setRotationEnabled(Boolean.parseBoolean(rs.get("KEY_ROTATION_STATUS")));
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Close failures are logged, not thrown, so they do not replace the method's result or its
	 * original exception.
	 */
	private void closeConnection(Statement s, Connection c, String message) {
    	try {
    		if (s != null) { s.close(); }
    		this.releaseConnection(c);
    	}
    	catch (SQLException e){
    		trace.log(Level.ERROR, message, e);
    	}
	}

	/**
	 * Worked example with 10 bytes and i = 3: f = 3 and r = 1, so the chunks cover bytes 0–3, 3–6
	 * and 6–10. Input shorter than i gives empty leading chunks, for example 2 bytes become 0, 0
	 * and 2.
	 */
	private byte[][] split(byte[] data, int i) {
		byte[][] bytes = new byte[i][];
		//
		// splits data into i chunks, the last chunk also takes the remainder
		//
		int f = data.length / i;
		int r = data.length % i;
		int j = 0;
		int k = 0;
		for (int l = 0; l < i; l++) {
			j += f;
			if (l == i - 1) {
				j += r;
			}
			bytes[l] = new byte[j - k];
			System.arraycopy(data, k, bytes[l], 0, bytes[l].length);
			k = j;
		}
		return bytes;
	}

	/**
	 * Sums the chunk lengths first, then copies the chunks back to back in array order, undoing
	 * split.
	 */
	private byte[] join(byte[][] p) {
		int l = 0;
		for (byte[] b : p) {
			l += b.length;
		}
		byte[] r = new byte[l];
		int i = 0;
		for (byte[] b : p) {
			System.arraycopy(b, 0, r, i, b.length);
			i += b.length;
		}
		return r;
	}


	/**
	 * Returns one map per row, keyed by upper-cased column name, with column values as Strings,
	 * and throws ObjectNotFoundException when no row matches.
	 */
	private List<Map<String, String>> search(String[] fields,
			Map<String, ?> fieldValues, int limit)
			throws ObjectNotFoundException, UnexpectedDataStoreException {
		Connection c = this.getConnection();
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Map<String, String>> result = null;
		String[] _fields = fields;
		if (fields == null || fields.length == 0) {
			_fields = PersistableKey.FIELDS;
		}
		StringBuilder query = new StringBuilder(256);
		query.append("SELECT ");
		for (String field : _fields) {
			query.append(field).append(',');
		}
		// Overwrites the trailing comma of the field list with a space.
		query.setCharAt(query.length() - 1, ' ');
		query.append(" FROM ");
		query.append(KEY_STORE_TABLENAME);
		// An empty condition map adds no WHERE clause, so every row in the table is selected up to
		// the limit.
		if (!fieldValues.isEmpty()) {
			query.append(" WHERE ");
		}
		// The SQL is built in one pass over keySet and the parameters are bound in a second pass
		// in the same order. Null values add IS NULL without a placeholder, so the counter f
		// advances only for bound values. For example, KEY_NAME = "a" with a null
		// REPLACEMENT_KEY_ID gives one placeholder.
		Iterator<String> i = fieldValues.keySet().iterator();
		while (i.hasNext()) {
			String field = i.next();
			query.append(field);
			if (fieldValues.get(field) != null) {
				query.append(" = ?");
			}
			else
			{
				query.append(" IS NULL");
			}
			if (i.hasNext())
				query.append(" AND ");
		}
		try {
			trace.log(Level.INFO, "prepare " + query.toString()
					+ " on connection " + c + " auto-commit: "
					+ c.getAutoCommit());
			ps = c.prepareStatement(query.toString());
			i = fieldValues.keySet().iterator();
			int f = 0;
			while (i.hasNext()) {
				Object v = fieldValues.get(i.next());
				if (v != null) {
					ps.setString(++f, v.toString());
				}
			}
			// A limit of 0 means no cap; fetch passes 1.
			ps.setMaxRows(limit);
			rs = ps.executeQuery();
			result = new ArrayList<Map<String, String>>();
			while (rs.next()) {
				Map<String, String> entry = new HashMap<String, String>();
				ResultSetMetaData rsmd = rs.getMetaData();				
				// Columns are read by position up to the number of requested fields and keyed by
				// the upper-cased metadata name, so lookups like get("ID") work whatever case the
				// database reports.
				for (int j = 1; j <= _fields.length; j++) {
					ColumnConverter conv = converterMap.getConverter(rsmd.getColumnType(j));
					String value = null;
					byte[] bytes = conv.getBytes(rs, j);
					if (bytes != null)
					{
						// Column bytes become text with the platform default charset, and
						// search(Map, int) converts them back with getBytes.
						value = new String(bytes);
					}
					entry.put(rsmd.getColumnName(j).toUpperCase(), value);
				}
				result.add(entry);
			}
		} catch (SQLException e) {
			String message = "Failed to retrieve record from "
					+ KEY_STORE_TABLENAME;
			trace.log(Level.ERROR, message, e);
			throw new UnexpectedDataStoreException(message, e);
		} catch (Exception e) {
			trace.log(Level.VERBOSE, "Unexpected exception", e);
			throw new SystemException("Unexpected exception", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				trace.log(Level.WARN, "Failed to close resources", e);
			}
			closeConnection(ps, c, "failed to close resources");
		}
		// result is always set here, because every failure path above throws; an empty list
		// becomes ObjectNotFoundException, so callers never receive an empty list.
		if (result.isEmpty())
		{
			throw new ObjectNotFoundException("zero (0) key records found");
		}
		return result;
	}

	/**
	 * Encrypts the data using encKeyId
	 * @param clear plain text
	 * @return cipher text
	 */
	private byte[] encrypt(byte[] clear) {
		// A null chunk is passed through unencrypted.
		if (clear == null) 
			return null;
		try {
			// The same key serves both roles and both key IDs; the recovery key is attached using
			// the typed form of recKeyId. Any failure, including null key fields, is rethrown as
			// an Error.
			DatabaseCryptoKey cryptoKey = new DatabaseCryptoKey(encKey, encKey);
			cryptoKey.setEncryptionKeyId(encKeyId);
			cryptoKey.setDecryptionKeyId(encKeyId);
			cryptoKey.setEncryptonRecoveryKey(recKey, recKeyId.getTypedGuid());
			return cryptoKey.encrypt(clear);
		} catch (Exception e) {
			trace.log(Level.ERROR, "failed to encrypt data", e);
			throw new Error("failed to encrypt data", e);
		}
	}

	/**
	 * Decrypt the data using the DatabaseCryptoKey
	 * @param cipher cipher text
	 * @return Plain text.
	 */
	private byte[] decrypt(byte[] cipher) {
		try {
			// The whole decKeys map is handed over together with the ciphertext, leaving the
			// choice of key to DatabaseCryptoKey. A CryptoException becomes an Error, so search
			// does not wrap it as a data-store failure.
			return new DatabaseCryptoKey(decKeys, cipher).decrypt();
		} catch (CryptoException e) {
			trace.log(Level.ERROR, "failed to decrypt data", e);
			throw new Error("failed to decrypt data", e);
		}
		
	}
}
