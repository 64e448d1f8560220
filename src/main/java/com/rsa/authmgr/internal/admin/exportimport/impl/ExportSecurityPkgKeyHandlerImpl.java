/*
 * Holds the key pair that protects export security packages. init, which needs keyManager set
 * first, fetches a managed key as the system user through KeyManagerUtils with a
 * ManagedKeyGenerator, then casts it to a KeyPair. The getters hand out the encryption key, the
 * decryption key, or the encryption key's encoded bytes, and fail with IllegalStateException while
 * keyPair is null. constructEncryptionKey rebuilds an encryption key from bytes through
 * cryptoFactory without touching keyPair. The class registers for the application-initialized
 * event, but its handler does nothing.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.authmgr.internal.admin.exportimport.ExportSecurityPkgKeyHandler;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSApplicationLifeCycleListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.beans.factory.BeanInitializationException;

public class ExportSecurityPkgKeyHandlerImpl implements ExportSecurityPkgKeyHandler, IMSApplicationLifeCycleListener
{
    /**
     * Both constants are assigned in the static block below.
     */
    protected static final String EXPORT_SECURITY_PKG_KEY_DEF_NAME;
    protected static final String EXPORT_SECURITY_PKG_KEY;
    private KeyManager keyManager;
    private CryptoFactory cryptoFactory;
    /**
     * Set only by init; keyPair is derived from it.
     */
    private ManagedKey managedKey;
    /**
     * Stays null until init completes, and the getters check it.
     */
    private KeyPair keyPair;
    /**
     * Entry 0 is the getters' not-initialized message, and entry 1 is the init failure message.
     */
    private static final String[] strings;
    
    static {
        // Final statics must be assigned once at class load, so the values are filled here and
        // then published as a whole array.
        final String[] decoded = new String[2];
        EXPORT_SECURITY_PKG_KEY_DEF_NAME = decodeString(toXorChars(""));
        EXPORT_SECURITY_PKG_KEY = decodeString(toXorChars(""));
        decoded[0] = decodeString(toXorChars(""));
        decoded[1] = decodeString(toXorChars(""));
        strings = decoded;
    }
    
    public void setKeyManager(final KeyManager keyManager) {
        this.keyManager = keyManager;
    }
    
    public void setCryptoFactory(final CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }
    
    /**
     * Must run before any getter. Every Throwable, Errors included, is wrapped in
     * BeanInitializationException, so a failure surfaces as a bean initialization error.
     */
    public void init() {
        try {
            // Runs the key lookup as the system security context and returns its result.
            this.managedKey = SecurityContext.doAsSystem(new PrivilegedAction<ManagedKey>() {
                private static final String[] strings = {decodeString(toXorChars("")),
                        decodeString(toXorChars(""))};

                @Override
                public ManagedKey run() {
                    // strings[1] names the key, strings[0] is given to the generator, and the
                    // second argument is null.
                    return KeyManagerUtils.getKey(strings[1], null, ExportSecurityPkgKeyHandlerImpl.this.keyManager, new ManagedKeyGenerator(strings[0]));
                }

                // Same rule as the outer helper, but the first character of a short array is XORed
                // with 0x38.
                private static char[] toXorChars(final String str) {
                    final char[] chars = str.toCharArray();
                    if (chars.length < 2) {
                        chars[0] ^= 0x38;
                    }
                    return chars;
                }

                // Decodes an obfuscated string literal with a rotating XOR key.
                private static String decodeString(final char[] array) {
                    // Keys cycle 28, 123, 36, 12, 56 by index mod 5; for example, index 4 gives
                    // 56.
                    for (int length = array.length, i = 0; i < length; ++i) {
                        final char c = array[i];
                        int n3 = 0;
                        switch (i % 5) {
                            case 0: {
                                n3 = 28;
                                break;
                            }
                            case 1: {
                                n3 = 123;
                                break;
                            }
                            case 2: {
                                n3 = 36;
                                break;
                            }
                            case 3: {
                                n3 = 12;
                                break;
                            }
                            default: {
                                n3 = 56;
                                break;
                            }
                        }
                        array[i] = (char)(c ^ n3);
                    }
                    return new String(array).intern();
                }
            });
            // The cast throws ClassCastException if the managed key is not a KeyPair, and the
            // catch below turns that into an init failure.
            this.keyPair = (KeyPair)KeyUtils.cast2CryptoKey(this.managedKey);
        }
        catch (Throwable t) {
            throw new BeanInitializationException(ExportSecurityPkgKeyHandlerImpl.strings[1], t);
        }
    }
    
    /**
     * Intentionally empty, so the event registration has no effect here.
     */
    @Override
    public void onApplicationEvent(final IMSEvent event) {
    }
    
    @Override
    public void setEventRegister(final IMSEventRegister registry) {
        // Asks only for IMSApplicationInitializedEvent, with null as the third argument.
        registry.registerForEvent(this, IMSApplicationInitializedEvent.class, null);
    }
    
    @Override
    public EncryptionKey getEncryptionKey() throws CryptoException, IllegalStateException {
        final KeyPair keyPair = this.keyPair;
        // The null check applies only when ExportImportManagerImpl.controlFlowFlag is zero. When
        // the flag is nonzero the check is skipped.
        if (ExportImportManagerImpl.controlFlowFlag != 0 || keyPair != null) {
            return this.keyPair.getEncryptionKey();
        }
        // Reached when keyPair is still null, meaning init has not completed.
        throw new IllegalStateException(ExportSecurityPkgKeyHandlerImpl.strings[0]);
    }
    
    @Override
    public DecryptionKey getDecryptionKey() throws CryptoException, IllegalStateException {
        final KeyPair keyPair = this.keyPair;
        if (ExportImportManagerImpl.controlFlowFlag != 0 || keyPair != null) {
            return this.keyPair.getDecryptionKey();
        }
        throw new IllegalStateException(ExportSecurityPkgKeyHandlerImpl.strings[0]);
    }
    
    @Override
    public byte[] getEncodedEncryptionKey() throws CryptoException {
        final KeyPair keyPair = this.keyPair;
        if (ExportImportManagerImpl.controlFlowFlag != 0 || keyPair != null) {
            return this.keyPair.getEncryptionKey().getEncodedKey();
        }
        throw new IllegalStateException(ExportSecurityPkgKeyHandlerImpl.strings[0]);
    }
    
    @Override
    public EncryptionKey constructEncryptionKey(final byte[] encodedKey) throws CryptoException {
        // The reverse of getEncodedEncryptionKey. It needs only cryptoFactory, so it works before
        // init has run.
        return (EncryptionKey)this.cryptoFactory.constructPublicKey(encodedKey, EncryptionKey.class);
    }
    
    /**
     * Same rule again, with ';' as the first-character key.
     */
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2) {
            final int n = 0;
            chars[n] ^= ';';
        }
        return chars;
    }
    
    // Decodes an obfuscated string literal with a rotating XOR key.
    private static String decodeString(final char[] array) {
        // Keys cycle 57, 36, 21, 101, 59 by index mod 5; for example, index 5 wraps to 0 and gives
        // 57.
        for (int length = array.length, i = 0; i < length; ++i) {
            final int n = i;
            final char[] array2 = array;
            final int n2 = n;
            final char c = array2[n2];
            int n3 = 0;
            switch (i % 5) {
                case 0: {
                    n3 = 57;
                    break;
                }
                case 1: {
                    n3 = 36;
                    break;
                }
                case 2: {
                    n3 = 21;
                    break;
                }
                case 3: {
                    n3 = 101;
                    break;
                }
                default: {
                    n3 = 59;
                    break;
                }
            }
            array2[n2] = (char)(c ^ n3);
        }
        return new String(array).intern();
    }
}
