/*
 * Deletes the Trust objects that are children of given domain objects, together with the
 * parent-child links that point to them. handleRequest accepts either the objects or their GUIDs
 * plus a class, whose type comes from the metadata factory, and both paths end in
 * destroyChildTrusts(guids, type). That method searches batches of matching links, deletes the
 * links, then each trust they point to, and repeats until a search finds nothing. prevResult is
 * passed back unchanged.
 */
package com.rsa.ims.admin.handlers;

import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjectGuids;
import com.rsa.ims.admin.HasDomainObjects;
import com.rsa.ims.admin.LinkAdministration;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.data.LinkType;
import com.rsa.ims.admin.handler.AbstractActionHandler;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;
import com.rsa.ims.common.search.FilterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Destroys Trust domain objects where the passed-in domain object is a parent of the Trust.
 * The trust link is also deleted.
 */
public class DestroyChildTrustsHandler extends AbstractActionHandler
{
   /**
    * Only the link id and RHS are read, which is all that is needed to delete the link and its
    * trust.
    */
   private static final List<String> LINK_MASK = Arrays.asList(new String[] {"ID", "RHS"});

   private TrustAdministration trustAdmin = null;
   private LinkAdministration linkAdmin = null;
   private DomainObjectMetadataFactory metadataFactory = null;

   /**
    * Calls the appropriate function, depending on whether the request is a HasDomainObjects
    * or a HasDomainObjectGuids
    * 
    */
   public ActionResult handleRequest(ActionRequest request, ActionResult prevResult)
      throws LocalizableException, LocalizableSystemException
   {
      // A request that implements both interfaces takes this branch.
      if (request instanceof HasDomainObjects)
      {
         destroyChildTrusts(((HasDomainObjects)request).getDomainObjects());
      }
      else if (request instanceof HasDomainObjectGuids)
      {
         HasDomainObjectGuids gRequest = (HasDomainObjectGuids)request;
         DomainObjectMetadata metadata = metadataFactory.buildMetadata(gRequest.getDomainObjectClass());
         destroyChildTrusts(gRequest.getGuids(), metadata.getType());
      }
      else
      {
         throw new IllegalArgumentException("Invalid Request Type");
      }

      return prevResult;
   }

   public void setTrustAdmin(TrustAdministration trustAdmin) {
      this.trustAdmin = trustAdmin;
   }

   public void setLinkAdmin(LinkAdministration linkAdmin) {
      this.linkAdmin = linkAdmin;
   }

   public void setMetadataFactory(DomainObjectMetadataFactory factory) {
      this.metadataFactory = factory;
   }

   public void destroyChildTrusts(Collection<? extends DomainObject> dtos)
      throws LocalizableException, LocalizableSystemException
   {
      // An empty collection returns at once; otherwise the first object's type is used for all of
      // them.
      if (dtos.isEmpty())
         return;

      Collection<GUID> guids = new ArrayList<GUID>(dtos.size());
      for (DomainObject dto : dtos)
      {
         guids.add(dto.getId());
      }
      destroyChildTrusts(guids, dtos.iterator().next().getType());
   }

   public void destroyChildTrusts(Collection<GUID> guids, String resourceType)
      throws LocalizableException, LocalizableSystemException
   {
      // get all parent-child links from the passed-in objects to trusts
      Filter f = Filter.and(Filter.equal("LHS_TYPE", resourceType),
            Filter.and(Filter.equal("RHS_TYPE", "TRUST"),
            Filter.and(Filter.equal("LINK_TYPE", LinkType.PARENT_CHILD.getId()),
                  FilterUtil.buildNestedGuidOrChainFilter(guids, "LHS", 100) ) ) );

      // Links are read in batches of at most ten per parent; each batch is deleted before the next is read.
      while (true)
      {
         // The batch limit is ten links per parent; for example, 3 parent GUIDs give batches of at
         // most 30 links.
         Collection<Link> links = linkAdmin.search(f, LINK_MASK, guids.size() * 10);
         if (links.isEmpty())
            return;

         // Sets remove duplicates, so a trust reached by two links is deleted only once.
         Collection<GUID> linkGuids = new HashSet<GUID>();
         Collection<GUID> trustGuids = new HashSet<GUID>();

         for (Link link : links)
         {
            linkGuids.add(link.getId());
            trustGuids.add(link.getRhs());
         }

         // delete the links and the trusts
         linkAdmin.delete(linkGuids);
         // The links are deleted before the trusts they pointed to.
         for (GUID id : trustGuids)
         {
            trustAdmin.delete(id);
         }
      }

   }
}
