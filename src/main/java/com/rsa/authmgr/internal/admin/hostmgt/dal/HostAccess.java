/*
 * Adds host-specific queries to the generic DataObjectAccess for Host. These are a mixed-case name
 * search, a filtered search with a domain and default sort, a listing of unreferenced hosts, and
 * single lookups by primary IP or instance id that declare DataNotFoundException.
 */
package com.rsa.authmgr.internal.admin.hostmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface HostAccess extends DataObjectAccess<Host>
{
    String BEAN_NAME = "HostAccess";

    public Collection<Host> searchHostMixedCaseName( String nameWithMixedCase ) throws InvalidArgumentException;
    
    public Collection<Host> search( Filter filter, GUID domainId, String defaultSortField, int defaultSortOrder );

    public Collection<Host> searchAllUnreferencedHosts();

    public Host lookupByPrimaryIp( String primaryIp ) throws DataNotFoundException;

    public Host lookupByInstanceId( GUID instanceId ) throws DataNotFoundException;
}
