package com.rsa.ims.security.keymanager.sys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An implementation of the FieldsManager interface that stores the fields
 * on disk in encrypted form using system-tied keys.
 *
 */
public final class PropertiesLoader implements FieldsManager {

	// Whether fields are encrypted with the native system-tied key, decided by a system property.
	private static final boolean nativeLibLoaded;

	/**
	 * The directory name where the default properties file is stored, taken
	 * from a system property.
	 */
	public static final String DEFAULT_PROP_DIR;

	private static final String defaultPropertiesFile;	// Default file name
	private String propertiesDir = DEFAULT_PROP_DIR, propertiesFile = defaultPropertiesFile;

	// Reserved properties written to the properties file.
	private static final String keyRecordProperty;	// Key record
	private static final String checksumProperty;		// Checksum of the system key
	private static final String defaultUserKey;		// Key of the default (null) user
	private static final String userKeyPrefix;		// User key prefix

	// Master key when exporting.
	private static final String masterKeyProperty;

	// Prefix to identify the contents of a binary field.
	private static final String binaryFieldPrefix;

	// Prefix to identify the contents of a text field.
	private static final String textFieldPrefix;

	// Exception messages and other strings.
	private static String[] messages;

	static {
		String[] strings = new String[28];
		checksumProperty = xorToString(xorChars(""));
		defaultPropertiesFile = xorToString(xorChars(""));
		userKeyPrefix = xorToString(xorChars(""));
		keyRecordProperty = xorToString(xorChars(""));
		masterKeyProperty = xorToString(xorChars(""));
		binaryFieldPrefix = xorToString(xorChars(""));
		defaultUserKey = xorToString(xorChars(""));
		textFieldPrefix = xorToString(xorChars(""));
		strings[0] = xorToString(xorChars(""));
		strings[1] = xorToString(xorChars(""));
		strings[2] = xorToString(xorChars(""));
		strings[3] = xorToString(xorChars(""));
		strings[4] = xorToString(xorChars(""));
		strings[5] = xorToString(xorChars(""));
		strings[6] = xorToString(xorChars(""));
		strings[7] = xorToString(xorChars(""));
		strings[8] = xorToString(xorChars(""));
		strings[9] = xorToString(xorChars(""));
		strings[10] = xorToString(xorChars(""));
		strings[11] = xorToString(xorChars(""));
		strings[12] = xorToString(xorChars(""));
		strings[13] = xorToString(xorChars(""));
		strings[14] = xorToString(xorChars(""));
		strings[15] = xorToString(xorChars(""));
		strings[16] = xorToString(xorChars(""));
		strings[17] = xorToString(xorChars(""));
		strings[18] = xorToString(xorChars(""));
		strings[19] = xorToString(xorChars(""));
		strings[20] = xorToString(xorChars(""));
		strings[21] = xorToString(xorChars(""));
		strings[22] = xorToString(xorChars(""));
		strings[23] = xorToString(xorChars(""));
		strings[24] = xorToString(xorChars(""));
		strings[25] = xorToString(xorChars(""));
		strings[26] = xorToString(xorChars(""));
		strings[27] = xorToString(xorChars(""));
		messages = strings;
		nativeLibLoaded = System.getProperty(xorToString(xorChars("")), xorToString(xorChars("")))
				.equals(xorToString(xorChars("")));
		DEFAULT_PROP_DIR = System.getProperty(xorToString(xorChars("")));
	}

