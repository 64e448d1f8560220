/*
 * Reads user principals from the local operating system through LocalisAccessHelper and copies
 * them into PrincipalAccessDTO objects; add, update and delete always throw
 * UnsupportedOperationException. A lookup fetches one user by the id string of the DTO's GUID. The
 * searches fetch every user and keep those that FilterLocalIS matches. The shared convert step
 * copies the fields. Both collaborators are injected through the setters and must be set before
 * any lookup or search. Local OS errors become DataNotFoundException for a missing user and
 * UnexpectedDataStoreException otherwise.
 */
package com.rsa.ims.admin.dal.localis;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.localis.search.FilterLocalIS;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.localis.LocalisAccessError;
import com.rsa.ims.localis.LocalisAccessHelper;
import com.rsa.ims.localis.LocalisStatus;
import com.rsa.ims.localis.UserInfoHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Principal data access for the Local OS Identity Source.
 * <p/>
 * It is only possible to resolve a single principal by ID or search using
 * the standard attribute set. All other methods result in an exception.
 */
public class PrincipalAccessLocalIS implements PrincipalAccess
{
    /**
     * Message shared by the three write operations, which are all unsupported.
     */
    private static final String NOT_SUPPORTED = "This operation is not supported for Local OS identity sources";

    /**
     * Logs failure detail only at VERBOSE level, just before the error is rethrown as a data
     * access exception.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAccessLocalIS.class);

    /**
     * Creates the empty DTOs that searches fill; a lookup fills the caller's DTO instead.
     */
    private PrincipalAccessDtoFactory dtoFactory;
    /**
     * Source of the local OS user records for every lookup and search.
     */
    private LocalisAccessHelper localisAccess;

