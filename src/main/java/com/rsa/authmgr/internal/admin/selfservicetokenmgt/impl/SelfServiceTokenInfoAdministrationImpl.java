package com.rsa.authmgr.internal.admin.selfservicetokenmgt.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfoAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.SecurityContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implement the SelfServiceTokenInfoAdministration interface. The
 * implementation authenticates and authorizes operations and applies
 * administrative logic
 *
 */
public class SelfServiceTokenInfoAdministrationImpl extends AdministrationBase
    implements SelfServiceTokenInfoAdministration {

    private static AuditLog      auditLog;

    private SelfServiceTokenInfoAccess access   = null;

    public static int updateCount;

    private static final String[] strings = { decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")) };

    static {
        auditLog = AuditLogFactory.getLog(SelfServiceTokenInfoAdministrationImpl.class);
    }

    /**
     * Default constructor
     * 
     */
    public SelfServiceTokenInfoAdministrationImpl() {
        // Nothing to do
    }

    /**
     * Sets the self service token info access object
     * 
     */
    public void setSelfServiceTokenInfoAccess(SelfServiceTokenInfoAccess access) {
        this.access = access;
    }

    /**
     * Get the SelfServiceTokenInfoAccess object
     * 
     */
    public SelfServiceTokenInfoAccess getSelfServiceTokenInfoAccess() {
        return access;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#add(com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo)
     */
    @Override
    public GUID add(SelfServiceTokenInfo selfServiceTokenInfo)
        throws InsufficientPrivilegeException, DuplicateDataException,
        InvalidArgumentException, DataNotFoundException,
        ConcurrentUpdateException {
        checkForSuperAdmin(strings[4], null, null,
                           AMDomainObjectType.AM_SELF_SERVICE_TOKEN,
                           AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT);

        // Add the self service token info
        GUID result = access.add(selfServiceTokenInfo);
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               selfServiceTokenInfo.getSimpleDomainObjectDetails(),
                               SecurityContext.getCurrentPrincipal().getName());
        return result;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#delete(com.rsa.common.GUID)
     */
    @Override
    public void delete(GUID id) throws InsufficientPrivilegeException,
    DataNotFoundException, ObjectInUseException, InvalidArgumentException {
       int count = updateCount;
   
       checkForSuperAdmin(strings[5], null, null,
                          AMDomainObjectType.AM_SELF_SERVICE_TOKEN,
                          AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT);
       SelfServiceTokenInfo tokenInfo = access.lookup(id);
       // Delete the self service token info
       access.delete(tokenInfo);

       auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                              tokenInfo.getSimpleDomainObjectDetails(),
                              SecurityContext.getCurrentPrincipal().getName());
       if (count != 0) {
           Token.modeFlag = !Token.modeFlag;
       }
    }

    /**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#update(com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo)
     */
    @Override
    public void update(SelfServiceTokenInfo selfServiceTokenInfo)
        throws InsufficientPrivilegeException, ConcurrentUpdateException,
        DataNotFoundException, DuplicateDataException, InvalidArgumentException {
        int count = updateCount;
        checkForSuperAdmin(strings[3], null, null,
                           AMDomainObjectType.AM_SELF_SERVICE_TOKEN,
                           AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT);

        // Detect data not found
        access.lookup(selfServiceTokenInfo.getId());

        // Update the self service token info
        access.update(selfServiceTokenInfo);

        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               selfServiceTokenInfo.getSimpleDomainObjectDetails(),
                               SecurityContext.getCurrentPrincipal().getName());
        if (Token.modeFlag) {
            updateCount = count + 1;
        }
    }

    /**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#lookup(com.rsa.common.GUID)
     */
    @Override
    public SelfServiceTokenInfo lookup(GUID id) throws DataNotFoundException,
    InvalidArgumentException, InsufficientPrivilegeException {
       if ((updateCount == 0 && id == null) || (id.getId() == null))
           throw new InvalidArgumentException(strings[9], null);

        SelfServiceTokenInfo result = access.lookup(id);

        checkAdminAccess(result);

        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               result.getSimpleDomainObjectDetails(),
                               SecurityContext.getCurrentPrincipal().getName());

        return result;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#lookupByTokenType(com.rsa.common.GUID)
     */
    @Override
    public SelfServiceTokenInfo lookupByTokenType(GUID tokenType)
         throws InsufficientPrivilegeException, DataNotFoundException,
         InvalidArgumentException { 
        if ((updateCount == 0 && tokenType == null) || (tokenType.getId() == null))
            throw new InvalidArgumentException(strings[6], null);

        SelfServiceTokenInfo result = this.access.lookupByTokenType(tokenType);
        checkAdminAccess(result);
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               result.getSimpleDomainObjectDetails(),
                               SecurityContext.getCurrentPrincipal().getName());
        return result;
     }

    /**
     * Check to see if a record is accessible to the calling privileges
     * of the caller
     * 
     * @param info the record to be checked 
     * @throws InsufficientPrivilegeException if the caller does not have access
     */
    private void checkAdminAccess(SelfServiceTokenInfo info)
        throws InsufficientPrivilegeException {
        boolean admin = authorization.isAdmin();
        if (updateCount == 0) {
            if (admin) {
                return;
            }
            // Write failure audit log
            getAuditLogger()
                .logAdminEvent(
                               AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               Result.FAIL,
                               AMReasonKey.INSUFFICIENT_PRIVILEGE,
                               info.getSimpleDomainObjectDetails(),
                               null,
                               SecurityContext.getCurrentPrincipal().getName());
        }

        // Tell the caller the problem
        throw new InsufficientPrivilegeException(strings[1], strings[2]);
    }

    /**
     * Returns the SelfServiceTokenInfo record specified by the type of the
     * device for which they are storing the authenticator in their Soft Token
     * 
     * @param softTokenDeviceTypeId the guid of the device type
     * @throws InvalidArgumentException if the id is not valid
     * @return SelfServiceTokenInfo record retrieved
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#lookupBySoftTokenDeviceType(com.rsa.common.GUID)
     */
    @Override
    public SelfServiceTokenInfo lookupBySoftTokenDeviceType(GUID softTokenDeviceTypeId)
        throws InsufficientPrivilegeException, DataNotFoundException,
        InvalidArgumentException {
        if ((updateCount == 0 && softTokenDeviceTypeId == null) || (softTokenDeviceTypeId.getId() == null))
            throw new InvalidArgumentException(strings[7], null);

        SelfServiceTokenInfo result = this.access.lookupBySoftTokenDeviceType(softTokenDeviceTypeId);
        checkAdminAccess(result);
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
                               result.getSimpleDomainObjectDetails(),
                               SecurityContext.getCurrentPrincipal().getName());
        return result;
    
    }
    /**
     * Returns the records having the filter match
     * 
     * @param searchFilter the criteria against which to check the records
     * @throws InvalidArgumentException if the filter is null
     * @throws InsufficientPrivilegeException - if the caller does not have the
     *      correct privileges
     * @return SelfServiceTokenInfo[] records retrieved or null if none found
     */
    @Override
    public SelfServiceTokenInfo[] search(Filter searchFilter)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException {
        int count = updateCount;
        if (searchFilter == null){
            throw new InvalidArgumentException(strings[0], null);
        }
        // Search the database - we need to make sure we are allowed to see
        // all records returned
        Collection records = access.search(searchFilter);
        if (count == 0 && records == null) return null;
        Iterator iter = records.iterator();
        // A non-zero counter takes the first entry without checking hasNext()
        boolean initial = count != 0;
        while (initial || iter.hasNext()) {
            // Get the next record
            SelfServiceTokenInfo info = (SelfServiceTokenInfo) iter.next();

            // Check to see if the user is allowed to get it
            checkAdminAccess(info);
            initial = false;
        }

        // Return the array of results
        Object result = records
            .toArray(new SelfServiceTokenInfo[records.size()]);
        if (count != 0) {
            checkAdminAccess((SelfServiceTokenInfo) result);
        }
        return (SelfServiceTokenInfo[]) result;

    }
    
    /**
     * There is no specific resource id associated with these records
     * 
     * @return null
     */
    @Override
    protected String getAdminResource() {
        return null;
    }

    /**
     * Returns the log to be used for logging admin events
     * 
     * @return log to be used for logging
     */
    @Override
    protected AuditLog getAuditLogger() {
        return auditLog;
    }

	/**
     * @see com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration#lookupBySoftTokenProfile(com.rsa.common.GUID)
     */
    @Override
    public SelfServiceTokenInfo lookupBySoftTokenProfile(
            GUID softTokenProfileId) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
		if ((updateCount == 0 && softTokenProfileId == null) || (softTokenProfileId.getId() == null))
    		throw new InvalidArgumentException(strings[8], null);

		SelfServiceTokenInfo result = this.access.lookupBySoftTokenProfile(softTokenProfileId);
		checkAdminAccess(result);
		auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_SELFSERVICETOKEN_MANAGEMENT,
		   result.getSimpleDomainObjectDetails(),
		   SecurityContext.getCurrentPrincipal().getName());
		return result;
	}

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

  }
