/*
 * Looks up one RBA policy by its GUID string and returns it as an RBAPolicyDTO. The GUID comes
 * from the constructor or setGuid. performExecute parses it, fetches the runtime policy from the
 * RBAPolicyAdministration bean, and converts it with the RBAPolicyConverter bean. copyResult pulls
 * rbaPolicy from another instance of this command, and reset clears both the GUID and the result.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAPolicyAdministration;
import com.rsa.ims.rba.RBAPolicyConverter;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.rba.data.RBAPolicyDTO;

/**
 * Lookup an RBA Policy
 */
@RequireLicense(featureId="rbaoda", description="RBA/ODA")
public final class LookupRBAPolicyCommand extends TargetableCommand {
   
   private static final long serialVersionUID = 4601271653206175335L;

   // Instance variables used for parameters
   private String guid = null;

   // Instance variable used for return value
   private RBAPolicyDTO rbaPolicy = null;

   /**
    * Default constructor
    */
   public LookupRBAPolicyCommand() {
   }
   
   /**
    * Constructor
    */
   public LookupRBAPolicyCommand(String guid) {
      this.guid = guid;
   }

   @Override
   protected byte getTxOption() {
      return 0;
   }

   @Override
   protected byte getCmdCategory() {
      return 66;
   }

   @Override
   public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
      super.execute();
   }

   @Override
   public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
      super.execute(cmdTarget);
   }

   @Override
   protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {

      // Beans are looked up by name on every run, and a bean of another type fails the cast with
      // ClassCastException.
      RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration)ComponentUtils.getBean("RBAPolicyAdministration");
      RBAPolicyConverter policyConverter = (RBAPolicyConverter)ComponentUtils.getBean("RBAPolicyConverter");
      RuntimeRBAPolicy rtPolicy = null;
      try {
         // Parsing and lookup share one try, so a malformed GUID and lookup failures are both
         // translated in the catches below. A malformed GUID gets a fixed message and the
         // INVALID_GUID code.
         rtPolicy = rbaPolicyAdmin.lookup(GUID.parse2(guid));
      } catch (GUID.UnknownGUIDTypeException e) {
         throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
      } catch (com.rsa.common.DataNotFoundException e) {
         throw new DataNotFoundException(e);
      } catch (com.rsa.common.InsufficientPrivilegeException e1) {
         throw new InsufficientPrivilegeException(e1);
      } catch (com.rsa.common.InvalidArgumentException e) {
         throw new InvalidArgumentException(e);
      }
      // Reached only when the lookup returned normally, so a failed run leaves rbaPolicy
      // unchanged.
      rbaPolicy = policyConverter.toPolicyDTO(rtPolicy);
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // Both null and an empty string count as not ready.
      return guid != null && !"".equals(guid);
   }

   @Override
   protected void copyResult(TargetableCommand tc) {
      LookupRBAPolicyCommand result = (LookupRBAPolicyCommand)tc;
      // Copies only the result and leaves guid as set on this instance; the cast throws
      // ClassCastException if tc is another command type.
      rbaPolicy = result.rbaPolicy;
   }
   
   @Override
   public void reset(){
      guid = null;
      rbaPolicy = null;
   }

   public void setGuid(String rbaPolicyGuid){
      this.guid = rbaPolicyGuid;
   }
   
   @GUIDValidator
   public String getGuid() {
      return guid;
   }
   
   public RBAPolicyDTO getRBAPolicy() {
      return rbaPolicy;
   }
   
   public void setRBAPolicy(RBAPolicyDTO dto) {
      this.rbaPolicy = dto;
   }
}
