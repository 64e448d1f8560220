/*
 * Supplies SecurityBlock with its encryption key and random source as a Spring bean. Spring
 * injects keyManager and random, and afterPropertiesSet rejects the bean if either is missing. On
 * context refresh the managed key is loaded as system, or generated if absent. getKey then returns
 * a DataEnciphermentKey held in a MapThreadLocal, whose initial value is cast from that shared
 * managed key. A call to getKey before the refresh has happened throws IllegalStateException.
 */
package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.ims.common.MapThreadLocal;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.security.SecureRandom;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class SecurityBlockKeyHandler implements InitializingBean, ApplicationListener<ContextRefreshedEvent>{
    
    public static final String SECURITY_BLOCK_KEY = "SECURITY_BLOCK_KEY";
    
    private KeyManager keyManager;
    private SecureRandom random;
    /**
     * Null until the first context refresh and never replaced afterwards; initialValue reads it.
     */
    ManagedKey configKey;
    
    /**
     * The following {@link PrivilegedAction} instance retrieves the
     * {@link ManagedKey} to be used for encrypting security blocks.
     * <p>
     * If the key is not found, it is generated.
     * </p>
     */
    protected PrivilegedAction<ManagedKey> getManagedKey = new PrivilegedAction<ManagedKey>()
    {
        @Override
        public ManagedKey run()
        {
            return KeyManagerUtils.getKey(SECURITY_BLOCK_KEY, null, getKeyManager(), new ManagedKeyGenerator(DataEnciphermentKey.class));
        }
    };
    
    private MapThreadLocal<DataEnciphermentKey> key = new MapThreadLocal<DataEnciphermentKey>() {

        @Override
        protected DataEnciphermentKey initialValue() {
            // Checks before casting, so an early call fails with a clear message instead of
            // casting a null key.
            ensureConfigKeyGotInitialized();
            return (DataEnciphermentKey)KeyUtils.cast2CryptoKey(configKey);
        }
    };

    public DataEnciphermentKey getKey() {
        return key.get();
    }

    public KeyManager getKeyManager()
    {
        return keyManager;
    }

    public void setKeyManager(KeyManager keyManager)
    {
        this.keyManager = keyManager;
    }

    /**
     * SecurityBlock fills each key's IV from this single shared instance before encrypting.
     */
    public SecureRandom getRandom()
    {
        return random;
    }

    public void setRandom(SecureRandom random)
    {
        this.random = random;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        
        // Spring can publish ContextRefreshedEvent more than once; the null check keeps the first
        // loaded key.
        if (configKey == null) {
            configKey = SecurityContext.doAsSystem(getManagedKey);
        }
    }

    void ensureConfigKeyGotInitialized() {
        if (configKey == null) {
            // the key is only loaded once the application context has been refreshed
            throw new IllegalStateException("Encryption key not yet initialized, possible race condition in Spring bean configuration");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // When both properties are null, one message names both; otherwise the message names the
        // one that is missing.
        if (keyManager == null) {
            if (random == null) {
                throw new IllegalArgumentException("Required properties 'keyManager' and 'random' are not set");
            }
            throw new IllegalArgumentException("Required property 'keyManager' is not set");
        }
        if (random == null) {
            throw new IllegalArgumentException("Required property 'random' is not set");
        }
        
    }

}
