/*
 * Runs an administrative action that a subclass supplies through actionCommand and turns failures
 * that should not happen into Bug exceptions. Permission and authentication failures always become
 * Bug. The caller then chooses whether every other ServiceException is a Bug or whether one exact
 * exception class may propagate.
 */
package com.vmware.vim.sso.admin.util;

import com.vmware.vim.sso.admin.exception.Bug;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.ServiceException;

public abstract class NoSecurityCommand<R> {
   private static final String UNEXPECTED_SECURITY_EXCEPTION = "Security error not expected here "
                                                             + "because this instance is supposed to " + "have administrative rights.";

   protected abstract R actionCommand() throws ServiceException, NotAuthenticatedException, NoPermissionException;

   public final R executeEnsuringNoDomainError() {
      try {
         return execute();
      } catch (ServiceException e) {
         throw new Bug(e);
      }
   }

   @SuppressWarnings("unchecked")
   public final <E extends ServiceException> R executeEnsuringDomainErrorIs(Class<E> expected) throws E {
      // NotAuthenticatedException never reaches the catch below, because execute has already
      // turned it into Bug.
      assert expected != NotAuthenticatedException.class;
      try {
         return execute();
      } catch (ServiceException e) {
         // The test compares exact classes, so a subclass of expected still becomes a Bug.
         if (e.getClass() == expected) {
            throw (E) e;
         } else {
            throw new Bug(e);
         }
      }
   }

   private final R execute() throws ServiceException {
      try {
         return actionCommand();
      } catch (NoPermissionException e) {
         throw new Bug(UNEXPECTED_SECURITY_EXCEPTION, e);
      } catch (NotAuthenticatedException e) {
         throw new Bug(UNEXPECTED_SECURITY_EXCEPTION, e);
      }
   }
}
