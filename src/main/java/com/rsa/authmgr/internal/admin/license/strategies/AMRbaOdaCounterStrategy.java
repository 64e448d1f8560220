/*
 * Extends the base RBA/ODA counter strategy so that the licensed user total also counts the
 * additional users reported by GetAdditionalBcoUsersPrivilegedExceptionAction. That action runs
 * with system rights through SecurityContext.doAsSystem. The only decoded constant is the error
 * message, fixed at class initialization.
 */
package com.rsa.authmgr.internal.admin.license.strategies;

import com.rsa.authmgr.internal.admin.license.impl.GetAdditionalBcoUsersPrivilegedExceptionAction;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.strategies.RbaOdaCounterStrategy;
import com.rsa.security.SecurityContext;

import java.util.List;

public final class AMRbaOdaCounterStrategy extends RbaOdaCounterStrategy {
   private static final String errorMessage = decodeString(toCharBuffer(""));

   /**
    * The base count comes first and sits outside the try block, so its exceptions propagate
    * unwrapped. A base of 500 plus 20 additional users gives 520. A null Integer from the action
    * fails on unboxing, and that failure, like any other here, is wrapped with its cause kept.
    */
   protected long getLicensedRbaOdaUsers(List<Strategy> strategies) throws LicenseStrategyException {
      long total = super.getLicensedRbaOdaUsers(strategies);

      try {
         GetAdditionalBcoUsersPrivilegedExceptionAction getAdditionalBcoUsersAction = new GetAdditionalBcoUsersPrivilegedExceptionAction();
         Integer additionalUsers = (Integer)SecurityContext.doAsSystem(getAdditionalBcoUsersAction);
         total += (long)additionalUsers;
         return total;
      } catch (Exception e) {
         throw new LicenseStrategyException(errorMessage, e);
      }
   }

   // first step of decoding an embedded string constant
   private static char[] toCharBuffer(String value) {
      // One-character constants get an extra XOR here, and longer ones are returned unchanged.
      char[] chars = value.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 95);
      }

      return chars;
   }

   // XOR-decodes an embedded string constant with a repeating five-value key
   private static String decodeString(char[] chars) {
      int length = chars.length;

      // Key slot i % 5 is applied at each position, so index 9 takes slot 4.
      for(int i = 0; length > i; ++i) {
         byte key;
         switch(i % 5) {
         case 0:
            key = 34;
            break;
         case 1:
            key = 17;
            break;
         case 2:
            key = 88;
            break;
         case 3:
            key = 126;
            break;
         default:
            key = 95;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
