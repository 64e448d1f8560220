/*
 * Manages the settings stored for each realm. Each public entry point resolves the realm GUID to a
 * SecurityDomain, checks the caller's permission for an action on it, and then reads or writes
 * rows through the RealmSettingsAccess DAO. Reads go through an IMSCacheManager keyed by the
 * GUID's id string, whose value maps each setting name to a DTO; readRealmSettings fills that
 * entry and creates default rows first when a realm has none. Updates write only the values that
 * differ from the cached ones, then evict and reload the entry of the last realm touched. dao,
 * sdDao and realmSettingCache must be set before afterPropertiesSet preloads the top-level realms.
 */
package com.rsa.authmgr.internal.admin.realmmgt.impl;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsName;
import com.rsa.authmgr.admin.realmmgt.data.converter.RealmSettingsConvereter;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsAdministration;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsBizDTO;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettings;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettingsAccess;
import com.rsa.authmgr.internal.admin.realmmgt.dal.RealmSettingsDefinition;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.dal.SecurityDomainAccess;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Realm Settings Administration Component
 * 
 * @see RealmSettingsAdministration
 * @see RealmSettingsAccess
 */
public class RealmSettingsAdministrationImpl extends AdministrationBase implements RealmSettingsAdministration{
    
    private static final TraceLog traceLog = TraceLog.getTraceLogger(RealmSettingsAdministrationImpl.class);

	private static AuditLog auditLog = AuditLogFactory.getLog(RealmSettingsAdministrationImpl.class);
    /**
     * Keyed by GUID.getId(), with values of type Map<String, RealmSettingsBizDTO> from setting
     * name to DTO. cacheSettings writes an entry, evictFromCache removes it, and getCachedSettings
     * reads it.
     */
    private IMSCacheManager realmSettingCache;
    /**
     * Resolves realm GUIDs to SecurityDomain objects for permission checks, and lists the
     * top-level realms that afterPropertiesSet preloads.
     */
    private SecurityDomainAccess sdDao;

    private RealmSettingsAccess dao;
    
    /**
     * @see RealmSettingsAdministration#createRealmSettings(List)
     */
	@Override
	public boolean createRealmSettings(List<RealmSettingsBizDTO> realmSettingList)
	    throws DuplicateDataException, InvalidArgumentException, DataNotFoundException,  InsufficientPrivilegeException {
		
        // The whole list is converted before any row is written. After that, each item resolves
        // its own realm and is checked for create permission, so one list may cover several
        // realms. An exception partway through leaves the rows already added in place.
        List<RealmSettings> daoList = RealmSettingsConvereter.convertBizDTOToDALDTO(realmSettingList);

        for (RealmSettings daoObject : daoList) {
            GUID id = daoObject.getRealmId();
            
            SecurityDomain sd = findSecurityDomain(id);
            checkAccess(sd, resourceStrings[9]);
            dao.add(daoObject);
            if (traceLog.isEnabled(Level.VERBOSE)) {
                traceLog.log(Level.VERBOSE, resourceStrings[12] + daoObject.getRealmSettingName());
            }
        }

        // Reached only when every item was added, because failures leave the method as exceptions.
        return true;
    
	}

    private SecurityDomain findSecurityDomain(GUID id) throws DataNotFoundException,
            InvalidArgumentException {
        // Validation runs before the lookup, so a malformed id fails in SecurityDomainUtil and
        // never reaches sdDao. If the lookup returns null, checkAccess skips the permission test.
        SecurityDomainUtil.validateSecurityDomainWithDNFE(id);
        return sdDao.lookup(id);
    }

    /**
     * @see RealmSettingsAdministration#deleteRealmSettings(GUID)
     */
    @Override
    public boolean deleteRealmSettings(GUID id) throws ObjectInUseException, InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException {

        SecurityDomain sd = findSecurityDomain(id);
        // Deleting needs the delete permission here and also the read permission, because
        // lookupRealmSettings checks it and writes a read audit event before any row is removed.
        checkAccess(sd, resourceStrings[6]);

        // This read goes through readRealmSettings, which creates default rows for a realm with
        // none. So deleting an empty realm first adds its defaults and then deletes them.
        List<RealmSettingsBizDTO> daoBusinessList = lookupRealmSettings(id);

        List<RealmSettings> daoList = RealmSettingsConvereter.convertBizDTOToDALDTO(daoBusinessList);

        for (RealmSettings daoObject : daoList) {
            dao.delete(daoObject);
            if (traceLog.isEnabled(Level.VERBOSE)) {
                traceLog.log(Level.VERBOSE, resourceStrings[7] + daoObject.getRealmSettingName());
            }
            
        }

        return true;
    }

