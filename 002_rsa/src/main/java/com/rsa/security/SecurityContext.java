package com.rsa.security;

import com.rsa.ims.security.spi.SecurityContextSPI;
import com.rsa.ims.security.spi.SimpleSecurityContextImpl;

import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Provides methods to query and change the security state of the caller. Method
 * <code>getCallerPrincipal()</code> allows a developer to access security
 * information about workflow ejbs callers.
 *
 *
 */
public final class SecurityContext
{
   /**
    * Static helpers only; no instances.
    */
   private SecurityContext()
   {
   }

   private static final long serialVersionUID = 1;

   /**
    * Fixed sentinels compared by equals, which matches on name when the other fields are null, so
    * any RSAPrincipal named "<system>" with null GUID, session and address counts as system.
    */
   private static final Principal SYSTEM_PRINCIPAL = new RSAPrincipal("<system>", null, null, null);

   private static final Principal ANONYMOUS_PRINCIPAL = new RSAPrincipal("<anonymous>", null, null, null);

   /**
    * Read-only subject shared by every caller, so its principal and credential sets cannot be
    * changed.
    */
   private static final Subject SYSTEM_SUBJECT = new Subject(true, Collections
         .singleton(SYSTEM_PRINCIPAL), Collections.EMPTY_SET, Collections.EMPTY_SET);

   private static final Subject ANONYMOUS_SUBJECT = new Subject(true, Collections
         .singleton(ANONYMOUS_PRINCIPAL), Collections.EMPTY_SET, Collections.EMPTY_SET);

   /**
    * Starts as the simple provider and can be replaced at runtime; every doAs and
    * getCurrentSubject call goes through whichever provider is set at that moment.
    */
   private static SecurityContextSPI spi = new SimpleSecurityContextImpl();

   /**
    * Sets the {@link SecurityContextSPI} provider.
    *
    */
   public static void setProvider(SecurityContextSPI spi)
   {
      if (spi == null)
      {
         throw new IllegalArgumentException("Invalid null provider");
      }

      SecurityContext.spi = spi;
   }

   /**
    * Returns the {@link SecurityContextSPI} provider.
    *
    */
   public static SecurityContextSPI getProvider()
   {
      return SecurityContext.spi;
   }

   /**
    * Convenience method that creates a <code>Subject</code> having the
    * passed in <code>Principal</code> as the only one in its principal set.
    *
    * @param principal
    *           a non-null principal instance
    *
    * @return a new subject instance with the specified principal in it
    */
   public static Subject getSubject(Principal principal)
   {
      if (principal == null)
      {
         throw new IllegalArgumentException("Invalid null principal");
      }

      // Not read-only, so callers may add principals or credentials afterwards.
      return new Subject(false, Collections.singleton(principal), Collections.EMPTY_SET,
            Collections.EMPTY_SET);
   }

   /**
    * Convenience method that creates a <code>Subject</code> having the
    * passed in <code>principals</code> as its principal set. Note that there
    * are no checks to see if the passed in principals have clashing principal
    * types.
    *
    * @param principals
    *           an array having principal instances
    *
    * @return a new subject instance with the specified principals in
    *         it's principal set
    */
   public static Subject getSubject(Principal[] principals)
   {
      if (principals == null)
      {
         throw new IllegalArgumentException("Invalid null principal");
      }

      // A HashSet drops duplicates, so an array with the same principal twice gives a set of one;
      // a null element is added as is.
      Set set = new HashSet();

      for (int i = 0; i < principals.length; ++i)
      {
         set.add(principals[i]);
      }

      return new Subject(false, set, Collections.EMPTY_SET, Collections.EMPTY_SET);
   }

   /**
    * Determines if the passed in subject falls into the anonymous type (i.e.
    * null, the anonymous subject, or without a non-anonymous caller
    * principal). Caller principal here is assumed to be of type
    * {@link RSAPrincipal}.
    *
    */
   public static boolean isAnonymous(Subject subject)
   {
      // Identity check avoids a set lookup for the shared anonymous subject.
      if ((subject == null) || (subject == ANONYMOUS_SUBJECT))
      {
         return true;
      }

      Set principals = subject.getPrincipals(RSAPrincipal.class);

      // Is it anonymous?
      if (principals.isEmpty() || principals.contains(ANONYMOUS_PRINCIPAL))
      {
         return true;
      }

      return false;
   }

   /**
    * Determines if the passed in principal represents the anonymous
    * principal(i.e. null).
    *
    */
   public static boolean isAnonymous(Principal principal)
   {
      return (principal == null || ANONYMOUS_PRINCIPAL.equals(principal));
   }

   /**
    * Determines if the passed in subject is signed as the system. Caller
    * principal here is assumed to be of type {@link RSAPrincipal}.
    *
    */
   public static boolean isSystem(Subject subject)
   {
      boolean isSystem = false;

      if (subject == null)
      {
         isSystem = false;
      }
      else if (subject == SYSTEM_SUBJECT)
      {
         isSystem = true;
      }
      else
      {
         Set set = subject.getPrincipals(RSAPrincipal.class);

         // Only RSAPrincipal entries are searched, so a system principal of another type does not
         // count.
         if (set.contains(SYSTEM_PRINCIPAL))
         {
            isSystem = true;
         }
      }

      return isSystem;
   }

