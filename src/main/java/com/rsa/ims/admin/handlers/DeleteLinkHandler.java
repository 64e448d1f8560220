/*
 * Deletes the Links named by GUID in a DeleteDomainObjectsRequest and returns how many rows were
 * removed. It checks the request type and class, returns 0 at once for no GUIDs, and otherwise
 * passes an ID filter built by FilterUtil to the LinkAccess delete method.
 */
package com.rsa.ims.admin.handlers;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.dal.LinkAccess;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.handler.AbstractActionHandler;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.DeleteDomainObjectsRequest;
import com.rsa.ims.admin.handler.result.SingleValueResult;
import com.rsa.ims.common.search.FilterUtil;

/**
 * Simple delete Links action handler.
 * 
 */
public class DeleteLinkHandler extends AbstractActionHandler
{
   private LinkAccess linkDAO;

   ////////////////////////////////////////////////////////////////
   //
   // Action Handler interface methods
   //
   ////////////////////////////////////////////////////////////////

   public ActionResult handleRequest(ActionRequest request, 
         ActionResult prevResult)
      throws LocalizableException, LocalizableSystemException 
   {
      if (!(request instanceof DeleteDomainObjectsRequest)) {
         throw new IllegalArgumentException("unsupported request type: " + 
         request.getClass().getSimpleName());
      }

      DeleteDomainObjectsRequest dRequest = (DeleteDomainObjectsRequest)request;

      // The test is exact class equality, so requests for subclasses of Link are refused as well.
      if (!dRequest.getDomainObjectClass().equals(Link.class)) {
         throw new IllegalArgumentException(
            "unexpected DomainObject GUID type: " + dRequest.getDomainObjectClass().getSimpleName());
      }

      // An empty collection returns 0 without touching the database or building a filter from no
      // GUIDs.
      if (dRequest.getCollection().size() == 0)
         return new SingleValueResult(0);

      // The count is the number of rows the delete matched, which can be less than the number of
      // GUIDs given.
      int count = linkDAO.delete(
            FilterUtil.buildNestedGuidOrChainFilter(
                  dRequest.getCollection(), "ID", 100));

      return new SingleValueResult(count);
   }

   ////////////////////////////////////////////////////////////////
   //
   // Init methods
   //
   ////////////////////////////////////////////////////////////////

   public void setLinkDAO(LinkAccess dao)  {
      this.linkDAO = dao;
   }
}