    /**
     * @see RealmSettingsAdministration#lookupRealmSettings(GUID)
     */
    @Override
    public List<RealmSettingsBizDTO> lookupRealmSettings(GUID id) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {

        List<RealmSettingsBizDTO> realmSettingsList;
        // Only DataNotFoundException and InvalidArgumentException are audited here.
        // InsufficientPrivilegeException passes through uncaught because auditAndDenyAccess has
        // already logged it before throwing.
        try {
            SecurityDomain sd = findSecurityDomain(id);
            checkAccess(sd, resourceStrings[2]);

            // Always reads from the DAO and rewrites the cache entry, rather than serving from the
            // cache.
            realmSettingsList = loadRealmSettings(id);
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_READ, Result.SUCCESS, null);
        } catch (DataNotFoundException dnfe) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_READ, Result.FAIL, dnfe.getMessage());
            throw dnfe;
        } catch (InvalidArgumentException iae) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_READ, Result.FAIL, iae.getMessage());
            throw iae;
        }

        return realmSettingsList;
    }

    /**
     * Get {@link DomainObjectDetails} from principal in {@link SecurityContext}
     * 
     * @return {@link DomainObjectDetails} of principal who performed the action
     */
    private DomainObjectDetails getDomainObjectDetails() {
        // Assumes the current principal is an RSAPrincipal. Its name and GUID identify the acting
        // administrator in every audit event written by logAdminAction.
        RSAPrincipal principal = ((RSAPrincipal)SecurityContext.getCurrentPrincipal());
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_REALM_SETTINGS, principal.getName(), principal.getGuid(), null);
    }

    /**
     * Loads the list of realm setting that belongs to given security domain.
     * 
     * @param id
     * @return list of realm settings
     * @throws InvalidArgumentException
     * @throws DataNotFoundException 
     */
    private List<RealmSettingsBizDTO> loadRealmSettings(GUID id) throws InvalidArgumentException, DataNotFoundException{

        List<RealmSettingsBizDTO> realmSettingsList = null;
        // Only delegates. readRealmSettings declares no checked exceptions, so the
        // InvalidArgumentException and DataNotFoundException in this signature never come from
        // this call.
        realmSettingsList = readRealmSettings(id);
        return realmSettingsList;
    }

    /**
     * Reads, caches and returns the list of realm setting that belongs to given security domain.
     * 
     * @param id
     * @return list of realm settings
     */
    private List<RealmSettingsBizDTO> readRealmSettings(GUID id){

        List<RealmSettings> realmSettingList = dao.getAllRealmSettings(id);
        List<RealmSettingsDefinition> defnitinList = null;

        // A null result skips default creation, and only an empty list triggers it. The list is
        // read again so that the conversion sees the rows just added.
        if (realmSettingList != null && realmSettingList.isEmpty()) {
            createDefaultRealmSettngs(id);
            realmSettingList = dao.getAllRealmSettings(id);
        }

        // The definitions are passed to the converter together with the stored rows, which gives
        // it each setting's definition data alongside its value.
        defnitinList = dao.getAllRealmSettingsDefintion();

        List<RealmSettingsBizDTO> realmSettingsList = RealmSettingsConvereter.convertDALToBizDTO(realmSettingList, defnitinList);

        Map<String, RealmSettingsBizDTO> map = buildSettingMap(realmSettingsList);
        // The cache entry is overwritten on every read, so the cache always holds the result of
        // the latest DAO read for this realm.
        cacheSettings(id, map);
        return realmSettingsList;
    }

    /**
     * Builds the realm setting map
     * 
     * @param realmSettingsList list of realm setting which are need to be casched.
     * @return realm setting map
     */
    private Map<String, RealmSettingsBizDTO> buildSettingMap(List<RealmSettingsBizDTO> realmSettingsList) {
        // Each list element is wrapped in a new DTO before it is stored. If two elements share a
        // setting name, the later one replaces the earlier in the map.
        Map<String, RealmSettingsBizDTO> map = new HashMap<String, RealmSettingsBizDTO>(10);
        for (RealmSettingsBizDTO setting : realmSettingsList) {
            map.put(setting.getRealmSettingName(), new RealmSettingsBizDTO(setting));
        }
        return map;
    }

    /**
     * Caches the given realm setting map
     * 
     * @param guid
     * @param map
     */
    private void cacheSettings(GUID guid, Map<String, RealmSettingsBizDTO> map) {
        // Only the GUID's id string is used as the key, so getCachedSettings and evictFromCache
        // must use the same getId() form.
        realmSettingCache.put(guid.getId(), map);
    }

    /**
     * Removes the cached realm settings map
     * 
     * @param guid
     */
    private void evictFromCache(GUID guid) {
        realmSettingCache.remove(guid.getId());
    }

    /**
     * Creates the realm setting with default values. 
     * 
     * @param id
     */
    @Override
    public void createDefaultRealmSettngs(GUID id) {
        // One row is created per definition, each using the first of that definition's default
        // values.
        List<RealmSettingsDefinition> defnitinList = dao.getAllRealmSettingsDefintion();

        for (RealmSettingsDefinition defObject : defnitinList) {
            RealmSettings setting = new RealmSettings();
            setting.setRealmId(id);
            setting.setRealmSettingName(defObject.getSettingName());
            setting.setRealmSettingValue(defObject.getDefaultValues()[0]);
            // A failed add is only traced, so the remaining definitions are still created. For
            // example, with definitions A, B and C where B already exists, A and C are added and
            // B's DuplicateDataException is logged.
            try {
                dao.add(setting);
            } catch (DuplicateDataException e) {
                if (traceLog.isEnabled(Level.ERROR)) {
                    traceLog.log(Level.ERROR, resourceStrings[1] + e.getMessage(), e);
                }
            } catch (InvalidArgumentException iae) {
                if (traceLog.isEnabled(Level.ERROR)) {
                    traceLog.log(Level.ERROR, resourceStrings[0] + iae.getMessage(), iae);
                }
            }
        }
    }

    /**
     * @see RealmSettingsAdministration#updateRealmSettings(List)
     */
    @Override
    public boolean updateRealmSettings(List<RealmSettingsBizDTO> realmSettingsDTOList) throws ConcurrentUpdateException,
            DataNotFoundException, DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException {

        // Incoming values are compared with the cached ones, so only real changes are written. For
        // example, if three settings are sent and one differs, one row is updated and one success
        // audit event is written. If none differ, the loop does not run, realmId stays null and
        // the cache is left alone.
        List<RealmSettingsBizDTO> modifiedSettingList = filterChangedSettings(realmSettingsDTOList);
        List<RealmSettings> daoList = RealmSettingsConvereter.convertBizDTOToDALDTO(modifiedSettingList);

        GUID realmId = null;
        try {
            // Permission is checked per item against that item's realm before its update. Items
            // already written stay written if a later item fails.
            for (RealmSettings daoObject : daoList) {
                // After the loop, realmId holds the realm of the last item written, and that realm
                // is the one refreshed below.
                realmId = daoObject.getRealmId();
                
                SecurityDomain sd = findSecurityDomain(realmId);
                checkAccess(sd, resourceStrings[4]);

                dao.update(daoObject);

                logAdminAction(AMAdminActionKey.REALM_SETTINGS_UPDATE, Result.SUCCESS, daoObject.getRealmSettingName());

                if (traceLog.isEnabled(Level.VERBOSE)) {
                    traceLog.log(Level.VERBOSE, resourceStrings[3] + daoObject.getRealmSettingName());
                }
            }
        } catch (ConcurrentUpdateException e) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_UPDATE, Result.FAIL, e.getMessage());
            throw e;
        } catch (DataNotFoundException e) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_UPDATE, Result.FAIL, e.getMessage());
            throw e;
        } catch (DuplicateDataException e) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_UPDATE, Result.FAIL, e.getMessage());
            throw e;
        } catch (InvalidArgumentException e) {
            logAdminAction(AMAdminActionKey.REALM_SETTINGS_UPDATE, Result.FAIL, e.getMessage());
            throw e;
        }

        if (realmId != null) {
            // The entry is evicted before the reload, and lookupRealmSettings then reads the DAO
            // again and re-caches the realm. That call also checks read permission and writes a
            // read audit event.
            evictFromCache(realmId);

            lookupRealmSettings(realmId);
        }

        return true;
    }

    /**
     * Logs audit logs for admin realm setting actions
     * 
     * @param actionKey
     * @param result
     * @param message
     */
    private void logAdminAction(AdminActionKey actionKey, Result result, String message) {
        // No reason key is passed, and the acting principal comes from getDomainObjectDetails.
        auditLog.logAdminEvent(actionKey, result, null, getDomainObjectDetails(), null, message);
    }

    /**
     * Filters unchanged settings from given list
     * 
     * @param inputList
     * @return list of changed settings
     * @throws InvalidArgumentException
     * @throws DataNotFoundException 
     */
    private List<RealmSettingsBizDTO> filterChangedSettings(List<RealmSettingsBizDTO> inputList)
            throws InvalidArgumentException, DataNotFoundException {
        List<RealmSettingsBizDTO> modifiedSettingList = new ArrayList<RealmSettingsBizDTO>(inputList.size());

        for (RealmSettingsBizDTO settingDTO : inputList) {
            // The stored value is read through getRealmSetting, so the comparison uses the cache
            // and loads the realm from the DAO if its entry needs a refresh.
            RealmSettingsBizDTO dbSetting = getRealmSetting(settingDTO.getRealmGUID(), RealmSettingsName.valueOf(settingDTO
                    .getRealmSettingName()));

            boolean sameValue = settingDTO.getRealmSettingValue().equals(dbSetting.getRealmSettingValue());
            if (!sameValue) {
                modifiedSettingList.add(settingDTO);
            }
        }

        return modifiedSettingList;
    }

    /**
     * @see RealmSettingsAdministration#lookupRealmSecurIDAuthSetting(GUID)
     */
    @Override
    public RealmSettingsBizDTO lookupRealmSecurIDAuthSetting(GUID realmID) throws InvalidArgumentException, DataNotFoundException {
        // Calls getRealmSetting directly, with no permission check and no audit event.
        return getRealmSetting(realmID, RealmSettingsName.AM_SECURID_AUTH);
    }

    /**
     * @see RealmSettingsAdministration#lookupRealmSetting(GUID, RealmSettingsName)
     */
    @Override
    public RealmSettingsBizDTO lookupRealmSetting(GUID realmID, RealmSettingsName settingName) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException {
        SecurityDomain sd = findSecurityDomain(realmID);
        // Uses the same read action as lookupRealmSettings, but this single-setting read writes no
        // success or failure audit event of its own.
        checkAccess(sd, resourceStrings[2]);
        return getRealmSetting(realmID, settingName);
    }

    /**
     * Returns Realm Settings for given Realm GUID and Realm Setting Name
     * 
     * @param realmID
     * @param settingName
     * @return Realm Settings Business DTO
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    private RealmSettingsBizDTO getRealmSetting(GUID realmID, RealmSettingsName settingName)
            throws InvalidArgumentException, DataNotFoundException {
        Map<String, RealmSettingsBizDTO> map = null;
        try {
            // Two tries: if the entry needs a refresh, the realm is loaded from the DAO, which
            // puts a new entry, and the read is retried. If the second read still fails,
            // cancelUpdate is called and a SystemException is thrown. cancelUpdate is reached on
            // every path that gives up without a put.
            map = getCachedSettings(realmID);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            refreshCacheEntry(realmID);

            try {
                map = getCachedSettings(realmID);
            } catch (IMSCacheEntryNeedsRefreshException e2) {
                realmSettingCache.cancelUpdate(realmID.getId());
                throw new SystemException(resourceStrings[5] + e2.getMessage(), e2);
            }
        }

        // Returns a new DTO built from the cached one rather than the cached object itself.
        return new RealmSettingsBizDTO(map.get(settingName.getSettingName()));
    }

    /**
     * Refresh the realm setting cache
     * @param realmID
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    private void refreshCacheEntry(GUID realmID) throws InvalidArgumentException, DataNotFoundException {
        // The flag is cleared only after loadRealmSettings returns, by which point
        // readRealmSettings has put the entry. Any exception leaves the flag true, so the finally
        // block cancels the pending update for this key.
        boolean cancelUpdate = true;
        try {
            // loadRealmSettings from db
            loadRealmSettings(realmID);
            cancelUpdate = false;
        } finally {
            if (cancelUpdate) {
                realmSettingCache.cancelUpdate(realmID.getId());
            }
        }
    }

    /**
     * Returns cached realm setting map for given realm
     * @param realmID
     * @return cached realm setting map
     * @throws IMSCacheEntryNeedsRefreshException
     */
    private Map<String, RealmSettingsBizDTO> getCachedSettings(GUID realmID) throws IMSCacheEntryNeedsRefreshException {
        // The cast is unchecked, and it holds because cacheSettings is the only code shown writing
        // to this cache.
        return (Map<String, RealmSettingsBizDTO>) realmSettingCache.get(realmID.getId());
    }

    /**
     * @see RealmSettingsAdministration#trustedLookupRealmSetting(GUID, RealmSettingsName)
     */
    @Override
    public RealmSettingsBizDTO trustedLookupRealmSetting(GUID realmID, RealmSettingsName settingName)
            throws InvalidArgumentException, DataNotFoundException {
        // Reads straight from the cache path, with no checkAccess call and no audit event.
        return getRealmSetting(realmID, settingName);
    }

    /**
     * Loads and caches realm settings for each configured realm
     */
    public void afterPropertiesSet() {
        // Each top-level realm is read by its top-level id, which creates any missing defaults and
        // fills the cache before the first request arrives.
        List<SecurityDomain> realms = getAllRealms();
        
        for (SecurityDomain realm : realms) {
            //loadRealmSettings from db
            readRealmSettings(realm.getTopLevelId());
        }
    }

    /**
     * Get all the configured top level realms.
     * 
     * @return list of configured top level realms.
     */
    private List<SecurityDomain> getAllRealms() {
        Filter searchFilter = Filter.empty();

        // An empty filter is passed to the top-level search, and the raw result is cast to a
        // SecurityDomain list.
        List<SecurityDomain> realmList = (List) sdDao.searchTopLevelSecurityDomain(searchFilter);

        return realmList;
    }

    //getter-setter
    public RealmSettingsAccess getDao() {
        return dao;
    }

    public void setDao(RealmSettingsAccess dao) {
        this.dao = dao;
    }

    public IMSCacheManager getRealmSettingCache() {
        return realmSettingCache;
    }

    public void setRealmSettingCache(IMSCacheManager realmSettingCache) {
        this.realmSettingCache = realmSettingCache;
    }

    public SecurityDomainAccess getSdDao() {
        return sdDao;
    }

    public void setSdDao(SecurityDomainAccess sdDao) {
        this.sdDao = sdDao;
    }

    @Override
    protected String getAdminResource() {
        // This same resource entry is also the resource type that checkAccess builds ResourceData
        // from.
        return resourceStrings[8];
    }

    @Override
    protected AuditLog getAuditLogger() {
        return auditLog;
    }

    private void checkAccess(final SecurityDomain securityDomain, final String action) throws InsufficientPrivilegeException {
        // A null domain skips the authorization call entirely, so the action proceeds without a
        // permission test. The authorization object comes from AdministrationBase.
        if (securityDomain != null) {
        	// Permission is checked against the domain's key under the admin resource type.
        	ResourceData topLevelDomainData = new ResourceData(resourceStrings[8], securityDomain.getKey());
            if (!authorization.checkAccess(action, topLevelDomainData)) {
                // audit and deny because authcheck was not successful
                auditAndDenyAccess(securityDomain.getDomainObjectDetails(), action);
            }
        }
    }
    
    private void auditAndDenyAccess(DomainObjectDetails details, String action) throws InsufficientPrivilegeException {
        AdminActionKey actionKey;
        // The action string is mapped to an audit key by exact comparison against the create,
        // delete, update and read action entries. Any other action is logged as
        // INSUFFICIENT_PRIVILEGE.
        if (action.compareTo(resourceStrings[9]) == 0) {
            actionKey = AMAdminActionKey.REALM_SETTINGS_CREATE;
        } else if (action.compareTo(resourceStrings[6]) == 0) {
            actionKey = AMAdminActionKey.REALM_SETTINGS_DELETE;
        } else if (action.compareTo(resourceStrings[4]) == 0) {
            actionKey = AMAdminActionKey.REALM_SETTINGS_UPDATE;
        } else if (action.compareTo(resourceStrings[2]) == 0) {
            actionKey = AMAdminActionKey.REALM_SETTINGS_READ;
        } else {
            actionKey = AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
        }
        // Captured before auditing so it can be passed with the domain id as arguments to the
        // exception. Every path through this method ends by throwing.
        String principal = getPrincipalInSession();
        auditLog.logAdminEvent(actionKey, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE, details, null);
        throw new InsufficientPrivilegeException(resourceStrings[10], resourceStrings[11], new Object[] {
            principal, details.getId()});
    }

    /**
     * Converts the string to chars, flipping the single char of a one-char string.
     */
    private static char[] encodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs the chars with a repeating five-value key and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Indexed by position throughout the class: 2, 4, 6 and 9 are the read, update, delete and
     * create actions given to checkAccess; 8 is the admin resource type; 10 and 11 are the
     * InsufficientPrivilegeException arguments; 0, 1 and 5 prefix error messages; 3, 7 and 12
     * prefix verbose trace lines.
     */
    private static final String[] resourceStrings = {
    decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")), 
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            };
}
