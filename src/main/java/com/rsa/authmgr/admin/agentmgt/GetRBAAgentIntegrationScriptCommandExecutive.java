/*
 * Fetches the integration script for the command's agent ID and agent type from the injected
 * AgentAdministration and stores it on the command. Checked exceptions from that layer are wrapped
 * in the command framework's types, and an unrecognized GUID type becomes an
 * InvalidArgumentException tagged with errorTag. The class also owns bypassChecks, a public static
 * flag that the authentication policy executive reads.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;

public class GetRBAAgentIntegrationScriptCommandExecutive implements TargetableCommandExecutive<GetRBAAgentIntegrationScriptCommand> {
   private AgentAdministration agentAdmin;
   private static final String errorTag = xorToString(toXorChars(""));
   /**
    * Static and public, so a single assignment applies to every instance; false keeps the
    * credential-type check in GetRBAAgentAuthnPolicyCommandExecutive active.
    */
   public static boolean bypassChecks = false;

   @Override
   public void performExecute(GetRBAAgentIntegrationScriptCommand cmd) throws CommandException, SystemException {
      try {
         // The agent type string is passed through unchanged, and IMSGUID.parse failures land in
         // the last catch.
         cmd.setJavaScript(agentAdmin.getRBAIntegrationScript(IMSGUID.parse(cmd.getAgentID()), cmd.getAgentType()));
      }
      catch (DataNotFoundException e) {
         throw new com.rsa.command.exception.DataNotFoundException(e);
      }
      catch (InvalidArgumentException e) {
         throw new com.rsa.command.exception.InvalidArgumentException(e);
      }
      catch (InsufficientPrivilegeException e) {
         throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
      }
      catch (GUID.UnknownGUIDTypeException e) {
         // Keeps the parser's message and adds errorTag.
         throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), errorTag);
      }
   }

   public void setAgentAdmin(AgentAdministration agentAdmin) {
      this.agentAdmin = agentAdmin;
   }

   /** Convert a string to a char array, flipping bits of the first char when the string has fewer than two chars. */
   private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length < 2) {
         // For a one-char string the char gets 0x63 here and then 0x25 in xorToString, a net XOR
         // of 0x46.
         chars[0] ^= 0x63;
      }
      return chars;
   }

   /** Create a string, exclusive or'ing the characters of incoming array with given values */
   private static String xorToString(char[] chars) {
      for (int ii = 0; ii < chars.length; ++ii) {
         chars[ii] ^= new char[] {0x25, '$', 0x2A, 0x16, 0x63 }[ii % 5];
      }
      // intern returns the pooled canonical instance, so equal results share one String object.
      return new String(chars).intern();
   }
}
