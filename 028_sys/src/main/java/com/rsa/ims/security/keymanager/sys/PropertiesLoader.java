package com.rsa.ims.security.keymanager.sys;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Interface to encrypted configuration data.
 * <p>
 * When encryption is enabled, the properties file also holds three reserved
 * properties that contain the encoded system key, the password-encrypted key
 * and a check value for that key.
 */
public final class PropertiesLoader implements FieldsManager {
    private static final boolean encryptionEnabled = System.getProperty(deobfuscate(stringToChars("")), deobfuscate(stringToChars("")))
            .equals(deobfuscate(stringToChars("")));

    /**
     * The directory on the filesystem where the properties file is stored.
     */
    public static final String DEFAULT_PROP_DIR = System.getProperty(deobfuscate(stringToChars("")));

    private static final String defaultPropertiesFile = deobfuscate(stringToChars(""));

    //  Reserved property names, field prefixes and the header of the version 1 file
    private static final String systemKeyProperty = deobfuscate(stringToChars(""));
    private static final String passwordKeyProperty = deobfuscate(stringToChars(""));
    private static final String verifierProperty = deobfuscate(stringToChars(""));
    private static final String textPrefix = deobfuscate(stringToChars(""));
    private static final String binaryPrefix = deobfuscate(stringToChars(""));
    private static final String fileHeader = deobfuscate(stringToChars(""));

    private static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    private static final int keyLength = 32;
    private static final int slotSize = 1 + keyLength;
    private static final int checksumLength = 8;
    private static final int slotCount = 7;
    private static final int minimumSlots = 5;
    private static final int encodedKeyLength = (slotSize + checksumLength) * slotCount;
    private static final int sharesLength = slotSize * slotCount;
    private static final byte[] emptyBytes = {};

    private static final int hmacBlockSize = 64;
    private static final int digestLength = 16;
    private static final int macLength = digestLength + 4;

    //  Default to the system charset, overridden by user setting
    private static Charset charset = Charset.defaultCharset();

    //  instance state
    private String propertiesFile = defaultPropertiesFile;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Properties properties;
    private SecureRandom random;
    private PasswordCipherProxy cipher;
    private DigestProxy digest;
    private String[] systemValues;
    private byte[] encodedSystemKey;
    private byte[] encryptedKey;
    private byte[] keyCheck;
    private char[] password;

    /**
     * Creates a new {@code PropertiesLoader} for use without a password.
     *
     * @throws SystemFingerprintException  if a fatal error occurred
     */
    public PropertiesLoader() throws SystemFingerprintException {
        this(null);
    }

    /**
     * Creates a new {@code PropertiesLoader} with the given password.
     *
     * @param aPassword  the password to verify and use for encryption and decryption
     * @throws SystemFingerprintException  if a fatal error occurred
     */
    public PropertiesLoader(char[] aPassword) throws SystemFingerprintException {
        //  Load the JNI library
        try {
            if (encryptionEnabled) {
                System.loadLibrary(strings[11]);
            }
        }
        catch (Throwable exc) {
            throw new SystemFingerprintException(strings[10], exc);
        }

        //  Initialize the instance state
        properties = new Properties();
        random = null;
        cipher = null;
        digest = null;
        systemValues = null;
        encodedSystemKey = null;
        encryptedKey = null;
        keyCheck = null;
        password = (aPassword != null) ? aPassword.clone() : null;
    }

    /**
     * Returns the name of the file where the encrypted properties are stored.
     *
     * @return  the name of the file where the encrypted properties are stored
     */
    public String getPropertiesFile() {
        return propertiesFile;
    }

    /**
     * Changes the name of the file where the encrypted properties are stored.
     *
     * @param aPropertiesFile  the new file name for storing the properties
     */
    public void setPropertiesFile(String aPropertiesFile) {
        propertiesFile = aPropertiesFile;
    }

    /**
     * Sets the object responsible for encrypting and decrypting fields.
     *
     * @param aCipher  the {@link PasswordCipherProxy} this instance will use
     */
    public void setCipher(PasswordCipherProxy aCipher) {
        cipher = aCipher;
    }

    /**
     * Sets the object responsible for cryptographic hashing within this instance.
     *
     * @param aDigest  the {@link DigestProxy} this instance will use
     */
    public void setDigest(DigestProxy aDigest) {
        digest = aDigest;
    }

    /**
     * Sets the random number generator for creating the encryption key.
     * <p>
     * This method must be called before the keys can be loaded or created.
     *
     * @param aRandom  the {@link SecureRandom} this instance will use
     */
    public void setRandom(SecureRandom aRandom) {
        random = aRandom;
    }

