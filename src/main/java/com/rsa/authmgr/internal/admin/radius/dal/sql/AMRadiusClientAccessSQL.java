/*
 * Adds, updates, deletes and searches RADIUS client records through the generic
 * DataObjectAccessSql base for RadiusClientHBM. Every search is limited to one security domain by
 * an equality filter on securityDomainId, combined with any caller filter, and a null domain GUID
 * yields an empty list without a query. Write methods reject null arguments with
 * IllegalArgumentException, log and rethrow their declared checked exceptions, and wrap other
 * failures in SystemException.
 */
package com.rsa.authmgr.internal.admin.radius.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusClientAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusClientHBM;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AMRadiusClientAccessSQL
extends	DataObjectAccessSql<RadiusClientHBM> implements AMRadiusClientAccess {

	private static final TraceLog trace = TraceLog.getTraceLogger(AMRadiusClientAccessSQL.class);

	public AMRadiusClientAccessSQL() {
		super(RadiusClientHBM.class);
	}

	@Override
	public boolean deleteRadiusClient(GUID p_client) throws ConcurrentUpdateException {
		if ( p_client == null ) {
			throw new IllegalArgumentException("RadiusClient GUID cannot"+ "be null");
		}
		boolean status = true;
		RadiusClientHBM existing = null;

		// A DataNotFoundException from load becomes an unchecked SystemException, so an unknown
		// GUID does not produce the false return below.
		try {
			existing = this.load(p_client);
		} catch (DataNotFoundException e) {
			throw new SystemException ( "Unable to delete RadiusClient" );
		}

		if(existing == null) {
			return false;
		}

		// Optimistic-locking delete: a concurrent change surfaces as ConcurrentUpdateException,
		// which is logged and rethrown unchanged, and any other exception becomes a
		// SystemException that keeps the cause.
		try {
			super.deleteWithOptimisticLocking(existing);
			status = true;
		} catch ( ConcurrentUpdateException conExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Multiple administrators are tryinng to update/delet a RADIUS Client",conExp);
			}
			throw conExp;
		} catch ( Exception anyExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Unable to delete Radius client",anyExp);
			}
			throw new SystemException("Unable to delete RadiusClient",anyExp);
		}
		return status;
	}

	@Override
	public GUID saveRadiusClient(RadiusClientHBM p_client) throws DuplicateDataException {
		if (p_client == null) {
			throw new IllegalArgumentException (
					"User given RadiusClient"+"object should not be null");
		}
		// add returns the new record's GUID; DuplicateDataException reaches the caller as is,
		// while InvalidArgumentException is wrapped in SystemException.
		try {
			return super.add(p_client);
		} catch (InvalidArgumentException e) {
			throw new SystemException(
					"Unable to create the RadiusClient",e);
		}
	}


	@Override
	public boolean updateRadiusClient(RadiusClientHBM p_client)
			throws ConcurrentUpdateException, DuplicateDataException,
			DataNotFoundException {
		if (p_client == null) {
			throw new IllegalArgumentException (
					"User given RadiusClient"+"object should not be null");
		}
		boolean status = false;

		// The three declared exceptions must be caught before Exception, which Java requires; each
		// is logged and rethrown as is, and only undeclared failures are wrapped.
		try {
			super.update(p_client);
			status = true;
			if(trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE,"Successfully updated Radius profile - "+p_client.toString());
			}
		} catch ( ConcurrentUpdateException conExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Multiple administrators are trying to update a RADIUS Client",conExp);
			}
			throw conExp;
		} catch ( DataNotFoundException dnfExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Unable to update Radius client",dnfExp);
			}
			throw dnfExp;
		} catch ( DuplicateDataException dpExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Unable to update Radius client",dpExp);
			}
			throw dpExp;
		} catch ( Exception anyExp) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR," [RADIUS_DAL_ISSUE] Unable to update Radius client",anyExp);
			}
			throw new SystemException ( "Unable to update RadiusClient" , anyExp);
		}
		return status;
	}

	@Override
	public Collection<RadiusClientHBM> getAllRadiusClient(GUID guid) {
		return getRadiusClients(guid, Filter.empty(), 0);	
	}

	@Override
	public Collection<RadiusClientHBM> getRadiusClients(GUID guid, Filter filter) {
		return getRadiusClients(guid, filter, 0);
	}

	@Override
	public Collection<RadiusClientHBM> getRadiusClients(GUID guid, Filter filter,
			int limit) {
		if ( guid == null) {
			return Collections.emptyList();
		}
		Filter searchFilter= addSearchFilter(guid,filter);
		return  search(searchFilter,limit);

	}

	@Override
	public Collection<RadiusClientHBM> getRadiusClients(GUID guid, Filter filter,
			int limit, int after) {
		// Unlike the three-argument form, this passes the paging position after to the
		// case-insensitive search, with null for the two middle arguments.
		if ( guid == null) {
			return Collections.emptyList();
		}
		Filter searchFilter= addSearchFilter(guid,filter);
		return  searchCaseIns(searchFilter,limit,null,null,after);
	}

	/**
	 * Example: domain D with filter name='x' gives and(securityDomainId = D.toString(), name='x'),
	 * while a null filter leaves only the domain condition. Callers must check guid for null
	 * first, because toString is called on it.
	 */
	private  Filter addSearchFilter(GUID guid, Filter filter){
		Filter searchFilter= null;
		Filter sdFilter = Filter.equal("securityDomainId",guid.toString());
		if( filter != null)
			searchFilter=Filter.and(sdFilter, filter);
		else
			searchFilter=sdFilter;
		return searchFilter;
	}
	
	/**
	 * Uses the same domain limit as addSearchFilter but runs the case-insensitive search without a
	 * paging position; getExistingObject relies on it.
	 */
	private Collection<RadiusClientHBM> search(GUID sdGuid, Filter otherFilter, int limit)  {
		if(sdGuid==null) {
			return Collections.emptyList();
		}
		Filter filterSecurityDomain = Filter.equal("securityDomainId", sdGuid.toString());
		if(otherFilter==null) {
			return searchCaseIns(filterSecurityDomain, limit, null, null);
		}
		Filter compoundFilter = Filter.and(filterSecurityDomain,otherFilter);
		return searchCaseIns(compoundFilter, limit, null, null);
	}
	@Override
	public RadiusClientHBM getExistingObject(RadiusClientHBM p_new) {
		if ( p_new == null ) {
			return null;
		}
		RadiusClientHBM existing = null;
		// Looks for at most one record with the same name in the same security domain, and returns
		// null when none exists; the cast requires the search to return a List.
		List<RadiusClientHBM> tmp = (List<RadiusClientHBM>)search(p_new.getSecurityDomainId(), Filter.equal("name", p_new.getName()), 1);
		if(tmp.isEmpty()== false) {
			existing = tmp.get(0);
		}
		return existing;
	}

	@Override
	public RadiusClientHBM load(GUID p_guid) throws DataNotFoundException {
		if ( p_guid == null) {
			throw new IllegalArgumentException("p_guid cannot be null");
		}
		return super.lookup(p_guid);
	}

}
