package com.rsa.ims.cache;

import com.opensymphony.oscache.base.NeedsRefreshException;

/**
 * Exception that is thrown when somebody attempts to access the data cache
 * while the data is stale.
 * 
 * 
 */
public final class IMSCacheEntryNeedsRefreshException extends Exception
{
    /**
     * The 'serial UID'.
     */
    private static final long serialVersionUID = -5247301764545982794L;

    // INSTANCE MEMBERS

    /**
     * Current content if available.
     */
    private Object cacheContent = null;

    // CONSTRUCTORS

    /**
     * Constructor.
     * 
     * @param nre
     *            the OSCache's NeedsRefreshException, from which all the
     *            safeguards and mechanisms in OSCache are used but at the same
     *            time shielded from the client of this version of the exception.
     */
    public IMSCacheEntryNeedsRefreshException(NeedsRefreshException nre)
    {
        // A null cause is accepted and leaves the content null, so callers must handle a missing
        // stale value.
        if (null != nre)
        {
            // Only the stale content is kept, not the OSCache exception itself, so no OSCache type
            // reaches clients through this exception.
            this.cacheContent = nre.getCacheContent();
        }
    }

    // PUBLIC METHODS

    /**
     * Get the current content for this cache entry.
     * 
     * @return The object.
     */
    public Object getCacheContent()
    {
        // May be null when no content was available or no cause was given.
        return this.cacheContent;
    }

}
