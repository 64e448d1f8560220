/*
 * Runs the body of a server-side VMODL method and completes its future: it logs an audit line with
 * the method name, the caller's authorization and peer address, invokes the body, logs the return
 * value and sets it as the result. Any thrown exception or error is instead turned into a matching
 * VMODL fault, copying details such as principal, domain, group names or URI, then logged and set
 * on the future. Method names and authorization data are read from the future's activation, so the
 * audit and return-value logging cast the future to ServerFuture.
 */
package com.vmware.vim.sso.admin.vlsi.util;

import com.vmware.vim.binding.sso.admin.fault.DirectoryServiceConnectionFault;
import com.vmware.vim.binding.sso.admin.fault.DomainNotFoundFault;
import com.vmware.vim.binding.sso.admin.fault.DuplicateDomainNameFault;
import com.vmware.vim.binding.sso.admin.fault.DuplicateSolutionCertificateFault;
import com.vmware.vim.binding.sso.admin.fault.GroupCyclicDependencyFault;
import com.vmware.vim.binding.sso.admin.fault.InvalidPasswordPolicyFault;
import com.vmware.vim.binding.sso.admin.fault.LocalOSDomainRegistrationFault;
import com.vmware.vim.binding.sso.admin.fault.PasswordPolicyViolationFault;
import com.vmware.vim.binding.sso.admin.fault.SmtpConfigNotSetFault;
import com.vmware.vim.binding.sso.fault.InternalFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.admin.exception.SmtpConfigNotSetException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.server.ims.InvalidCredentialsException;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.common.BindingInfo;
import com.vmware.vim.vmomi.server.common.TcpBindingInfo;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.Arrays;

import org.apache.commons.logging.Log;

/**
 * Invokes VMODL methods, audits the calls and maps thrown exceptions to VMODL faults.
 */
public final class VmodlEnhancer {

   /**
    * Supplies the audit text and the body of one VMODL call; getAuditLog is only invoked when info
    * logging is on, and both may throw, with exceptions mapped to faults.
    */
   public interface VmodlMethod<T> {
      String getAuditLog() throws Exception;

      T call() throws Exception;
   }

   /**
    * The audit runs inside the try, so an exception from getAuditLog is turned into a fault and
    * call() is never invoked. Catch order matters: specific exceptions come before the general
    * Exception and Error handlers, and in Java a subclass clause placed after its superclass would
    * not compile.
    */
   public static < T > void invokeVmodlMethod(VmodlMethod< T > method, Future< T > future,
         Log log)
   {
      try {
         auditInvocation(method, future, log);
         T result = method.call();
         logReturnValue(log, future, result);
         future.set(result);
      }
      catch (InvalidPrincipalException e) {
         // Concatenation turns a null principal into the text "null" instead of failing.
         String unknowPrincipal = e.getPrincipal() + "";
         InvalidPrincipalFault fault = new InvalidPrincipalFault();
         fault.setPrincipal(unknowPrincipal);
         logAndSetException(log, future, e, fault);
      }
      catch (GroupCyclicDependencyException e) {
         GroupCyclicDependencyFault fault = new GroupCyclicDependencyFault();
         String existingGroup = e.getExistingGroup();
         String groupBeingAdded = e.getGroupBeingAdded();
         fault.setExistingGroup(existingGroup);
         fault.setGroupBeingAdded(groupBeingAdded);
         logAndSetException(log, future, e, fault);
      }
      catch (DomainNotFoundException e) {
         DomainNotFoundFault fault = new DomainNotFoundFault();
         fault.setDomainName(e.getName());
         logAndSetException(log, future, e, fault);
      }
      catch (DuplicateDomainNameException e) {
         String name = e.getDomainName();
         DuplicateDomainNameFault fault = new DuplicateDomainNameFault();
         fault.setDomainName(name);
         fault.setDomainName(e.getDomainName());
         logAndSetException(log, future, e, fault);
      }
      catch (DuplicateSolutionCertificateException e) {
         logAndSetException(log, future, e, new DuplicateSolutionCertificateFault());
      }
      catch (PasswordPolicyViolationException e) {
         logAndSetException(log, future, e, new PasswordPolicyViolationFault());
      }
      catch (InvalidPasswordPolicyException e) {
         logAndSetException(log, future, e, new InvalidPasswordPolicyFault());
      }
      catch (DirectoryServiceConnectionException e) {
         URI uri = e.getUri();
         DirectoryServiceConnectionFault fault = new DirectoryServiceConnectionFault();
         fault.setUri(uri);
         logAndSetException(log, future, e, fault);
      }
      catch (SmtpConfigNotSetException e) {
         logAndSetException(log, future, e, new SmtpConfigNotSetFault());
      }
      catch (NotAuthenticatedException e) {
         logAndSetException(log, future, e, new InternalFault());
      }
      catch (ServiceException e) {
         // With assertions enabled, a subclass of ServiceException arriving here fails the
         // assertion, whose message names the actual class.
         assert e.getClass() == ServiceException.class : e.getClass().getName();
         logAndSetException(log, future, e, new InternalFault());
      }
      catch (InvalidCredentialsException e) {
         logAndSetException(log, future, e, new InvalidCredentials());
      }
      catch (NoPermissionException e) {
         logAndSetException(log, future, e, new NoPermission());
      }
      catch (LocalOSDomainRegistrationException e) {
         logAndSetException(log, future, e, new LocalOSDomainRegistrationFault());
      }
      catch (com.vmware.vim.sso.admin.exception.InternalError e) {
         logAndSetException(log, future, e, new InternalFault());
      }
      catch (SystemException e) {
         // Same check as for ServiceException: only the exact SystemException class is expected
         // here when assertions are enabled.
         assert e.getClass() == SystemException.class : e.getClass().getName();
         logAndSetException(log, future, e, new InternalFault());
      }
      catch (IllegalArgumentException e) {
         // The offending property is not known here, so it is left empty.
         String TODO_BUG_750576 = "";
         InvalidArgument fault = new InvalidArgument();
         fault.setInvalidProperty(TODO_BUG_750576);
         logAndSetException(log, future, e, fault);
      }
      catch (UnsupportedOperationException e) {
         logAndSetException(log, future, e, new NotSupported());
      }

      // This is an unexpected exception
      catch (Exception e) {
         logAndSetException(log, future, e, new InternalFault());
      }
      catch (Error e) {
         // Errors get both the message and the Error itself, wrapped in a RuntimeException, as the
         // fault cause; the helper then logs it and sets the message again.
         InternalFault fault = new InternalFault();
         fault.setMessage(e.getMessage());
         fault.setFaultCause(new RuntimeException(e));
         logAndSetException(log, future, e, fault);
      }
   }

