/*
 * Looks up one principal by UID inside a given identity source and reports which security domain
 * mapping applies to that principal's identity source key. The caller sets the identity source
 * GUID and the principal UID, and isReadyToCallExecute refuses to run until both are non-null.
 * performExecute fetches the two administration beans, searches for the principal, and fills
 * testSecurityDomainMapping with the mapping and the key used. copyResult copies the inputs and
 * the result from the given command, and reset clears all three fields. Checked exceptions from
 * the admin layer are rethrown as their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainMappingDTO;
import com.rsa.admin.data.TestSecurityDomainMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

public class TestISSecurityDomainMappingCommand extends TargetableCommand
{

   private static final long serialVersionUID = 729383280662396222L;

   /**
    * GUID in string form, parsed with GUID.parse in performExecute; a value the parser rejects
    * surfaces as InvalidArgumentException with code INVALID_GUID.
    */
   private String identitySourceGuid;
   private String principalUid;
   /**
    * Result holder, assigned only when exactly one principal matches; otherwise it keeps whatever
    * value it had before, null after reset.
    */
   private TestSecurityDomainMappingDTO testSecurityDomainMapping;

   @Override
   public void execute() throws CommandException, SystemException
   {
      super.execute();
   }

   @Override
   public void execute(CommandTarget ct) throws CommandException, SystemException
   {
      super.execute(ct);
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void performExecute() throws CommandException, SystemException
   {
      IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
      PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      try
      {
         GUID idSrcGuid = GUID.parse(this.identitySourceGuid);
         // The search can return zero, one or several principals, and the branches below accept
         // only exactly one.
         Principal[] principals = principalAdmin.trustedSearchByUID(this.principalUid, idSrcGuid, true);
         if (principals.length == 0)
         {
            // Zero matches: a common-layer DataNotFoundException carrying code
            // PRINCIPAL_NOT_FOUND_LDAP is wrapped in the command-layer type.
            throw new DataNotFoundException(new com.rsa.common.DataNotFoundException("Unable to find Principal with Uid: " + this.principalUid, "PRINCIPAL_NOT_FOUND_LDAP"));
         }
         else if (principals.length != 1)
         {
            // Two or more matches are rejected because a single key is needed for the mapping
            // lookup; the UID is passed along as an extra argument.
            throw new InvalidArgumentException(new com.rsa.common.InvalidArgumentException("Multiple Principals found with uid: " + this.principalUid, "MULTIPLE_PRINCIPALS_FOUND_IN_LDAP", this.principalUid));
         }
         else
         {
            this.testSecurityDomainMapping = new TestSecurityDomainMappingDTO();
            // The principal's identity source key serves as the DN string, both to look up the
            // mapping and to be stored so the caller sees which entry was tested.
            String principalDnString = principals[0].getIdentitySourceKey();
            SecurityDomainMappingDTO securityDomainMapping = identitySourceAdmin.getMappedSecurityDomainDTO(idSrcGuid, principalDnString);
            this.testSecurityDomainMapping.setSecurityDomainMapping(securityDomainMapping);
            this.testSecurityDomainMapping.setPrincipalDnString(principalDnString);
         }
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
         throw new InvalidArgumentException(e);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
         throw new DataNotFoundException(e);
      }
      catch (GUID.UnknownGUIDTypeException e)
      {
         // The parser's message is dropped here and replaced by a fixed text with code
         // INVALID_GUID.
         throw new InvalidArgumentException("Bad GUID.", "INVALID_GUID");
      }
      catch (InsufficientPrivilegeException e)
      {
         throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
      }
   }

   @Override
   public void reset()
   {
      this.testSecurityDomainMapping = null;
      this.identitySourceGuid = null;
      this.principalUid = null;
   }

   @Override
   protected void copyResult(TargetableCommand tc)
   {
      TestISSecurityDomainMappingCommand result = (TestISSecurityDomainMappingCommand) tc;
      this.identitySourceGuid = result.getIdentitySourceGuid();
      this.principalUid = result.getPrincipalUid();
      // The DTO reference is copied directly, so both commands share the same result object; the
      // cast above throws ClassCastException if tc is a different command type.
      this.testSecurityDomainMapping = result.testSecurityDomainMapping;
   }

   @Override
   protected byte getCmdCategory()
   {
      return 66;
   }

   @Override
   protected byte getTxOption()
   {
      return 0;
   }

   @Override
   protected boolean hasReturnResult()
   {
      // Returns true because this command produces testSecurityDomainMapping for the caller.
      return true;
   }

   @Override
   protected boolean isReadyToCallExecute()
   {
      // Only null is rejected, so empty strings pass here and fail later at parsing or searching.
      if (identitySourceGuid == null || principalUid == null)
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   public void setIdentitySourceGuid(String identitySourceGuid)
   {
      this.identitySourceGuid = identitySourceGuid;
   }

   public void setPrincipalUid(String principalUid)
   {
      this.principalUid = principalUid;
   }

   public TestSecurityDomainMappingDTO getTestSecurityDomainMapping()
   {
      return this.testSecurityDomainMapping;
   }

   public void setTestSecurityDomainMapping(TestSecurityDomainMappingDTO dto)
   {
      this.testSecurityDomainMapping = dto;
   }

   public String getIdentitySourceGuid()
   {
      return identitySourceGuid;
   }

   public String getPrincipalUid()
   {
      return principalUid;
   }

}
