/*
 * Reads local OS groups and their memberships through an injected LocalisAccessHelper and converts
 * the helper's GroupInfoHelper and MemberInfoHelper records into GroupAccessDTO or Group objects.
 * Every write operation is rejected. Lookup failures go through handleLookupError, which turns
 * not-found statuses into DataNotFoundException and everything else into
 * UnexpectedDataStoreException. The only shared mutable state is a cache of upper-cased local OS
 * domain aliases. That cache is refreshed at most once per interval under the object lock, and
 * getGroupsByName checks it before querying memberships by qualified name. The helper must be set
 * before any lookup runs.
 */
package com.rsa.ims.admin.dal.localis;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.localis.search.FilterLocalIS;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.localis.DomainInfoHelper;
import com.rsa.ims.localis.GroupInfoHelper;
import com.rsa.ims.localis.LocalisAccessError;
import com.rsa.ims.localis.LocalisAccessHelper;
import com.rsa.ims.localis.LocalisStatus;
import com.rsa.ims.localis.MemberInfoHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GroupAccessLocalIS implements GroupAccess, ExternalPrincipalMemberOfLocalISGroup, LocalISGroupWithDomainGroupMemberSearch
{
    /**
     * Message carried by every UnsupportedOperationException thrown by the add, update, delete,
     * link and unlink methods.
     */
    private static final String NOT_SUPPORTED = "This operation is not supported for Local OS identity sources";
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger( PrincipalAccessLocalIS.class );

    /**
     * Must be injected through setLocalisAccessHelper before any other method is called, since
     * every lookup goes through it.
     */
    private LocalisAccessHelper localisAccess;

    /**
     * Upper-cased aliases of the local OS domains. It stays null until the first
     * isDomainAliasTrusted call fills it, and it is only read or replaced inside that synchronized
     * method.
     */
    private Collection<String> localOsDomainAliases = null;
    /**
     * Zero forces a refresh on the first check, because 0 plus the interval is below any current
     * clock time.
     */
    private long lastLocalOsDomainAliasesUpdate = 0;
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private long localOsDomainAliasesUpdateInterval = 1 * 60 * 1000;

    public void setLocalisAccessHelper( LocalisAccessHelper accessHelper ) {
        this.localisAccess = accessHelper;
    }

    /**
     * Refreshes the alias set when it is older than the interval, then tests membership
     * case-insensitively, so a cached "CORP" matches an argument "corp". If the helper throws
     * during the refresh, the old set and timestamp stay unchanged, so the next call tries the
     * refresh again.
     */
    private synchronized boolean isDomainAliasTrusted(String isAlias) throws LocalisAccessError {
        final long now = System.currentTimeMillis();
        // The comparison is strict, so a check made exactly 60000 ms after the last refresh still
        // uses the cached set.
        if (lastLocalOsDomainAliasesUpdate + localOsDomainAliasesUpdateInterval < now) {
            final Collection<DomainInfoHelper> domains = localisAccess.getAllLocalOSDomains();
            final Collection<String> aliases = new HashSet<String>(domains.size());
            for (DomainInfoHelper domain : domains) {
                // A fixed English locale keeps upper-casing independent of the JVM default locale.
                // The argument is upper-cased with the same locale below, so both sides compare
                // alike.
                aliases.add(domain.getAlias().toUpperCase(Locale.ENGLISH));
            }
            // The new set replaces the old one as a whole and is never modified in place.
            this.localOsDomainAliases = aliases;
            this.lastLocalOsDomainAliasesUpdate = now;
        }
        return this.localOsDomainAliases.contains(isAlias.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Looks the group up by the GUID's id. A not-found status becomes DataNotFoundException keyed
     * GROUP_NOT_FOUND_LOCALOS with the id as its argument, and any other failure leaves as
     * UnexpectedDataStoreException.
     */
    public GroupAccessDTO lookupGroup( IdentitySource identitySource, GUID group ) throws DataNotFoundException, UnexpectedDataStoreException {
        try
        {
            GroupInfoHelper groupInfo = localisAccess.getGroupByID(group.getId());
            return convert( groupInfo );
        }
        catch( LocalisAccessError e )
        {
            throw handleLookupError( e, "GROUP_NOT_FOUND_LOCALOS", group.getId() );
        }
    }

    /**
     * Performs the same lookup as the GUID overload, keyed by the DTO's own GUID. It returns a
     * fresh DTO rather than filling the one passed in.
     */
    public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO group) throws DataNotFoundException, UnexpectedDataStoreException {
        try
        {
            GroupInfoHelper groupInfo = localisAccess.getGroupByID(group.getGuid().getId());
            return convert( groupInfo );
        }
        catch( LocalisAccessError e )
        {
            throw handleLookupError( e, "GROUP_NOT_FOUND_LOCALOS", group.getGuid().getId() );
        }
    }

    /**
     * Loads every group with no size cap, filters them in memory with FilterLocalIS, and stops
     * once limit matches are collected. Because the limit check comes after the add, a limit of 0
     * or below still returns the first match.
     */
    public GroupAccessDTO[] searchGroup( IdentitySource identitySource, Filter filter, int limit ) throws UnexpectedDataStoreException {
        try
        {
            Collection<GroupInfoHelper> groupInfos = localisAccess.getAllGroups( Integer.MAX_VALUE );
            Collection<GroupAccessDTO> groups = new LinkedList<GroupAccessDTO>();
            FilterLocalIS<GroupInfoHelper> select = new FilterLocalIS<GroupInfoHelper>(filter);
            for( GroupInfoHelper group : groupInfos )
            {
                if( !select.matches(group) )
                    continue;

                groups.add( convert(group) );

                if( groups.size() >= limit )
                    break;
            }

            return groups.toArray( new GroupAccessDTO[groups.size()] );
        }
        catch( LocalisAccessError e )
        {
            if( TRACE_LOG.isEnabled(Level.VERBOSE) )
                TRACE_LOG.log( Level.VERBOSE, "Search failure: " + e.getExtendedMsg() );

            throw new UnexpectedDataStoreException( "Unexpected Local OS exception", e );
        }
    }

    /**
     * Fetches the whole member list and tests it with List.contains, so the answer depends on GUID
     * equality between the caller's GUID and the LISGUID values built from member ids.
     */
    public boolean isDirectMember( IdentitySource identitySource, GUID group, GUID member) throws DataNotFoundException, UnexpectedDataStoreException {
        List<GUID> memberGuids = getDirectMembersList( identitySource, group );
        return memberGuids.contains( member );
    }

    public GUID[] getDirectMembers( IdentitySource identitySource, GUID group ) throws DataNotFoundException, UnexpectedDataStoreException {
        List<GUID> memberGuids = getDirectMembersList( identitySource, group );
        return memberGuids.toArray( new GUID[memberGuids.size()] );
    }

    /**
     * The HashSet drops duplicate GUIDs, so each group appears once, and the array order follows
     * the set's iteration rather than the helper's order.
     */
    public GUID[] getMemberOfGroups( IdentitySource identitySource, GUID principal ) throws UnexpectedDataStoreException {
        try
        {
            Collection<GroupInfoHelper> groupInfos = localisAccess.getUserGroupsByID( principal.getId() );
            Set<GUID> guids = new HashSet<GUID>();
            for( GroupInfoHelper groupInfo : groupInfos )
                guids.add(groupInfo.getGuid());

            return guids.toArray(new GUID[guids.size()]);
        }
        catch( LocalisAccessError e )
        {
            if( TRACE_LOG.isEnabled(Level.VERBOSE) )
                TRACE_LOG.log( Level.VERBOSE, "Lookup failure: " + e.getExtendedMsg() );

            throw new UnexpectedDataStoreException( "Unexpected Local OS exception", e );
        }
    }

    /**
     * Builds full Group objects tagged with the identity source's GUID and security domain, which
     * the GUID-only variant above does not provide.
     */
    public Set<Group> getMemberOfGroupsInBatch( IdentitySource identitySource, GUID principal, Set<com.rsa.ims.admin.Attribute> getTheseAttrs ) throws UnexpectedDataStoreException {
        try
        {
            Collection<GroupInfoHelper> groupInfos = localisAccess.getUserGroupsByID( principal.getId() );
            Set<Group> groups = new HashSet<Group>();
            for( GroupInfoHelper groupInfo : groupInfos ) {
                Group group = convert( new Group(), groupInfo );
                group.setSecurityDomain( identitySource.getSecurityDomainGuid() );
                group.setIdentitySourceGuid( identitySource.getGuid() );
                groups.add( group );
            }

            return groups;
        }
        catch( LocalisAccessError e )
        {
            if( TRACE_LOG.isEnabled(Level.VERBOSE) )
                TRACE_LOG.log( Level.VERBOSE, "Lookup failure: " + e.getExtendedMsg() );

            throw new UnexpectedDataStoreException( "Unexpected Local OS exception", e );
        }
    }

    /**
     * All write operations throw the unchecked UnsupportedOperationException, so none of the
     * checked exceptions they declare is ever raised here.
     */
    public GUID addGroup( IdentitySource identitySource, GroupAccessDTO group ) throws UnexpectedDataStoreException,
            DuplicateDataException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void updateGroup( IdentitySource identitySource, GUID group, Modification[] mods, long lastUpdatedOn ) throws UnexpectedDataStoreException,
            InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void deleteGroup( IdentitySource identitySource, GUID group ) throws DataNotFoundException,
            UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void linkPrincipals( IdentitySource identitySource, GUID group, GUID[] principals ) throws DataNotFoundException,
            UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void linkGroups( IdentitySource identitySource, GUID parent, GUID[] children ) throws DataNotFoundException,
            UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void unlinkPrincipals( IdentitySource identitySource, GUID group, GUID[] principals ) throws DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    public void unlinkGroups( IdentitySource identitySource, GUID parent, GUID[] children ) throws DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException {
        throw new UnsupportedOperationException( NOT_SUPPORTED );
    }

    private GroupAccessDTO convert( GroupInfoHelper groupInfo ) {
        return convert( new GroupAccessDTO(), groupInfo );
    }

    /**
     * The description is stored twice: once as the single attribute GROUP_IS_DESCRIPTION and once
     * as the identity-source description.
     */
    private GroupAccessDTO convert( GroupAccessDTO groupDTO, GroupInfoHelper groupInfo ) {
        groupDTO.setGuid( groupInfo.getGuid() );
        groupDTO.setName(groupInfo.getName());
        groupDTO.setAttributes( new Attribute[]{new Attribute("GROUP_IS_DESCRIPTION", groupInfo.getDescription())} );
        groupDTO.setIdSourceDescription( groupInfo.getDescription() );
        return groupDTO;
    }

    /**
     * Group counterpart of the DTO convert: it sets the GUID, name and description attribute but
     * no identity-source description. Identity source and security domain are left for the caller
     * to set.
     */
    private Group convert( Group group, GroupInfoHelper groupInfo ) {
        group.setGuid( groupInfo.getGuid() );
        group.setName( groupInfo.getName() );
        group.setAttributes( new Attribute[]{new Attribute("GROUP_IS_DESCRIPTION", groupInfo.getDescription())} );
        return group;
    }

    /**
     * Wraps each member's id in a LISGUID. An empty group yields an empty list, while an unknown
     * group surfaces as DataNotFoundException through handleLookupError.
     */
    private List<GUID> getDirectMembersList( IdentitySource identitySource, GUID group ) throws DataNotFoundException {
        try
        {
            Collection<MemberInfoHelper> memberInfos = localisAccess.getGroupMemberByID( group.getId() );
            List<GUID> memberGuids = new LinkedList<GUID>();
            for( MemberInfoHelper memberInfoHelper : memberInfos ) {
                memberGuids.add( new LISGUID(memberInfoHelper.getID()) );
            }

            return memberGuids;
        }
        catch( LocalisAccessError e )
        {
            throw handleLookupError( e, "GROUP_NOT_FOUND_LOCALOS", group.getId() );
        }
    }

    /**
     * Returns the DataNotFoundException instead of throwing it, so callers can write throw
     * handleLookupError(...) and the compiler sees the branch end. Any other status is thrown here
     * as UnexpectedDataStoreException. Neither this method nor getDirectMembersList declares that
     * exception, so it must be an unchecked type.
     */
    private DataNotFoundException handleLookupError(LocalisAccessError e, String msgKey, String data) {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log( Level.VERBOSE, "Lookup failure: " + e.getExtendedMsg() );
        }

        if (e.getStatus() == LocalisStatus.LOCALIS_STATUS_NOT_FOUND) {
            return new DataNotFoundException( e.getMessage(), msgKey, new Object[]{data} );
        }

        if (e.getStatus() == LocalisStatus.LOCALIS_STATUS_INTERNAL && e.getExtendedError() == 1355) {
            // internal error with extended code 1355 is also reported as not found
            return new DataNotFoundException( e.getMessage(), msgKey, new Object[]{data});
        }
        throw new UnexpectedDataStoreException( "Unexpected Local OS exception", e );
    }

    @Override
    public Set<Group> getGroupsByName(IdentitySource localOs, String isAlias, String userID) throws com.rsa.common.UnexpectedDataStoreException, DataNotFoundException {
        try {
            if (!isDomainAliasTrusted(isAlias)) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, "Domain alias " + isAlias + " not in local OS trusted domains list, skipping local OS group membership call.");
                }
                return Collections.emptySet();
            }
        } catch (LocalisAccessError e) {
            // A failure while refreshing the alias list is reported only as an unexpected store
            // error, never as not found.
            throw new UnexpectedDataStoreException("Unexpected Local OS exception", e);
        }

        String name = isAlias + "\\" + userID;
        Collection<GroupInfoHelper> groups;
        try {
            groups = localisAccess.getUserGroupsByName(name);
        } catch (LocalisAccessError e) {
            // A not-found result here is keyed PRINCIPAL_NOT_FOUND_LOCALOS and carries the
            // qualified name, not the bare userID.
            throw handleLookupError(e, "PRINCIPAL_NOT_FOUND_LOCALOS", name);
        }

        Set<Group> groupMembership = new HashSet<Group>();
        for (GroupInfoHelper group : groups) {
            Group bizGroup = convert(new Group(), group);
            bizGroup.setIdentitySourceGuid(localOs.getGuid());
            bizGroup.setSecurityDomain(localOs.getSecurityDomainGuid());
            groupMembership.add(bizGroup);
        }
        return groupMembership;
    }

    /**
     * Looks up members by group name and keeps only those whose type passes the check below. Each
     * resulting DTO carries just a name and a LISGUID, with no attributes or description.
     */
    @Override
    public Collection<GroupAccessDTO> getADGroupsMembersOfLocalISGroup(String localOsGroupName) throws UnexpectedDataStoreException, DataNotFoundException {
        final Collection<MemberInfoHelper> members;
        try {
            members = localisAccess.getGroupMemberByName(localOsGroupName);
        } catch (LocalisAccessError e) {
            throw handleLookupError(e, "GROUP_NOT_FOUND_LOCALOS", localOsGroupName);
        }

        final Collection<GroupAccessDTO> groups = new LinkedList<GroupAccessDTO>();
        for (MemberInfoHelper member : members) {
            // only members of type 1 or 4 are returned
            if (member.getType() == 1 || member.getType() == 4) {
                GroupAccessDTO group = new GroupAccessDTO();
                group.setName(member.getName());
                group.setGuid(new LISGUID(member.getID()));
                groups.add(group);
            }
        }
        return groups;
    }
}
