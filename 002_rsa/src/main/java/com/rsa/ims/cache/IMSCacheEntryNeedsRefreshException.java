package com.rsa.ims.cache;

import com.opensymphony.oscache.base.NeedsRefreshException;

/**
 * An exception that is used in the IMSCache to indicate that the cache entry
 * contained within the exception needs to be refreshed. This object just
 * functions as a wrapper for the cache entry itself which is held in
 * cacheContent. The methods provided allow for retrieval of that cache entry's
 * contents.
 */
public final class IMSCacheEntryNeedsRefreshException extends Exception {

  /** Contents of the cache */
  private Object cacheContent = null;

  private static final long serialVersionUID = -5247301764545982794L;

  /**
   * Creates the exception with cacheContent set to the cache entry that is held
   * by the wrapped exception.
   * 
   * @param e Exception to wrap
   */
  public IMSCacheEntryNeedsRefreshException(NeedsRefreshException e) {

    // A null wrapped exception is tolerated: cacheContent then stays null, and nothing else is
    // taken from the wrapped exception.
    if (e != null) {
      cacheContent = e.getCacheContent();
    }
  }

  /**
   * Returns the cached entry's contents
   * 
   * @return cache entry as Object
   */
  public Object getCacheContent() {
    return cacheContent;
  }
}
