/*
 * Contract that rebuilds search filters and exposes their core and system parts.
 */
package com.rsa.ims.admin;

import com.rsa.common.search.Filter;

public interface SearchFilterHandler
{
  
  public void reassembleSearchFilters(boolean sendCoreData, boolean stripSystemAttributes);

  public Filter getCoreFilter();
  public Filter getSystemFilter();
}
