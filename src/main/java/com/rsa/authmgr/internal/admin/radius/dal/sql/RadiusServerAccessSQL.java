/*
 * Looks up and searches stored RADIUS server records through the generic SQL data-access base
 * class, which the constructor types to RadiusServerHBM. Each query builds a Filter on entity
 * property names and hands it to an inherited lookup helper or search. A query matches on one of
 * three things: the replica type, stored as the ReplicaType name string; the security domain; or a
 * property of the server's associated host. Null or empty keys are rejected with
 * InvalidArgumentException before any filter is built.
 */
package com.rsa.authmgr.internal.admin.radius.dal.sql;

import com.rsa.authmgr.admin.radius.data.ReplicaType;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class RadiusServerAccessSQL extends DataObjectAccessSql<RadiusServerHBM> implements RadiusServerAccess {

    /**
     * The entity class given here is what the inherited search and lookup helpers query against.
     */
    public RadiusServerAccessSQL() {
        super(RadiusServerHBM.class);
    }

    @Override
    public RadiusServerHBM lookupPrimaryServerBySecurityDomain(GUID sdGuid) throws InvalidArgumentException,
            DataNotFoundException {
        if (sdGuid == null) {
            throw new InvalidArgumentException("Null SecurityDomain GUID", "SECURITY_DOMAIN_NULL");
        }
        // Both conditions must hold, so only the primary server of that one security domain can
        // match.
        Filter sdFilter = Filter.equal("securityDomainId", sdGuid.getId());
        // The replica type is matched as the enum's toString text, so this string must equal what
        // is stored in replicaTypeStr.
        Filter primaryFilter = Filter.equal("replicaTypeStr", ReplicaType.PRIMARY.toString());
        Filter searchFilter = Filter.and(sdFilter, primaryFilter);
        return lookupResultsHelper(searchFilter);
    }

    @Override
    public Collection<RadiusServerHBM> getAllPrimaryRadiusServers() {
        Filter primaryFilter = Filter.equal("replicaTypeStr", ReplicaType.PRIMARY.toString());
        // Unlike the domain-scoped search overloads below, this query and the replica one span
        // every security domain.
        return super.search(primaryFilter);
    }

    @Override
    public Collection<RadiusServerHBM> getAllReplicaRadiusServers() {
        Filter replicaFilter = Filter.equal("replicaTypeStr", ReplicaType.REPLICA.toString());
        return super.search(replicaFilter);
    }

    @Override
    public RadiusServerHBM lookupByHostId(GUID hostID) throws InvalidArgumentException, DataNotFoundException {
        if (hostID == null) {
            throw new InvalidArgumentException("Host ID GUID may not be null", "INVALID_GUID");
        }
        // "host.id" reaches through the server's associated host, so the match is on the host's
        // identifier rather than the server's own id.
        Filter hostIdFilter = Filter.equal("host.id", hostID.getId());
        return lookupResultsHelper(hostIdFilter);
    }

    @Override
    public RadiusServerHBM lookupByServerInstanceId(GUID serverInstanceID) throws InvalidArgumentException,
            DataNotFoundException {
        if (serverInstanceID == null) {
            throw new InvalidArgumentException("Server Instance ID GUID may not be null", "INVALID_GUID");
        }
        Filter filter = Filter.equal("host.serverInstanceId", serverInstanceID.getId());
        return lookupResultsHelper(filter);
    }

    @Override
    public RadiusServerHBM lookupByHostname(String hostname) throws InvalidArgumentException, DataNotFoundException {
        // StringUtils.isEmpty is true for both null and "", so either input is rejected before a
        // query is built.
        if (StringUtils.isEmpty(hostname)) {
            throw new InvalidArgumentException("Host ID GUID may not be null", "INVALID_GUID");
        }
        Filter hostNameFilter = Filter.equal("host.name", hostname);
        return lookupResultsHelper(hostNameFilter);
    }

    @Override
    public Collection<RadiusServerHBM> search(Filter filter, GUID sdGuid) throws InvalidArgumentException {
        if (sdGuid == null) {
            throw new InvalidArgumentException("Security Domain GUID may not be null", "INVALID_GUID");
        }
        Filter searchFilter = Filter.equal("securityDomainId", sdGuid.getId());
        // The caller's filter is ANDed with the domain condition, so whatever filter is passed,
        // results stay within that one security domain.
        return super.search(Filter.and(filter, searchFilter), 0, null, null);
    }

    @Override
    public Collection<RadiusServerHBM> search(GUID sdGuid) throws InvalidArgumentException {
        // Filter.empty() leaves the domain condition as the only restriction; a null sdGuid is
        // rejected by the overload above.
        return search(Filter.empty(), sdGuid);
    }

    /**
     * These four keys name the messages the base class reports for duplicate, concurrently
     * updated, in-use and missing RADIUS server records.
     */
    @Override
    protected String getDuplicateObjectMessageKey() {
        return "RADIUS_SERVER_ALREADY_EXISTS";
    }

    @Override
    protected String getConcurrentUpdateMessageKey() {
        return "RADIUS_SERVER_CONCURRENT_UPDATE";
    }

    @Override
    protected String getObjectInUseMessageKey() {
        return "RADIUS_SERVER_OBJECT_INUSE";
    }

    @Override
    protected String getDataNotFoundMessageKey() {
        return "RADIUS_SERVER_DATA_NOT_FOUND";
    }
}