	// Character hex digits (0-9 and A-F).
	private static final char[] hexDigits =
		{ '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };
	private static final int keyLength = 32;
	private static final int recordLength = 33;		// Decrypted record: 32 bytes plus 1
	private static final int digestTailLength = 8;		// Digest tail stored after each record
	private static final int entryCount = 7;		// Number of system values and key record entries
	private static final int recordThreshold = 5;		// Matching entries needed to rebuild the key
	private static final int digestLength = 20;
	private static final int digestHalfLength = 16;

	// Total size in bytes of the system-tied key record: 7 entries of 41 bytes.
	private static final int keyRecordSize = 287;
	// Total size in bytes of the decrypted records: 7 records of 33 bytes.
	private static final int decryptedKeySize = 231;

	private static final byte[] emptyBytes = new byte[0];
	private static final char[] emptyChars = new char[0];

	private SecureRandom random;				// can be null
	private PasswordCipherProxy cipher;	// can be null
	private DigestProxy digest;			// can be null

	// System values from the native library, one per key record entry.
	private String[] systemValues;

	// System-tied key record.
	private byte[] keyRecord;
	private final Map<String, String> userKeys;
	private char[] password;
	// - The current password is <password> for the user <userId>, and
	// - an additional password <newPassword> is used for the user <previousUserId>.
	private char[] newPassword, userId, previousUserId;	// Null initially
	// HMAC of the system key over its encrypted form.
	private byte[] checksum;
	private final Properties properties;
	private final ReadWriteLock lock;	// To allow concurrent reading or exclusive writing

	/**
	 * Creates a new instance characterized by the given password.
	 *
	 * @param pwd the password to be used for encrypting and decrypting fields.
	 * @throws SystemFingerprintException if the native library cannot be loaded.
	 */
	public PropertiesLoader(char[] pwd) throws SystemFingerprintException {

		this();

		if (pwd != null) password = pwd.clone();
	}

	public PropertiesLoader(char[] user, char[] pwd) throws SystemFingerprintException {

		this();

		if (user != null) this.userId = user.clone();
		if (pwd != null) this.password = pwd.clone();
	}

	/**
	 * Constructor from which all other constructors eventually call.
	 *
	 * @throws SystemFingerprintException if the native library cannot be loaded.
	 */
	public PropertiesLoader() throws SystemFingerprintException {

		try {
			if (nativeLibLoaded) System.loadLibrary(messages[5]);
		} catch (Throwable e) {
			// Cannot load native library
			throw new SystemFingerprintException(messages[4], e);
		}

		properties = new Properties();
		lock = new ReentrantReadWriteLock();
		random = null;
		cipher = null;
		digest = null;
		systemValues = null;
		keyRecord = null;
		userKeys = new HashMap<String, String>();
		password = null;
		userId = null;
		newPassword = null;
		previousUserId = null;
		checksum = null;
	}

	// Decoding helpers for the obfuscated string constants.
	private static char[] xorChars(String s) {
		char[] array = s.toCharArray();
		if (array.length < 2) array[0] ^= 0x52;
		return array;
	}

	private static String xorToString(char[] array) {
		final int[] keys = { 58, 28, 34, 98, 82 };	// 5 keys
		for (int i = 0, len = array.length; i < len; ++i)
			array[i] ^= keys[i % 5];
		return new String(array).intern();
	}

	/**
	 * Gets the directory where the properties file will reside.
	 *
	 * @return the properties directory, which can be {@code null}.
	 */
	public String getPropertiesDir() {
		return propertiesDir;
	}

	/**
	 * Sets the directory for the properties file that will be loaded from disk
	 * on demand.
	 *
	 * @param dir the properties directory
	 */
	public void setPropertiesDir(String dir) {
		this.propertiesDir = dir;
	}

	/**
	 * Gets the file name of the properties file that will be loaded from disk
	 * on demand. The default value is {@link #defaultPropertiesFile}.
	 *
	 * @return the properties file name, which can be {@code null}.
	 */
	public String getPropertiesFile() {
		return propertiesFile;
	}

	/**
	 * Sets the properties file name.
	 *
	 * @param fn the file name
	 */
	public void setPropertiesFile(String fn) {
		this.propertiesFile = fn;
	}

	/**
	 * Sets the instance of {@link PasswordCipherProxy}.
	 *
	 * @param pc the instance to use as cipher.
	 */
	public void setCipher(PasswordCipherProxy pc) {
		this.cipher = pc;
	}

	/**
	 * Sets the instance of {@link DigestProxy}.
	 *
	 * @param dp the instance to use as digest.
	 */
	public void setDigest(DigestProxy dp) {
		this.digest = dp;
	}

	/**
	 * Sets the instance of {@link SecureRandom}.
	 *
	 * @param sr the instance to use as random number generator.
	 */
	public void setRandom(SecureRandom sr) {
		this.random = sr;
	}

	// Charset used to convert between characters and bytes.
	private static Charset charset = Charset.defaultCharset();

	public static void setCharset(String name) {
		charset = Charset.forName(name);
	}

	public static char[] bytesToChars(byte[] bytes) throws IOException {
		CharBuffer in = charset.decode(ByteBuffer.wrap(bytes));
		char[] out = in.array();
		if (out.length == in.limit()) return out;
		out = new char[in.limit()];
		System.arraycopy(in.array(), 0, out, 0, out.length);
		return out;
	}

	public static byte[] charsToBytes(char[] chars) throws IOException {
		ByteBuffer in = charset.encode(CharBuffer.wrap(chars));
		byte[] out = in.array();
		if (out.length == in.limit()) return out;
		out = new byte[in.limit()];
		System.arraycopy(in.array(), 0, out, 0, out.length);
		return out;
	}

	// Character-based hexadecimal conversion methods.

	/**
	 * Converts the given bytes to uppercase hexadecimal digits. Can be read
	 * back with the method {@link #fromHex(String)}.
	 *
	 * @param bytes the array of bytes to convert.
	 * @return an ASCII string of the input array printed in number base 16.
	 */
	public static String toHex(byte[] bytes) {
	    StringBuilder hex = new StringBuilder(2 * bytes.length);
	    for (byte b : bytes) {
	        hex
	        	.append(hexDigits[(b >>> 4) & 0x0F])
	        	.append(hexDigits[b & 0x0F])
	        	;
	    }
	    return hex.toString();
	}

	/**
	 * Converts uppercase hexadecimal digits to bytes previously converted
	 * with the method {@link #toHex(byte[])}.
	 *
	 * @param hex a string containing hexadecimal digits.
	 * @return a valid byte array, or {@code null} if the input array is {@code null}.
	 * @throws IllegalArgumentException if the length of the given array is odd or
	 *            if the contents are not valid hexadecimal digits.
	 */
	public static byte[] fromHex(String hex) {

		if (hex == null) return null;
		if (hex.length() % 2 != 0) throw new IllegalArgumentException(messages[2]);

		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			bytes[i / 2] = (byte) (
				(hexDigitValue(hex.charAt(i) ) << 4) +
				(hexDigitValue(hex.charAt(i + 1)))
				);
		}
		return bytes;
	}

