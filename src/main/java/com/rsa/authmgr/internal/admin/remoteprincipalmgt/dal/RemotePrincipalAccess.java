/*
 * Data-access contract for RemotePrincipal that adds a search scoped by security domain and trust
 * name, with a result limit; BEAN_NAME names its bean.
 */
package com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface RemotePrincipalAccess extends DataObjectAccess<RemotePrincipal>
{
	String BEAN_NAME = "RemotePrincipalAccess";

	Collection<RemotePrincipal> search( Filter filter, GUID securityDomainId, String trustName, int maxResults);

}