    /**
     * Sets the character set to use when encrypting and decrypting values.
     *
     * @param charsetName  the name of a character set supported by Java
     */
    public static void setCharset(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    /**
     * Decodes a byte array into a character array using the configured character set.
     *
     * @param bytes  the bytes to decode
     * @return  the decoded character array
     * @throws IOException  if the bytes cannot be decoded
     */
    public static char[] bytesToChars(byte[] bytes) throws IOException {
        //  Convert to characters into array
        CharBuffer buffer = charset.decode(ByteBuffer.wrap(bytes));
        char[] chars = buffer.array();
        if (chars.length == buffer.limit())
            return chars;

        //  Truncate trailing characters if necessary
        char[] trimmed = new char[buffer.limit()];
        System.arraycopy(chars, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Encodes a character array into a byte array using the configured character set.
     *
     * @param chars  the characters to encode
     * @return  the encoded byte array
     * @throws IOException  if the chars cannot be encoded
     */
    public static byte[] charsToBytes(char[] chars) throws IOException {
        //  Convert to bytes into array
        ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars));
        byte[] bytes = buffer.array();
        if (bytes.length == buffer.limit())
            return bytes;

        //  Truncate trailing bytes if necessary
        byte[] trimmed = new byte[buffer.limit()];
        System.arraycopy(bytes, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Converts an array of bytes into a hexadecimal {@code String} for storage in a file.
     *
     * @param bytes  the bytes to be encoded
     * @return  the {@code bytes} encoded into a {@code String}
     */
    public static String toHex(byte[] bytes) {
        //  Encode each byte as two hex digits
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(hexDigits[(b >>> 4) & 0x0F]);
            hex.append(hexDigits[b & 0x0F]);
        }

        return hex.toString();
    }

    /**
     * Converts a hexadecimal {@code String} that was encoded with {@link #toHex toHex()} into an array of bytes.
     *
     * @param hex  a hexadecimal {@code String} representing encoded data
     * @return  the array of raw bytes encoded by {@code hex}, or null if {@code hex} is null
     * @throws IllegalArgumentException  if the supplied string is not valid hexadecimal
     */
    public static byte[] fromHex(String hex) {
        if (hex == null)  return null;
        if (hex.length() % 2 != 0)  throw new IllegalArgumentException(strings[14]);

        //  Recover each 2-digit pair as a byte
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte)((hexValue(hex.charAt(i)) << 4) + hexValue(hex.charAt(i + 1)));
        }

        return bytes;
    }

