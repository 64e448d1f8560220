/*
 * Creates Links from a CreateDomainObjectsRequest. It copies the request's objects into a list,
 * stamps each with the current principal's name and a row version of 0, and passes them to the
 * LinkAccess create method. The new GUIDs come back in a CollectionResult, and prevResult is not
 * used.
 */
package com.rsa.ims.admin.handlers;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.LinkAccess;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.handler.AbstractActionHandler;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.CreateDomainObjectsRequest;
import com.rsa.ims.admin.handler.result.CollectionResult;
import com.rsa.security.SecurityContext;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Simple handler to create a set of Links in the database.
 * 
 */
public class CreateLinkHandler extends AbstractActionHandler
{
   /**
    * Set through setLinkDAO before any request is handled.
    */
   LinkAccess linkDAO;
   
   ////////////////////////////////////////////////////////////////
   //
   // Action Handler interface methods
   //
   ////////////////////////////////////////////////////////////////
   
   public ActionResult handleRequest(ActionRequest request, ActionResult prevResult)
      throws UnexpectedDataStoreException, DuplicateDataException, 
         InvalidArgumentException
   {
      if (!(request instanceof CreateDomainObjectsRequest)) {
         throw new IllegalArgumentException("Incorrect request type.");
      }
      
      CreateDomainObjectsRequest req = (CreateDomainObjectsRequest)request;
      
      if (req.getObjectsToAdd() == null)
         throw new IllegalArgumentException("Empty create request");
      
      // The cast is unchecked, so an element that is not a Link fails with ClassCastException in
      // the loop below. The list is new, but the Link objects are the caller's, so the setters
      // change them.
      Collection<Link> links = new LinkedList<Link>((Collection<? extends Link>) req.getObjectsToAdd());
      
      // set auditing and other attributes
      for (Link link : links) {
         link.setLastUpdatedBy(
            SecurityContext.getCurrentPrincipal().getName());
         // New rows start at version 0; LinkAccessSystem.update raises it by one on each update.
         link.setRowVersion(0);
      }

      // With LinkAccessSystem, an empty collection makes create throw IllegalArgumentException,
      // and links without an id get a new one.
      Collection<GUID> guids = linkDAO.create(links);

      return new CollectionResult(guids);
   }
   
   ////////////////////////////////////////////////////////////////
   //
   // Init methods
   //
   ////////////////////////////////////////////////////////////////
   
   public void setLinkDAO(LinkAccess linkDAO) {
      this.linkDAO = linkDAO;
   }
}
