package com.vmware.vim.sso.admin.vlsi.util;

import com.vmware.vim.binding.sso.admin.ConfigurationManagementService.CertificateChain;
import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.admin.User;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Domains;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.MailContent;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

/**
 * Converts between the admin API types and their VMODL (wire) counterparts, for the types only the
 * server side uses. Null converts to null.
 */
public final class VmodlTypeConvertions {

   private static final String USER_KIND_PERSON = "person";
   private static final String USER_KIND_SOLUTION = "solution";

   /**
    * Null maps to null. Any other value must exactly match an AuthenticationType constant name,
    * case included, or valueOf throws IllegalArgumentException.
    */
   public static ExternalDomain.AuthenticationType domainAuthnTypeFromVmodl(String authenticationType) {
      return authenticationType == null ? null : ExternalDomain.AuthenticationType.valueOf(authenticationType);
   }

   public static DomainManagement.AuthenticationCredentails fromVmodl(
      DomainManagementService.AuthenticationCredentails credentials) {
      // A null password stays null rather than becoming an empty char array.
      return credentials == null ? null : new DomainManagement.AuthenticationCredentails(credentials.getUsername(),
         credentials.getPassword() != null ? credentials.getPassword().toCharArray() : null);
   }

   public static ExternalDomainDetails fromVmodl(com.vmware.vim.binding.sso.admin.ExternalDomainDetails details) {
      return details == null ? null : new ExternalDomainDetails(details.getFriendlyName(), details.getUserBaseDn(),
         details.getGroupBaseDn(), details.getPrimaryUrl(), details.getFailoverUrl(), details
            .getSearchTimeoutSeconds());
   }

   public static com.vmware.vim.binding.sso.admin.ExternalDomainDetails toVmodl(ExternalDomainDetails details) {
      return details == null ? null : new com.vmware.vim.binding.sso.admin.ExternalDomainDetails(details
         .getFriendlyName(), details.getUserBaseDn(), details.getGroupBaseDn(), details.getPrimaryUrl(), details
         .getFailoverUrl(), details.getSearchTimeoutSeconds());
   }

   /**
    * The type and authentication type go out by enum name, which is the form
    * domainAuthnTypeFromVmodl reads back. A null type throws NullPointerException, while null
    * authentication details are sent as null.
    */
   public static com.vmware.vim.binding.sso.admin.ExternalDomain toVmodl(ExternalDomain domain) {
      if (domain == null) {
         return null;
      }
      ExternalDomain.AuthenticationDetails authn = domain.getAuthenticationDetails();
      return new com.vmware.vim.binding.sso.admin.ExternalDomain(domain.getType().name(), domain.getName(), domain
         .getAlias(), toVmodl(domain.getDetails()), authn == null ? null
         : new com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationDetails(authn.getAuthenticationType()
            .name(), authn.getUsername()));
   }

   public static com.vmware.vim.binding.sso.admin.Domains toVmodl(Domains domains) {
      if (domains == null) {
         return null;
      }
      List<com.vmware.vim.binding.sso.admin.ExternalDomain> external =
         new ArrayList<com.vmware.vim.binding.sso.admin.ExternalDomain>();
      // The external domain collection must not be null. An empty one gives an empty array.
      for (ExternalDomain domain : domains.getExternalDomains()) {
         external.add(toVmodl(domain));
      }
      return new com.vmware.vim.binding.sso.admin.Domains(external
         .toArray(new com.vmware.vim.binding.sso.admin.ExternalDomain[external.size()]), domains
         .getSystemDomainName(), domains.getLocalOSDomainName());
   }

   public static com.vmware.vim.binding.sso.admin.PersonUser toVmodl(PersonUser user) {
      return user == null ? null : new com.vmware.vim.binding.sso.admin.PersonUser(VmodlTypeConversions.toVmodl(user
         .getId()), VmodlTypeConversions.toVmodl(user.getAlias()), VmodlTypeConversions.toVmodl(user.getDetails()),
         user.isDisabled(), user.isLocked());
   }

   public static com.vmware.vim.binding.sso.admin.SolutionUser toVmodl(SolutionUser user) {
      return user == null ? null : new com.vmware.vim.binding.sso.admin.SolutionUser(VmodlTypeConversions
         .toVmodl(user.getId()), VmodlTypeConversions.toVmodl(user.getAlias()), toVmodl(user.getDetails()), user
         .isDisabled());
   }