   /**
    * Determines if the passed in principal represents the system principal.
    *
    */
   public static boolean isSystem(Principal principal)
   {
      return SYSTEM_PRINCIPAL.equals(principal);
   }

   /**
    * Returns the caller principal of the given subject. If the subject has no
    * principal of type {@link RSAPrincipal}, the anonymous principal is
    * returned.
    *
    */
   public static Principal getCallerPrincipal(Subject subject)
   {
      Principal cpal = getCallerPrincipal(subject, RSAPrincipal.class);

      // Never returns null, unlike the two-argument overload.
      return (cpal != null) ? cpal : ANONYMOUS_PRINCIPAL;
   }

   /**
    * Returns the principal of appropriate type from a given subject. Note that
    * the first matching principal is returned which may not be valid in some
    * cases.
    *
    */
   public static Principal getCallerPrincipal(Subject subject, Class principalClass)
   {
      if (subject != null)
      {
         Set set = subject.getPrincipals(principalClass);

         if (!set.isEmpty())
         {
            // Subject principal sets have no defined order, so with several matches the one
            // returned is not fixed.
            return (Principal) set.iterator().next();
         }
      }

      return null;
   }

   /**
    * Returns the caller principal of the current subject, or the anonymous
    * principal if there is none. Caller principal here is assumed to be of
    * type {@link RSAPrincipal}.
    *
    * This call is the equivalent of invoking
    * <code>SecurityContext.getCallerPrincipal(getCurrentSubject())</code>
    *
    */
   public static Principal getCallerPrincipal()
   {
      return getCallerPrincipal(getCurrentSubject());
   }

   /**
    * Returns the principal of appropriate type from a given subject. Note that
    * the first matching principal is returned which may not be valid in some
    * cases.
    *
    * This call is the equivalent of invoking
    * <code>SecurityContext.getCallerPrincipal(getCurrentSubject(), class)</code>
    *
    */
   public static Principal getCallerPrincipal(Class<?> principalClass)
   {
      return getCallerPrincipal(getCurrentSubject(), principalClass);
   }

   /**
    * Convenience method to return a singular anonymous subject.
    *
    */
   public static Subject getAnonymousSubject()
   {
      return ANONYMOUS_SUBJECT;
   }

   /**
    * Convenience method to return a singular system subject.
    *
    */
   public static Subject getSystemSubject()
   {
      return SYSTEM_SUBJECT;
   }

   /**
    * Returns the current <code>Subject</code> that represents the
    * calling/requesting principal(s). In which case, the first principal of
    * appropriate type can be retrieved using one of the helper methods of the
    * <code>SecurityContext</code> class. Note that this method never returns
    * null since a default, anonymous subject is returned when there isn't any
    * caller identity.
    *
    */
   public static Subject getCurrentSubject()
   {
      Subject subject = spi.getCurrentSubject();

      // A provider that returns null is mapped to the anonymous subject, so this method never
      // returns null.
      return (subject != null) ? subject : ANONYMOUS_SUBJECT;
   }

   /**
    * Returns the current caller principal. Similar to
    * <code>SecurityContext.getCallerPrincipal(SecurityContext.getCurrentSubject())</code>
    * call. {@link #getCurrentSubject()} is the recommended call especially
    * because this method only returns the first principal in the caller's
    * subject.
    *
    */
   public static Principal getCurrentPrincipal()
   {
      return getCallerPrincipal(getCurrentSubject());
   }

   /**
    * Executes a given <code>PrivilegedAction</code> with the security context of
    * the given subject.
    *
    */
   public static <T> T doAs(Subject subject, PrivilegedAction<T> action)
   {
      if ((subject == null) || (action == null))
      {
         throw new IllegalArgumentException("Invalid null argument");
      }

      // The unchecked cast depends on the provider returning the action's own result.
      return (T) spi.doAs(subject, action);
   }

   /**
    * Executes a given <code>PrivilegedExceptionAction</code> with the security
    * context of the given subject.
    *
    */
   public static <T> T doAs(Subject subject, PrivilegedExceptionAction<T> action) throws Exception
   {
      if ((subject == null) || (action == null))
      {
         throw new IllegalArgumentException("Invalid null argument");
      }

      return (T) spi.doAs(subject, action);
   }

   /**
    * Executes a given <code>PrivilegedAction</code> with system's security
    * context. That is, same as {@link #doAs(Subject, PrivilegedAction)} with a
    * {@link #getSystemSubject()} call.
    *
    */
   public static <T> T doAsSystem(PrivilegedAction<T> action)
   {
      // Runs the action as the system subject without any check on who is calling.
      return doAs(SYSTEM_SUBJECT, action);
   }

   /**
    * Executes a given <code>PrivilegedExceptionAction</code> with system's
    * security context. That is, same as {@link #doAs(Subject,
    * PrivilegedExceptionAction)} with a {@link #getSystemSubject()} call.
    *
    */
   public static <T> T doAsSystem(PrivilegedExceptionAction<T> action) throws Exception
   {
      return doAs(SYSTEM_SUBJECT, action);
   }
}
