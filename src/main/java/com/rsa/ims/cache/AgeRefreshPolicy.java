package com.rsa.ims.cache;

/**
 * A refresh policy that will automatically refresh cache entries that are more
 * than a given age old.
 * 
 */
public class AgeRefreshPolicy
    implements IMSCacheEntryRefreshPolicy
{
    // CONSTANTS

    /**
     * The serial UID of this class.  Needed for serialization.
     */
    private static final long serialVersionUID = 1785727091856833702L;

    /**
     * Number of millis per second.
     */
    private static final long MILLIS = 1000L;

    // INSTANCE MEMBERS

    /**
     * How old an entry needs to be before it needs to be refreshed.
     */
    private long refreshPeriod;

    // CONSTRUCTORS


    /**
     * Constructor.
     * 
     * @param refreshPeriod
     *            How old an entry needs to be before it needs to be refreshed
     *            (in secs).
     */
    public AgeRefreshPolicy(int refreshPeriod)
    {
        // Converts seconds to milliseconds to match System.currentTimeMillis(); for example 30
        // becomes 30000. The multiply happens in long arithmetic, so large int periods do not
        // overflow. A negative period makes every entry count as stale.
        this.refreshPeriod = refreshPeriod * MILLIS;
    }


    // INTERFACE IMPLEMENTATION

    /* (non-Javadoc)
     * @see com.rsa.ims.cache.IMSCacheEntryRefreshPolicy#needsRefresh(com.rsa.ims.cache.IMSCacheEntry)
     */
    @Override
    public boolean needsRefresh(IMSCacheEntry entry)
    {
        // See how old this entry is...
        long age = System.currentTimeMillis() - entry.getLastUpdate();

        // Need to refresh if the entry is older than the period...
        if (age > this.refreshPeriod)
        {
            // Strictly greater than, so an entry exactly refreshPeriod old is still current. With
            // a period of zero, any entry older than the current millisecond needs refresh.
            return true;
        }

        // Uptodate
        return false;
    }
}
