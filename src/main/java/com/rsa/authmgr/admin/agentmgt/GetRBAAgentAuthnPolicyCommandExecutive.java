/*
 * Resolves the authentication policy ID for the agent named in a GetRBAAgentAuthnPolicyCommand.
 * performExecute parses the ID, looks the agent up through the injected AgentLocator, and checks
 * that the agent accepts authentication artifacts unless the integration-script executive's shared
 * bypassChecks flag is set. It then requires a primary authentication method and maps that method
 * to a policy ID through a static table. Privilege, not-found and GUID-type failures from lower
 * layers are rethrown as the command framework's exception types, and setAgentLocator must be
 * called before any execution.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.data.CredentialType;
import com.rsa.authmgr.admin.agentmgt.data.RBAPrimaryAuthnMethod;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;

import java.util.HashMap;
import java.util.Map;

public class GetRBAAgentAuthnPolicyCommandExecutive implements TargetableCommandExecutive<GetRBAAgentAuthnPolicyCommand> {
   /**
    * Filled once in the static block with entries for LDAP_PASSWORD and SECURID only; HashMap.get
    * returns null for any other method, and that null is what gets stored on the command.
    */
   private static final Map<RBAPrimaryAuthnMethod, String> authnPolicyIdByMethod;
   private AgentLocator agentLocator;

   /**
    * Message and tag strings for the thrown InvalidArgumentExceptions, built once at class load
    * through xorToString; index 1 is also the tag for GUID-parse failures.
    */
   private static final String[] strings = { xorToString(toXorChars("")),
                                             xorToString(toXorChars("")),
                                             xorToString(toXorChars("")),
                                             xorToString(toXorChars("")) };

   static {
      authnPolicyIdByMethod = new HashMap<RBAPrimaryAuthnMethod, String>();
      authnPolicyIdByMethod.put(RBAPrimaryAuthnMethod.LDAP_PASSWORD, xorToString(toXorChars("")));
      authnPolicyIdByMethod.put(RBAPrimaryAuthnMethod.SECURID, xorToString(toXorChars("")));
   }

   @Override
   public void performExecute(GetRBAAgentAuthnPolicyCommand cmd) throws CommandException, SystemException {
      try {
         // IMSGUID.parse can throw GUID.UnknownGUIDTypeException, which the last catch turns into
         // an InvalidArgumentException.
         Agent agent = agentLocator.lookup(IMSGUID.parse(cmd.getAgentID()));
         // bypassChecks is a public static field of another executive, so setting it there also
         // skips this credential-type check.
         if (!GetRBAAgentIntegrationScriptCommandExecutive.bypassChecks && !agent.getAcceptedCredentialTypes().contains(CredentialType.AUTHN_ARTIFACT)) {
            throw new InvalidArgumentException(strings[0], strings[1]);
         }

         // Checked before the table lookup, so an agent without a required method fails with an
         // explicit error.
         if (agent.getRequiredRbaPrimaryAuthnMethod() == null) {
            throw new InvalidArgumentException(strings[3], strings[2]);
         }

         cmd.setAuthnPolicyID(authnPolicyIdByMethod.get(agent.getRequiredRbaPrimaryAuthnMethod()));
      }
      catch (InsufficientPrivilegeException ipe) {
         throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
      }
      catch (DataNotFoundException dnfe) {
         throw new com.rsa.command.exception.DataNotFoundException(dnfe);
      }
      catch (GUID.UnknownGUIDTypeException ugte) {
         // Keeps the parser's message but attaches the same tag as the credential-type error.
         throw new InvalidArgumentException(ugte.getMessage(), strings[1]);
      }
   }

   public void setAgentLocator(AgentLocator agentLocator) {
      this.agentLocator = agentLocator;
   }

   /** Convert a string to a char array, flipping bits of the first char when the string has fewer than two chars. */
   private static char[] toXorChars(String str) {
      // toCharArray returns a fresh array, so the in-place XOR below never alters the source
      // string.
      char[] chars = str.toCharArray();
      if (chars.length < 2) {
         // For a one-char string the char gets 0x01 here and then 0x6E in xorToString, a net XOR
         // of 0x6F.
         chars[0] ^= 0x01;
      }
      return chars;
   }

   /** Create a string, exclusive or'ing the characters of incoming array with given values */
   private static String xorToString(char[] chars) {
      for (int ii = 0; ii < chars.length; ++ii) {
         // The key is picked by index mod 5, so index 5 reuses the first entry and index 7 uses
         // '_'; XOR with the same key again restores the input.
         chars[ii] ^= new char[] {0x6E, 'B', '_', 'c', 0x01 }[ii % 5];
      }
      // intern returns the pooled canonical instance, so equal results share one String object.
      return new String(chars).intern();
   }

}
