package com.vmware.vim.sso.admin.impl.util;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.sso.AboutInfo;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.LockoutPolicy;
import com.vmware.vim.sso.admin.PasswordExpirationConfig;
import com.vmware.vim.sso.admin.PasswordFormat;
import com.vmware.vim.sso.admin.PasswordPolicy;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.SmtpConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Converts between the admin API types and their VMODL (wire) counterparts, for the types both
 * the server and its clients use. Null converts to null.
 */
public final class VmodlTypeConversions {

   /**
    * These markers wrap the Base64 body in the PEM form written by certificateToVmodl and accepted
    * by certificateFromVmodl.
    */
   private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
   private static final String PEM_END = "-----END CERTIFICATE-----";

   public static com.vmware.vim.binding.sso.AboutInfo toVmodl(AboutInfo about) {
      return about == null ? null : new com.vmware.vim.binding.sso.AboutInfo(about.getVersion(), about.getBuild(),
         about.getApiRevision(), about.getClusterId(), about.getDeploymentId());
   }

   public static AboutInfo fromVmodl(com.vmware.vim.binding.sso.AboutInfo about) {
      return about == null ? null : new AboutInfo(about.getVersion(), about.getBuild(), about.getApiRevision(),
         about.getClusterId(), about.getDeploymentId());
   }

   public static com.vmware.vim.binding.sso.PrincipalId toVmodl(PrincipalId id) {
      return id == null ? null : new com.vmware.vim.binding.sso.PrincipalId(id.getName(), id.getDomain());
   }

   public static PrincipalId fromVmodl(com.vmware.vim.binding.sso.PrincipalId id) {
      return id == null ? null : new PrincipalId(id.getName(), id.getDomain());
   }

   public static PrincipalId[] fromVmodl(com.vmware.vim.binding.sso.PrincipalId[] ids) {
      if (ids == null) {
         return null;
      }
      // Length and order are kept, and a null element stays null in the result.
      PrincipalId[] result = new PrincipalId[ids.length];
      for (int i = 0; i < ids.length; i++) {
         result[i] = fromVmodl(ids[i]);
      }
      return result;
   }

   public static com.vmware.vim.binding.sso.admin.PersonDetails toVmodl(PersonDetails details) {
      return details == null ? null : new com.vmware.vim.binding.sso.admin.PersonDetails(details.getDescription(),
         details.getEmailAddress(), details.getFirstName(), details.getLastName());
   }

   public static PersonDetails fromVmodl(com.vmware.vim.binding.sso.admin.PersonDetails details) {
      return details == null ? null : new PersonDetails.Builder().setDescription(details.getDescription())
         .setEmailAddress(details.getEmailAddress()).setFirstName(details.getFirstName())
         .setLastName(details.getLastName()).createPersonDetails();
   }

   public static com.vmware.vim.binding.sso.admin.GroupDetails toVmodl(GroupDetails details) {
      return details == null ? null : new com.vmware.vim.binding.sso.admin.GroupDetails(details.getDescription());
   }

   public static GroupDetails fromVmodl(com.vmware.vim.binding.sso.admin.GroupDetails details) {
      return details == null ? null : new GroupDetails(details.getDescription());
   }

   public static com.vmware.vim.binding.sso.admin.LockoutPolicy toVmodl(LockoutPolicy policy) {
      return policy == null ? null : new com.vmware.vim.binding.sso.admin.LockoutPolicy(policy.getDescription(),
         policy.getMaxFailedAttempts(), policy.getFailedAttemptIntervalSec(), policy.getAutoUnlockIntervalSec());
   }

   public static LockoutPolicy fromVmodl(com.vmware.vim.binding.sso.admin.LockoutPolicy policy) {
      return policy == null ? null : new LockoutPolicy(policy.getDescription(), policy.getFailedAttemptIntervalSec(),
         policy.getMaxFailedAttempts(), policy.getAutoUnlockIntervalSec());
   }

   public static com.vmware.vim.binding.sso.admin.PasswordPolicy toVmodl(PasswordPolicy policy) {
      if (policy == null) {
         return null;
      }
      // The policy must carry a format with both restrictions set. Unlike fromVmodl, nothing here
      // checks them for null.
      PasswordFormat format = policy.getPasswordFormat();
      com.vmware.vim.binding.sso.admin.PasswordPolicy.PasswordFormat vmodlFormat =
         new com.vmware.vim.binding.sso.admin.PasswordPolicy.PasswordFormat(
            new com.vmware.vim.binding.sso.admin.PasswordPolicy.LengthRestriction(
               format.getLengthRestriction().getMinLength(), format.getLengthRestriction().getMaxLength()),
            new com.vmware.vim.binding.sso.admin.PasswordPolicy.AlphabeticRestriction(
               format.getAlphabeticRestriction().getMinAlphabeticCount(),
               format.getAlphabeticRestriction().getMinUppercaseCount(),
               format.getAlphabeticRestriction().getMinLowercaseCount()),
            format.getMinNumericCount(), format.getMinSpecialCharCount(), format.getMaxIdenticalAdjacentCharacters());
      return new com.vmware.vim.binding.sso.admin.PasswordPolicy(policy.getDescription(),
         policy.getProhibitedPreviousPasswordsCount(), vmodlFormat, policy.getPasswordLifetimeDays());
   }

