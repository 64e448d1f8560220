/*
 * Wraps an InitialContextFactory so that code using it can also ask for the pool's name and
 * read-only flag, both fixed at construction.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.DelegatingInitialContextFactory;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;

import javax.naming.spi.InitialContextFactory;

import org.apache.commons.lang.StringUtils;

/**
 * Simple delegating initial context factory which is pool aware. Provides information about a pool to downstream
 * objects via the {@link com.rsa.ims.connectionpool.manager.PoolMetaDataProvider} interface.
 */
public class PoolMetaDataProviderImpl extends DelegatingInitialContextFactory implements PoolMetaDataProvider {
    
    private final boolean readOnly;
    private final String name;
    
    public PoolMetaDataProviderImpl(InitialContextFactory target, String name, boolean readOnly) {
        // Java requires super(target) to come first, so the superclass receives the target before
        // the null check below rejects it.
        super(target);
        if (target == null) {
            throw new IllegalArgumentException("Target context factory cannot be null");
        }
        // Rejects null, empty and whitespace-only names. A valid name is stored exactly as given,
        // without trimming.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("name cannot be null");
        }
        this.name = name;
        this.readOnly = readOnly;
    }
    
    @Override
    public boolean isReadOnly() {
        return readOnly;
    }
    
    @Override
    public String getName() {
        return name;
    }
}
