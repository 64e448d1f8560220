package com.rsa.ims.cache;

/**
 * Refresh policy where entry is considered stale if it has exists for longer
 * than the refreshPeriod
 */
public class AgeRefreshPolicy implements IMSCacheEntryRefreshPolicy {

  /**
   * Fixed id for Java serialization of this policy, so policies written under this id can still be
   * read back.
   */
  private static final long serialVersionUID = 1785727091856833702L;

  private final static long MILLIS = 1000;

  // refresh period
  private long refreshPeriod;

  /**
   * Constructs with a number of seconds
   * 
   * @param refreshSeconds
   */
  public AgeRefreshPolicy(int refreshSeconds) {
    // MILLIS is a long, so the int seconds are widened before multiplying and cannot overflow int.
    // Example: 30 seconds gives 30000 ms.
    refreshPeriod = (refreshSeconds * MILLIS);
  }

  /**
   * Check if it's time to refresh the entry
   * 
   * @param entry the entry to check for refresh
   */
  public boolean needsRefresh(IMSCacheEntry entry) {
    // Strictly greater, so an entry whose age exactly equals the period is still fresh.
    return ((System.currentTimeMillis() - entry.getLastUpdate()) > refreshPeriod);
  }

}
