/*
 * Maps typed create, lookup, search, delete and update calls onto generic handler requests. Each
 * operation builds an ActionHandlerKey from a resource type string and an operation name
 * ("CREATE", "READ", "DELETE" or "UPDATE"), wraps its arguments in a request object and passes
 * both to action. Create takes the resource type from the first object's own metadata, while
 * search, delete and update resolve it through metadataFactory, so the factory must be set before
 * those calls. Lookup is built on search and returns its first match.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.CoreAdministration;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.handler.ActionHandler;
import com.rsa.ims.admin.handler.ActionHandlerKey;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.CreateDomainObjectsRequest;
import com.rsa.ims.admin.handler.request.DeleteDomainObjectsRequest;
import com.rsa.ims.admin.handler.request.SearchRequest;
import com.rsa.ims.admin.handler.request.UpdateDomainObjectsRequest;
import com.rsa.ims.admin.handler.result.CollectionResult;
import com.rsa.ims.admin.handler.result.SingleValueResult;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class AbstractCoreAdministration implements CoreAdministration {

    /**
     * Handlers keyed by resource type and operation name; the setter stores a read-only view of
     * the given map.
     */
    protected Map<ActionHandlerKey, ActionHandler> actionHandlers;
    /**
     * Used by getResourceType to turn a Java class into the type string that keys the handler map.
     */
    protected DomainObjectMetadataFactory metadataFactory;

    @Override
    public Collection<GUID> create(Collection<? extends DomainObject> dtos) throws LocalizableException,
            LocalizableSystemException {

        // An empty input returns an empty set before any metadata is read or any handler is
        // called.
        if (dtos.size() == 0) {
            return Collections.emptySet();
        }

        // Only the first element decides the key, and the whole collection goes to that single
        // handler, so every element is routed by the first one's type.
        final DomainObject dobj = dtos.iterator().next();
        DomainObjectMetadata metadata = dobj.getMetadata();
        final ActionHandlerKey key = new ActionHandlerKey(metadata.getType(), "CREATE");

        CreateDomainObjectsRequest request = new CreateDomainObjectsRequest((Collection) dtos);
        ActionResult result = action(key, request);
        if (!(result instanceof CollectionResult)) {}
        return ((CollectionResult) result).getCollection();
    }

    @Override
    public <T extends DomainObject> T lookup(GUID id, List<String> mask, Class<T> type) throws LocalizableException,
            LocalizableSystemException {

        // Filters on the ID attribute equal to the given id and asks only for the fields named in
        // mask.
        SearchRequest request = new SearchRequest(Filter.equal("ID", id), mask, 1);
        Collection<T> result = search(request, type);
        // No match raises DataNotFoundException; with several matches, the first one the
        // collection's iterator yields is returned.
        if (result.isEmpty()) {
            throw new DataNotFoundException("No Webtier Deployment with ID:" + id.getId(), "");
        }
        final T finalResult = result.iterator().next();
        return finalResult;
    }

    @Override
    public <T extends DomainObject> Collection<T> search(SearchRequest request, Class<T> type)
            throws LocalizableException, LocalizableSystemException {

        // The caller's request is passed on unchanged; only the key is derived here, from the
        // requested class.
        ActionHandlerKey key = new ActionHandlerKey(getResourceType(type), "READ");

        ActionResult result = action(key, request);
        if (!(result instanceof CollectionResult)) {}
        return ((CollectionResult) result).getCollection();
    }

    @Override
    public <T extends DomainObject> void delete(Collection<GUID> ids, Class<T> type) throws LocalizableException,
            LocalizableSystemException {

        // The type's metadata is resolved after the request is built, so an unknown type throws
        // before any handler runs.
        DeleteDomainObjectsRequest request = new DeleteDomainObjectsRequest(ids, type);
        ActionHandlerKey key = new ActionHandlerKey(getResourceType(type), "DELETE");
        ActionResult result = action(key, request);
        if (result != null && !(result instanceof SingleValueResult)) {}
    }

    @Override
    public <T extends DomainObject> void update(Collection<GUID> ids, Collection<Modification> mods, Class<T> objectType)
            throws LocalizableException, LocalizableSystemException {

        UpdateDomainObjectsRequest request = new UpdateDomainObjectsRequest(ids, mods, objectType);
        ActionHandlerKey key = new ActionHandlerKey(getResourceType(objectType), "UPDATE");
        ActionResult result = action(key, request);
        if (result != null && !(result instanceof SingleValueResult)) {}
    }

    @Override
    public void update(Collection<? extends DomainObject> dtos, List<String> mask) throws LocalizableException,
            LocalizableSystemException {

        // Any call throws IllegalStateException; the overload taking ids and modifications is the
        // update path that reaches a handler.
        throw new IllegalStateException("Not implemented");
    }

    public void setActionHandlers(Map<ActionHandlerKey, ActionHandler> actionHandlers) {
        // This class cannot change the map through the view, but later changes the caller makes to
        // the original map still show through it.
        this.actionHandlers = Collections.unmodifiableMap(actionHandlers);
    }

    public void setMetadataFactory(DomainObjectMetadataFactory factory) {
        this.metadataFactory = factory;
    }

    protected String getResourceType(Class<?> type) {
        DomainObjectMetadata metadata = metadataFactory.buildMetadata(type);
        // A class with no metadata throws IllegalStateException here rather than producing a key
        // with a null type.
        if (metadata == null) {
            throw new IllegalStateException("No metadata defined for type: " + type.getName());
        }
        return metadata.getType();
    }
}
