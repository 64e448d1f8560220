/*
 * Gives read-only principal access for NIS identity sources: add, delete and update always throw
 * UnsupportedOperationException, while lookup and search read from the directory. The search
 * overloads reduce to two full forms, one filling a list of DTOs and one filling a GUID-keyed map.
 * Both forms copy the source's principal mappings, let the PrincipalAccessHelper build the search
 * controls, then hand it a user-pool context and this class's name helper to run the search. The
 * helper must be set through setPrincipalAccessHelper before any lookup or search.
 */
package com.rsa.ims.admin.dal.nis;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.NISConnection;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

public class PrincipalAccessNIS extends BaseAccessNIS implements PrincipalAccess {

    /**
     * Called without a null check by lookupPrincipal and both full search forms.
     */
    private PrincipalAccessHelper principalAccessHelper;

    /**
     * Main Constructor
     */
    public PrincipalAccessNIS() {
        super();
    }

    public GUID addPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        throw new UnsupportedOperationException("Adds are not supported for NIS identity sources");
    }

    public void deletePrincipal(IdentitySource identitySource, GUID principal) throws DataNotFoundException,
    UnexpectedDataStoreException, InvalidArgumentException {
        throw new UnsupportedOperationException("Deletes are not supported for NIS identity sources");
    }

    /**
     * Reads one principal whose entry name is the GUID id placed under the principal base DN,
     * asking only for the attributes named in the copied mappings. It returns the same DTO after
     * the helper fills it. Any naming failure is audited with the source name and id, then raised
     * as UnexpectedDataStoreException, and the context is closed either way.
     */
    public PrincipalAccessDTO lookupPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal)
            throws DataNotFoundException, UnexpectedDataStoreException {

        // get directory context for identity source
        NISConnection nisConn = getConnection(identitySource.getUserPoolName(), identitySource);
        DirContext ctx = nisConn.getDirContext();

        // get mapped principal attributes for identity source
        Map<String, String> attrMaps = identitySource.getPrincipalReverseMappings();
        // Starts empty and is passed to the helper; nothing in this method reads it afterwards.
        Map<String, Object> attrTypes = new HashMap<String, Object>();

        // copy IS mappings because we are going to be making modifications to them only for this method (i.e. not for IS
        // instance)
        Map<String, String> mappings = copyPrincipalMappings(identitySource);

        try {
            // name of the principal entry below the principal base DN
            CompositeName cn = new CompositeName(identitySource.getPrincipalBaseDN());
            // For example, base DN "ou=people" and id "alice" give the two-component name
            // "ou=people/alice".
            cn.add(principal.getGuid().getId());

            Attributes attrs = ctx.getAttributes(cn, collectionToStrings(mappings.values()));

            // load attribute values into PrincipalAccessDTO instance via helper
            principalAccessHelper.loadPrincipalAccessDTO(principal, attrs, identitySource, attrMaps, attrTypes);
        } catch (NamingException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e,
                    new String[] { identitySource.getName(), principal.getGuid().getId() });
            throw new UnexpectedDataStoreException(e);
        } finally {
            getAccessUtils().closeContext(ctx);

        }

        return principal;
    }

    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, int limit,
            PrincipalAccessAttributeMask mask, PrincipalConverter converter) throws InvalidArgumentException,
    UnexpectedDataStoreException {

        // Delegates with includeExtendedAttrs set to false.
        return searchPrincipal(identitySource, filter, limit, false, mask, converter);
    }

    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, int limit,
            boolean includeExtendedAttrs, PrincipalAccessAttributeMask mask, PrincipalConverter converter)
                    throws InvalidArgumentException, UnexpectedDataStoreException {

        // Fills in the defaults for the full map form: an empty system filter, excludeRegistered
        // false and no instance filter.
        return searchPrincipal(identitySource, filter, Filter.empty(), limit, includeExtendedAttrs, false, null, mask,
                converter);
    }

    public List<PrincipalAccessDTO> searchPrincipal(IdentitySource identitySource, boolean includeExtendedAttrs,
            Filter filter, Filter systemFilter, int limit, PrincipalAccessAttributeMask mask)
                    throws InvalidArgumentException, UnexpectedDataStoreException {

        // Filled in place by the helper; this method returns the same list.
        List<PrincipalAccessDTO> principals = new ArrayList<PrincipalAccessDTO>();

        // copy IS mappings because we are going to be making modifications to them only for this method (i.e. not for IS
        // instance)
        Map<String, String> mappings = copyPrincipalMappings(identitySource);

        // construct SearchControls object with principal base DN, principal search scope, and attributes to return
        SearchControls sc = principalAccessHelper.setupPrincipalSearchControls(identitySource, includeExtendedAttrs,
                mask, mappings);

        // get directory context for identity source
        NISConnection nisConn = getConnection(identitySource.getUserPoolName(), identitySource);
        // The context is handed to the helper together with the controls, and this method does not
        // close it.
        DirContext ctx = nisConn.getDirContext();

        // perform principal search via helper
        principalAccessHelper.performPrincipalSearch(identitySource, filter, limit, includeExtendedAttrs, principals,
                mappings, sc, ctx, getNameHelper());

        return principals;
    }

    /**
     * Most general map form, where every other map overload ends up. The helper receives all
     * filters, flags and the converter and fills the GUID-keyed map in place.
     */
    public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, Filter systemFilter,
            int limit, boolean includeExtendedAttrs, boolean excludeRegistered, InstanceFilter instanceFilter,
            PrincipalAccessAttributeMask mask, PrincipalConverter converter) throws InvalidArgumentException,
            UnexpectedDataStoreException {

        Map<GUID, Principal> principals = new HashMap<GUID, Principal>();

        // copy IS mappings because we are going to be making modifications to them only for this method (i.e. not for IS
        // instance)
        Map<String, String> mappings = copyPrincipalMappings(identitySource);

        // construct SearchControls object with principal base DN, principal search scope, and attributes to return
        SearchControls sc = principalAccessHelper.setupPrincipalSearchControls(identitySource, includeExtendedAttrs,
                mask, mappings);

        // get directory context for identity source
        NISConnection nisConn = getConnection(identitySource.getUserPoolName(), identitySource);
        DirContext ctx = nisConn.getDirContext();

        // perform principal search via helper
        principalAccessHelper.performPrincipalSearch(identitySource, filter, systemFilter, limit, includeExtendedAttrs,
                excludeRegistered, instanceFilter, principals, mappings, sc, ctx, getNameHelper(), converter);

        return principals;
    }

    public void updatePrincipal(IdentitySource identitySource, GUID principal, Modification[] core,
            Modification[] extended, Date date, boolean useRowVersion) throws UnexpectedDataStoreException,
            InvalidArgumentException, ConcurrentUpdateException {
        throw new UnsupportedOperationException("Updates are not supported for NIS identity sources");
    }

    /**
     * Must be called before lookupPrincipal or any search, since they use the helper unguarded.
     */
    public void setPrincipalAccessHelper(PrincipalAccessHelper principalAccessHelper) {
        this.principalAccessHelper = principalAccessHelper;
    }

    @Override
    public List<PrincipalAccessDTO> searchPrincipal(IdentitySource identitySource, boolean includeExtendedAttrs,
            Filter filter, int limit, PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException,
    InvalidArgumentException {
        // Delegates to the full list form with an empty system filter.
        return searchPrincipal(identitySource, includeExtendedAttrs, filter, Filter.empty(), limit, mask);
    }
}
