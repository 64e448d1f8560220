/*
 * Stores and looks up Host records on top of a generic SQL data-access base class. Adds and
 * updates go to the superclass, but duplicate-key errors are rewritten into more specific
 * DuplicateDataExceptions based on their message text. Filter searches are case-insensitive and
 * their results are reduced to one entry per host id. Lookups by primary IP or instance id return
 * the first match or throw DataNotFoundException. Unreferenced hosts come from a raw JDBC query,
 * and each returned id is then resolved through lookup.
 */
package com.rsa.authmgr.internal.admin.hostmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.hostmgt.dal.HostAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;

public class HostAccessSQL extends DataObjectAccessSql<Host> implements HostAccess {

    /**
     * Built once at class load by passing each entry through toXorChars and then decodeXorChars.
     * Every strings[n] used below depends on its position here, so entries must not be reordered.
     */
    static private final String[] strings = {
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    	decodeXorChars(toXorChars("")),
    };
    
    public HostAccessSQL() {
        // Passing Host.class types the inherited generic operations to Host.
        super(Host.class);
    }

    @Override
    public GUID add(Host instance) throws DuplicateDataException, InvalidArgumentException {
        try {
            return super.add(instance);
        } catch (DuplicateDataException ex) {
            // Only duplicate errors are rewritten. InvalidArgumentException passes through
            // unchanged.
            throw translateDuplicateError(ex);
        }
    }

    @Override
    public void update(Host instance) throws DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException  {
        try {
            super.update(instance);
        } catch (DuplicateDataException ex) {
            throw translateDuplicateError(ex);
        }
    }

    /**
     * Checks two marker substrings in order, and the first one found decides the new exception,
     * with the original kept as its cause. If the message is null or neither marker is present,
     * the original exception is returned, so callers always have something to throw.
     */
    private DuplicateDataException translateDuplicateError(DuplicateDataException ex) {
        DuplicateDataException duplicateExceptionForReport = ex;

        if (ex.getMessage() != null) {
            if (ex.getMessage().contains(strings[14])) {
                return new DuplicateDataException(strings[18], strings[13], ex);
            } else if (ex.getMessage().contains(strings[17])) {
                return new DuplicateDataException(strings[16], strings[15], ex); 
            }
        }

        return duplicateExceptionForReport;
    }

    /**
     * Search for host by mix case in hostname
     */
    @Override
    public Collection<Host> searchHostMixedCaseName(String name)
        throws InvalidArgumentException {

        // Null and empty names are both rejected. For null, the debug text ends in "null" through
        // string concatenation.
        if (name == null || name.equals("")) {
            String deBugMessage = strings[6] + name;
            throw new InvalidArgumentException(deBugMessage, strings[9]);
        } else {
            // The name is bound as a Hibernate string parameter. Unlike the Filter-based search
            // below, these results are not passed through removeDuplicateHosts.
            return search(strings[8], strings[7], name, Hibernate.STRING, 0);
        }
    }

    /**
     * Override super search to ensure always return List of distinct host
     * and case insensitive search
     */
    @Override
    public Collection<Host> search(Filter filter, GUID containerId, String key, int order) {
        // The caller's filter and order go to searchCaseIns, while the scope is built from the
        // container and key with an empty filter.
        Collection<Host> list = searchCaseIns(filter, order, 
                buildSearchScope(containerId, Filter.empty(), key), null);
        
        return removeDuplicateHosts(list);
    }

    @Override
    public Collection<Host> searchAllUnreferencedHosts() {
        String query = strings[10];
        List queryResultList = null;
        Collection<Host> hosts = null;
        try {
            // Each row is a map from column name to value, and only the id column is read.
            queryResultList = (List) getJdbcTemplate().queryForList(query);
            hosts = new ArrayList<Host>();
            for (Iterator iter = queryResultList.iterator(); iter.hasNext();) {
                Map rows = (Map) iter.next();
                String nextHostId = (String) rows.get(strings[11]);
                // Each row costs one lookup. If any id is missing, the catch ends the loop, and
                // because the list was created beforehand, the hosts collected so far are
                // returned.
                Host host = lookup(new IMSGUID(nextHostId));
                hosts.add(host);
            }
        } catch (DataNotFoundException e) {
            logger.log(Level.VERBOSE, strings[12] + e);
        }
        return hosts;
    }
    
    /**
     * remove duplicate hosts (same id), keeping the first occurrence and
     * the iteration order of the given collection
     */
    private Collection<Host> removeDuplicateHosts( Collection<Host> fullHosts ) {
    	boolean hostFound = false;
        Collection<Host> hosts = new ArrayList<Host>();
        // Compares each host by getId against those already kept, so the cost grows quadratically.
        // For example, ids A, B, A, C yield A, B, C.
        for (Host host : fullHosts) {
        	hostFound = false;
            for (Host listHost : hosts) {
            	// found duplicate
                if (host.getId().equals(listHost.getId())) {
                	hostFound = true;
                    break;
                }
            }
            
            if (!hostFound) {
            	hosts.add(host);
            }
        }
        return hosts;
    }

    @Override
    protected String getDuplicateObjectMessageKey() {
        // Uses the same key as the first translated duplicate case.
        return strings[13];
    }
    
    @Override
    protected String getObjectInUseMessageKey() {
        return strings[3];
    }
    
    @Override
    protected String getDataNotFoundMessageKey() {
        return strings[2];
    }
   
    @Override
    public Host lookupByPrimaryIp(String primaryIp)
        throws DataNotFoundException {
        // Casting to List assumes the inherited search returns a List. When several hosts share
        // the IP, the first one is returned.
        List list = (List) search(Filter.equal(strings[1], primaryIp));
        Host parent = null;
        if (list != null && !list.isEmpty())
            parent = (Host) list.get(0);

        if (parent == null) {
                throw new DataNotFoundException(strings[0] + primaryIp,
                                getDataNotFoundMessageKey());
        }

        return parent;
        }

    @Override
    public Host lookupByInstanceId(GUID instanceId) throws DataNotFoundException {
    	// The raw id from instanceId.getId() is the filter value, so a null instanceId fails with
    	// a NullPointerException before any search.
    	List list = (List) search(Filter.equal(strings[5], instanceId.getId()));

        if (list != null && !list.isEmpty())
            return (Host) list.get(0);

        throw new DataNotFoundException(strings[4] + instanceId, getDataNotFoundMessageKey());
    }
   

    private static char[] toXorChars(String encStr)
    {
        char[] cs = encStr.toCharArray();
        // A one-character input has that character XORed with 'h'. Longer inputs pass through
        // unchanged.
        if (cs.length < 2) cs[0] ^= 'h';
        return cs;
    }

    private static String decodeXorChars(char[] cs)
    {
        char xk[] = { 'Z', 'w', '\020', '-', 'h' }; 
        // Each character is XORed with the key entry at i % 5, so index 6 uses xk[1]. The result
        // is interned.
        for (int i = 0, cl = cs.length; i < cl; i++) cs[i] = (char) (cs[i]^ xk[i % 5]);
        return new String(cs).intern();
    }
    
}
