/*
 * Session cleanup hook that casts the stored session value to SearchContext and calls its cleanup;
 * any other type raises ClassCastException.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.session.cleanup.SessionCleanup;

public class SearchContextSessionCleanupImpl
  implements SessionCleanup
{
  public void cleanup(Object value)
  {
    SearchContext searchContextImpl = (SearchContext)value;
    searchContextImpl.cleanup();
  }
}
