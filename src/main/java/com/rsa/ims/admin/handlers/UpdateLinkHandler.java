/*
 * Updates the Links named by GUID in an UpdateDomainObjectsRequest. It checks the request type and
 * class and returns 0 at once when there are no GUIDs. It then adds the current principal's name
 * and the current time to the caller's modifications and passes them, with an ID filter built by
 * FilterUtil, to the LinkAccess update method. The number of rows changed comes back in a
 * SingleValueResult.
 */
package com.rsa.ims.admin.handlers;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.LinkAccess;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.handler.AbstractActionHandler;
import com.rsa.ims.admin.handler.ActionRequest;
import com.rsa.ims.admin.handler.ActionResult;
import com.rsa.ims.admin.handler.request.UpdateDomainObjectsRequest;
import com.rsa.ims.admin.handler.result.SingleValueResult;
import com.rsa.ims.common.search.FilterUtil;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Simple update Link action handler.
 * 
 *
 */
public class UpdateLinkHandler extends AbstractActionHandler 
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
      if (!(request instanceof UpdateDomainObjectsRequest)) {
         throw new IllegalArgumentException("unsupported request type: " + 
         request.getClass().getSimpleName());
      }

      UpdateDomainObjectsRequest uRequest = (UpdateDomainObjectsRequest)request;

      // Exact class equality, so requests for Link subclasses are refused.
      if (!uRequest.getDomainObjectClass().equals(Link.class)) {
         throw new IllegalArgumentException(
            "unexpected DomainObject GUID type: " + uRequest.getDomainObjectClass().getSimpleName());
      }

      // No GUIDs means no database call and a count of 0.
      if (uRequest.getGuids().size() == 0)
         return new SingleValueResult(0);

      // Room for the caller's modifications plus the two audit values added below.
      Collection<Modification> mods = new ArrayList<Modification>(uRequest.getModifications().size() + 2);
      mods.addAll(uRequest.getModifications());
      // The audit values come after the caller's modifications in the list.
      mods.add(Modification.replace("LAST_UPDATED_BY", SecurityContext.getCurrentPrincipal().getName()));
      mods.add(Modification.replace("LAST_UPDATED_ON", new Date()));

      // With LinkAccessSystem, each matched row's ROW_VERSION also goes up by one, and the count
      // is the number of rows the update matched.
      int count = linkDAO.update(
            FilterUtil.buildNestedGuidOrChainFilter(
                  uRequest.getGuids(), "ID", 100), mods);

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
