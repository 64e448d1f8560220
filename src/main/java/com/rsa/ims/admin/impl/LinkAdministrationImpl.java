/*
 * Administers links between domain objects by passing create, lookup, search, update and delete to
 * the core administration, with Link as the type. The link methods build a single Link through the
 * link factory and hand it to add. Unlink searches for the link that matches both ends and the
 * link type, then deletes it. Both collaborators start as null and are set through the setters, so
 * they must be set before any method is used.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.CoreAdministration;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.LinkAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.data.LinkType;
import com.rsa.ims.admin.factory.LinkFactory;
import com.rsa.ims.admin.handler.request.SearchRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Implementation of {@link LinkAdministration}.
 *
 */
public class LinkAdministrationImpl implements LinkAdministration {

    /**
     * The core administration instance.
     */
    CoreAdministration coreAdmin = null;
    
    /**
     * The factory for links.
     */
    LinkFactory linkFactory = null;
    
    /**
     * @see com.rsa.ims.admin.LinkAdministration#add(java.util.Collection)
     */
    public Collection<GUID> add(final Collection<Link> links)
        throws LocalizableException, LocalizableSystemException {
        
        return coreAdmin.create( links );
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#lookup(com.rsa.common.GUID, java.util.List)
     */
    public Link lookup(final GUID id, List<String> attributeMask) 
        throws LocalizableException, LocalizableSystemException {
        
        // The attribute mask is passed through unchanged along with the id and the Link class.
        return coreAdmin.lookup(id, attributeMask, Link.class);
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#search(com.rsa.common.search.Filter, java.util.List, int)
     */
    public Collection<Link> search(final Filter filter, List<String> attributeMask, int limit)
        throws LocalizableException, LocalizableSystemException {

        // Wraps the filter, mask and limit in one SearchRequest and asks for Link results.
        return coreAdmin.search( new SearchRequest( filter, attributeMask, limit ), Link.class );
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#update(java.util.Collection, java.util.Collection)
     */
    public void update(Collection<GUID> ids, Collection<Modification> mods) 
        throws LocalizableException, LocalizableSystemException {

        coreAdmin.update( ids, mods, Link.class );
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#delete(java.util.Collection)
     */
    public void delete(Collection<GUID> ids) 
        throws LocalizableException, LocalizableSystemException {

        // Deletion goes through the core administration as the Link type, and unlink relies on
        // this after its search.
        coreAdmin.delete( ids, Link.class );
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#link(DomainObject,
     *      DomainObject, LinkType)
     */
    public void link(final DomainObject lhs, final DomainObject rhs,
        final LinkType linkType) throws LocalizableException,
        LocalizableSystemException {
        
        // Builds one link from the link type's id and each side's id and type, left side first,
        // and adds it as a one-element list.
        add(Arrays.asList(new Link[] {linkFactory.buildLink(linkType.getId(), lhs.getId(),
            lhs.getType(), rhs.getId(), rhs.getType())}));
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#link(java.lang.String,
     *      com.rsa.common.GUID, java.lang.String, com.rsa.common.GUID,
     *      com.rsa.ims.admin.data.LinkType)
     */
    public void link(final String lhsType, final GUID lhsId,
        final String rhsType, final GUID rhsId, final LinkType linkType)
        throws LocalizableException, LocalizableSystemException {
        
        add(Arrays.asList(new Link[] {linkFactory.buildLink(linkType.getId(), lhsId,
            lhsType, rhsId, rhsType)}));
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#unlink(DomainObject,
     *      DomainObject, LinkType)
     */
    public void unlink(final DomainObject lhs, final DomainObject rhs,
        final LinkType linkType) throws LocalizableException, 
        LocalizableSystemException {
        
        // Only the GUIDs of the two objects are used, so their types play no part in finding the
        // link.
        unlink( lhs.getId(), rhs.getId(), linkType );
    }

    /**
     * @see com.rsa.ims.admin.LinkAdministration#unlink(GUID, GUID, LinkType)
     */
    public void unlink(final GUID lhsId, final GUID rhsId,
        final LinkType linkType) throws LocalizableException, 
        LocalizableSystemException {
        
        // A link matches only when its left id, right id and link type id all equal the given
        // values.
        final Filter f = Filter.and(Filter.and(Filter.equal("LHS", 
            lhsId), Filter.equal("RHS", rhsId)), Filter.equal(
            "LINK_TYPE", linkType.getId()));
        
        // Asks for just the ID attribute and at most one result, because only the id is needed for
        // the delete.
        final Collection<Link> links = search(f, Arrays.asList(new String[] {"ID"}), 1);

        // An empty result leaves everything unchanged and throws nothing, so unlinking an absent
        // link does nothing.
        if (links.size() == 1) {
            final Collection<GUID> linkIds = 
                Arrays.asList(new GUID[] {links.iterator().next().getId()});
            delete(linkIds);
        }
    }
    
    /**
     * Set the core administration instance.
     * @param admin     The core administration instance.
     */
    public void setCoreAdmin( final CoreAdministration admin ) {
        this.coreAdmin = admin;
    }
    
    /**
     * Set the factory for links.
     * @param factory   The factory for links.
     */
    public void setLinkFactory( final LinkFactory factory ) {
        // The factory is used only by the two link methods, and the other operations work without
        // it.
        linkFactory = factory;
    }
}