   private VmodlEnhancer()
   {
   }

   /**
    * Info-level variant, chosen by the compiler when the fault argument's declared type matches
    * MethodFault but not the RuntimeFault overload; overloads are resolved from the declared type,
    * not the runtime class. The exception message becomes the fault message, and setException
    * completes the future with the fault.
    */
   private static void logAndSetException(Log l, Future<?> f, Throwable t, MethodFault fault)
   {
      String errorString = t.getMessage();
      l.info(errorString, t);
      fault.setMessage(errorString);
      f.setException(fault);
   }

   /**
    * Error-level variant for faults declared with a RuntimeFault type; otherwise identical to the
    * info-level one.
    */
   private static void logAndSetException(Log l, Future<?> f, Throwable t, RuntimeFault fault)
   {
      String errorString = t.getMessage();
      l.error(errorString, t);
      fault.setMessage(errorString);
      f.setException(fault);
   }

   private static < T > void auditInvocation(VmodlMethod< T > method, Future< T > future,
         Log log) throws Exception
   {
      // The whole audit, including getAuditLog, is skipped when info logging is off, so the audit
      // text is never built needlessly; a call with no authorization data is logged as "User
      // Anonymous".
      if (log.isInfoEnabled()) {
         String caller = getCaller(future);
         String methodName = getMethodName(future);
         log.info("Vmodl method '" + methodName + "' invoked by [ " + VlsiUtil.getAuthorizationDataToString(future)
               + "] [caller:" + caller + "] " + method.getAuditLog());
      }
   }

   private static String getCaller(Future<?> future)
   {
      // "n/a" stays when the binding is not TCP; "N/A" replaces it when any step fails, for
      // example a non-ServerFuture future throwing ClassCastException or a null request. For a TCP
      // peer the text is the peer address's toString.
      String caller = "n/a";
      try {
         BindingInfo bindingInfo = ((ServerFuture) future).getActivation().getRequest().getBindingInfo();
         if (bindingInfo instanceof TcpBindingInfo) {
            TcpBindingInfo bi = (TcpBindingInfo) bindingInfo;
            caller = bi.getPeerAddress().toString();
         }
      }
      catch (Exception e) {
         caller = "N/A";
      }
      return caller;
   }

   private static void logReturnValue(Log log, Future<?> future, Object object)
   {
      if (log.isInfoEnabled() && log.isInfoEnabled()) {
         // Uses objectToString so arrays print their elements.
         log.info(String.format("Vmodl method '%s' return value is '%s'", getMethodName(future),
               objectToString(object)));
      }
   }

   private static < T > String getMethodName(Future<T> future)
   {
      // Yields text like "TypeName.methodName" via VlsiUtil.toString.
      final ManagedMethod managedMethod = ((ServerFuture) future).getActivation().getMethod();
      return VlsiUtil.toString(managedMethod);
   }

   private static String objectToString(final Object object)
   {
      // Arrays are copied element by element through reflection so primitive arrays work too: an
      // int[] {1, 2} becomes an Object[] of boxed values and prints "[1, 2]" instead of a
      // type-and-hash string. Non-arrays, including null, go through String.valueOf, so null
      // prints "null".
      if (object != null && object.getClass().isArray()) {
         final int length = Array.getLength(object);
         final Object[] array = new Object[length];
         for (int i = 0; i < length; i++) {
            array[i] = Array.get(object, i);
         }
         return Arrays.toString(array);
      }
      return String.valueOf(object);
   }
}
