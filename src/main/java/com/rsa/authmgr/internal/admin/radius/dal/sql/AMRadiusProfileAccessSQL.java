/*
 * Creates, updates, deletes and queries RADIUS profiles through the DataObjectAccessSql base for
 * RadiusProfilesHBM. Queries limited to one domain all go through getRadiusProfilesInternal, which
 * adds a securityDomainId condition and sorts by name, while lookupByName searches across all
 * domains. Null handling differs by method: create and load throw IllegalArgumentException, delete
 * and update return false, and domain queries return an empty list.
 */
package com.rsa.authmgr.internal.admin.radius.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusProfileAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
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

public class AMRadiusProfileAccessSQL 
    extends DataObjectAccessSql<RadiusProfilesHBM> 
                implements AMRadiusProfileAccess {

    private static final TraceLog trace = 
                            TraceLog.getTraceLogger(AMRadiusProfileAccessSQL.class);

    public AMRadiusProfileAccessSQL() {
        super(RadiusProfilesHBM.class);
    }

    @Override
    public GUID createRadiusProfile ( RadiusProfilesHBM p_profile ) 
                throws DuplicateDataException {
        if ( p_profile == null) {
            throw new IllegalArgumentException("RadiusProfile cannot be null");
        }
        try {
            // The new profile's GUID comes from add; DuplicateDataException propagates, and
            // InvalidArgumentException is wrapped in SystemException.
            return super.add(p_profile);
        } catch ( InvalidArgumentException e) {
            throw new SystemException( "Unable to create RadiusProfile" , e );
        }
    }

    @Override
    public boolean deleteRadiusProfile(GUID p_profileGuid) 
                    throws ConcurrentUpdateException {
        // A null GUID returns false instead of throwing, unlike load.
        if (p_profileGuid == null) { 
            return false;
        }

        boolean status = true;
        RadiusProfilesHBM existing = null;

        // A missing profile is logged with the GUID's type appended and then reported as a
        // SystemException.
        try {
            existing = this.lookup(p_profileGuid);
        } catch (DataNotFoundException dnfExp) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR , 
                        new StringBuilder(" [RADIUS_DAL_ISSUE] Unable to delete the RADIUS profile because it does not exists")
                                    .append(p_profileGuid.getType()).toString(),
                        dnfExp);
            }
            throw new SystemException ( "Unable to delete RadiusProfile" 
                                        + "with the given GUID");
        }

        // Reached only when lookup returns null instead of throwing.
        if ( null == existing) {
            return false;
        }

        // Optimistic-locking delete: a concurrent change is logged and rethrown unchanged, and any
        // other exception is logged and wrapped in SystemException.
        try {
            super.deleteWithOptimisticLocking ( existing);
            status = true;
        } catch (ConcurrentUpdateException conExp ) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR, 
                            " [RADIUS_DAL_ISSUE]" 
                            + " Multiple administrators are tryinng to update/delete"
                            + " a RADIUS profile",conExp);
            }
            throw conExp;
        } catch ( Exception anyExp ) {
            trace.log  ( Level.ERROR , 
                        " [RADIUS_DAL_ISSUE] Unable to delete Radius profile",
                        anyExp);
            throw new SystemException ( "Unable to delete Radius profile" 
                                        , anyExp);
        }
        return status;
    }

    @Override
    public boolean updateRadiusProfile ( RadiusProfilesHBM p_profile )
            throws ConcurrentUpdateException, DuplicateDataException,
                    DataNotFoundException {
        // A null profile returns false without reaching the database.
        if (p_profile == null) { 
            return false;
        }
        boolean status = false;
        // The declared exceptions must be caught before Exception; each is logged and rethrown
        // unchanged, so only undeclared failures become SystemException.
        try {
            super.update(p_profile);
            status = true;
        } catch (ConcurrentUpdateException conExp ) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR, 
                            " [RADIUS_DAL_ISSUE]" 
                            + " Multiple administrators are tryinng to update"
                            + " a RADIUS profile",conExp);
            }
            throw conExp;
        } catch ( DataNotFoundException dnfExp ) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR, 
                            " [RADIUS_DAL_ISSUE] Unable to update Radius profile",
                            dnfExp);
            }
            throw dnfExp;
        } catch ( DuplicateDataException dpExp ) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR, 
                            " [RADIUS_DAL_ISSUE] Unable to update Radius profile",
                            dpExp);
            }
            throw dpExp;
        } catch ( Exception anyExp ) {
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log ( Level.ERROR, 
                            " [RADIUS_DAL_ISSUE] Unable to update Radius profile",
                            anyExp);
            }
            throw new SystemException ( "Unable to update RadiusProfile" 
                                        , anyExp);
        }
        return status;
    }

    @Override
    public RadiusProfilesHBM load ( GUID p_guid ) 
                            throws DataNotFoundException {
        if ( p_guid == null ) {
            throw new IllegalArgumentException ("Lookedup GUID cannot be null");
        }
        return super.lookup(p_guid);
    }

    /**
     * Finds at most one profile with the same name in the same security domain, and returns null
     * when none matches or the argument is null.
     */
    private RadiusProfilesHBM getExistingObject ( RadiusProfilesHBM p_profile) {
        if ( p_profile == null) {
            return null;
        }
        RadiusProfilesHBM profile = null;
        List<RadiusProfilesHBM> tmp = 
            (List<RadiusProfilesHBM>)getRadiusProfilesInternal( p_profile.getSecurityDomainId(), 
                                                        Filter.equal("name", p_profile.getName()), 1);
        if(tmp.isEmpty()== false) {
            profile = tmp.get(0);
        }
        return profile;
    }

    private  Collection<RadiusProfilesHBM> getRadiusProfilesInternal( 
                GUID p_sd, Filter otherFilter, int limit)  {
        if(p_sd == null) {
            return Collections.emptyList();
        }
        // Ordering clause passed to the base search so results come back by ascending name; it
        // refers to the query alias dataObject.
        String inCriteria = " order by dataObject.name asc";
        // Example: domain D with filter name='p' searches securityDomainId = D.toString() AND
        // name='p', and a null filter searches the domain alone.
        Filter filterSecurityDomain = Filter.equal("securityDomainId", p_sd.toString());
        if(otherFilter==null) {
            return search(filterSecurityDomain, limit,inCriteria);
        }
        Filter compoundFilter = Filter.and(filterSecurityDomain,otherFilter);
        return search(compoundFilter, limit,inCriteria); 
    }

    
    @Override
    public Collection<RadiusProfilesHBM> getRadiusProfiles( GUID p_sd ) {
        // Empty filter and limit 0, the same limit the two-argument overload passes.
        return getRadiusProfilesInternal( p_sd, Filter.empty(), 0);
    } 

    @Override
    public Collection<RadiusProfilesHBM> getRadiusProfiles( GUID p_sd, 
                                                    Filter filter) {
        return getRadiusProfilesInternal( p_sd, filter, 0);
    } 

    @Override
    public Collection<RadiusProfilesHBM> getRadiusProfiles( GUID p_sd, 
                                                Filter filter, int limit) {
        return getRadiusProfilesInternal( p_sd, filter, limit);
    } 

    @Override
    public RadiusProfilesHBM lookupByName(String radiusProfileName)throws DataNotFoundException{ 
    	// No security-domain condition is added, so a name used in several domains returns
    	// whichever profile the search yields first; no match throws DataNotFoundException with
    	// the base class's message key.
    	Filter filterProfileName = Filter.equal("name", radiusProfileName);
    	List<RadiusProfilesHBM> tmp = (List<RadiusProfilesHBM>)search(filterProfileName,1);
    	 if(tmp.isEmpty()== false) {
             return tmp.get(0);
         }
    	throw new DataNotFoundException("Could NOT find RADIUS profile "+" named :"+radiusProfileName,getDataNotFoundMessageKey());
    }
    
}
