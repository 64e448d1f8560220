/*
 * Provides data access for SMS authenticator records on top of the generic DataObjectAccessSql
 * base, which does the persistence work. The scoped searches turn a search base and scope into an
 * in-criteria string with buildSearchScope and pass it to the base search along with the caller's
 * filter. The lookups pass a query key, a parameter name, a value and its Hibernate type: either a
 * principal GUID or an expiry timestamp.
 */
package com.rsa.authmgr.internal.admin.smsmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorAccess;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Date;

import org.hibernate.Hibernate;

public final class SMSAuthenticatorAccessSQL extends
		DataObjectAccessSql<SMSAuthenticator> implements
		SMSAuthenticatorAccess {
	
	public SMSAuthenticatorAccessSQL()
	{
		super(SMSAuthenticator.class);
	}
	
	@Override
	public GUID add(SMSAuthenticator obj) throws InvalidArgumentException, DuplicateDataException
	{
		try {
			return super.add(obj);
		} catch (DuplicateDataException e) {
			// discard the Hibernate session state left by the failed add
			getHibernateTemplate().clear();
			// Clearing the Hibernate session detaches every object it holds, including the one
			// that failed to save. The same exception is then rethrown, so callers still see the
			// duplicate.
			throw e;
		}
	}

	public Collection search(Filter searchFilter, GUID searchBase,
			String searchScope, int limit) {
		// A fresh empty filter is handed to buildSearchScope, and only the returned in-criteria
		// string is used afterwards; the caller's searchFilter is passed on unchanged.
		Filter filter = Filter.empty();

		String inCriteria = buildSearchScope(searchBase, filter, searchScope);

		return search(searchFilter, limit, inCriteria);
	}

	public Collection search(Filter searchFilter, GUID searchBase,
			String searchScope, int limit, int after) {
		Filter filter = Filter.empty();

		String inCriteria = buildSearchScope(searchBase, filter, searchScope);

		return search(searchFilter, inCriteria, limit, after);
	}

	public Collection<SMSAuthenticator> search(Filter searchFilter, int limit,
			int after) {
		// Unscoped variant: it passes null where the scoped overloads pass the in-criteria string.
		return search(searchFilter, null, limit, after);
	}

	public SMSAuthenticator lookupByPrincipalId(GUID principalId)
			throws DataNotFoundException
	{
		Collection<SMSAuthenticator> smsAuthenticators = search(
				"lookup.by.principalId", "principalId", principalId,
				Hibernate.custom(IMSGUIDType.class), 0);
		// Only the first match is returned, and any further authenticators for the same principal
		// are ignored.
		if (smsAuthenticators.size() > 0) {
			return smsAuthenticators.iterator().next();
		}

		// A principal with no record is reported under the key SMS_NOT_ENABLED.
		throw new DataNotFoundException("No SMS authenticator found for principal: "
				+ principalId, "SMS_NOT_ENABLED");
	}

	public Collection searchExpiredAuthenticators(Date now) {
		Collection<SMSAuthenticator> smsAuthenticators = search(
				"search.by.smsExpiresOn", "smsExpiresOn",
				now, Hibernate.TIMESTAMP,
				0);

		return smsAuthenticators;
	}

	
	@Override
	protected String getConcurrentUpdateMessageKey() {
		return "ON_DEMAND_CONCURRENT_UPDATE";
	}

}