    public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory)
    {
        this.dtoFactory = dtoFactory;
    }

    public void setLocalisAccessHelper(LocalisAccessHelper accessHelper)
    {
        this.localisAccess = accessHelper;
    }

    /**
     * @see PrincipalAccess#lookupPrincipal(IdentitySource, PrincipalAccessDTO)
     */
    public PrincipalAccessDTO lookupPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal)
            throws DataNotFoundException, UnexpectedDataStoreException
    {
        try
        {
            UserInfoHelper userInfo = this.localisAccess.getUserByID(principal.getGuid().getId());
            // convert overwrites the caller's DTO in place, including its GUID, so the same object
            // is returned.
            convert(principal, userInfo);
            return principal;
        }
        catch (LocalisAccessError e)
        {
            // handleLookupError returns the exception only for a not-found status. For any other
            // status it throws UnexpectedDataStoreException itself, so this throw is reached only
            // when the user is missing.
            throw handleLookupError(e, "PRINCIPAL_NOT_FOUND_LOCALOS", principal.getGuid().getId());
        }
    }
    
    /**
     * Delegates to the full overload with an empty system filter, no extended attributes,
     * registered principals kept and no instance filter.
     */
    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, int limit,
                                                PrincipalAccessAttributeMask mask, PrincipalConverter converter)
            throws InvalidArgumentException, UnexpectedDataStoreException
    {
        return searchPrincipal(identitySource, filter, Filter.empty(), limit, false, false, null, mask, converter);
    }

    @Override
    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, int limit,
                                                boolean includeExtendedAttrs, PrincipalAccessAttributeMask mask,
                                                PrincipalConverter converter) throws InvalidArgumentException,
            UnexpectedDataStoreException
    {
        return searchPrincipal(identitySource, filter, Filter.empty(), limit, includeExtendedAttrs, false, null, mask,
                converter);
    }

    /**
     * Collects the matching users as DTOs, optionally asks instanceFilter for their registration
     * data, then builds a GUID-to-Principal map through the converter. The limit is applied in two
     * places, because excluding registered principals changes how many collected DTOs survive.
     */
    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, Filter systemFilter,
            int limit, boolean includeExtendedAttrs, boolean excludeRegistered, InstanceFilter instanceFilter, 
            PrincipalAccessAttributeMask mask, PrincipalConverter converter) throws InvalidArgumentException, UnexpectedDataStoreException
    {
        try {
            // Every user is fetched; the filter and the limit are applied locally below.
            Collection<UserInfoHelper> userInfos = this.localisAccess.getAllUsers(Integer.MAX_VALUE);
            Map<GUID, Principal> principals = new HashMap<GUID, Principal>();
            List<PrincipalAccessDTO> principalAccessDtos = new ArrayList<PrincipalAccessDTO>();
            FilterLocalIS<UserInfoHelper> select = new FilterLocalIS<UserInfoHelper>(filter);
            for (UserInfoHelper user : userInfos) {
                if (! select.matches(user) ) continue; 
                PrincipalAccessDTO prin = convert(this.dtoFactory.createPrincipalAccessDTO(), user);
                principalAccessDtos.add(prin);
                // Collection stops early only when registered principals are kept. With
                // excludeRegistered, some collected DTOs will be dropped later, so all matches are
                // gathered. For example, with limit 2 and the first two matches registered, the
                // later loop still finds two unregistered principals.
                if (limit > 0 && !excludeRegistered && principalAccessDtos.size() >= limit) break;                
            }
            // Stays empty without an instanceFilter, so every lookup below yields null and every
            // DTO counts as unregistered.
            Map<GUID, PrincipalDataAccessDTO> prinData = new HashMap<GUID, PrincipalDataAccessDTO>();
            try {
                if (instanceFilter != null) {
                    prinData = instanceFilter.matches(principalAccessDtos);
                }
            } catch (InvalidArgumentException e) {
                // Both checked errors from instance matching are rethrown as
                // UnexpectedDataStoreException; the not-found case adds the filter text to the
                // message.
                throw new UnexpectedDataStoreException("Truly unexpected error", e);
            } catch (DataNotFoundException e) {
                throw new UnexpectedDataStoreException("exception during principal search: " + filter,  e);
            }
            Iterator<PrincipalAccessDTO> iterator = principalAccessDtos.iterator(); 
            PrincipalAccessDTO principalAccess = null; 
            // Second limit check, on the finished map: stop once it holds limit entries; limit
            // zero or less means no cap.
            while( iterator.hasNext() && (principals.size() < limit || limit <= 0) ) {
                principalAccess = iterator.next();
                PrincipalDataAccessDTO matchingData = prinData.get(principalAccess.getGuid());
                // A principal with registration data is kept only when excludeRegistered is false;
                // one without data is always kept and converted with null data. For example, with
                // excludeRegistered true, a user that has data is skipped and does not count
                // toward the limit.
                if (matchingData != null && !excludeRegistered) {
                    principals.put(principalAccess.getGuid(), converter.convertPrincipal(matchingData, principalAccess));
                } else if (matchingData == null) {
                    principals.put(principalAccess.getGuid(), converter.convertPrincipal(matchingData, principalAccess));
                }
            }
            return principals;
        }
        catch (LocalisAccessError e)
        {
            // A listing failure has no single missing user, so every Local OS error here becomes
            // UnexpectedDataStoreException.
            throw new UnexpectedDataStoreException("Unexpected Local OS exception", e);
        }
    }
    
    /**
     * Returns the DTOs directly, with no converter and no instance matching.
     */
    public List<PrincipalAccessDTO> searchPrincipal(IdentitySource identitySource, boolean includeExtendedAttrs,
            Filter filter, Filter systemFilter, int limit, PrincipalAccessAttributeMask mask)
                    throws UnexpectedDataStoreException
    {
        try
        {
            // Fetch all users; the filter and the limit are applied locally.
            Collection<UserInfoHelper> userInfos = this.localisAccess.getAllUsers(Integer.MAX_VALUE);
            List<PrincipalAccessDTO> principals = new ArrayList<PrincipalAccessDTO>();
            FilterLocalIS<UserInfoHelper> select = new FilterLocalIS<UserInfoHelper>(filter);
            for (UserInfoHelper user : userInfos)
            {
                if (! select.matches(user) ) continue;
                PrincipalAccessDTO prin = convert(this.dtoFactory.createPrincipalAccessDTO(), user);
                principals.add(prin);

                // The check runs after the add, so a positive limit returns at most that many
                // principals; a limit of zero or less means no limit.
                if (limit > 0 && principals.size() >= limit) break;
            }
            return principals;
        }
        catch (LocalisAccessError e)
        {
            // The extended message is only traced; the thrown exception wraps the original error.
            if ( TRACE_LOG.isEnabled( Level.VERBOSE ) ) {
                TRACE_LOG.log( Level.VERBOSE, "Search failure: " + e.getExtendedMsg() );
            }
            throw new UnexpectedDataStoreException("Unexpected Local OS exception", e);
        }
    }

    /**
     * Copies identity, name, e-mail and native account state from the OS record into the given DTO
     * and returns that same DTO.
     */
    private PrincipalAccessDTO convert(PrincipalAccessDTO prin, UserInfoHelper userInfo)
    {
        prin.setGuid(userInfo.getGuid());
        prin.setUserID(userInfo.getUserID());
        prin.setEmail(userInfo.getEmail());
        prin.setFirstName(userInfo.getFirstName());
        prin.setLastName(userInfo.getLastName());
        prin.setMiddleName(userInfo.getMiddleName());
        prin.setNativeExpirationDate(userInfo.getNativeExpirationDate());
        prin.setNativeEnabled(userInfo.isNativeEnabled());
        prin.setNativeLockout(userInfo.isNativeLockout());

        // Any existing extended attributes are replaced by a single PRINCIPAL_IS_DESCRIPTION
        // attribute holding the user's description.
        prin.setExtendedAttributes(new Attribute[]{
                new Attribute("PRINCIPAL_IS_DESCRIPTION", userInfo.getDescription())
        });
        return prin;
    }

    /**
     * Unsupported operation.
     *
     * @see com.rsa.ims.admin.dal.PrincipalAccess#addPrincipal(IdentitySource, PrincipalAccessDTO)
     */
    public GUID addPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
    {
        // Local OS principals are read-only here; the checked exceptions in the signature are
        // never thrown.
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * @see PrincipalAccess#updatePrincipal(IdentitySource, GUID, Modification[], Modification[], java.util.Date, boolean)
     */
    public void updatePrincipal(IdentitySource identitySource, GUID principal, Modification[] core, Modification[] extended,
                                Date date, boolean useRowVersion)
            throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException
    {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * @see com.rsa.ims.admin.dal.PrincipalAccess#deletePrincipal(IdentitySource, com.rsa.common.GUID)
     */
    public void deletePrincipal(IdentitySource identitySource, GUID principal)
            throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
    {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * @see PrincipalAccess#searchPrincipal(IdentitySource, boolean, com.rsa.common.search.Filter, int, com.rsa.ims.admin.dal.PrincipalAccessAttributeMask)
     */
    public List<PrincipalAccessDTO> searchPrincipal(IdentitySource identitySource, boolean includeExtendedAttrs, Filter filter,
            int limit, PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException
    {
        // Delegates with an empty system filter.
        return searchPrincipal(identitySource, includeExtendedAttrs, filter, Filter.empty(), limit, mask);
    }
	
    /**
     * Returns the DataNotFoundException rather than throwing it, so callers write throw
     * handleLookupError(...) and the compiler sees that control ends there.
     */
    private DataNotFoundException handleLookupError(LocalisAccessError e, String msgKey, String data)
    {
        if (TRACE_LOG.isEnabled( Level.VERBOSE ) ) {
                TRACE_LOG.log( Level.VERBOSE, "Lookup failure: " + e.getExtendedMsg() );
            }
            // Only LOCALIS_STATUS_NOT_FOUND becomes not-found: msgKey becomes the message key and
            // data its single argument.
            if (e.getStatus() == LocalisStatus.LOCALIS_STATUS_NOT_FOUND) {
                return new DataNotFoundException(e.getMessage(), msgKey, new Object[] {data});
            } else {
                throw new UnexpectedDataStoreException("Unexpected Local OS exception", e);
            }
    }
}
