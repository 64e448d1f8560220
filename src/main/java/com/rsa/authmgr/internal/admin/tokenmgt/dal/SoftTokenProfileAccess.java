/*
 * Data access contract for SoftTokenProfile, built on the generic DataObjectAccess. It adds
 * lookups by GUID and by name, which declare DataNotFoundException for a missing profile, and a
 * call that returns all profiles.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

import java.util.Collection;

/**
 * DataAccess Object for managing {@link SoftTokenProfile} related operations.
 */
public abstract interface SoftTokenProfileAccess extends DataObjectAccess< SoftTokenProfile>
{
    /**
     * Fixed name string declared for this access interface.
     */
    public static final String BEAN_NAME = "SoftTokenProfileAccess";//$NON-NLS-1$

    public SoftTokenProfile lookup(final GUID id) throws DataNotFoundException;

    public SoftTokenProfile lookupByName(final String name) throws DataNotFoundException;

    public Collection<SoftTokenProfile> getAllSoftTokenProfiles( );

}