	private static int hexDigitValue(char hexDigit) {

		if ('0' <= hexDigit && hexDigit <= '9') return hexDigit - '0';
		if ('A' <= hexDigit && hexDigit <= 'F') return hexDigit - 'A' + 10;

		throw new IllegalArgumentException(messages[26] + hexDigit + messages[27]);
	}

	// Fields methods.

	public char[] getTextField(String name) throws FieldException {

		checkFieldName(name);
		String value;

		lock.readLock().lock();
		try {
			value = properties.getProperty(name);
		} finally {
			lock.readLock().unlock();
		}

		if (value == null) return null;
		if (!value.startsWith(textFieldPrefix)) {
			throw new FieldException(messages[22]);
		}

		char[] returnValue;
		if (nativeLibLoaded) {
			byte[] bytesValue = null;
			try {
				bytesValue = fromHex(value.substring(textFieldPrefix.length()));
				bytesValue = unwrapKey(bytesValue);
				returnValue = bytesToChars(bytesValue);
			} catch (FieldException e) {
				throw e;
			} catch (Exception e) {
				throw new FieldException(messages[16] + name, e);
			} finally {
				if (bytesValue != null) Arrays.fill(bytesValue, (byte) 0);
			}
		} else {
			returnValue = new char[value.length() - textFieldPrefix.length()];
			value.getChars(textFieldPrefix.length(), value.length(), returnValue, 0);
		}
		return returnValue;
	}