    /**
     * Returns the numeric value of the specified hexadecimal digit.
     *
     * @param hexChar  a hexadecimal digit ([0-9A-F])
     * @return  the numeric value of {@code hexChar}
     * @throws IllegalArgumentException  if the supplied character is not valid hexadecimal
     */
    private static int hexValue(char hexChar) {
        if ('0' <= hexChar && hexChar <= '9')
            return (hexChar - '0');
        if ('A' <= hexChar && hexChar <= 'F')
            return (10 + hexChar - 'A');

        throw new IllegalArgumentException(strings[12] + hexChar + strings[13]);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //  Interface methods
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a decrypted text field.
     *
     * @param aKey  the key of the field to read
     * @return  the decrypted data associated with {@code aKey} as a {@code char[]}, or null if it does not exist
     * @throws FieldException  if the field contains invalid data or cannot be read or decrypted
     */
    @Override
    public char[] getTextField(String aKey) throws FieldException {
        checkNotReserved(aKey);
        String hex;

        //  Load hex from the properties
        lock.readLock().lock();
        try {
            hex = properties.getProperty(aKey);
        }
        finally {
            lock.readLock().unlock();
        }

        //  Return null if the property is missing
        if (hex == null)
            return null;

        //  Verify that the field is a text field
        if (!hex.startsWith(textPrefix))
            throw new FieldException(strings[6]);

        //  Recover the value from hex as a char array
        char[] value;
        if (encryptionEnabled) {
            byte[] bytes = null;
            try {
                bytes = fromHex(hex.substring(textPrefix.length()));
                bytes = decryptAndVerify(bytes);
                value = bytesToChars(bytes);
            }
            catch (FieldException exc) {
                throw exc;
            }
            catch (Exception exc) {
                throw new FieldException(strings[5] + aKey, exc);
            }
            finally {
                if (bytes != null)
                    Arrays.fill(bytes, (byte)0);
            }
        }
        else {
            value = new char[hex.length() - textPrefix.length()];
            hex.getChars(textPrefix.length(), hex.length(), value, 0);
        }

        return value;
    }

    /**
     * Encrypts and stores a text field.
     *
     * @param aKey  the key under which the data will be stored
     * @param aValue  the data to be encrypted and saved
     * @throws FieldException  if the data could not be encrypted or written
     */
    @Override
    public void setTextField(String aKey, char[] aValue) throws FieldException {
        checkNotReserved(aKey);
        String hex;

        if (encryptionEnabled) {
            //  Encrypt the value
            byte[] bytes = null;
            try {
                bytes = charsToBytes(aValue);
                bytes = encryptAndWrap(bytes, true);

                //  Encode the encrypted bytes into a hex string
                hex = toHex(bytes);
            }
            catch (Exception exc) {
                throw new FieldException(strings[0] + aKey, exc);
            }
            finally {
                if (bytes != null)
                    Arrays.fill(bytes, (byte) 0);
            }
        }
        else {
            hex = new String(aValue);
        }

        //  Write the encrypted hex to the properties
        lock.writeLock().lock();
        try {
            properties.setProperty(aKey, textPrefix + hex);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns a decrypted binary field.
     *
     * @param aKey  the key of the field to read
     * @return  the decrypted data associated with {@code aKey} as a byte array, or null if it does not exist
     * @throws FieldException  if the field contains invalid data or cannot be read or decrypted
     */
    @Override
    public byte[] getBinaryField(String aKey) throws FieldException {
        checkNotReserved(aKey);
        String hex;

        //  Load hex from the properties
        lock.readLock().lock();
        try {
            hex = properties.getProperty(aKey);
        }
        finally {
            lock.readLock().unlock();
        }

        //  Return null if the property is missing
        if (hex == null)
            return null;

        //  Verify that the field is a binary field
        if (!hex.startsWith(binaryPrefix))
            throw new FieldException(strings[4]);

        //  Recover the value from hex as a byte array
        byte[] value = fromHex(hex.substring(binaryPrefix.length()));
        if (encryptionEnabled) {
            try {
                value = decryptAndVerify(value);
            }
            catch (FieldException exc) {
                throw exc;
            }
            catch (Exception exc) {
                throw new FieldException(strings[5] + aKey, exc);
            }
        }

        return value;
    }

    /**
     * Encrypts and stores a binary field.
     *
     * @param aKey  the key under which the data will be stored
     * @param aValue  the data to be encrypted and saved
     * @throws FieldException  if the data could not be encrypted or written
     */
    @Override
    public void setBinaryField(String aKey, byte[] aValue) throws FieldException {
        checkNotReserved(aKey);

        if (encryptionEnabled) {
            //  Encrypt the value
            try {
                aValue = encryptAndWrap(aValue, false);
            }
            catch (Exception exc) {
                throw new FieldException(strings[0] + aKey, exc);
            }
        }
        //  Encode the value into a hex string
        String hex = toHex(aValue);
        Arrays.fill(aValue, (byte) 0);

        //  Write the encrypted hex to the properties
        lock.writeLock().lock();
        try {
            properties.setProperty(aKey, binaryPrefix + hex);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Deletes a single field and its contents from the field map.
     *
     * @param aKey  the key of the field to delete
     * @throws FieldException  if the field does not exist
     */
    @Override
    public void removeField(String aKey) throws FieldException {
        lock.writeLock().lock();
        try {
            if (!properties.containsKey(aKey))
                throw new FieldException(strings[29] + aKey + strings[28]);
            properties.remove(aKey);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clears all fields from the field map.
     */
    public void clear() {
        lock.writeLock().lock();
        try {
            properties.clear();
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the number of fields in the field map.
     *
     * @return  the number of fields in the field map
     */
    @Override
    public int getNumberOfFields() {
        lock.readLock().lock();
        try {
            return properties.size();
        }
        finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Fetches a decrypted copy of all text and binary fields from the field map.
     *
     * @return  a map of all fields (mapping keys as Strings to values as Objects)
     * @throws FieldException  if an invalid property exists in the file
     */
    @Override
    public Map<String, Object> getFields() throws FieldException {
        Map<String, Object> map = new TreeMap<>();
        lock.readLock().lock();
        try {
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = (String) entry.getKey();
                String encoded = (String) entry.getValue();
                if (encoded.startsWith(textPrefix))
                    map.put(key, getTextField(key));
                else if (encoded.startsWith(binaryPrefix))
                    map.put(key, getBinaryField(key));
            }
        }
        finally {
            lock.readLock().unlock();
        }

        return map;
    }

    /**
     * Reads all fields from the properties file.
     * <p>
     * A file in the version 1 format is converted and saved in the current format.
     *
     * @throws SystemFingerprintException  if the keys could not be recovered
     * @throws IOException  if the properties file could not be read
     */
    @Override
    public void loadFields() throws SystemFingerprintException, IOException {
        lock.writeLock().lock();
        try {
            if (encryptionEnabled && migrateFromV1()) {
                //  Convert to v2 format and update the file
                saveFields();
                return;
            }

            //  Load properties and (maybe) keys from the file
            reloadProperties();

            //  If encryption is enabled, get all the keys
            byte[] key;
            if (encryptionEnabled) {
                key = unlockWithPassword(password);
                if (key == null)
                    key = obtainKey(false);
                if (key != null)
                    Arrays.fill(key, (byte)0);
            }
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Writes all fields to the properties file, overwriting any existing data.
     * <p>
     * When encryption is enabled, the file also receives the key material needed
     * to decrypt it. The location of the file may be chosen at runtime by calling
     * {@link #setPropertiesFile setPropertiesFile()}.
     *
     * @throws IOException  if the properties could not be written
     * @throws SystemFingerprintException  if the system values could not be read
     */
    @Override
    public void saveFields() throws SystemFingerprintException, IOException {
        File file = new File(DEFAULT_PROP_DIR, propertiesFile);
        FileOutputStream out = null;
        String comment;

        lock.writeLock().lock();
        try {
            if (!encryptionEnabled) {
                properties.store(out = new FileOutputStream(file), strings[15]);
                return;
            }

            //  Make sure the system values are available
            loadSystemValues();

            //  Add the secret data required to reconstruct the keys
            properties.setProperty(systemKeyProperty, toHex(encodedSystemKey));
            properties.setProperty(passwordKeyProperty, toHex(encryptedKey));
            properties.setProperty(verifierProperty, toHex(keyCheck));

            comment = strings[16];
            //  The file is opened (and truncated) only once everything to write is ready
            properties.store(out = new FileOutputStream(file), comment);

            //  Remove the secret data from the properties in memory
            properties.remove(PropertiesLoader.systemKeyProperty);
            properties.remove(PropertiesLoader.passwordKeyProperty);
            properties.remove(PropertiesLoader.verifierProperty);
        }
        finally {
            lock.writeLock().unlock();
            if (out != null)
                out.close();
        }
    }

    /**
     * Imports properties written by {@link #exportFields(java.io.OutputStream, char[]) exportFields()}.
     * <p>
     * The key of the imported data is unlocked with the export password, stored again
     * under the current password and this installation's system values, and the
     * properties file is written to disk.
     *
     * @param aStream  the incoming data stream
     * @param expPass  the password the data was exported with
     * @throws IOException  if the data could not be read or the properties could not be written
     * @throws SystemFingerprintException  if the key of the imported data could not be recovered
     */
    @Override
    public void importFields(InputStream aStream, char[] expPass) throws IOException, SystemFingerprintException {
        boolean flag = FieldException.traceFlag;
        if (aStream == null || expPass == null || expPass.equals(""))
            throw new IllegalArgumentException(strings[9]);

        if (password == null || password.equals(""))
            throw new MissingPasswordException();

        //  Load the exported fields and unlock their key with the export password
        properties.load(aStream);
        readKeyMaterial(properties);
        byte[] key = unlockWithPassword(expPass);

        if (key != null) {
            try {
                //  Encrypt with the current password and encode the shares
                loadSystemValues();
                storeKey(key);

                //  Write the properties file
                saveFields();
            }
            finally {
                Arrays.fill(key, (byte)0);
            }
        }
        else {
            if (encryptedKey == null || encryptedKey.equals("")) {
                throw new MissingSystemKeysException();
            }
            else {
                throw new InvalidPasswordException();
            }
        }
        if (SystemFingerprintException.traceCount != 0) {
            FieldException.traceFlag = !flag;
        }
    }

    /**
     * Exports properties in an encrypted format for {@link #importFields(java.io.InputStream, char[]) importFields()}.
     * <p>
     * The key is decrypted with the current password, encrypted again with {@code expPass}
     * and written to the stream together with the fields and a check value.
     *
     * @param aStream  the outgoing data stream
     * @param expPass  the password to protect the exported data with
     * @throws IOException  if the data could not be written
     * @throws SystemFingerprintException  if the key could not be decrypted or encrypted again
     */
    @Override
    public void exportFields(OutputStream aStream, char[] expPass) throws IOException, SystemFingerprintException {
        boolean flag = FieldException.traceFlag;
        if (aStream == null || expPass == null || expPass.equals(""))
            throw new IllegalArgumentException(strings[9]);

        if (password == null || password.equals(""))
            throw new MissingPasswordException();

        byte[] key = null;
        byte[] encryptedKey0;
        byte[] hash;
        try {
            try {
                //  Recover the old key
                cipher.setPassword(password);
                key = cipher.decrypt(encryptedKey);
            }
            catch (Exception exc) {
                throw new InvalidPasswordException(exc);
            }

            try {
                //  Encrypt with the export password
                cipher.setPassword(expPass);
                encryptedKey0 = cipher.encrypt(key);
            }
            catch (Exception exc) {
                throw new InvalidPasswordException(strings[8], exc);
            }

            try {
                //  Hash the encrypted key for comparison later
                hash = hmac(key, encryptedKey0);
            }
            catch (Exception exc) {
                throw new SystemFingerprintException(strings[3], exc);
            }
        }
        finally {
            if (key != null)
                Arrays.fill(key, (byte)0);
        }

        //  Add the password-encrypted key and key hash to the properties
        properties.setProperty(passwordKeyProperty, toHex(encryptedKey0));
        properties.setProperty(verifierProperty, toHex(hash));

        //  Write the properties to the stream
        properties.store(aStream, strings[7]);
        aStream.close();
        properties.remove(passwordKeyProperty);
        properties.remove(verifierProperty);
        if (flag) {
            int n = SystemFingerprintException.traceCount;
            ++n;
            SystemFingerprintException.traceCount = n;
        }
    }

    /**
     * Re-encrypts the properties with a different password.
     *
     * @param newPassword  the password to encrypt the properties with
     * @throws IOException  if the properties could not be saved to disk
     * @throws SystemFingerprintException  if the key could not be read from the properties
     */
    @Override
    public void changePassword(char[] newPassword) throws SystemFingerprintException, IOException {
        if (password == null || password.equals(""))
            throw new MissingPasswordException();

        //  Load from properties file (decrypting with the old password)
        reloadProperties();
        byte[] oldValue = unlockWithPassword(password);
        if (oldValue == null)
            throw new InvalidPasswordException();
        password = newPassword;

        //  Encrypt with the new password and save to disk
        try {
            loadSystemValues();
            storeKey(oldValue);
            saveFields();
        }
        finally {
            Arrays.fill(oldValue, (byte) 0);
        }
    }

    /**
     * Rebuilds the system key from the password-encrypted key and writes it to disk.
     *
     * @throws IOException  if the properties could not be written
     * @throws SystemFingerprintException  if the key could not be stored or the password could not be verified
     */
    @Override
    public void recoverSystemKey() throws SystemFingerprintException, IOException {
        if (password == null || password.equals(""))
            throw new MissingPasswordException();

        reloadProperties();
        byte[] key = unlockWithPassword(password);
        if (key == null)
            throw new InvalidPasswordException();

        try {
            loadSystemValues();
            storeKey(key);
            saveFields();
        }
        finally {
            Arrays.fill(key, (byte)0);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //  Support methods
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Throws a {@link FieldException} if a supplied key is reserved for internal use.
     *
     * @param key  a key for use with the {@link FieldsManager}
     * @throws FieldException  if the key is reserved for internal use
     */
    private void checkNotReserved(String key) throws FieldException {
        if (systemKeyProperty.equals(key) || passwordKeyProperty.equals(key) || verifierProperty.equals(key))
            throw new FieldException(strings[1]);
    }

    /**
     * Decrypts the supplied byte array and verifies its HMAC prefix.
     * Synchronized with encryptAndWrap: field readers run it side by side, and the cipher and digest are shared.
     *
     * @param input  a byte array containing the (encrypted, HMAC-prefixed) result of calling {@link #encryptAndWrap(byte[], boolean) encryptAndWrap()}
     * @return  the decrypted payload
     * @throws Exception  if anything goes wrong
     */
    private synchronized byte[] decryptAndVerify(byte[] input) throws Exception {
        byte[] key = null;
        byte[] hash = null;
        byte[] payload = null;
        try {
            key = obtainKey(false);
            cipher.setPassword(key);

            //  HMAC was prefixed to encrypted data. Trim and decrypt, then recompute HMAC for comparison.
            hash = new byte[macLength];
            System.arraycopy(input, 0, hash, 0, macLength);
            payload = new byte[input.length - macLength];
            System.arraycopy(input, macLength, payload, 0, payload.length);
            byte[] decrypted = cipher.decrypt(payload);

            if (!Arrays.equals(hash, hmac(key, decrypted)))
                throw new FieldException(strings[30]);

            return decrypted;
        }
        finally {
            Arrays.fill(input, (byte)0);
            if (key != null)
                Arrays.fill(key, (byte)0);
            if (hash != null)
                Arrays.fill(hash, (byte)0);
            if (payload != null)
                Arrays.fill(payload, (byte)0);
        }
    }

    /**
     * Prefixes the HMAC of a byte array to the encrypted byte array itself.
     *
     * @param input  a byte array containing data to be encrypted and checksummed
     * @param wipe  whether to clear the input array once encryption is complete
     * @return  the encrypted, HMAC-prefixed byte array representing {@code input}
     * @throws Exception  if anything goes wrong
     */
    private synchronized byte[] encryptAndWrap(byte[] input, boolean wipe) throws Exception {
        byte[] key = null;
        byte[] hash = null;
        byte[] payload = null;
        try {
            key = obtainKey(true);

            cipher.setPassword(key);
            hash = hmac(key, input);

            //  Encrypt, then prefix the HMAC to the encrypted data
            payload = cipher.encrypt(input);
            byte[] wrapped = new byte[macLength + payload.length];
            System.arraycopy(hash, 0, wrapped, 0, macLength);
            System.arraycopy(payload, 0, wrapped, macLength, payload.length);

            return wrapped;
        }
        finally {
            if (wipe)
                Arrays.fill(input, (byte)0);
            if (key != null)
                Arrays.fill(key, (byte)0);
            if (hash != null)
                Arrays.fill(hash, (byte)0);
            if (payload != null)
                Arrays.fill(payload, (byte)0);
        }
    }

    /**
     * Retrieves or creates the key used to encrypt the data.
     *
     * @param allowCreate  whether to allow creation if keys do not exist already
     * @return  the fixed-length 256-bit encryption/decryption key
     * @throws SystemFingerprintException  if the system key could not be loaded or created
     */
    private byte[] obtainKey(boolean allowCreate) throws SystemFingerprintException {
        byte[] key;
        loadSystemValues();

        ensureKeyMaterial();
        if (encodedSystemKey == null || encodedSystemKey.length != encodedKeyLength) {
            if (allowCreate) {
                if (password == null || password.equals(""))
                    throw new MissingPasswordException();

                key = generateRandomKey();
                storeKey(key);
            }
            else {
                throw new MissingSystemKeysException();
            }
        }
        else if (password != null && !password.equals("")) {
            key = unlockWithPassword(password);
        }
        else {
            byte[] shares = recoverShares(encodedSystemKey);
            if (shares.length / slotSize < minimumSlots)
                throw new SystemModificationThresholdException();

            key = join(shares, keyLength, minimumSlots);
            if (shares.length / slotSize == minimumSlots)
                storeKey(key);
        }

        return key;
    }


    private byte[] unlockWithPassword(char[] pw) throws InvalidPasswordException, SystemFingerprintException {
        if (encryptedKey == null || keyCheck == null) {
            return null;
        }

        byte[] key = null;
        if (pw != null) {
            try {
                //  Decrypt the key with the password
                cipher.setPassword(pw);
                key = cipher.decrypt(encryptedKey);
            }
            catch (Exception exc) {
                throw new InvalidPasswordException(exc);
            }

            try {
                //  Check the hash
                if (!Arrays.equals(hmac(key, encryptedKey), keyCheck))
                    throw new SystemFingerprintException(strings[19]);
            }
            catch (Exception exc) {
                if (key != null) {
                    Arrays.fill(key, (byte) 0);
                    key = null;
                }
            }
        }
        return key;
    }

    private void loadSystemValues() throws SystemFingerprintException {
        if (random == null || cipher == null || digest == null) {
            throw new IllegalStateException(strings[17]);
        }

        if (systemValues == null) {
            systemValues = getSSVS();
            if (systemValues == null || systemValues.length != slotCount) {
                systemValues = null;
                throw new SystemValuesMissingException();
            }
        }
    }

    private InputStream openPropertiesFile() throws FileNotFoundException {
        File file = new File(DEFAULT_PROP_DIR, propertiesFile);
        return new FileInputStream(file);
    }

    private void reloadProperties() throws IOException {
        InputStream in = openPropertiesFile();
        properties.load(in);
        in.close();

        readKeyMaterial(properties);
    }

    private void ensureKeyMaterial() {
        try {
            if (encryptedKey == null || encodedSystemKey == null || encodedSystemKey.length != encodedKeyLength) {
                Properties props = new Properties();
                InputStream in = openPropertiesFile();
                props.load(in);
                in.close();

                readKeyMaterial(props);
            }
        }
        catch (IOException ignore) {
        }
    }

    private void readKeyMaterial(Properties props) {
        encodedSystemKey = fromHex((String) props.remove(systemKeyProperty));
        encryptedKey = fromHex((String) props.remove(passwordKeyProperty));
        keyCheck = fromHex((String) props.remove(verifierProperty));
    }

    /**
     * Creates a random 32-byte key in which every byte has odd parity.
     *
     * @return  a random, fixed-length cryptographic key
     */
    private byte[] generateRandomKey() {
        byte[] key = new byte[keyLength];
        random.nextBytes(key);
        for (int i = 0; i < key.length; i++) {
            //  Use the low order bit to force odd parity
            int b = key[i] & 0xFE;
            if ((Integer.bitCount(b) & 1) == 0)
                ++b;
            key[i] = (byte) b;
        }

        return key;
    }

    private void storeKey(byte[] key) throws SystemFingerprintException {
        //  Split the key into 7 shares, any 5 of which recover it
        byte[] shares = split(key, slotCount, minimumSlots);
        if (shares == null || shares.length != sharesLength)
            throw new SharedSecretException();

        //  Mask the shares with the system values
        encodedSystemKey = buildEncodedKey(shares);

        //  Save a HMAC of the key to verify the user's password
        if (password != null) {
            try {
                //  Encrypt the key with the password
                cipher.setPassword(password);
                encryptedKey = cipher.encrypt(key);
            }
            catch (Exception exc) {
                throw new InvalidPasswordException(strings[2], exc);
            }

            try {
                //  HMAC the ciphertext with the key for comparison later
                keyCheck = hmac(key, encryptedKey);
            }
            catch (Exception exc) {
                throw new SystemFingerprintException(strings[3], exc);
            }
        }
    }

    /**
     * Decrypts and verifies 0-7 shares of the system key.
     * <p>
     * Only the shares whose system values still match are returned; at least 5 are needed to join the key.
     *
     * @param keys  the share array read from the {@code encodedSystemKey} property
     * @return  an array of raw key shares suitable for calling into {@link #join join()}
     * @throws SystemFingerprintException  if key recovery failed for any reason
     */
    private byte[] recoverShares(byte[] keys) throws SystemFingerprintException {
        byte[] shares = null;
        byte[] systemKey = null;
        byte[] systemHash = null;
        try {
            //  Create a 231-byte share array with no delimiters
            shares = new byte[sharesLength];
            int count = 0;

            for (int i = 0; i < slotCount; i++) {
                //  Compute the two values required to decrypt slot [i]
                byte[] systemValue = this.systemValues[i].getBytes(strings[20]);
                systemKey = digest.digest(systemValue);

                //  Hash again, keyed by the first digest
                digest.update(systemKey);
                systemHash = digest.digest(systemValue);

                //  Compare the 8 check bytes stored after slot [i] to determine if it still matches this system
                int checkOffset = i * (slotSize + checksumLength) + slotSize;
                boolean occupied = true;
                for (int j = 0; j < checksumLength; j++) {
                    if (keys[checkOffset + j] != systemHash[12 + j]) {
                        occupied = false;
                        break;
                    }
                }

                if (occupied) {
                    //  Unmask the first 20 bytes with the digest, the next 12 with the second hash; the last byte is plain
                    int idx = count * slotSize;
                    int rdx = i * (slotSize + checksumLength);
                    for (int j = 0; j < 20; j++) {
                        shares[idx++] = (byte)(keys[rdx++] ^ systemKey[j]);
                    }
                    for (int j = 0; j < 12; j++) {
                        shares[idx++] = (byte)(keys[rdx++] ^ systemHash[j]);
                    }
                    shares[idx++] = keys[rdx++];
                    count++;
                }

                //  Wipe sensitive variables to prevent leaking the key material
                Arrays.fill(systemKey, (byte)0);
                Arrays.fill(systemHash, (byte)0);
            }

            //  Chop off trailing empty bytes
            byte[] trimmed = new byte[count * slotSize];
            System.arraycopy(shares, 0, trimmed, 0, count * slotSize);
            return trimmed;
        }
        catch (Exception exc) {
            throw new SystemFingerprintException(strings[27], exc);
        }
        finally {
            //  Wipe sensitive variables to prevent leaking the key material
            if (shares != null)
                Arrays.fill(shares, (byte)0);
            if (systemKey != null)
                Arrays.fill(systemKey, (byte)0);
            if (systemHash != null)
                Arrays.fill(systemHash, (byte)0);
        }
    }

    private byte[] buildEncodedKey(byte[] shares) throws SystemFingerprintException {
        byte[] encodedKeys;
        byte[] systemKey = null;
        byte[] systemHash = null;
        try {
            //  Create a 287-byte array with no delimiters or trailing empty bytes
            encodedKeys = new byte[encodedKeyLength];

            for (int i = 0; i < slotCount; i++) {
                //  Compute the two values required to encrypt slot [i]
                byte[] systemValue = this.systemValues[i].getBytes(strings[20]);
                systemKey = digest.digest(systemValue);

                //  Hash again, keyed by the first digest
                digest.update(systemKey);
                systemHash = digest.digest(systemValue);

                //  Mask the first 20 bytes with the digest, the next 12 with the second hash; the last byte stays plain
                int rdx = i * (slotSize + checksumLength);
                int idx = i * slotSize;
                for (int j = 0; j < 20; j++) {
                    encodedKeys[rdx++] = (byte)(shares[idx++] ^ systemKey[j]);
                }
                for (int j = 0; j < 12; j++) {
                    encodedKeys[rdx++] = (byte)(shares[idx++] ^ systemHash[j]);
                }
                encodedKeys[rdx++] = shares[idx++];

                //  Store the last 8 bytes of the second hash as the check value of slot [i]
                System.arraycopy(systemHash, 12, encodedKeys, rdx, checksumLength);

                //  Wipe variables with sensitive data
                Arrays.fill(systemKey, (byte)0);
                Arrays.fill(systemHash, (byte)0);
            }
        }
        catch (Exception exc) {
            throw new SystemFingerprintException(strings[27], exc);
        }
        finally {
            //  Wipe sensitive variables to prevent leaking the key material
            Arrays.fill(shares, (byte)0);
            if (systemKey != null)
                Arrays.fill(systemKey, (byte)0);
            if (systemHash != null)
                Arrays.fill(systemHash, (byte)0);
        }

        return encodedKeys;
    }

    /**
     * Computes the HMAC of the input using the current digest and the supplied key.
     *
     * @param key  a cryptographic key to use for HMACing the data
     * @param msg  data to HMAC
     * @return  the HMAC as a byte array
     * @throws Exception  if anything goes wrong
     */
    private byte[] hmac(byte[] key, byte[] msg) throws Exception {
        byte[] innerKey = new byte[hmacBlockSize];
        byte[] outerKey = new byte[hmacBlockSize];
        byte[] digest = null;
        try {
            //  Build the inner and outer keys
            this.digest.update(key);
            digest = this.digest.digest(emptyBytes);
            System.arraycopy(digest, 0, innerKey, 0, digestLength);
            System.arraycopy(digest, 0, outerKey, 0, digestLength);
            Arrays.fill(digest, (byte)0);

            for (int i = 0; i < hmacBlockSize; i++) {
                innerKey[i] ^= 0x36;
                outerKey[i] ^= 0x5C;
            }

            //  Compute the HMAC
            this.digest.update(innerKey);
            digest = this.digest.digest(msg);
            this.digest.update(outerKey);
            byte[] hmac = this.digest.digest(digest);

            return hmac;
        }
        finally {
            if (digest != null)
                Arrays.fill(digest, (byte)0);
            Arrays.fill(innerKey, (byte)0);
            Arrays.fill(outerKey, (byte)0);
        }
    }

    private boolean migrateFromV1() throws SystemFingerprintException, IOException {
        InputStream in;
        byte[] oldChecksum;
        byte[] payload;

        //  Verify that the old file type was found
        in = openPropertiesFile();
        byte[] header = new byte[fileHeader.length()];
        in.read(header);
        if (!Arrays.equals(header, fileHeader.getBytes(strings[20]))) {
            in.close();
            return false;
        }

        //  Read the checksum and the encrypted payload
        oldChecksum = new byte[macLength];
        in.read(oldChecksum);
        payload = new byte[in.available()];
        in.read(payload);
        in.close();
        try {
            byte[] key = getV1Fingerprint();
            cipher.setPassword(key);
            payload = cipher.decrypt(payload);

            //  Compare HMAC for correctness
            if (!Arrays.equals(oldChecksum, hmac(key, payload)))
                throw new SystemFingerprintException(strings[19]);

            //  Ensure some password is set
            if (password == null) {
                System.err.println(strings[26] + propertiesFile + strings[24]);
                password = strings[21].toCharArray();
            }

            //  Encrypt with the new password and prepare to save to disk
            cipher.setPassword(password);
            encryptedKey = cipher.encrypt(key);
            keyCheck = hmac(key, encryptedKey);

            //  Read fields from the decrypted payload
            Properties props = new Properties();
            props.load(new ByteArrayInputStream(payload));
            //  Encrypt with the new key
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                setTextField((String) entry.getKey(), ((String) entry.getValue()).toCharArray());
            }
        }
        catch (SystemFingerprintException exc) {
            throw exc;
        }
        catch (FieldException exc) {
            throw new SystemFingerprintException(strings[25], exc);
        }
        catch (IOException exc) {
            throw new SystemFingerprintException(strings[23], exc);
        }
        catch (Exception exc) {
            throw new SystemFingerprintException(strings[22], exc);
        }

        return true;
    }

    private byte[] getV1Fingerprint() throws SystemFingerprintException {
        loadSystemValues();
        encodedSystemKey = load(encodedKeyLength);
        if (encodedSystemKey == null || encodedSystemKey.length != encodedKeyLength)
            throw new SystemFingerprintException(strings[18]);

        byte[] shares = recoverShares(encodedSystemKey);
        if (shares.length / slotSize < minimumSlots)
            throw new SystemModificationThresholdException();

        byte[] key = join(shares, keyLength, minimumSlots);

        return key;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //  JNI methods
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private native String[] getSSVS();
    private native byte[] split(byte[] key, int sharesTotal, int sharesNeeded);
    private native byte[] join(byte[] shares, int keyBytes, int sharesNeeded);
    @Deprecated private native byte[] load(int numBytes);
    @Deprecated private native boolean save(byte[] bytes);


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //  Obfuscation routines
    //////////////////////////////////////////////////////////////////////////////////////////////////

    //  Strings used by this class, by index
    private static String[] strings = {
        deobfuscate(stringToChars("")) //0
        , deobfuscate(stringToChars("")) //1
        , deobfuscate(stringToChars("")) //2
        , deobfuscate(stringToChars("")) //3
        , deobfuscate(stringToChars("")) //4
        , deobfuscate(stringToChars("")) //5
        , deobfuscate(stringToChars("")) //6
        , deobfuscate(stringToChars("")) //7
        , deobfuscate(stringToChars("")) //8
        , deobfuscate(stringToChars("")) //9
        , deobfuscate(stringToChars("")) //10
        , deobfuscate(stringToChars("")) //11
        , deobfuscate(stringToChars("")) //12
        , deobfuscate(stringToChars("")) //13
        , deobfuscate(stringToChars("")) //14
        , deobfuscate(stringToChars("")) //15
        , deobfuscate(stringToChars("")) //16
        , deobfuscate(stringToChars("")) //17
        , deobfuscate(stringToChars("")) //18
        , deobfuscate(stringToChars("")) //19
        , deobfuscate(stringToChars("")) //20
        , deobfuscate(stringToChars("")) //21
        , deobfuscate(stringToChars("")) //22
        , deobfuscate(stringToChars("")) //23
        , deobfuscate(stringToChars("")) //24
        , deobfuscate(stringToChars("")) //25
        , deobfuscate(stringToChars("")) //26
        , deobfuscate(stringToChars("")) //27
        , deobfuscate(stringToChars("")) //28
        , deobfuscate(stringToChars("")) //29
        , deobfuscate(stringToChars("")) //30
    };

    private static char[] stringToChars(String s) {
        char[] data = s.toCharArray();
        if (data.length < 2)
            data[0] ^= 110;
        return data;
    }

    private static String deobfuscate(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] ^= ("O\u0007&&n").charAt(i % 5);
        }
        return new String(data).intern();
    }
}