   public static com.vmware.vim.binding.sso.admin.Group toVmodl(Group group) {
      return group == null ? null : new com.vmware.vim.binding.sso.admin.Group(VmodlTypeConversions.toVmodl(group
         .getId()), VmodlTypeConversions.toVmodl(group.getAlias()), VmodlTypeConversions.toVmodl(group.getDetails()));
   }

   /**
    * The wire User carries only id, alias, kind and description. The kind strings tell persons
    * from solutions.
    */
   public static User toVmodlUser(PersonUser user) {
      return user == null ? null : new User(VmodlTypeConversions.toVmodl(user.getId()), VmodlTypeConversions
         .toVmodl(user.getAlias()), USER_KIND_PERSON, user.getDetails() != null ? user.getDetails().getDescription()
         : null);
   }

   public static User toVmodlUser(SolutionUser user) {
      return user == null ? null : new User(VmodlTypeConversions.toVmodl(user.getId()), VmodlTypeConversions
         .toVmodl(user.getAlias()), USER_KIND_SOLUTION, user.getDetails() != null ? user.getDetails()
         .getDescription() : null);
   }

   /**
    * Unlike the other set converters, neither set may be null here. Persons come before solutions,
    * each in its set's iteration order.
    */
   public static User[] toVmodl(Set<PersonUser> personUsers, Set<SolutionUser> solutionUsers) {
      List<User> users = new ArrayList<User>();
      for (PersonUser user : personUsers) {
         users.add(toVmodlUser(user));
      }
      for (SolutionUser user : solutionUsers) {
         users.add(toVmodlUser(user));
      }
      return users.toArray(new User[users.size()]);
   }

   /**
    * A null set gives a null array, not an empty one. The same holds for the two converters below.
    */
   public static com.vmware.vim.binding.sso.admin.PersonUser[] toVmodlPersonUser(Set<PersonUser> users) {
      if (users == null) {
         return null;
      }
      List<com.vmware.vim.binding.sso.admin.PersonUser> result =
         new ArrayList<com.vmware.vim.binding.sso.admin.PersonUser>();
      for (PersonUser user : users) {
         result.add(toVmodl(user));
      }
      return result.toArray(new com.vmware.vim.binding.sso.admin.PersonUser[result.size()]);
   }

   public static com.vmware.vim.binding.sso.admin.SolutionUser[] toVmodlSolutionUser(Set<SolutionUser> users) {
      if (users == null) {
         return null;
      }
      List<com.vmware.vim.binding.sso.admin.SolutionUser> result =
         new ArrayList<com.vmware.vim.binding.sso.admin.SolutionUser>();
      for (SolutionUser user : users) {
         result.add(toVmodl(user));
      }
      return result.toArray(new com.vmware.vim.binding.sso.admin.SolutionUser[result.size()]);
   }

   public static com.vmware.vim.binding.sso.admin.Group[] groupsToVmodl(Set<Group> groups) {
      if (groups == null) {
         return null;
      }
      List<com.vmware.vim.binding.sso.admin.Group> result = new ArrayList<com.vmware.vim.binding.sso.admin.Group>();
      for (Group group : groups) {
         result.add(toVmodl(group));
      }
      return result.toArray(new com.vmware.vim.binding.sso.admin.Group[result.size()]);
   }

   public static PrincipalDiscovery.SearchCriteria fromVmodl(PrincipalDiscoveryService.SearchCriteria criteria) {
      return criteria == null ? null : new PrincipalDiscovery.SearchCriteria(criteria.getSearchString(), criteria
         .getDomain());
   }

   /**
    * Each list converts on its own, so a null list in the result stays null in the wire result.
    */
   public static PrincipalDiscoveryService.SearchResult toVmodl(PrincipalDiscovery.SearchResult result) {
      return result == null ? null : new PrincipalDiscoveryService.SearchResult(toVmodlPersonUser(result
         .getPersonUsers()), toVmodlSolutionUser(result.getSolutionUsers()), groupsToVmodl(result.getGroups()));
   }