   public static PasswordPolicy fromVmodl(com.vmware.vim.binding.sso.admin.PasswordPolicy policy) {
      if (policy == null) {
         return null;
      }
      com.vmware.vim.binding.sso.admin.PasswordPolicy.PasswordFormat format = policy.getPasswordFormat();
      // Wire values may lack nested parts. Each one is checked so the IllegalArgumentException
      // names the missing part.
      ValidateUtil.validateNotNull(format, "passwordFormat");
      ValidateUtil.validateNotNull(format.getLengthRestriction(), "lengthRestriction");
      ValidateUtil.validateNotNull(format.getAlphabeticRestriction(), "alphabeticRestriction");
      return new PasswordPolicy(policy.getDescription(), policy.getProhibitedPreviousPasswordsCount(),
         new PasswordFormat(new PasswordFormat.LengthRestriction(format.getLengthRestriction().getMinLength(),
            format.getLengthRestriction().getMaxLength()), new PasswordFormat.AlphabeticRestriction(
            format.getAlphabeticRestriction().getMinAlphabeticCount(),
            format.getAlphabeticRestriction().getMinUppercaseCount(),
            format.getAlphabeticRestriction().getMinLowercaseCount()), format.getMinNumericCount(),
            format.getMinSpecialCharCount(), format.getMaxIdenticalAdjacentCharacters()),
         policy.getPasswordLifetimeDays());
   }

   /**
    * The char[] password goes over the wire as a String; null stays null.
    */
   public static com.vmware.vim.binding.sso.admin.SmtpConfig toVmodl(SmtpConfig config) {
      return config == null ? null : new com.vmware.vim.binding.sso.admin.SmtpConfig(config.getHost(),
         config.getPort(), config.isAuthenticate(), config.getUser(),
         config.getPassword() != null ? new String(config.getPassword()) : null);
   }

   public static SmtpConfig fromVmodl(com.vmware.vim.binding.sso.admin.SmtpConfig config) {
      if (config == null) {
         return null;
      }
      // An absent port becomes 0, and an absent or null authenticate flag becomes false.
      return new SmtpConfig(config.getHost(), config.getPort() != null ? config.getPort().intValue() : 0,
         Boolean.TRUE.equals(config.isAuthenticate()), config.getUser(),
         config.getPassword() != null ? config.getPassword().toCharArray() : null);
   }

   public static com.vmware.vim.binding.sso.admin.PasswordExpirationConfig toVmodl(PasswordExpirationConfig config) {
      return config == null ? null : new com.vmware.vim.binding.sso.admin.PasswordExpirationConfig(
         config.isEmailNotificationEnabled(), config.getEmailFrom(), config.getEmailSubject(),
         config.getNotificationDays());
   }

   public static PasswordExpirationConfig fromVmodl(com.vmware.vim.binding.sso.admin.PasswordExpirationConfig config) {
      if (config == null) {
         return null;
      }
      // Only an enabled config carries sender, subject and days; a disabled wire value drops them.
      return config.isEmailNotificationEnabled() ? PasswordExpirationConfig.createNotificationEnabledConfig(
         config.getEmailFrom(), config.getEmailSubject(), config.getNotificationDays()) : PasswordExpirationConfig
         .createNotificationDisabledConfig();
   }

   /**
    * Reads the stream to its end; the caller closes it.
    */
   public static Binary toVmodl(InputStream in) throws IOException {
      if (in == null) {
         return null;
      }
      // The whole stream is buffered in memory, read in 8192-byte chunks until read returns a
      // count of zero or less.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0;) {
         out.write(buffer, 0, n);
      }
      return new Binary(out.toByteArray());
   }

   public static InputStream fromVmodl(Binary binary) {
      // Returns a new stream on every call, positioned at the start of the data.
      return binary == null ? null : new ByteArrayInputStream(binary.getData());
   }

   /**
    * @return the certificate PEM encoded
    */
   public static String certificateToVmodl(X509Certificate certificate) {
      if (certificate == null) {
         return null;
      }
      try {
         // The MIME encoder breaks the Base64 body into lines of 76 characters separated by CRLF.
         return PEM_BEGIN + "\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n" + PEM_END;
      } catch (CertificateEncodingException e) {
         // Turned into an unchecked IllegalArgumentException so callers need not handle a checked
         // encoding exception.
         throw new IllegalArgumentException("Cannot encode certificate", e);
      }
   }

   /**
    * @param certificate PEM, or Base64 of the DER encoding
    */
   public static X509Certificate certificateFromVmodl(String certificate) {
      if (certificate == null) {
         return null;
      }
      // Bare Base64 is wrapped in PEM markers so one parse path handles both forms. Input already
      // containing the BEGIN marker is passed unchanged.
      String pem = certificate.contains(PEM_BEGIN) ? certificate : PEM_BEGIN + "\n" + certificate.trim() + "\n"
         + PEM_END;
      try {
         return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(pem.getBytes("US-ASCII")));
      } catch (CertificateException e) {
         // Parse failures and the charset lookup's IOException both become
         // IllegalArgumentException.
         throw new IllegalArgumentException("Invalid certificate", e);
      } catch (IOException e) {
         throw new IllegalArgumentException("Invalid certificate", e);
      }
   }

   private VmodlTypeConversions() {
   }
}
