package com.rsa.ims.admin.impl;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.CoreAdministration;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjectGuids;
import com.rsa.ims.admin.HasDomainObjects;
import com.rsa.ims.admin.HasIdentitySource;
import com.rsa.ims.admin.HasOwner;
import com.rsa.ims.admin.handler.ActionHandlerKey;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.SearchRequest;
import com.rsa.ims.admin.metadata.DomainObjectValuesFactory;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An implementation of the Core Administration internal
 * API. This performs authorization using the configured implementation of
 * {@link com.rsa.ims.da.Authorization Authorization} where necessary, delegating
 * action to the configured implementation of {@link CoreAdministration} that expects trusted
 * invocation prior to call. 
 */
public class CoreAdministrationImpl extends AbstractCoreAdministration {

    /**
     * Module authorization instance for check permission.
     */
    private Authorization authz;

    /**
     * Trusted core administration instance used by this class.
     */
    private CoreAdministration trustedCoreAdmin;

    /**
     * Handle to instance of builder for domain object details passed to ResourceData.
     */
    private DomainObjectValuesFactory domainObjectValuesFactory;
    
    /**
     * Intercept action invocation, performing authorization checks where required
     * before passing invocation on to protected implementation that expects authorization
     * checks to have been performed.
     * 
     * @param actionKey   The key of the action to be performed
     * @param request     The request to be handled
     * 
     * @return            The result of the action
     *                    
     * @throws LocalizableException         Thrown when there is a general problem with the request or a problem
     *                                      with something indirectly related to the request.
     *                                      
     * @throws LocalizableSystemException   Thrown when there is a system problem with no direct relationship 
     *                                      to the request.
     */
    public ActionResult action( ActionHandlerKey actionKey, ActionRequest request ) 
                                   throws LocalizableException,
                                          LocalizableSystemException {

        //  Perform necessary authorization checks
        authzCheck( actionKey, request );
        
        // Delegating invocation to protected implementation
        return trustedCoreAdmin.action( actionKey, request );
    }
    
    
    /**
     * Module authorization instance.
     * 
     * @param authz  The authorization instance.
     */
    public void setAuthz( final Authorization authz ) {
        this.authz = authz;
    }
    
    
    /**
     * Underlying administration instance.
     * 
     * @param trusted the trustedCoreAdmin to set
     */
    public void setTrustedCoreAdmin( final CoreAdministration trusted ) {
        this.trustedCoreAdmin = trusted;
    }
    
    
    /**
     * Set the Domain Object details builder.
     * @param domainObjectValuesFactory   DomainObjectValuesFactory instance.
     */
    public void setDomainObjectValuesFactory( final DomainObjectValuesFactory domainObjectValuesFactory ) {
        // Used by buildResourceData for every object-level check, so it must be set before any
        // request carrying domain objects arrives.
        this.domainObjectValuesFactory = domainObjectValuesFactory;
    }
    
    
    /**
     * Performs necessary authorization checks for requested action.
     * @param key      The action handler key.
     * @param request  The security manager request.
     * 
     * @throws InsufficientPrivilegeException  thrown if authz denied.
     */
    private void authzCheck( final ActionHandlerKey key, 
                             final ActionRequest request ) 
                                       throws InsufficientPrivilegeException {
        
        // Perform domain object level authorization checks if possible.
        if ( request instanceof HasDomainObjects ) {
            // HasDomainObjects is tested before HasDomainObjectGuids. A request implementing both
            // is checked against the objects it carries, and no lookup is made.
            authzCheckDomainObjectDetails( key, (HasDomainObjects)request );
        } else if ( request instanceof HasDomainObjectGuids ) {
            // Requests that name their targets only by guid are checked against objects fetched
            // through the trusted administration, which performs no checks of its own.
            authzCheckDomainObjectDetailsFromGuids( key, (HasDomainObjectGuids)request );
        } else {
            // Perform general authorization checks
            authzCheckGeneral( key );
        }
    }
    
    
    /**
     * Build a collection of resource data based on owner and identity source
     * attributes of the objects supplied.
     * 
     * @param key       The action key containing the resource to be checked.
     * @param objs      The domain objects that may be action targets.
     * 
     * @return          The list of resource data objects.
     */
    private ArrayList<ResourceData> buildResourceData( final ActionHandlerKey      key, 
                                                       final Collection<? extends DomainObject> objs) {
            
        // Precondition: objs must hold at least one element. The first element is read below to
        // decide which attributes every element supplies, and next() on an empty collection throws
        // NoSuchElementException.
        final ArrayList<ResourceData> result = new ArrayList<ResourceData>( objs.size() );
        // Only the first element's type is examined, and every element is then cast on that basis.
        // The collection is therefore expected to hold one kind of object; a later element lacking
        // the interface raises ClassCastException.
        final boolean hasIds = objs.iterator().next() instanceof HasIdentitySource;
        // Each iterator() call starts over, so both flags come from the same first element of an
        // ordered collection.
        final boolean hasOwner = objs.iterator().next() instanceof HasOwner;
        
        // Each element must implement the interfaces found on the first element, or the casts
        // below throw ClassCastException.
        for ( DomainObject obj : objs ) {
            // One ResourceData is added per object, in iteration order. Owner and identity source
            // are null when the first element lacks those interfaces.
            result.add( new ResourceData( key.getResource(),
                                          ( hasOwner ? ((HasOwner)obj).getOwnerId() : null ),
                                          ( hasIds ? ((HasIdentitySource)obj).getIdentitySourceId() : null ), 
                                          obj.getId(),
                                          domainObjectValuesFactory.buildDomainObjectValues( obj, null ) ) );
        }
        // The list holds one entry per object, in the collection's iteration order.
        return result;
    }
    
    
    /**
     * Performs authorization check against resource data extracted from the 
     * containers of domain objects.
     * @param key     The action handler key.
     * @param request The request.
     * 
     * @throws InsufficientPrivilegeException  thrown if authz denied. 
     */
    private void authzCheckDomainObjectDetails( final ActionHandlerKey key, 
                                                final HasDomainObjects request )
                                                    throws InsufficientPrivilegeException {
        // getDomainObjects must return a non-empty collection; null passes the assertion below
        // only when assertions are disabled, and an empty one throws in buildResourceData.
        authzCheckDomainObjectDetails( key, request.getDomainObjects() );
    }
    
    
    /**
     * Performs authorization check against resource data extracted from the 
     * containers of domain objects.
     * @param key     The action handler key.
     * @param objs    The domain objects.
     * 
     * @throws InsufficientPrivilegeException  thrown if authz denied. 
     */
    private void authzCheckDomainObjectDetails( final ActionHandlerKey key, 
                                                final Collection<? extends DomainObject> objs )
                                                    throws InsufficientPrivilegeException {
        //  Should be safe to assume objects are defined
        assert objs != null;

        //  Build Resource Data
        ArrayList<ResourceData> resData = buildResourceData( key, objs );
        
        //  Perform Authorization
        if ( !authz.checkAccess( key.getAction(), resData.toArray( new ResourceData[] {} ) ) ) {
            // A single checkAccess call covers every object, so refusing any one of them denies
            // the whole action.
            throw new InsufficientPrivilegeException( "Unauthorized action attempted." );
        }
    }
    

