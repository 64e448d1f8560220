package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.handler.ActionHandlerKey;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.SearchRequest;

import java.util.Collection;
import java.util.List;

/**
 * Core Administration interface.  This interface is responsible for manipulating any Domain Object.
 * With the use of this interface you should be able to create, destroy, modify, look up and search
 * any entity that extends the Domain Object class.
 *
 * The one caveat of this interface is that it looks to the request layer to pass in the entity, that
 * together with the type of the entity.
 */
public interface CoreAdministration
{
    /**
     * The Bean's name.
     */
    String BEAN_NAME = "CoreAdministration";

    /**
     * Creates all of the DomainObjects passed in.  They can be of different types.
     *
     * @param input -- Collection of domain objects.
     * @return List of GUIDs of all objects created.
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    Collection<GUID> create( Collection<? extends  DomainObject> input )
            throws LocalizableException,
                   LocalizableSystemException;

    /**
     * Looks up an entity based on the GUID and type passed in.
     *
     * @param guid  -- the GUID of the entity
     * @param field  -- the fields to retrieve
     * @param returnType  -- the type of the entity
     * @return -- an object fitting the type and the GUID
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    <T extends DomainObject> T lookup( GUID guid, List<String> field, Class<T> returnType )
        throws LocalizableException,
               LocalizableSystemException;

    /**
     * Search for domain objects of a given type matching the passed in filter.
     *
     * @param request -- the definition of the search request
     * @param type  -- the type of the entity
     * @return -- the objects matching the type and filter
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    <T extends DomainObject> Collection<T> search( SearchRequest request, Class<T> type )
            throws LocalizableException,
                   LocalizableSystemException;

    /**
     * Delete all entities matching the passed in GUID.
     *
     * @param guids -- the guids of the entities
     * @param type  -- the type of the entities
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    <T extends DomainObject> void delete( Collection<GUID> guids, Class<T> type )
            throws LocalizableException,
                   LocalizableSystemException;

    /**
     * Update the entities with the given matching GUID and perform the modification on the entity.
     *
     * @param guids -- the guids of the entities to affect.
     * @param modifications -- the modifications to perform on the type.
     * @param type  -- the type of the entity
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    <T extends DomainObject> void update( Collection<GUID> guids, Collection<Modification> modifications, Class<T> type )
            throws LocalizableException,
                   LocalizableSystemException;

    /**
     * Updates the collection of domain objects passed in.  The attributes passed in determine what will be
     * updated.
     *
     * @param input -- a collection of domain objects representing the objects.
     * @param attributes -- the attributes to update.
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    void update( Collection<? extends DomainObject> input, List<String> attributes )
            throws LocalizableException,
                   LocalizableSystemException;
    /**
     * This is a action method.  To perform an operation that this interface does't implicitly handle, but
     * still wants to have the generic response and request ability of this interface.
     *
     * @param key -- a Action handler key that indicates the operation to perform.
     * @param request -- the action request.
     * @return the result of the action.
     * @throws LocalizableException -- localizable exceptions, like InsufficientPrivileges
     * @throws LocalizableSystemException -- runtime or system exceptions, some of which are marked as
     *                                       being localizable
     */
    ActionResult action( ActionHandlerKey key, ActionRequest request )
            throws LocalizableException,
                   LocalizableSystemException;
}
