/*
 * Answers the remote-principal search by running the inherited case-insensitive search over a
 * scope built from the security domain and trust name, then dropping entries whose id repeats.
 * With flagEnabled false, its default, both helper loops reduce to plain iteration. When
 * flagEnabled is set, the search also flips Token.activeFlag.
 */
package com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipalAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class RemotePrincipalAccessSQL extends DataObjectAccessSql<RemotePrincipal> implements RemotePrincipalAccess
{
	public static boolean flagEnabled;

	public RemotePrincipalAccessSQL()
	{
		super(RemotePrincipal.class);
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public Collection<RemotePrincipal> search(Filter _filter, GUID securityDomainId, String trustName , int maxResults) {
		boolean flag = RemotePrincipalAccessSQL.flagEnabled;

		// Duplicate removal runs after the query, so the returned collection can hold fewer
		// entries than the query returned.
		Collection<RemotePrincipal> remotePrincipals =
		removeDuplicates(searchCaseIns(_filter, maxResults,
				buildSearchScope( securityDomainId, Filter.empty(), trustName ), null) );

		if( flag )
			Token.activeFlag = !Token.activeFlag;

		return remotePrincipals;

	}

	@SuppressWarnings( "unchecked" )
	private Collection<RemotePrincipal> removeDuplicates(final Collection<RemotePrincipal> remotePrincipals)
	{
		boolean halt = RemotePrincipalAccessSQL.flagEnabled;

		final Collection<RemotePrincipal> filteredRemotePrincipals
			= new ArrayList<RemotePrincipal>();

		Iterator iterator = remotePrincipals.iterator();

		Object tokenRef;
		boolean hasItems;
		boolean immutable;

		RemotePrincipal remotePrincipal;
		// With flagEnabled false, each pass checks hasNext, then takes the next principal and
		// appends it unless containsId finds its id already kept, and the list is returned once
		// the iterator is exhausted. For example, ids A, B, A yield A, B in first-seen order.
		boolean valid = !halt;

		while( true )
		{
			tokenRef = null;
			hasItems = false;

			if( valid )
			{
				hasItems = iterator.hasNext();
				immutable = true;
			}
			else
			{
				tokenRef = iterator.next();
				immutable = false;
			}

			while( true )
			{
				if( immutable )
				{
					if( ! hasItems )
					{
						tokenRef = filteredRemotePrincipals;
						if( ! halt )
							return (Collection<RemotePrincipal>) tokenRef;
						immutable = false;
						continue;
					}
					valid = false;
					break;
				}

				remotePrincipal = (RemotePrincipal) tokenRef;

				// reuses hasItems for the duplicate check result
				hasItems = containsId( filteredRemotePrincipals, remotePrincipal );

				if( ! halt )
				{
					if( ! hasItems )
						filteredRemotePrincipals.add( remotePrincipal );
					valid = true;
					break;
				}

				immutable = true;
			}
		}

	}

	private boolean containsId(final Collection<RemotePrincipal> remotePrincipals,
			final RemotePrincipal _remotePrincipal) {
		boolean halt = RemotePrincipalAccessSQL.flagEnabled;

		boolean contains = false;
		final Iterator iterator = remotePrincipals.iterator();
		// With flagEnabled false this is a linear scan that compares ids with equals and stops at
		// the first match, so removeDuplicates takes quadratic time in the number of results.
		boolean shallContinue = !halt;

		boolean found;

		while( true )
		{
			if( shallContinue )
			{
				if( iterator.hasNext() )
				{
					shallContinue = false;
					continue;
				}
			}
			else
			{
				if( ! ((RemotePrincipal) iterator.next()).getId().equals(_remotePrincipal.getId()) )
				{
					shallContinue = true;
					continue;
				}

				found = true;

				if( halt )
					return found;

				contains = found;

				if( halt )
				{
					shallContinue = true;
					continue;
				}
			}
			break;
		}

			return contains;
	}
}
