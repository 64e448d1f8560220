/*
 * Declares, without implementing, the operations a token administration service offers over Token
 * objects: creating, fetching, changing, removing, searching and counting them, most addressed by
 * a GUID and some by serial number, Filter or DTO arrays. It also covers linking tokens to
 * principals, soft token device types and profiles, and batch replacement and extension. Apart
 * from getMaxBatchSize, every method declares exceptions from com.rsa.common, and each caller must
 * handle the privilege, not-found, argument, duplicate, concurrency and data-store failures its
 * method lists. The interface holds no state beyond the BEAN_NAME constant, and it fixes no order
 * of calls.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.ExtendTokenDTO;
import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Date;

public abstract interface TokenAdministration {
    /**
     * Lookup key string for the bean that implements this interface. It matches the interface's
     * simple name, so any code that fetches the bean by this string depends on that exact
     * spelling.
     */
    public static final String BEAN_NAME = "TokenAdministration";

    /**
     * Returns a GUID for the given Token. Among its declared failures is DuplicateDataException,
     * which callers must handle alongside privilege and argument errors.
     */
    public abstract GUID add(Token token)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException;

    /**
     * Returns an array of Tokens for one principal GUID. runtimeLookupPrincipal below has the
     * identical signature and exception list, so the compiler cannot tell them apart and a caller
     * chooses between them by name alone.
     */
    public abstract Token[] lookupPrincipal(GUID principalGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

    public abstract Token[] runtimeLookupPrincipal(GUID principalGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

    /**
     * Unlike most lookups here, it declares no InvalidArgumentException, only privilege and
     * not-found failures. lookupBySerialNumber and lookupReplacingTokenByReplacementToken declare
     * the same pair.
     */
    public abstract Token lookupToken(GUID tokenGuid)
            throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Emergency access details travel as a separate DTO rather than on Token, and
     * updateTokenEmergencyAccessInfo takes the same DTO type back. These two are the only methods
     * here that declare InvalidConfigurationException.
     */
    public abstract TokenEmergencyAccessDTO lookupTokenEmergencyAccessInfo(
            GUID tokenGuid) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidConfigurationException,
            InvalidArgumentException;

    /**
     * Besides not-found and privilege failures, delete declares ObjectInUseException,
     * ConcurrentUpdateException and DuplicateDataException, so a caller needs handlers for all
     * seven.
     */
    public abstract void delete(GUID tokenGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, ObjectInUseException,
            ConcurrentUpdateException, InvalidArgumentException,
            DuplicateDataException;

    /**
     * Two-Token form. Its parameters carry no distinguishing names, so which argument plays which
     * role is fixed only by the implementation. updateProxy shares this exact signature and
     * exception list.
     */
    public abstract void update(Token token1, Token token2)
            throws UnexpectedDataStoreException, ConcurrentUpdateException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, DuplicateDataException,
            InvalidArgumentException;

    public abstract void updateProxy(Token token1, Token token2)
            throws UnexpectedDataStoreException, ConcurrentUpdateException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, DuplicateDataException,
            InvalidArgumentException;

    /**
     * Single-Token overload of update, with the same seven declared exceptions as the two-Token
     * forms.
     */
    public abstract void update(Token token)
            throws UnexpectedDataStoreException, ConcurrentUpdateException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, DuplicateDataException,
            InvalidArgumentException;

    public abstract void updateTokenEmergencyAccessInfo(
            TokenEmergencyAccessDTO emergencyAccess)
            throws UnexpectedDataStoreException, ConcurrentUpdateException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, DuplicateDataException,
            InvalidArgumentException, InvalidConfigurationException;

    /**
     * Takes both the token GUID and the principal GUID, while unlinkPrincipal needs only the token
     * GUID. Both declare the same six exceptions.
     */
    public abstract void linkPrincipal(GUID tokenGuid, GUID principalGuid)
            throws DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException, UnexpectedDataStoreException;

    public abstract void unlinkPrincipal(GUID tokenGuid)
            throws DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            UnexpectedDataStoreException, ConcurrentUpdateException;

    /**
     * Takes one GUID and declares the six exceptions of unlinkPrincipal plus ObjectInUseException.
     */
    public abstract void cleanupTokenPrincipalLink(GUID guid)
            throws DataNotFoundException, DuplicateDataException,
            InvalidArgumentException, InsufficientPrivilegeException,
            UnexpectedDataStoreException, ConcurrentUpdateException,
            ObjectInUseException;

    /**
     * The three overloads widen step by step: this one takes a filter, search base, scope and
     * limit; the next adds firstResult; the third adds sortFieldName and sortOrder. All three
     * declare only data-store and argument failures and, unlike most methods here, no
     * InsufficientPrivilegeException.
     */
    public abstract Token[] searchToken(Filter filter,
                                        String searchBase, String searchScope, int limit)
            throws UnexpectedDataStoreException, InvalidArgumentException;

    public abstract Token[] searchToken(Filter filter,
                                        String searchBase, String searchScope, int limit, int firstResult)
            throws UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * sortFieldName and sortOrder are plain Strings, so no compile-time check restricts their
     * values.
     */
    public abstract Token[] searchToken(Filter filter,
                                        String searchBase, String searchScope, int limit,
                                        int firstResult, String sortFieldName, String sortOrder)
            throws UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * enableToken, clearTokenPin, setNewPinMode and setPinType all declare the same five
     * exceptions, so callers can share one handler. enableToken takes the target state as a
     * boolean instead of offering separate enable and disable methods.
     */
    public abstract void enableToken(GUID tokenGuid, boolean enabled)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;

    public abstract void clearTokenPin(GUID tokenGuid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;

    public abstract Token lookupBySerialNumber(String serialNumber)
            throws InsufficientPrivilegeException, DataNotFoundException;

    public abstract void setNewPinMode(GUID tokenGuid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;

    /**
     * pinType is a bare int, and this interface fixes no valid range for it.
     */
    public abstract void setPinType(GUID tokenGuid, int pinType)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;

    /**
     * Takes no argument and returns a single Token. getAvailableSoftwareTokens below instead
     * returns an array for a requested count and a Filter.
     */
    public abstract Token getNextAvailableToken()
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

    public abstract Token[] getAvailableSoftwareTokens(int count,
                                                       Filter filter) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;

    /**
     * Addresses the token by serial number rather than GUID and takes two codes as Strings plus a
     * Date. It declares ObjectInUseException but no UnexpectedDataStoreException.
     */
    public abstract void reSyncToken(String serialNumber, String firstCode,
                                     String secondCode, Date date)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException,
            ConcurrentUpdateException, ObjectInUseException;

    /**
     * Batch replacement over an array of ReplaceTokenDTO with a single TokenPINStatus for the
     * whole call. The next overload adds a second boolean.
     */
    public abstract void replaceTokens(ReplaceTokenDTO[] replacements, boolean option, TokenPINStatus tokenPINStatus)
            throws UnexpectedDataStoreException, DataNotFoundException,
            DuplicateDataException, InsufficientPrivilegeException,
            InvalidArgumentException, ConcurrentUpdateException;

    public abstract void replaceTokens(ReplaceTokenDTO[] replacements, boolean option1, TokenPINStatus tokenPINStatus, boolean option2)
            throws UnexpectedDataStoreException, DataNotFoundException,
            DuplicateDataException, InsufficientPrivilegeException,
            InvalidArgumentException, ConcurrentUpdateException;

    /**
     * Single-token counterpart that takes a serial number and returns a Token. It uses the same
     * boolean and TokenPINStatus parameters as replaceTokens.
     */
    public abstract Token replaceWithNextAvailableToken(String serialNumber, boolean option, TokenPINStatus tokenPINStatus)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, UnexpectedDataStoreException,
            DuplicateDataException, ConcurrentUpdateException;

    public abstract Token lookupReplacingTokenByReplacementToken(
            Token replacementToken) throws InsufficientPrivilegeException,
            DataNotFoundException;

    public abstract void extendTokens(
            ExtendTokenDTO[] extensions)
            throws UnexpectedDataStoreException, DataNotFoundException,
            UnexpectedDataStoreException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException;

    /**
     * Returns an untyped Object for a config key, so callers must cast the result themselves.
     */
    public abstract Object lookupExtensionTokenLifeConfigValue(
            String configKey) throws DataNotFoundException;

    public abstract TokenStatistics[] getTokenStatistics(GUID guid)
            throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException;

    /**
     * The link methods for device type and profile take the token GUID plus the target GUID. The
     * matching unlink methods take only the token GUID and, unlike their link counterparts, also
     * declare DuplicateDataException.
     */
    public abstract void linkSoftTokenDeviceType(GUID tokenGuid,
                                                 GUID deviceTypeGuid) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException, UnexpectedDataStoreException;

    public abstract void unlinkSoftTokenDeviceType(GUID tokenGuid)
            throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, ConcurrentUpdateException,
            DuplicateDataException, UnexpectedDataStoreException;

    public abstract void linkSoftTokenProfile(GUID tokenGuid,
                                              GUID profileGuid) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException, UnexpectedDataStoreException;

    public abstract void unlinkSoftTokenProfile(GUID tokenGuid)
            throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, ConcurrentUpdateException,
            DuplicateDataException, UnexpectedDataStoreException;

    /**
     * Takes a whole Token rather than a GUID and declares only not-found and argument failures,
     * with no privilege exception.
     */
    public abstract Date getSoftwareTokenTerminateDate(Token token)
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * The only method here that declares GUID.UnknownGUIDTypeException, a type nested in GUID.
     */
    public abstract void setCustomizedTokenSettingsOnIssuing(
            DistributeSoftTokenRequest request)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException,
            GUID.UnknownGUIDTypeException;

    /**
     * The only method in this interface with no declared exceptions.
     */
    public abstract int getMaxBatchSize();

    /**
     * Takes the same filter, base and scope as searchToken but no limit or paging, and returns an
     * int.
     */
    public abstract int count(Filter filter, String searchBase,
                              String searchScope) throws UnexpectedDataStoreException,
            InvalidArgumentException;
}
