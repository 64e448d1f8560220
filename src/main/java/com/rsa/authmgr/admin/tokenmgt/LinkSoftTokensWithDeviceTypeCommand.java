/*
 * Links each of a set of tokens, given as GUID strings, to one software token device type, also
 * given as a GUID string. The command holds both inputs, needs both to be non-null before it runs,
 * and reports no result. performExecute passes it to the nested Executive, which converts the
 * device type GUID once and rejects an empty token list. Executive then links the tokens one at a
 * time in array order, translating service exceptions into command exceptions.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LinkSoftTokensWithDeviceTypeCommand extends TargetableCommand {
   private static final long serialVersionUID = -6681115956963681395L;
   /**
    * Both fields are inputs only; reset sets them back to null.
    */
   private String[] tokenGuids = null;
   private String softTokenDeviceTypeGuid = null;

   public LinkSoftTokensWithDeviceTypeCommand(String[] tokenGuids, String softTokenDeviceTypeGuid) {
      this.tokenGuids = tokenGuids;
      this.softTokenDeviceTypeGuid = softTokenDeviceTypeGuid;
   }

   public LinkSoftTokensWithDeviceTypeCommand() {
   }

   public String getSoftTokenDeviceTypeGuid() {
      return this.softTokenDeviceTypeGuid;
   }

   public void setSoftTokenDeviceTypeGuid(String softTokenDeviceTypeGuid) {
      this.softTokenDeviceTypeGuid = softTokenDeviceTypeGuid;
   }

   public String[] getTokenGuids() {
      return this.tokenGuids;
   }

   public void setTokenGuids(String[] tokenGuids) {
      this.tokenGuids = tokenGuids;
   }

   @Override
   protected void performExecute() throws CommandException, SystemException {
      Executive.execute(this);
   }

   @Override
   public void reset() {
      this.tokenGuids = null;
      this.softTokenDeviceTypeGuid = null;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // An empty token array passes this check and is rejected later, when Executive runs.
      return this.tokenGuids != null && this.softTokenDeviceTypeGuid != null;
   }

   @Override
   protected boolean hasReturnResult() {
      // Execution yields no value to hand back to the caller.
      return false;
   }

   private static final class Executive {
      /**
       * Resolved once at class load and used on every execute to fetch the TokenAdministration
       * bean.
       */
      private static final String tokenAdminBeanName = unscrambleChars(toScrambledChars(""));

      public static void execute(LinkSoftTokensWithDeviceTypeCommand command) throws CommandException, SystemException {
         try {
            TokenAdministration tokenAdmin = (TokenAdministration)ComponentUtils.getBean(tokenAdminBeanName);

            GUID gTok8DevType;
            try {
               // Converted before any token is touched, so a malformed device type GUID fails
               // without linking anything.
               gTok8DevType = Converter.convertGuid(command.softTokenDeviceTypeGuid);
            } catch (InvalidArgumentException e) {
               throw new com.rsa.command.exception.InvalidArgumentException(e);
            }

            // Checked after the device type conversion, so a bad device type GUID is reported
            // ahead of an empty token list.
            if (command.tokenGuids.length == 0) {
               throw new com.rsa.command.exception.InvalidArgumentException();
            }

            int i = 0;

            // Stops at the first failing token, and tokens later in the array are not attempted.
            while(i < command.tokenGuids.length) {
               try {
                  // Each token GUID is converted inside this try, so a malformed one becomes a
                  // command InvalidArgumentException.
                  tokenAdmin.linkSoftTokenDeviceType(Converter.convertGuid(command.tokenGuids[i]), gTok8DevType);
               } catch (DataNotFoundException e) {
                  throw new com.rsa.command.exception.DataNotFoundException(e);
               } catch (InsufficientPrivilegeException e) {
                  throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
               } catch (InvalidArgumentException e) {
                  throw new com.rsa.command.exception.InvalidArgumentException(e);
               } catch (ConcurrentUpdateException e) {
                  throw new com.rsa.command.exception.ConcurrentUpdateException(e);
               }

               ++i;
            }

         } catch (Throwable thrown) {
            // The outer catch also catches the command exceptions thrown above, and sneakyThrow
            // rethrows each as the same object. The throw keyword lets the method end without a
            // return, since sneakyThrow always throws.
            throw sneakyThrow(thrown);
         }
      }

      private static char[] toScrambledChars(String str) {
         char[] chars = str.toCharArray();
         if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 75);
         }

         return chars;
      }

      private static String unscrambleChars(char[] chars) {
         // XORs each character with one of five keys chosen by its index modulo 5, then interns
         // the result so equal strings share one instance.
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
               case 0:
                  key = 95;
                  break;
               case 1:
                  key = 98;
                  break;
               case 2:
                  key = 89;
                  break;
               case 3:
                  key = 17;
                  break;
               default:
                  key = 75;
                  break;
            }
            chars[i] = (char)(chars[i] ^ key);
         }

         return new String(chars).intern();
      }

      // Rethrows any throwable unchanged, without declaring it.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
