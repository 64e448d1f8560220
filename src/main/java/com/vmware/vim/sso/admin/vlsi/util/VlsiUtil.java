/*
 * Static helpers that fetch the authorization data behind a server future's activation and format
 * it, or a managed method, for log messages.
 */
package com.vmware.vim.sso.admin.vlsi.util;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.vlsi.AuthorizationData;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

public final class VlsiUtil {

   /**
    * Shown in place of authorization data when there is none.
    */
   private static final String NO_AUTHORIZATION = "User Anonymous";

   public static String toString(AuthorizationData authData)
   {
      return authData != null ? authData.toString() : NO_AUTHORIZATION;
   }

   public static AuthorizationData getAuthorizationData(final Future<?> future)
   {
      assert future != null;
      // The cast means a future that is not a ServerFuture throws ClassCastException; request data
      // wins over session data, and null means neither exists.
      final Activation activation = ((ServerFuture) future).getActivation();
      return new AuthDataHelper(activation).getAuthData();
   }

   public static String toString(ManagedMethod method)
   {
      assert method != null;
      // Joins the managed object's simple class name and the method name, giving for example
      // "Foo.bar".
      return method.getManagedObjectType().getTypeClass().getSimpleName() + '.' + method.getName();
   }

   public static String getAuthorizationDataToString(final Future<?> future)
   {
      return toString(getAuthorizationData(future));
   }

   public static PrincipalId getAuthorizedUser(final Future<?> future)
   {
      final AuthorizationData data = getAuthorizationData(future);
      return data != null ? data.getUserId() : null;
   }
}
