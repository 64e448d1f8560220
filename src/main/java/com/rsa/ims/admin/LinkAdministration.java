package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.data.LinkType;

import java.util.Collection;
import java.util.List;

/**
 * Administration of the links between domain objects, done through the core administration.
 */
public interface LinkAdministration {

    /**
     * Adds the given links.
     * @param links the links to add
     * @return the ids of the links added
     */
    Collection<GUID> add(Collection<Link> links) throws LocalizableException, LocalizableSystemException;

    /**
     * Looks up one link.
     * @param id the id of the link
     * @param attributeMask the attributes to read
     * @return the link
     */
    Link lookup(GUID id, List<String> attributeMask) throws LocalizableException, LocalizableSystemException;

    /**
     * Searches links.
     * @param filter the search filter
     * @param attributeMask the attributes to read
     * @param limit the most links to return
     * @return the links found
     */
    Collection<Link> search(Filter filter, List<String> attributeMask, int limit)
        throws LocalizableException, LocalizableSystemException;

    /**
     * Applies the modifications to the given links.
     */
    void update(Collection<GUID> ids, Collection<Modification> mods) throws LocalizableException, LocalizableSystemException;

    /**
     * Deletes the given links.
     */
    void delete(Collection<GUID> ids) throws LocalizableException, LocalizableSystemException;

    /**
     * Links two domain objects with a link of the given type.
     */
    void link(DomainObject lhs, DomainObject rhs, LinkType linkType) throws LocalizableException, LocalizableSystemException;

    /**
     * Links two domain objects, given by type and id, with a link of the given type.
     */
    void link(String lhsType, GUID lhsId, String rhsType, GUID rhsId, LinkType linkType)
        throws LocalizableException, LocalizableSystemException;

    /**
     * Removes the link of the given type between two domain objects.
     */
    void unlink(DomainObject lhs, DomainObject rhs, LinkType linkType) throws LocalizableException, LocalizableSystemException;

    /**
     * Removes the link of the given type between two domain objects, given by id.
     */
    void unlink(GUID lhsId, GUID rhsId, LinkType linkType) throws LocalizableException, LocalizableSystemException;
}