   public static SolutionDetails fromVmodl(com.vmware.vim.binding.sso.admin.SolutionDetails details) {
      return details == null ? null : new SolutionDetails(VmodlTypeConversions.certificateFromVmodl(details
         .getCertificate()), details.getDescription());
   }

   public static com.vmware.vim.binding.sso.admin.SolutionDetails toVmodl(SolutionDetails details) {
      return details == null ? null : new com.vmware.vim.binding.sso.admin.SolutionDetails(details.getDescription(),
         VmodlTypeConversions.certificateToVmodl(details.getCertificate()));
   }

   public static MailContent fromVmodl(com.vmware.vim.binding.sso.admin.MailContent mail) {
      return mail == null ? null : new MailContent(mail.getFrom(), mail.getTo(), mail.getSubject(), mail
         .getContent());
   }

   public static String[] certificatesToVmodl(Set<X509Certificate> certificates) {
      if (certificates == null) {
         return null;
      }
      List<String> result = new ArrayList<String>();
      for (X509Certificate certificate : certificates) {
         result.add(VmodlTypeConversions.certificateToVmodl(certificate));
      }
      return result.toArray(new String[result.size()]);
   }

   /**
    * Each path becomes one chain, and certificate order within it is kept. A certificate that is
    * not X.509 throws ClassCastException.
    */
   public static CertificateChain[] certPathsToVmodl(Set<CertPath> certPaths) {
      if (certPaths == null) {
         return null;
      }
      List<CertificateChain> result = new ArrayList<CertificateChain>();
      for (CertPath path : certPaths) {
         List<String> chain = new ArrayList<String>();
         for (Certificate certificate : path.getCertificates()) {
            chain.add(VmodlTypeConversions.certificateToVmodl((X509Certificate) certificate));
         }
         result.add(new CertificateChain(chain.toArray(new String[chain.size()])));
      }
      return result.toArray(new CertificateChain[result.size()]);
   }

   /**
    * @param signingKey the private key, PKCS#8 encoded, in PEM or plain Base64
    * @param signingChain the key's certificate chain, the key's own certificate first
    */
   public static Pair<PrivateKey, CertPath> privateKeyCertPathPairFromVmodl(String signingKey,
      CertificateChain signingChain) {
      // All three inputs are checked before any parsing. A null key or chain is rejected, not
      // mapped to null.
      if (signingKey == null || signingChain == null || signingChain.getCertificates() == null) {
         throw new IllegalArgumentException("Signing key and certificate chain are required");
      }
      List<X509Certificate> chain = new ArrayList<X509Certificate>();
      for (String certificate : signingChain.getCertificates()) {
         chain.add(VmodlTypeConversions.certificateFromVmodl(certificate));
      }
      // An empty chain is rejected here because the key algorithm is read from its first
      // certificate.
      if (chain.isEmpty()) {
         throw new IllegalArgumentException("Empty signing certificate chain");
      }
      final CertPath certPath;
      try {
         // The path keeps list order, so the key's own certificate stays first.
         certPath = CertificateFactory.getInstance("X.509").generateCertPath(chain);
      } catch (CertificateException e) {
         throw new IllegalArgumentException("Invalid signing certificate chain", e);
      }
      // This strips the PEM armor lines and all whitespace, including line breaks, because the
      // basic Base64 decoder rejects both. For example, "-----BEGIN PRIVATE
      // KEY-----\nAB\nCD\n-----END PRIVATE KEY-----" becomes "ABCD".
      String base64 = signingKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      // Invalid Base64 throws IllegalArgumentException here, outside the try. It is therefore not
      // wrapped as "Invalid signing key".
      PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64));
      try {
         // The key algorithm, such as "RSA" or "EC", comes from the first certificate, so the key
         // must belong to it. An unknown algorithm or a malformed key is wrapped below.
         String algorithm = chain.get(0).getPublicKey().getAlgorithm();
         return new Pair<PrivateKey, CertPath>(KeyFactory.getInstance(algorithm).generatePrivate(spec), certPath);
      } catch (Exception e) {
         throw new IllegalArgumentException("Invalid signing key", e);
      }
   }

   /**
    * Static methods only.
    */
   private VmodlTypeConvertions() {
   }
}
