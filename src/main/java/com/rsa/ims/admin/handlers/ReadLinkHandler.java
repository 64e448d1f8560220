/*
 * Answers a SearchRequest by passing it to the LinkAccess read method and wrapping the Links in a
 * CollectionResult. Any other request type is refused, and prevResult is not used.
 */
package com.rsa.ims.admin.handlers;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.dal.LinkAccess;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.handler.AbstractActionHandler;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.SearchRequest;
import com.rsa.ims.admin.handler.result.CollectionResult;

import java.util.Collection;

/**
 * Simple read Links action handler.
 * 
 */
public class ReadLinkHandler extends AbstractActionHandler
{
   /**
    * Set through setLinkDAO before use.
    */
   LinkAccess linkDAO;

   ////////////////////////////////////////////////////////////////
   //
   // Action Handler interface methods
   //
   ////////////////////////////////////////////////////////////////

   @Override
   public ActionResult handleRequest(ActionRequest request,
         ActionResult prevResult) 
      throws LocalizableException, LocalizableSystemException 
   {
      if (!(request instanceof SearchRequest)) {
         throw new IllegalArgumentException("unsupported request type");
      }

      SearchRequest sRequest = (SearchRequest)request;

      // With LinkAccessSystem, the result holds at most the request's limit. With no mask, all
      // columns are read, and with no filter, the empty filter is used.
      Collection<Link> dtos = linkDAO.read(sRequest);

      return new CollectionResult(dtos);
   }

   ////////////////////////////////////////////////////////////////
   //
   // Properties methods
   //
   ////////////////////////////////////////////////////////////////

   public void setLinkDAO(LinkAccess linkDAO) {
      this.linkDAO = linkDAO;
   }
}
