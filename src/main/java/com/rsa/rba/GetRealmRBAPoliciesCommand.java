/*
 * Retrieves the RBA policies of one realm and returns them as DTOs. The realm GUID string is set
 * by constructor or setter. performExecute parses it, asks the RBAPolicyAdministration bean to
 * search that realm, and hands the runtime policies to the RBAPolicyConverter bean to fill the
 * rbaPolicies array. copyResult moves that array from another instance of this command into this
 * one, and reset clears both the parameter and the result.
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

import java.util.Collection;

@RequireLicense(featureId="rbaoda", description="RBA/ODA")
public class GetRealmRBAPoliciesCommand extends TargetableCommand {

   static final long serialVersionUID = 6252111669451255162L;

   // Instance variable used for parameters
   private String realmGuid;

   // Instance variable used for return value
   private RBAPolicyDTO[] rbaPolicies;

   /**
    * Default constructor
    */
   public GetRealmRBAPoliciesCommand() {
   }

   /**
    * Constructor taking the realm GUID.
    */
   public GetRealmRBAPoliciesCommand(String realmGuid) {
      this.realmGuid = realmGuid;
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
   public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      super.execute();
   }

   @Override
   public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      super.execute(cmdTarget);
   }

   @Override
   protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException {

      // Both beans are fetched by name and cast, so a bean of another type fails with
      // ClassCastException here at run time.
      RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration)ComponentUtils.getBean("RBAPolicyAdministration");
      RBAPolicyConverter policyConverter = (RBAPolicyConverter)ComponentUtils.getBean("RBAPolicyConverter");
      Collection<RuntimeRBAPolicy> rtPolicies = null;
      try {
         // GUID.parse2 runs inside the try, so a malformed realm GUID is caught below and reported
         // with the INVALID_GUID code instead of escaping as UnknownGUIDTypeException.
         rtPolicies = rbaPolicyAdmin.searchRealm(GUID.parse2(realmGuid));
      } catch (com.rsa.common.DataNotFoundException dfe) {
         // Each administration-layer exception is wrapped in the command-layer type of the same
         // simple name.
         throw new DataNotFoundException(dfe);
      } catch (com.rsa.common.InsufficientPrivilegeException e1) {
         throw new InsufficientPrivilegeException(e1);
      } catch (GUID.UnknownGUIDTypeException e) {
         throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
      } catch (com.rsa.common.InvalidArgumentException e1) {
         throw new InvalidArgumentException(e1);
      }
      // Conversion runs only after the search returned normally; any exception above leaves
      // rbaPolicies as it was.
      rbaPolicies = policyConverter.toRBAPolicyDtoArray(rtPolicies);
   }


   @Override
   protected boolean isReadyToCallExecute() {
      // Only null is rejected; an empty string counts as ready and is passed on to GUID.parse2.
      if (realmGuid != null) {
         return true;
      }
      return false;
   }

   @Override
   protected void copyResult(TargetableCommand tc) {
      // Copies only the result, not realmGuid. The cast assumes tc is this command type and throws
      // ClassCastException otherwise.
      GetRealmRBAPoliciesCommand result = (GetRealmRBAPoliciesCommand)tc;
      rbaPolicies = result.rbaPolicies;
   }
   
   @Override
   public void reset(){
      realmGuid = null;
      rbaPolicies = null;
   }

   public RBAPolicyDTO[] getRbaPolicies() {
      return rbaPolicies;
   }

   public void setRbaPolicies(RBAPolicyDTO[] policies) {
      this.rbaPolicies = policies;
   }
   
   public void setRealmGuid(String newRealmGuid){
      this.realmGuid = newRealmGuid;
   }
   
   @GUIDValidator
   public String getRealmGuid() {
      return realmGuid;
   }
}
