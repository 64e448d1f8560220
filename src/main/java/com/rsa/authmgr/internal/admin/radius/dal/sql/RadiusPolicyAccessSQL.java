/*
 * Finds the RADIUS policy belonging to a top-level security domain, returning null when the domain
 * is null or has no policy.
 */
package com.rsa.authmgr.internal.admin.radius.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyHBM;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.List;

public class RadiusPolicyAccessSQL extends DataObjectAccessSql<RadiusPolicyHBM> implements RadiusPolicyAccess  {

	public RadiusPolicyAccessSQL() {
		super(RadiusPolicyHBM.class);
	}

	@Override
	public RadiusPolicyHBM lookupExistingByRealm(GUID topLevelSD) {
		RadiusPolicyHBM policy = null;
		if(topLevelSD == null) {
			return null;
		}
		Filter filterSecurityDomain = Filter.equal("securityDomainId", topLevelSD.toString());
		// Limit 1 keeps only the first policy for the domain, so a domain with several returns
		// just one.
		List<RadiusPolicyHBM> policies = (List<RadiusPolicyHBM>) search(filterSecurityDomain, 1);
		if(policies!=null && !policies.isEmpty()) {
			policy = policies.get(0);
		}
		return policy;
	}
}