    /**
     * Performs authorization check against resource based only on resource information.
     * @param key     The action handler key.
     * 
     * @throws InsufficientPrivilegeException  thrown if authz denied. 
     */
    private void authzCheckGeneral( final ActionHandlerKey key ) 
                                                  throws InsufficientPrivilegeException {
        // With no domain objects, the decision rests only on the action and resource taken from
        // the key.
        if ( !authz.checkAccess( key.getAction(), key.getResource() ) ) {
            // Both denial paths use the same message, so a caller cannot tell which check refused
            // it.
            throw new InsufficientPrivilegeException( "Unauthorized action attempted." );
        }
    }
    
    
    /**
     * Fetches the domain objects described in the guid list and checks them;
     * denies the action if they cannot be fetched.
     * @param key     The action handler key.
     * @param request The request.
     *
     * @throws InsufficientPrivilegeException  thrown if authz denied. 
     */
    private void authzCheckDomainObjectDetailsFromGuids( final ActionHandlerKey key,  
                                                         final HasDomainObjectGuids request ) 
                                                                         throws InsufficientPrivilegeException {
        // Fetched through trustedCoreAdmin so the lookup itself does not run the authorization
        // that is being decided here.
        Collection<? extends DomainObject> dObjs = fetchDomainObjects( request.getGuids(), request.getDomainObjectClass() );
        
        // A null result means the search threw, and an empty one means no guid matched. Access is
        // then denied rather than falling back to the general resource check.
        if ( dObjs != null && !dObjs.isEmpty() ) {
            authzCheckDomainObjectDetails( key, dObjs );
        } else {
            // The message matches a real denial, so a caller cannot tell "no objects found" from
            // "not permitted".
            throw new InsufficientPrivilegeException( "Unauthorized action attempted." );
        }
    }
    
    
    /**
     * Builds a search filter based on the Guids supplied.
     * 
     * @param attr   The name of the guid attribute for comparison, i.e. ID, MEMBER#G
     * @param items  The target data being collected.
     * 
     * @return       The filter.
     */
    private Filter buildGuidFilter( final String attr, final Collection<GUID> items ) {
        // counts created filters; the or-chain is merged into the result
        // after every hundred and at the end.
        int processed = 0;
        
        // result collects merged batches, and iResult holds the or-chain for the current batch.
        Filter result = null;
        // Both stay null until the first guid is read.
        Filter iResult = null;
        
        final Iterator<GUID> iter = items.iterator();
        // items must not change during the loop; processed is compared with items.size() to detect
        // the last guid.
        while ( iter.hasNext() ) {
            // The first guid starts the chain on its own, so no empty filter is ever combined.
            if ( iResult == null ) {
                iResult = Filter.equal( attr, iter.next() );
            } else {
                iResult = Filter.or( iResult, Filter.equal( attr, iter.next() ) );
            }
            
            processed++;
            
            // A merge happens at every hundredth guid and at the last one. iResult is not reset
            // after a merge, so each merge adds the whole chain built so far.
            if ( processed % 100 == 0 || processed == items.size() ) {
                // With 250 guids, merges happen after guids 100, 200 and 250, and the last merge
                // adds the chain of all 250.
                result = ( result == null ? iResult : Filter.or( result, iResult ) );
            }
        }
        // Null when items is empty.
        return result;
    }
    
    /**
     * Looks up the domain objects with the given guids using the trusted administration.
     * 
     * @param guids  The guids of the objects to fetch.
     * @param type   The domain object class.
     * 
     * @return       The domain objects found, or null if the search failed.
     */
    private Collection<? extends DomainObject> fetchDomainObjects( final Collection<GUID> guids, 
                                                                    final Class<? extends DomainObject> type ) {
        
        // Stays null if the search throws, which the caller treats as a denial.
        Collection<? extends DomainObject> dObjs = null;
        // we don't care about returning the exception; without the objects we can't authorize per object,
        // so the caller denies the action.
        try {
            // The filter matches on "ID", and the limit equals the number of guids, so at most one
            // object per guid is expected. The null attribute mask is passed as is.
            dObjs = trustedCoreAdmin.search( new SearchRequest( buildGuidFilter( "ID", guids ),null, guids.size() ), type );
        } catch ( LocalizableException e ) {
        }
        // Guids with no matching object are simply absent from the result, and the checks then
        // cover only the objects found.
        return dObjs;
    }
}
