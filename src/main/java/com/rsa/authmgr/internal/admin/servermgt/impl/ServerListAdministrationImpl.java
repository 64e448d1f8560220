/*
 * Administers agent protocol server lists: it creates, updates, deletes, looks up and searches
 * them, and refreshes them when a referenced host changes. Create, update, delete and both lookups
 * check for super-admin rights, search checks for admin rights, and each successful change is
 * written to the audit log. Writes go through the data access object, stamp the last-updated
 * fields and the time stamp with one shared moment, and then flush the list's cache entry so the
 * next lookup reloads it. Lookups read through the shared cache and fill it on a miss. The data
 * access object, cache and helper are set through setters and must be set before any operation
 * runs.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerListAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/** 
 * Implements ServerListAdministration.
 */

public class ServerListAdministrationImpl
  extends AdministrationBase
  implements ServerListAdministration
{


  /**
   * Creates an AgentProtocolServerList instance under management.
   * 
   */
  @Override
  public GUID add( AgentProtocolServerList serverList )
         throws InsufficientPrivilegeException,
                DuplicateDataException,
                InvalidArgumentException
  {
    // Validation runs before the privilege check, so a missing name or a bad server set is
    // rejected even for callers without rights.
    validateRequiredStringParameter( serverList.getName(), encodedStrings[3], encodedStrings[2] );
    // Rejects a list holding a null server or more than MAX_APS_SIZE_PER_LIST servers.
    validateServers( serverList );

    checkForSuperAdmin( encodedStrings[19],
                        null,
                        serverList.getNaturalKey(),
                        AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST,
                        AMAdminActionKey.AUTHMGR_APS_LIST_CREATE );

    // One Date object feeds both the last-updated time and the time stamp, so the two always hold
    // the same moment.
    Date nowDate = Calendar.getInstance().getTime();
    serverList.setLastUpdatedOn( nowDate );
    serverList.setLastUpdatedBy( getPrincipalInSession() );
    serverList.setTimeStamp( nowDate ); 

    // The ID comes from the data access layer and is returned to the caller after the create has
    // been audited.
    final GUID apsListId = m_agentProtocolServerListAccess.add( serverList );

    auditLog.logAdminEvent( AMAdminActionKey.AUTHMGR_APS_LIST_CREATE,
                            Result.SUCCESS,
                            null,
                            serverList.getSimpleDomainObjectDetails(),
                            null );

    return apsListId;
  }


  /**
   * Deletes an AgentProtocolServerList instance under management.
   *
   */
  @Override
  public void delete( GUID id, boolean enforceOnInstance )
         throws InsufficientPrivilegeException,
                DataNotFoundException,
                ObjectInUseException,
                InvalidArgumentException
  {
    // The list is loaded before the privilege check because the check needs its natural key; an
    // unknown ID fails with DataNotFoundException from the lookup.
    validateRequiredGuidParameter( id, encodedStrings[10], encodedStrings[16] );

    final AgentProtocolServerList apsList = m_agentProtocolServerListAccess.lookup( id );

    checkForSuperAdmin( encodedStrings[17],
                        id,
                        apsList.getNaturalKey(),
                        AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST,
                        AMAdminActionKey.AUTHMGR_APS_LIST_DELETE );

    // A list tied to an instance can be deleted only when the caller passes enforceOnInstance as
    // true; lists with no instance ID can always be deleted.
    if( !enforceOnInstance &&
        apsList.getInstanceId() != null )
    {
      throw new InvalidArgumentException( encodedStrings[15], encodedStrings[14] );
    }

    // delete this list reference from the managed objects referencing this list
    try {
      // References held by other managed objects are cleared before the list row is removed, so
      // nothing is left pointing at a deleted list. A concurrent-update failure here is rethrown
      // as an unchecked SystemException, because this method does not declare
      // ConcurrentUpdateException.
      m_agentServerListHelper.clearApsListReferences(id);
    } catch(com.rsa.common.ConcurrentUpdateException e)  {
      throw new SystemException(e);
    }

    // delete the list
    m_agentProtocolServerListAccess.delete( apsList );

    // The cache is flushed only after the delete succeeds, so a failed delete leaves the cached
    // copy in place.
    invalidateCacheByGuid( apsList.getId() );

    auditLog.logAdminEvent( AMAdminActionKey.AUTHMGR_APS_LIST_DELETE,
                            Result.SUCCESS,
                            null,
                            apsList.getSimpleDomainObjectDetails(),
                            null );
  }


  /**
   * Updates an AgentProtocolServerList in AuthenticationManager.
   */
  @Override
  public void update( AgentProtocolServerList serverList )
         throws InsufficientPrivilegeException,
                ConcurrentUpdateException,
                DataNotFoundException,
                DuplicateDataException,
                InvalidArgumentException
  {
    // The stored version is read in a fresh session so the comparison uses the persisted instance
    // ID, not the one carried by the caller's object.
    AgentProtocolServerList oldList =
                m_agentProtocolServerListAccess.lookupInFreshSession( serverList.getId() );

    GUID oldInstanceId = oldList.getInstanceId();
    boolean wereBothNull = oldInstanceId == null && serverList.getInstanceId() == null;

    // The instance binding cannot change. Both null passes, and equal non-null IDs pass. Old null
    // with new X fails, and old X with new null or Y also fails. Because this check comes first,
    // the failure is audited before any name validation or privilege check.
    if( !(wereBothNull || ( oldInstanceId != null && oldInstanceId.equals( serverList.getInstanceId() ) )) )
    {
      auditLog.logAdminEvent( AMAdminActionKey.AUTHMGR_APS_UPDATE,
                              Result.FAIL,
                              AMReasonKey.AM_APSLIST_CANNOT_CHANGE_INSTANCE,
                              serverList.getSimpleDomainObjectDetails(),
                              null );
      throw new InvalidArgumentException( encodedStrings[4], encodedStrings[0] );
    }

    validateRequiredStringParameter( serverList.getName(), encodedStrings[3], encodedStrings[2] );
    validateServers( serverList );

    // The privilege check follows validation, just as it does in add.
    checkForSuperAdmin( encodedStrings[1],
                                      null,
                                      serverList.getNaturalKey(),
                                      AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST,
                                      AMAdminActionKey.AUTHMGR_APS_LIST_UPDATE );

    Date nowDate = Calendar.getInstance().getTime();
    serverList.setLastUpdatedOn( nowDate );
    serverList.setLastUpdatedBy( getPrincipalInSession() );
    serverList.setTimeStamp( nowDate );

    // The update is persisted before the cache is flushed; flushing first could let a concurrent
    // lookup reload and cache the old row.
    m_agentProtocolServerListAccess.update( serverList );
    invalidateCacheByGuid( serverList.getId() );

    auditLog.logAdminEvent( AMAdminActionKey.AUTHMGR_APS_LIST_UPDATE,
                            Result.SUCCESS,
                            null,
                            serverList.getSimpleDomainObjectDetails(),
                            null );
  }

  /**
   * Looks for any AgentProtocolServerLists that reference the provided Host and
   * refreshes them.  The lists' time stamps are updated if the host's primary
   * address has changed.
   * 
   */
  @Override
  public void refreshServerListsUponHostUpdate( Host oldHost,
                                                Host newHost )
         throws ConcurrentUpdateException,
                DataNotFoundException,
                InvalidArgumentException
  {
    refreshServerListsForHosts( oldHost, newHost, false );
  }

  /**
   * Refreshes any AgentProtocolServerList that references the deleted Host and
   * updates the list's time stamp.
   * 
   */
  @Override
  public void refreshServerListsUponHostDeletion( Host host )
         throws ConcurrentUpdateException,
                DataNotFoundException,
                InvalidArgumentException
  {
    refreshServerListsForHosts( host, null, true );
  }

  /**
   * Shared by the host update and host deletion paths. It finds every list that references the old
   * host and flushes each one from the cache, bumping its time stamp only when the host was
   * deleted or its primary address changed.
   */
  private void refreshServerListsForHosts( Host oldHost,
                                           Host newHost,
                                           boolean hostDeleted )
          throws ConcurrentUpdateException,
                 DataNotFoundException,
                 InvalidArgumentException
   {
     Collection hostsToUpdate = m_agentProtocolServerListAccess.searchByHost( oldHost );
     // The || short-circuits on hostDeleted, so isHostAddressUpdate is never called with the null
     // newHost passed from the deletion path.
     boolean updateTimeStamp = ( hostDeleted || isHostAddressUpdate( oldHost, newHost ) );
     refreshTimeStampIfRequired( hostsToUpdate, updateTimeStamp );
   }

  /**
   * Will update the timestamp for the given collection of lists if the
   * updateTimeStamp flag is true.  
   * Will then refresh every list in the collection by expiring cached items
   * identified by guid in cache.
   * 
   * Will not throw any exception if the collection is null or empty
   * 
   */
  @Override
  public void refreshTimeStampIfRequired( Collection<AgentProtocolServerList> serverLists,
                                          boolean updateTimeStamp )
          throws ConcurrentUpdateException,
                 DataNotFoundException,
                 InvalidArgumentException
  {
    if( serverLists != null )
    {
      Date nowDate = Calendar.getInstance().getTime();
      for( AgentProtocolServerList list : serverLists )
      {
        // When the flag is false, the lists are only flushed from the cache and nothing is
        // written.
        if( updateTimeStamp )
        {
          // refresh the time stamp for the list
          list.setTimeStamp( nowDate );

          try
          {
            // A DuplicateDataException is not expected when only the time stamp changes, so it is
            // logged as a system failure and rethrown unchecked.
            m_agentProtocolServerListAccess.update( list );
          }
          catch( DuplicateDataException ex )
          {
            auditLog.logSystemEvent( AMSystemActionKey.AUTHMGR_APS_LIST_UPDATE,
                                     Result.FAIL,
                                     AMReasonKey.UNEXPECTED_EXCEPTION,
                                     ex,
                                     null );
            throw new SystemException( encodedStrings[13], ex );
          }
        }
        // invalidate the cache so that the next time the list is fetched it is reloaded
        invalidateCacheByGuid( list.getId() );
      }
    }
  }

  protected boolean isHostAddressUpdate( Host oldHost, Host newHost )
  {
    String oldHostAddress = oldHost.getPrimaryIpAddress();
    String newHostAddress = newHost.getPrimaryIpAddress();
    boolean hostAddressUpdated = !( StringUtils.equals( oldHostAddress, newHostAddress ) );

    return hostAddressUpdated;
  }

  /**
   * Looks up a AgentProtocolServerList by ID for use in
   * AgentProtocolServerManagement.
   * 
   */
  @Override
  public AgentProtocolServerList lookupProxy(GUID id)
         throws InsufficientPrivilegeException,
                DataNotFoundException,
                InvalidArgumentException
  {
    // Delegates fully to lookup, so it applies the same validation, cache use and super-admin
    // check.
    return lookup( id );
  }

  /**
   * Looks up a AgentProtocolServerList by ID.
   * 
   */
  @Override
  public AgentProtocolServerList lookup( GUID id )
         throws InsufficientPrivilegeException,
                DataNotFoundException,
                InvalidArgumentException
  {
    validateRequiredGuidParameter( id, encodedStrings[10], encodedStrings[8] );

    // Cache hit or miss, the privilege check below runs on every call, so cached data is never
    // returned without it.
    AgentProtocolServerList apsList = lookupWithCache( id );

    checkForSuperAdmin( encodedStrings[9],
                        null,
                        apsList.getName(),
                        AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST,
                        AMAdminActionKey.AUTHMGR_APS_LIST_LOOKUP );

    return apsList;
  }

  /**
   * Looks up a AgentProtocolServerList by instance ID.
   * Throws DataNotFoundException if instance not found.
   * If multiple lists found with same instance, first one from ResultSet is returned.
   */
  @Override
  public AgentProtocolServerList lookupByInstanceId( GUID apsInstanceId )
          throws InsufficientPrivilegeException,
                 DataNotFoundException
  {
    // A null ID throws the unchecked IllegalArgumentException here, unlike lookup, which uses the
    // validate helper.
    if( apsInstanceId == null )
    {
      throw new IllegalArgumentException( encodedStrings[18] );
    }
    AgentProtocolServerList listWithMsid = lookupCachedByInstanceId( apsInstanceId );
    checkForSuperAdmin( encodedStrings[9],
                        null,
                        listWithMsid.getName(),
                        AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST,
                        AMAdminActionKey.AUTHMGR_APS_LIST_LOOKUP );

    return listWithMsid;
  }


  /**
   * Each element is checked for null first; then the size is checked. A list with 11 servers
   * passes, and one with 12 fails with the count included in the exception.
   */
  private void validateServers( AgentProtocolServerList serverList )
          throws InvalidArgumentException
  {
    Set<AgentProtocolServer> servers = serverList.getAgentProtocolServers();
    for( Iterator<AgentProtocolServer> iterator = servers.iterator() ; iterator.hasNext() ; )
    {
      AgentProtocolServer tmpSpec = iterator.next();
      validateRequiredObjectParameter( tmpSpec, encodedStrings[22], encodedStrings[20] );
    }
    if( servers.size() > MAX_APS_SIZE_PER_LIST )
    {
      throw  new InvalidArgumentException( encodedStrings[21]
                                           , encodedStrings[23]
                                           , String.valueOf( servers.size() ) );
    }
  }

  /**
   *  Retrieve agent protocol server lists. The results will be more selective based on the passed in filter.
   */
  @Override
  public AgentProtocolServerList[] search( Filter filter, int maxResults )
         throws InsufficientPrivilegeException
  {
    // Negative and zero limits are both normalized to 0, and a null filter becomes the empty
    // filter, before the data access call.
    maxResults = (maxResults <= 0) ? 0 : maxResults;
    filter = (filter == null) ? Filter.empty() : filter;

    // The query runs before the role check, so a non-admin caller still triggers the search and
    // then gets InsufficientPrivilegeException.
    Collection serverLists = m_agentProtocolServerListAccess.search( filter, maxResults );

   // only admins allowed to search lists
   // if not a system or super admin, set only the unique identifiers and do not return the protocol servers.
   if(!authorization.isAdmin() )
  	throw new InsufficientPrivilegeException( encodedStrings[11] );
   else if(!authorization.isSystemOrSuperAdmin() )    
          serverLists = copyServerListSummaries( serverLists );

    return  (AgentProtocolServerList[]) serverLists.toArray( new AgentProtocolServerList[ serverLists.size() ] );
  }

  /**
   * Builds new objects holding only ID, name and instance ID, each with an empty server set, so a
   * caller who is not a system or super admin never sees the servers. The originals are not
   * modified.
   */
  private Collection<AgentProtocolServerList> copyServerListSummaries( Collection<AgentProtocolServerList> lists )
  {
    Collection<AgentProtocolServerList> clones = new HashSet<AgentProtocolServerList>();

    for( AgentProtocolServerList apsList : lists )
    {
      AgentProtocolServerList clone = new AgentProtocolServerList();
      clone.setId( apsList.getId() );
      clone.setName( apsList.getName() );
      clone.setInstanceId( apsList.getInstanceId() );
      clone.setAgentProtocolServers( new HashSet<AgentProtocolServer>() );
             clones.add( clone );
    }

    return clones;
  }


  /*
   HELPER METHODS
*/
private AgentProtocolServerList lookupCachedByInstanceId( GUID instanceId )
          throws DataNotFoundException
   {
     AgentProtocolServerList apsList = null;
     try
     {
       // A cache miss on the instance group raises IMSCacheEntryNeedsRefreshException, which moves
       // control to the database search below.
       Iterator listItr = m_serverListCache.getGroup( instanceId.toString() ).iterator();

       // only the first list of the instance's group is used
       apsList = (AgentProtocolServerList) listItr.next();
     }
     catch( IMSCacheEntryNeedsRefreshException ex )
     {
       // The search throws DataNotFoundException when no list has this instance; otherwise the
       // list it returns is cached, tagged with its instance ID as a group.
       apsList = searchByInstanceId( instanceId );
       putInCache( apsList );
     }

     return apsList;
   }

  private AgentProtocolServerList lookupWithCache( GUID id )
          throws DataNotFoundException
  {
    AgentProtocolServerList apsList = null;

    try
    {
      // The cache is keyed by the GUID's string ID; a miss arrives as the refresh exception rather
      // than as null.
      apsList = (AgentProtocolServerList) m_serverListCache.get( id.getId() );
    }
    catch( IMSCacheEntryNeedsRefreshException ex )
    {
      // The flag is cleared only after both the load and the cache put succeed. If either throws,
      // the finally block cancels the pending update for this key before the exception propagates.
      boolean cancelUpdate = true;
      try
      {
        apsList = m_agentProtocolServerListAccess.lookup( id );
        putInCache( apsList );
        cancelUpdate = false;
      }
      finally
      {
        if( cancelUpdate )
        {
          m_serverListCache.cancelUpdate( id.getId() );
        }
      }
    }

    return apsList;
  }

  /**
   * Every list is cached under its own ID; lists with an instance ID are also placed in a group
   * named by that ID, which is what the instance lookup reads.
   */
  private void putInCache( AgentProtocolServerList list )
  {
    GUID instId = list.getInstanceId();
    if( instId != null )
    {
      String[] groups = new String[] { list.getInstanceId().getId() };
      m_serverListCache.put( list.getId().getId(), list, groups );
    }
    else
    {
      // add to cache, agent server list, key = id, value = apsList
      m_serverListCache.put( list.getId().getId(), list );
    }
    // note even if instid != null we still cache by the standard guid
  }

  private AgentProtocolServerList searchByInstanceId( GUID apsInstanceId )
          throws DataNotFoundException
  {
    AgentProtocolServerList apsList = null;
    Filter lookupFilter = Filter.equal( encodedStrings[7], apsInstanceId.getId() );
    Collection listsWithMsid = m_agentProtocolServerListAccess.search( lookupFilter, 0 );

    // With several matches, a warning is audited and the first element in the collection's
    // iteration order is used; with none, DataNotFoundException is thrown.
    if( listsWithMsid.size() > 1 )
    {
      auditLog.logSystemEvent( AMSystemActionKey.READ_SERVER_LIST,
                               Result.WARN,
                               AMReasonKey.AM_APSLIST_MULT_PER_INSTANCE );

      // only get the first list found with the MSI
      apsList = (AgentProtocolServerList) listsWithMsid.iterator().next();
    }
    else if( listsWithMsid.size() == 0 )
    {
      throw new DataNotFoundException( encodedStrings[6] + apsInstanceId
                                       , encodedStrings[5] );
    }
    else
    {
      apsList = (AgentProtocolServerList) listsWithMsid.iterator().next();
    }

    return apsList;
  }
  
  
  /**
   * Public so other code can force a reload; it removes only the entry keyed by this ID.
   */
  public void invalidateCacheByGuid(GUID id)
  {
      m_serverListCache.flushEntry( id.getId() );
  }
  
  /**
   * Returns the audit log of this class.
   * 
   * @see AdministrationBase#getAuditLogger()
   */
  @Override
  protected AuditLog getAuditLogger()
  {
    return auditLog;
  }
  
  @Override
  protected String getAdminResource()
  {
    // This class provides no admin resource, so any caller of this base-class hook fails.
    throw new UnsupportedOperationException( encodedStrings[12] );
  }

  public void setServerListCache( IMSCacheManager serverListCache )
  {
    this.m_serverListCache = serverListCache;
  }

  public void setAgentProtocolServerListAccess( AgentProtocolServerListAccess agentProtocolServerListAccess )
  {
    this.m_agentProtocolServerListAccess = agentProtocolServerListAccess;
  }

  public void setAgentServerListHelper( AgentServerListHelper helper )
  {
    this.m_agentServerListHelper = helper;
  }


  // variables
  private static final int MAX_APS_SIZE_PER_LIST = 11;

  /**
   * Static and shared by every instance; it is set by the static initializer below.
   */
  private static AuditLog auditLog;

  private AgentProtocolServerListAccess m_agentProtocolServerListAccess;
  private IMSCacheManager m_serverListCache;
  private AgentServerListHelper m_agentServerListHelper;
  private static final String[] encodedStrings = {decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

  static
  {
    // Static initializers run in source order, so the string table above is built before the audit
    // log is obtained.
    auditLog = AuditLogFactory.getLog( ServerListAdministrationImpl.class );
  }

  /**
   * Only input shorter than two characters is changed: its first character is XORed with 0x7e.
   * Longer input is returned unchanged.
   */
  private static char[] stringToChars( String s )
  {
    char[] chars = s.toCharArray();
    if( chars.length < 2 )
    {
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  // XORs each character with a key that cycles every five positions
  private static String decodeChars( char[] chars )
  {
    for( int i = 0; i < chars.length; i++ )
    {
      int key;
      // Positions 0 to 4 use keys 60, 10, 13, 126 and 126 in that order, so the fourth and fifth
      // positions share a key.
      switch( i % 5 )
      {
        case 0:
          key = 60;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 126;
          break;
        default:
          key = 126;
          break;
      }
      chars[i] = (char) ( chars[i] ^ key );
    }
    // The array is decoded in place, and the result is interned so equal results share one String
    // instance.
    return new String( chars ).intern();
  }
}
