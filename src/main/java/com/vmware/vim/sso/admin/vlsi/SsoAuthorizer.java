/*
 * Authorizes each VMODL method call by comparing the caller's role with the minimum role implied
 * by the method's privilege id. The caller comes from a SAML token in the request, checked against
 * the STS trusted certificates; the subject's current role is looked up through RoleMapper and
 * stored as request authorization data. Without a token, the session's authorization data is used.
 * Failures reading the token, looking up the role or mapping the privilege are raised as
 * InvalidCredentials. Both the failure path and the normal path end in setAuthorized, which sets
 * the future and logs the decision.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.vlsi.util.AuthDataHelper;
import com.vmware.vim.sso.admin.vlsi.util.VlsiUtil;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.vlsi.AuthorizationData;
import com.vmware.vim.sso.vlsi.RoleMapper;
import com.vmware.vim.sso.vlsi.StsTrust;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Authorizer;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;

import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>SSO authorizer verifies if the requester is authorized to perform the specified
 * method. The requester identity is taken from the current request's SAML token
 * and stored as request authorization data, or, if the request carries no token,
 * taken from the session's authorization data.
 */
public class SsoAuthorizer implements Authorizer {

   private static final Log log = LogFactory.getLog(SsoAuthorizer.class);

   private final StsTrust _stsTrust;

   private final RoleMapper _roleMapper;

   public SsoAuthorizer(StsTrust stsTrust, RoleMapper roleMapper) {
      assert stsTrust != null;
      assert roleMapper != null;
      _stsTrust = stsTrust;
      _roleMapper = roleMapper;
   }

   @Override
   public void authorize(Activation activation,
         List<MoRefPrivilege> moRefPrivileges, Future future) {

      ManagedMethod method = activation.getMethod();
      AuthorizationData authData = null;
      RoleMapper.Role requiredRole;
      try {
         // Null when the request carries no token; a token that fails signature checks raises
         // InvalidCredentials instead of returning.
         SamlToken token = findTokenFromRequest(activation);
         if (token != null) {
            PrincipalId userId = token.getSubject();
            authData = new AuthorizationData(userId,
                  token.isSolution(), getActualUserRole(userId));

            new AuthDataHelper(activation).setRequestAuthData(authData);
         } else {
            // May be null, which only matters for methods that require a role.
            authData = new AuthDataHelper(activation).getSessionAuthData();
         }
         requiredRole = MethodPrivilege.getRequiredUserRole(method);
      } catch (SecurityError e) {
         setAuthorized(future, method, e, authData);
         return;
      }

      SecurityError securityError = null;
      // Anonymous and dynamic methods skip both checks, so they are authorized even with no
      // identity. Otherwise a missing identity gives NotAuthenticated, and a role for which
      // isHigherOrEqualTo(requiredRole) is false gives NoPermission.
      if (requiredRole != MethodPrivilege.NO_ROLE_REQUIRED) {
         if (authData == null) {
            securityError = new NotAuthenticated();
         } else {
            if (!authData.getRole().isHigherOrEqualTo(requiredRole)) {
               securityError = new NoPermission();
            }
         }
      }

      setAuthorized(future, method, securityError, authData);
   }

   private RoleMapper.Role getActualUserRole(PrincipalId userId) {
      try {
         return _roleMapper.getRole(userId);
      } catch (InvalidPrincipalException e) {
         log.error(String.format("Outdated user identity %s.", userId));
         throw new InvalidCredentials();
      } catch (SystemException e) {
         log.error("An error ocurred during auhtorization", e);
         throw new InvalidCredentials();
      }
   }

   private static void setAuthorized(Future future, ManagedMethod method,
         SecurityError error, AuthorizationData authData) {

      assert future != null;
      assert method != null;

      // Exactly one of setAuthorized or setSecurityError is called on the future.
      boolean authorized = (error == null);
      if (authorized) {
         future.setAuthorized();
      } else {
         future.setSecurityError(error);
      }

      // For a refused call the line reads '<identity> is not authorized for method call
      // '<method>''; the builder is filled only when info logging is on.
      if (log.isInfoEnabled()) {
         StringBuilder sb = new StringBuilder();
         sb.append(VlsiUtil.toString(authData))
            .append(" is");
         if (!authorized) {
            sb.append(" not");
         }
         sb.append(" authorized for method call '")
            .append(VlsiUtil.toString(method))
            .append('\'');
         log.info(sb);
      }
   }

   private SamlToken findTokenFromRequest(Activation activation) {
      List<X509Certificate> trustedCertificates;
      try {
         // The trusted certificates are fetched on every call; if they cannot be read, no token
         // can be checked and the request is refused.
         trustedCertificates = _stsTrust.getTrustedCertificates();
      } catch (SystemException e) {
         log.error("Cannot get trusted root certificates from server", e);
         throw new InvalidCredentials();
      }
      try {
         return activation.findSamlToken(trustedCertificates);
      } catch (InvalidSignatureException e) {
         log.error("Saml token structure error", e);
         throw new InvalidCredentials();
      } catch (SignatureValidationException e) {
         log.error("Saml token processing error", e);
         throw new InvalidCredentials();
      }
   }

   private static final class MethodPrivilege {
      public static final String PRIV_DYNAMIC = "dynamic";
      private static final String PRIV_ADMIN = "Sso.AdminServer.Administer";
      private static final String PRIV_READ_ONLY = "System.Read";
      private static final String PRIV_SELF_ADMIN = "Sso.Self.Administer";
      private static final String PRIV_ANONYMOUS = "System.Anonymous";

      /**
       * Null stands for no required role, so callers compare against it with != instead of calling
       * methods on it.
       */
      static final RoleMapper.Role NO_ROLE_REQUIRED = null;

      /**
       * @return {@link #NO_ROLE_REQUIRED} in case no role is required. Otherwise
       *         the required user role is returned.
       */
      private static RoleMapper.Role getRequiredUserRole(ManagedMethod method)
            throws SecurityError {

         String privilegeId = method.getPrivilegeId();
         assert privilegeId != null : VlsiUtil.toString(method)
               + " required privilege is not specified";

         if (PRIV_ANONYMOUS.equals(privilegeId)
               || PRIV_DYNAMIC.equals(privilegeId)) {
            return NO_ROLE_REQUIRED;
         }
         if (PRIV_SELF_ADMIN.equals(privilegeId)) {
            return RoleMapper.Role.GuestUser;
         }
         if (PRIV_READ_ONLY.equals(privilegeId)) {
            return RoleMapper.Role.RegularUser;
         }
         if (PRIV_ADMIN.equals(privilegeId)) {
            return RoleMapper.Role.Administrator;
         }

         // Any other privilege id is logged and refused with InvalidCredentials rather than
         // allowed.
         log.error(String.format("Method '%s' is annotated with unknown privilege '%s'",
               VlsiUtil.toString(method), privilegeId));
         throw new InvalidCredentials();
      }
   }
}