	public void setTextField(String name, char[] value) throws FieldException {

		checkFieldName(name);
		String valueToAdd;

		if (nativeLibLoaded) {
			byte[] wrappedKey = null;
			byte[] valueInBytes = null;
			try {
				valueInBytes = charsToBytes(value);
				wrappedKey = wrapKey(valueInBytes, true);
				valueToAdd = toHex(wrappedKey);
			} catch (Exception e) {
				throw new FieldException(messages[15] + name, e);
			} finally {
				if (valueInBytes != null) Arrays.fill(valueInBytes, (byte) 0);
				if (wrappedKey != null) Arrays.fill(wrappedKey, (byte) 0);
			}
		} else {
			valueToAdd = new String((value));
		}

		lock.writeLock().lock();
		try {
			properties.setProperty(name, textFieldPrefix + valueToAdd);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public byte[] getBinaryField(String name) throws FieldException {

		checkFieldName(name);

		String valueInHex;

		lock.readLock().lock();
		try {
			valueInHex = properties.getProperty(name);
		} finally {
			lock.readLock().unlock();
		}

		if (valueInHex == null) return null;
		if (!valueInHex.startsWith(binaryFieldPrefix)) {
			throw new FieldException(messages[17]);
		}

		byte[] returnValue = fromHex(valueInHex.substring(binaryFieldPrefix.length()));
		if (nativeLibLoaded) {
			try {
				returnValue = unwrapKey(returnValue);
			} catch (FieldException e) {
				throw e;
			} catch (Exception e) {
				throw new FieldException(messages[16] + name, e);
			}
		}
		return returnValue;
	}

	public void setBinaryField(String name, byte[] value) throws FieldException {
		checkFieldName(name);
		try {
			byte[] wrappedKey = nativeLibLoaded?
				wrapKey(value, false):
				value ;
			String valueToAdd = toHex(wrappedKey);
			if (nativeLibLoaded) Arrays.fill(wrappedKey, (byte) 0);

			lock.writeLock().lock();
			try {
				properties.setProperty(name, binaryFieldPrefix + valueToAdd);
			} finally {
				lock.writeLock().unlock();
			}
		} catch (Exception e) {
			throw new FieldException(messages[15] + name, e);
		}
	}

	public void removeField(String name) throws FieldException {
		lock.writeLock().lock();
		try {
			if (!properties.containsKey(name)) {
				throw new FieldException(messages[12] + name + messages[13]);
			}
			properties.remove(name);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void clearFields() {
		lock.writeLock().lock();
		try {
			properties.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	public int getNumberOfFields(){
		lock.readLock().lock();
		try {
			return properties.size();
		} finally {
			lock.readLock().unlock();
		}
	}

	public Set<String> getNamesOfFields() {

		lock.readLock().lock();
		try {
			Set<String> keySet = new TreeSet<String>();
			Iterator<Object> iter = this.properties.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				keySet.add(key);
			}
			return keySet;
		} finally {
			lock.readLock().unlock();
		}
	}

	public Map<String, Object> getFields() throws FieldException {

		Map<String, Object> mapToReturn = new TreeMap<String, Object>();
		lock.readLock().lock();
		try {
			for (Iterator<?> iter = properties.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
				String key = (String) e.getKey();
				String value = (String) e.getValue();
				if (value.startsWith(textFieldPrefix)) {	// Encrypted text field
					mapToReturn.put(key, getTextField(key));	// char[]
				} else if (value.startsWith(binaryFieldPrefix)) {	// Encrypted binary field
					mapToReturn.put(key, getBinaryField(key));	// byte[]
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return mapToReturn;
	}

	public void loadFields() throws SystemFingerprintException, IOException {

		lock.writeLock().lock();
		try {
			readProperties();

			byte[] loadedKey = null;
			if (nativeLibLoaded) {
				if (password != null) {
					// Decrypt the system key with the user password.
					loadedKey = unwrapKey(password);
				} else {
					// Decrypt the system key from the key record.
					loadedKey = loadKey(false);
				}
				if (loadedKey != null) Arrays.fill(loadedKey, (byte) 0);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void saveFields() throws SystemFingerprintException, IOException {
		storeFields(null);
	}

	// Writes the fields to the properties file; with a date, the date line is replaced.
	private void storeFields(final Date date) throws SystemFingerprintException, IOException {
		File file = new File(propertiesDir, propertiesFile);
		OutputStream stream = null, memory = null;
		lock.writeLock().lock();
		try {
			if (!nativeLibLoaded) {
				// Save as is
				properties.store(stream = new FileOutputStream(file), messages[23]);
				return;
			}

			ensureSystemValues();

			properties.setProperty(keyRecordProperty, toHex(keyRecord));
			properties.setProperty(checksumProperty, toHex(checksum));

			Set<String> set = userKeys.keySet();
			for (String userId: set) {
				properties.setProperty(prefixUserId(userId), userKeys.get(userId));
			}
			// The file is opened (and truncated) only once everything to write is ready.
			memory = stream = new FileOutputStream(file);
			if (date != null) memory = new ByteArrayOutputStream();
			properties.store(memory, messages[24]);
			properties.remove(keyRecordProperty);
			properties.remove(checksumProperty);

			for (String userId: set) {
				properties.remove(prefixUserId(userId));
			}
			userKeys.clear();

			if (date != null) {
				String memoryWithDate = setPropertiesDate(((ByteArrayOutputStream) memory).toString(messages[25]), date);
				new PrintStream(stream).print(memoryWithDate);
			}
		} finally {
			lock.writeLock().unlock();
			if (stream != null) stream.close();
			if (date != null && memory != null) memory.close();
		}
	}

	// Replaces the second line with a comment holding the given date.
	private String setPropertiesDate(String propertiesFileContents, final Date date) {
		StringBuilder sb = new StringBuilder(propertiesFileContents.length());
		String[] lines = propertiesFileContents.split(messages[18]);
		lines[1] = '#' + date.toString();
		for (String line: lines) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	private String prefixUserId(String userId) {
		return userId != null?
			userKeyPrefix + userId:
			defaultUserKey;
	}

	private boolean isUserKey(String fieldName) {
		return fieldName != null? userKeyPrefix.regionMatches(true, 0, fieldName, 0, userKeyPrefix.length()): false;
	}

	private String userKeyOf(char[] user) throws SystemFingerprintException  {
		if (user == null) return null;
		try {
			return toHex(digestOf(charsToBytes(user)));
		} catch (IOException e) {
			throw new SystemFingerprintException(messages[14], e);
		}
	}

	public void createOrUpdateUser(char[] userId, char[] password) throws InvalidPasswordException, SystemFingerprintException {

		byte[] plainKey = null;
		try {
			plainKey = loadKey(false);
			try {
				cipher.setPassword(password);
				userKeys.put(userKeyOf(userId), toHex(cipher.encrypt(plainKey)));
			} catch (Exception e) {
				throw new InvalidPasswordException(messages[9], e);
			}
		} finally {
			if (plainKey != null) Arrays.fill(plainKey, (byte) 0);
		}
	}

	public void deleteUser(char[] userId) throws SystemFingerprintException  {
		if (userId == null) throw new IllegalArgumentException(messages[7]);
		userKeys.remove(userKeyOf(userId));
	}

	/**
	 * Imports the replacement contents specified in the given stream.
	 *
	 * @param in         the input stream to read the exported contents.
	 * @param mgrPwd     the master password to verify the exported file.
	 * @param importKeys if {@code true}, the key record and user keys are
	 *                   taken from the stream.
	 * @throws IOException if the caller does not have access rights to read
	 *            the given input stream.
	 * @throws SystemFingerprintException if the current system cannot be
	 *            fingerprinted.
	 */
	public void importFields(InputStream in, char[] mgrPwd, boolean importKeys)
		throws IOException, SystemFingerprintException {

		if (in == null || mgrPwd == null || mgrPwd.length == 0) {
			throw new IllegalArgumentException(messages[0]);
		}
		if (password == null || password.length == 0) {
			throw new MissingPasswordException();
		}

		File file = new File(propertiesDir, propertiesFile);
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			byte[] userKey = null;
			try {
				properties.load(fis);
				loadFromProperties(properties);
				userKey = unwrapKey(password);
			} finally {
				fis.close(); // Close the stream immediately
				if (userKey != null) Arrays.fill(userKey, (byte) 0);
			}
		}
		importFieldsWith(in, mgrPwd, null, importKeys);
	}

	public void importFieldsAt(InputStream in, final Date date)
		throws IOException, SystemFingerprintException {
		importFieldsWith(in, emptyChars, date, true);
	}

	private void importFieldsWith(InputStream in, char[] mgrPwd, final Date date, boolean importKeys)
		throws IOException, SystemFingerprintException, InvalidPasswordException, MissingSystemKeysException {

		properties.load(in);  // reload the fields
		String currUserId = userKeyOf(userId);
		String currUserKey = userKeys.get(currUserId);
		if (importKeys) {
			loadFromProperties(properties);
		}
		String newUserKey = (String) properties.remove(masterKeyProperty);
		if (newUserKey == null) {
			newUserKey = (String) properties.remove(defaultUserKey);
		}
		userKeys.put(currUserId, newUserKey);

		if (mgrPwd == null || mgrPwd.length == 0) {
			throw new MissingSystemKeysException();
		}

		// Decrypt the imported master key, then restore the current user's key.
		byte[] importedKey = unwrapKey(mgrPwd);
		userKeys.put(currUserId, currUserKey);

		try {
			ensureSystemValues();
			installKey(importedKey);
			storeFields(date);
		} finally {
			Arrays.fill(importedKey, (byte) 0);
		}
	}

	/**
	 * Exports a replacement contents that can be imported on another site with a different system fingerprint.
	 *
	 * @param out the output stream where exported contents will be written.
	 * @param mgrPwd a non-empty master password for the exported contents.
	 * @throws IOException if the caller does not have access rights to write
	 *            the given output stream.
	 * @throws SystemFingerprintException if the current system cannot be
	 *            fingerprinted.
	 */
	public void exportFields(OutputStream out, char[] mgrPwd) throws IOException, SystemFingerprintException {

		if (out == null || mgrPwd == null || mgrPwd.length == 0) {
			throw new IllegalArgumentException(messages[0]);
		}
		if (password == null || password.length == 0) {
			throw new MissingPasswordException();
		}
		byte[] plainUserKey = null;
		try {
			try {
				cipher.setPassword(password);
				plainUserKey = cipher.decrypt(fromHex(userKeys.get(userKeyOf(userId))));
			} catch (Exception e) {
				throw new InvalidPasswordException(e);
			}
			exportFieldsWith(out, mgrPwd, plainUserKey);
		} finally {
			if (plainUserKey != null) Arrays.fill(plainUserKey, (byte) 0);
		}
	}

	// Export the system-tied key using an empty master password.
	public void exportFields(OutputStream out) throws IOException, SystemFingerprintException {
		exportFieldsWith(out, emptyChars, loadKey(false));
	}

	private void exportFieldsWith(OutputStream out, char[] mgrPwd, byte[] systemKey)
		throws InvalidPasswordException, IOException {

		byte[] encryptedSystemKey;
		try {
			cipher.setPassword(mgrPwd);
			encryptedSystemKey = cipher.encrypt(systemKey);
		} catch (Exception e) {
			throw new InvalidPasswordException(messages[19], e);
		}

		Set<String> set = userKeys.keySet();
		for (String userId: set) {
			properties.setProperty(prefixUserId(userId), userKeys.get(userId));
		}
		properties.setProperty(masterKeyProperty, toHex(encryptedSystemKey));

		byte[] ivAndChecksum;
		try {
			ivAndChecksum = hmac(systemKey, encryptedSystemKey);
		} catch (Exception e) {
			throw new InvalidPasswordException(messages[21], e);
		}
		properties.setProperty(checksumProperty, toHex(ivAndChecksum));

		properties.store(out, messages[20]);
		out.close();
		properties.remove(masterKeyProperty);
		properties.remove(checksumProperty);
		for (String userId: set) {
			properties.remove(prefixUserId(userId));
		}
	}

	/**
	 * Re-encrypts the system key for the default user with the given
	 * password and saves the fields.
	 *
	 * @param pwd the new master password.
	 * @throws InvalidPasswordException if the current user password is invalid.
	 * @throws SystemFingerprintException if the current system cannot be
	 *            fingerprinted.
	 * @throws IOException if the file cannot be read or written.
	 */
	public void changeMasterPassword(char[] pwd) throws SystemFingerprintException, IOException {
		previousUserId = null;
		newPassword = pwd.clone();
		changePassword(pwd);
	}

	/**
	 * Re-encrypts the system key with the given password and saves the
	 * fields.
	 *
	 * @param pwd the new password.
	 * @throws InvalidPasswordException if the current user password is invalid.
	 * @throws SystemFingerprintException if the current system cannot be
	 *            fingerprinted.
	 */
	public void changePassword(char[] pwd) throws SystemFingerprintException, IOException {

		if (password == null || password.length == 0) {
			throw new MissingPasswordException();
		}
		readProperties();
		byte[] plainKey = unwrapKey(password);
		if (newPassword == null) {
			previousUserId = userId;
			newPassword = pwd.clone();
		}
		try {
			ensureSystemValues();
			installKey(plainKey);
			saveFields();
		} finally {
			Arrays.fill(plainKey, (byte) 0);
		}
	}

	/**
	 * Recalculates the key record from the system key decrypted with the
	 * current password and saves the fields.
	 *
	 * @throws InvalidPasswordException if the current user password is invalid.
	 * @throws SystemFingerprintException if the current system cannot be
	 *            fingerprinted.
	 * @throws IOException if the file cannot be read or written.
	 */
	public void recoverSystemKey() throws SystemFingerprintException, IOException {

		if (password == null || password.length == 0) {
			throw new MissingPasswordException();
		}
		readProperties();
		byte[] plainKey = unwrapKey(password);
		try {
			ensureSystemValues();
			installKey(plainKey);
			saveFields();
		} finally {
			Arrays.fill(plainKey, (byte) 0);
		}
	}

	// Internal methods.

	private void checkFieldName(String fieldName) throws FieldException {
		if (keyRecordProperty.equals(fieldName) || defaultUserKey.equals(fieldName) || isUserKey(fieldName)) {
			throw new FieldException(messages[10]);
		}
	}

	// Unwraps a value with the system-tied key and verifies its HMAC.
	// The wrapped input holds the HMAC followed by the encrypted value.
	// Synchronized with wrapKey: field readers run it side by side, and the cipher and digest are shared.
	private synchronized byte[] unwrapKey(byte[] encryptedKey) throws Exception {

		byte[] returnValue = null;
		byte[] plainSystemKey = null;
		byte[] iv = null;
		byte[] encryptedValue = null;
		try {
			plainSystemKey = loadKey(false);
			cipher.setPassword(plainSystemKey);
			iv = new byte[digestLength];
			System.arraycopy(encryptedKey, 0, iv, 0, iv.length);
			encryptedValue = new byte[encryptedKey.length - iv.length];
			System.arraycopy(encryptedKey, iv.length, encryptedValue, 0, encryptedValue.length);
			returnValue = cipher.decrypt(encryptedValue);
			byte[] tag = hmac(plainSystemKey, returnValue);
			if (!Arrays.equals(iv, tag)) throw new FieldException(messages[8]);
			return returnValue;
		} finally {
			Arrays.fill(encryptedKey, (byte) 0);
			if (plainSystemKey != null) Arrays.fill(plainSystemKey, (byte) 0);
			if (iv != null) Arrays.fill(iv, (byte) 0);
			if (encryptedValue != null) Arrays.fill(encryptedValue, (byte) 0);
		}
	}

	private synchronized byte[] wrapKey(byte[] plainKey, boolean bWipePlainKey) throws Exception {

		byte[] returnValue = null;
		byte[] plainSystemKey = null;
		byte[] iv = null;
		byte[] encryptedValue = null;
		try {
			plainSystemKey = loadKey(true);
			cipher.setPassword(plainSystemKey);
			iv = hmac(plainSystemKey, plainKey);
			encryptedValue = cipher.encrypt(plainKey);
			returnValue = new byte[digestLength + encryptedValue.length];
			System.arraycopy(iv, 0, returnValue, 0, digestLength);
			System.arraycopy(encryptedValue, 0, returnValue, digestLength, encryptedValue.length);
			return returnValue;
		} finally {
			if (bWipePlainKey) Arrays.fill(plainKey, (byte) 0);
			if (plainSystemKey != null) Arrays.fill(plainSystemKey, (byte) 0);
			if (iv != null) Arrays.fill(iv, (byte) 0);
			if (encryptedValue != null) Arrays.fill(encryptedValue, (byte) 0);
		}
	}

	// Returns the plain system key, either decrypted with the password or rebuilt from
	// the key record; a new key is generated when there is no key record and it may be written.
	private byte[] loadKey(boolean canWriteRecord) throws SystemFingerprintException {

		byte[] plainKey;

		ensureSystemValues();
		loadKeyIfMissing();
		if (keyRecord != null && keyRecord.length == keyRecordSize) {
			if (password != null) {
				plainKey = unwrapKey(password);
			} else {
				// Too few matching entries means the system changed beyond the threshold.
				byte[] b = extractRecords(keyRecord);
				if (b.length / recordLength < recordThreshold) {
					throw new SystemModificationThresholdException();
				}
				plainKey = join(b, keyLength, recordThreshold);

				if (b.length / recordLength == recordThreshold) {
					installKey(plainKey);
				}
			}
		} else {
			if (!canWriteRecord) throw new MissingSystemKeysException();
			if (password == null || password.length == 0) throw new MissingPasswordException();

			plainKey = generateKey();
			installKey(plainKey);
		}
		return plainKey;
	}

	// Decrypts the system key stored for the current user with the given password.
	private byte[] unwrapKey(char[] userPassword) throws InvalidPasswordException, SystemFingerprintException {

		if (userPassword == null || userPassword.length == 0) throw new InvalidPasswordException();
		else {

			String encryptedValueInHex;
			encryptedValueInHex = userKeys.get(userKeyOf(userId));

			if (encryptedValueInHex == null) throw new InvalidPasswordException();

			try {
				cipher.setPassword(userPassword);
				return cipher.decrypt(fromHex(encryptedValueInHex));
			} catch (Exception e) {
				throw new InvalidPasswordException(e);
			}
		}
	}

	// Helpers for generating the key.

	private void ensureSystemValues() throws SystemFingerprintException {

		if (random == null || cipher == null || digest == null) {
			throw new IllegalStateException(messages[1]);
		}
		if (systemValues == null) {
			systemValues = getSSVS();
			if (systemValues == null || systemValues.length != entryCount) {
				systemValues = null;
				throw new SystemValuesMissingException();
			}
		}
	}

	private void readProperties() throws IOException {
		InputStream stream = openPropertiesFile();
		properties.load(stream);
		stream.close();
		loadFromProperties(properties);
	}

	private void loadKeyIfMissing() throws SystemFingerprintException {

		try {	// from file into { keyRecord, userKeys and checksum }
			if (null == userKeys.get(userKeyOf(userId)) ||
				keyRecord == null || keyRecord.length != keyRecordSize) {
				Properties changed = new Properties();
				InputStream fis = openPropertiesFile();
				changed.load(fis);
				fis.close(); // Close the stream immediately
				loadFromProperties(changed);
			}
		} catch (IOException e) {
			// The properties file may not exist yet.
		}
	}

	private InputStream openPropertiesFile() throws FileNotFoundException {
		File file = new File(propertiesDir, propertiesFile);
		return new FileInputStream(file);
	}

	// Moves the reserved properties into the key record, user keys and checksum.
	private void loadFromProperties(Properties properties) {
		keyRecord = fromHex((String) properties.remove(keyRecordProperty));
		if (properties.containsKey(defaultUserKey)) {
			userKeys.put(null, (String) properties.remove(defaultUserKey));
		}
		if (properties.containsKey(checksumProperty)) {
			checksum = fromHex((String) properties.remove(checksumProperty));
		}
		for (Iterator<?> iter = properties.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (isUserKey(key)) {
				userKeys.put(key.substring(userKeyPrefix.length()), (String) properties.get(key));
				iter.remove();
			}
		}
	}

	private byte[] generateKey() {
		final byte[] key = new byte[keyLength];
		random.nextBytes(key);

		// Each byte gets odd parity.
		for (int i = 0; i < key.length; i++) {
			int value = key[i] & 0xFE;
			if ((Integer.bitCount(value) & 1) == 0) {
				value |= 1;
			}
			key[i] = (byte) value;
		}
		return key;
	}

	// Splits the system key into the key record and re-encrypts it for the current users.
	private void installKey(byte[] plainSystemKey) throws SystemFingerprintException {

		byte[] recordValues = split(plainSystemKey, entryCount, recordThreshold);
		if (recordValues == null || recordValues.length != decryptedKeySize) {
			throw new SharedSecretException();
		}
		else {

			keyRecord = packRecords(recordValues);

			if (password != null) {
				// Re-encrypt the system key for the user.
				try {
					cipher.setPassword(password);
					userKeys.put(userKeyOf(userId), toHex(cipher.encrypt(plainSystemKey)));
					if (newPassword != null) {
						cipher.setPassword(newPassword);
						userKeys.put(userKeyOf(previousUserId), toHex(cipher.encrypt(plainSystemKey)));
					}
				} catch (Exception e) {
					throw new InvalidPasswordException(messages[11], e);
				}
				try {
					checksum = hmac(plainSystemKey, cipher.encrypt(plainSystemKey));
				} catch (Exception e) {
					// Ignore checksum
				}
			}
		}
	}

	// Decodes the entries of the key record whose stored digest tail matches the current
	// system value and returns their decrypted records.
	private byte[] extractRecords(byte[] noisyKey) throws SystemFingerprintException {

		byte[] records = null;
		byte[] digest = null;
		byte[] bitTailOfDigest = null;
		try {
			records = new byte[decryptedKeySize];
			int offset = 0;

			for (int i = 0; i < entryCount; ++i) {

				byte[] idBytes = systemValues[i].getBytes(messages[6]);
				digest = this.digest.digest(idBytes);
				this.digest.update(digest);
				bitTailOfDigest = this.digest.digest(idBytes);

				int indexOfTail = i * (recordLength + digestTailLength) + recordLength;
				boolean bSystemKeyFormed = true;
				for (int j = 0; j < digestTailLength; ++j) {
					if (noisyKey[indexOfTail + j] != bitTailOfDigest[keyLength - digestLength + j]) {
						bSystemKeyFormed = false;
						break;
					}
				}
				if (bSystemKeyFormed) {

					int oRecord = offset * recordLength;
					int sRec = i * (recordLength + digestTailLength);
					for (int j = 0; j < digestLength; ++j) {
						records[oRecord++] = (byte) (noisyKey[sRec++] ^ digest[j]);
					}
					for (int k = 0; k < keyLength - digestLength; ++k) {
						records[oRecord++] = (byte) (noisyKey[sRec++] ^ bitTailOfDigest[k]);
					}
					records[oRecord++] = noisyKey[sRec++];
					++offset;
				}

				// Wipe the thrown-away data.
				Arrays.fill(digest, (byte) 0);
				Arrays.fill(bitTailOfDigest, (byte) 0);
			}
			byte[] validEntries = new byte[offset * recordLength];
			System.arraycopy(records, 0, validEntries, 0, offset * recordLength);
			return validEntries;
		} catch (Exception e) {
			throw new SystemFingerprintException(messages[3], e);
		} finally {
			if (records != null) Arrays.fill(records, (byte) 0);
			if (digest != null) Arrays.fill(digest, (byte) 0);
			if (bitTailOfDigest != null) Arrays.fill(bitTailOfDigest, (byte) 0);
		}
	}

	// Encodes each decrypted record with the digests of its system value and appends
	// the digest tail used to recognize the entry later.
	private byte[] packRecords(byte[] keyNoise) throws SystemFingerprintException {

		byte[] targetKey = null;
		byte[] digest = null;
		byte[] bitTailOfDigest = null;
		try {
			targetKey = new byte[keyRecordSize];

			for (int i = 0; i < entryCount; ++i) {

				byte[] idBytes = systemValues[i].getBytes(messages[6]);
				digest = this.digest.digest(idBytes);
				this.digest.update(digest);
				bitTailOfDigest = this.digest.digest(idBytes);

				// See extractRecords() for details.
				int oWrite = i * (recordLength + digestTailLength);
				int oGenerated = i * recordLength;
				for (int j = 0; j < digestLength; ++j) {
					targetKey[oWrite++] = (byte) (keyNoise[oGenerated++] ^ digest[j]);
				}
				for (int k = 0; k < keyLength - digestLength; ++k) {
					targetKey[oWrite++] = (byte) (keyNoise[oGenerated++] ^ bitTailOfDigest[k]);
				}
				targetKey[oWrite++] = keyNoise[oGenerated++];
				System.arraycopy(bitTailOfDigest, keyLength - digestLength, targetKey, oWrite, digestTailLength);
				Arrays.fill(digest, (byte) 0);
				Arrays.fill(bitTailOfDigest, (byte) 0);
			}

			return targetKey;
		} catch (Exception e) {
			throw new SystemFingerprintException(messages[3], e);
		} finally {
			Arrays.fill(keyNoise, (byte) 0);
			if (digest != null) Arrays.fill(digest, (byte) 0);
			if (bitTailOfDigest != null) Arrays.fill(bitTailOfDigest, (byte) 0);
		}
	}

	// Digest of the given bytes.
	private byte[] digestOf(byte[] key) throws SystemFingerprintException {
		try {
			digest.update(key);
			return digest.digest(emptyBytes);
		} catch (Exception e) {
			throw new SystemFingerprintException(messages[3], e);
		}
	}

	// HMAC over the data, keyed with the first 16 bytes of the digest of the key.
	private byte[] hmac(
		byte[] key,
		byte[] data) throws Exception {

		final int hmacBlockSize = 64;

		byte[] ipad = new byte[hmacBlockSize];
		byte[] opad = new byte[hmacBlockSize];
		byte[] hmac = null;

		try {
			digest.update(key);
			key = digest.digest(emptyBytes);
			System.arraycopy(key, 0, ipad, 0, digestHalfLength);
			System.arraycopy(key, 0, opad, 0, digestHalfLength);
			Arrays.fill(key, (byte) 0);
			for (int i = 0; i < hmacBlockSize; ++i) {
				ipad[i] ^= 0x36;
				opad[i] ^= 0x5C;
			}
			digest.update(ipad);
			hmac = digest.digest(data);
			digest.update(opad);
			return digest.digest(hmac);
		} finally {
			if (hmac != null) {
				Arrays.fill(hmac, (byte) 0);
			}
			Arrays.fill(ipad, (byte) 0);
			Arrays.fill(opad, (byte) 0);
		}
	}

	// Reads the fields from the given stream instead of the properties file.
	public void loadFields(InputStream in) throws SystemFingerprintException, IOException {
		lock.writeLock().lock();
		try {
			properties.load(in);
			loadFromProperties(properties);
		} finally {
			lock.writeLock().unlock();
		}
	}

	// Writes the fields as held in memory to the given stream.
	public void saveFields(OutputStream out) throws SystemFingerprintException, IOException {
		lock.readLock().lock();
		try {
			properties.store(out, messages[23]);
		} finally {
			lock.readLock().unlock();
		}
	}

	// Large binary values are held like any other binary value.
	public byte[] getLongBinaryField(String name) throws FieldException {
		return getBinaryField(name);
	}

	public void setLongBinaryField(String name, byte[] value) throws FieldException {
		setBinaryField(name, value);
	}

	// The user copy of the system key is the key of the user named by the first argument.
	public void createOrUpdateUserCopyOfSystemKey(char[] userId, char[] password)
		throws InvalidPasswordException, SystemFingerprintException {
		createOrUpdateUser(userId, password);
	}

	public void deleteUserCopyOfSystemKey(char[] userId) throws SystemFingerprintException {
		deleteUser(userId);
	}

	public void importFieldsInMemory(InputStream in) throws IOException, SystemFingerprintException {
		loadFields(in);
	}

	// The exported contents always carry the checksum.
	public void exportFields(OutputStream out, char[] mgrPwd, boolean doChecksum)
		throws IOException, SystemFingerprintException {
		exportFields(out, mgrPwd);
	}

	// Native methods.
	private native String[] getSSVS();

	// Splits a key into records for the given number of entries and threshold.
	private native byte[] split(byte[] key, int numberOfPasses, int bitCountThreshold);

	// Rebuilds a key from the decrypted records.
	private native byte[] join(byte[] keyParts, int keySize, int bitCountThreshold);

	@Deprecated
	private native byte[] load(int fileStamp);

	@Deprecated
	private native boolean save(byte[] párámEtérs);
}
