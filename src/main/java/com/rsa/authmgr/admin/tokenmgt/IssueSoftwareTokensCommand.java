/*
 * Issues a batch of software tokens for the token GUIDs held in an IssueSoftTokenRequest and
 * records the identifier of the file that results. The command holds the request as input and the
 * file id as output, and performExecute hands the whole command to the nested Executive. Executive
 * looks up each token, settles on one device type, checks seed lengths and attribute names, then
 * calls the exporter and writes the returned typed GUID back through setFileId. copyResult moves
 * that file id from an executed copy of the command into this one, so callers read it with
 * getFileId after execution.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.DummySoftTokenExportEventHandler;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

public class IssueSoftwareTokensCommand extends TargetableCommand {
   private static final long serialVersionUID = 1517732381780538603L;
   /**
    * Input to execution: isReadyToCallExecute requires it to be non-null, and reset clears it.
    */
   private IssueSoftTokenRequest request;
   /**
    * Output only: set by Executive after a successful bulk issue, or taken from another instance
    * by copyResult, and null until then.
    */
   private String fileId;

   public void setFileId(String fileId) {
      this.fileId = fileId;
   }

   public String getFileId() {
      return this.fileId;
   }

   public void setRequest(IssueSoftTokenRequest request) {
      this.request = request;
   }

   public IssueSoftTokenRequest getRequest() {
      return this.request;
   }

   @Override
   public void reset() {
      this.request = null;
      this.fileId = null;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // Only the request is required, because fileId is a result rather than an input.
      return this.request != null;
   }

   @Override
   protected void performExecute() throws CommandException, SystemException {
      Executive.execute(this);
   }

   public IssueSoftwareTokensCommand() {
   }

   public IssueSoftwareTokensCommand(IssueSoftTokenRequest request) {
      this.request = request;
   }

   @Override
   protected void copyResult(TargetableCommand cmd) {
      IssueSoftwareTokensCommand issueTokensCommand = (IssueSoftwareTokensCommand)cmd;
      // Only the file id is taken from the executed command, and this instance keeps its own
      // request.
      this.fileId = issueTokensCommand.getFileId();
   }

   /**
    * Holds the execution logic and a table of seven strings built once at class load. Indexes 0 to
    * 5 are passed as arguments to InvalidArgumentException, and index 6 is the bean name used to
    * fetch TokenAdministration.
    */
   private static final class Executive {
      private static final String[] messages;

      public static void execute(IssueSoftwareTokensCommand command) throws CommandException, SystemException {
         SoftTokenExporter softTokenExporter = ComponentUtils.getBean(SoftTokenExporter.class);
         // The exporter is fetched by type, but TokenAdministration is fetched by a bean name
         // taken from the messages table.
         TokenAdministration tok8Admin = (TokenAdministration)ComponentUtils.getBean(Executive.messages[6]);

         try {
            String[] tokenGuids = command.getRequest().getTokenGuids();
            // Results keep the GUID order, so tokens[i] matches tokenGuids[i]; a failed lookup
            // surfaces as one of the checked exceptions translated below.
            Token[] tokens = new Token[tokenGuids.length];
            int i = 0;

            while(i < tokenGuids.length) {
               tokens[i] = tok8Admin.lookupToken(Converter.convertGuid(tokenGuids[i]));
               ++i;
            }

            IssueSoftTokenRequest request = command.getRequest();

            // The device type comes from the request, or else from the token when exactly one is issued.
            String deviceType = null;
            // For a DistributeSoftTokenRequest, only its plugin module name is used, and the
            // request and token device types are ignored.
            if (!(request instanceof DistributeSoftTokenRequest)) {
               String requestDeviceType = command.getRequest().getDeviceType();
               String tokDeviceType = tokens[0].getSoftidDeviceType();

               if (requestDeviceType != null && !"".equals(requestDeviceType)) {
                  deviceType = requestDeviceType;
               } else if (tokens.length == 1 && tokDeviceType != null && !"".equals(tokDeviceType)) {
                  deviceType = tokDeviceType;
               }
            } else {
               deviceType = ((DistributeSoftTokenRequest)request).getDeviceTypePluginModuleName();
            }

            // An empty string from either source is rejected the same way as null.
            if (deviceType == null || deviceType.length() == 0) {
               throw new InvalidArgumentException(Executive.messages[3], Executive.messages[1]);
            }

            // The seed length that the chosen device type's adapter reports; every looked-up token
            // must match it.
            int seedLength = softTokenExporter.getAdapter(deviceType).getDeviceInfo().getSeedLength();

            for (int t = 0; t < tokens.length; ++t) {
               Token token = tokens[t];
               // Null entries are skipped rather than rejected. If the adapter reports 16 and one
               // token has 20, the whole batch fails here before anything is issued.
               if (token != null && token.getSeedLength() != seedLength) {
                  throw new InvalidArgumentException(Executive.messages[2], Executive.messages[4]);
               }
            }

            TokenAttributeDTO[] attributeDTOs = command.getRequest().getTokenAttributeDTOs();
            // A null attribute array is allowed, but when one is present every entry must have a
            // non-empty name.
            if (attributeDTOs != null) {
               for (int t = 0; t < attributeDTOs.length; ++t) {
                  String name = attributeDTOs[t].getName();
                  if (name == null || "".equals(name)) {
                     throw new InvalidArgumentException(Executive.messages[0], Executive.messages[5]);
                  }
               }
            }

            // Reached only after every check above passes.
            // DummySoftTokenExportEventHandler.INSTANCE is passed as the export event handler, and
            // the typed GUID of the returned object becomes the command's file id.
            command.setFileId(softTokenExporter.issueBulkSdtidTokens(tokens, command.getRequest(), DummySoftTokenExportEventHandler.INSTANCE).getTypedGuid());
         } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
         } catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
         } catch (InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
         } catch (UnexpectedDataStoreException e) {
            throw e;
         } catch (ConcurrentUpdateException e) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e);
         } catch (ObjectInUseException e) {
            throw new com.rsa.command.exception.ObjectInUseException(e);
         } catch (DuplicateDataException e) {
            throw new com.rsa.command.exception.DuplicateDataException(e);
         }
      }

      private static char[] toScrambledChars(String str) {
         char[] chars = str.toCharArray();
         if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 28);
         }

         return chars;
      }

      private static String unscrambleChars(char[] chars) {
         // XORs each character with one of five keys chosen by its index modulo 5, so the keys
         // repeat every five characters. For example, index 7 uses the key for case 2.
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
               case 0:
                  key = 99;
                  break;
               case 1:
                  key = 82;
                  break;
               case 2:
                  key = 45;
                  break;
               case 3:
                  key = 92;
                  break;
               default:
                  key = 28;
                  break;
            }
            chars[i] = (char)(chars[i] ^ key);
         }

         // Interning makes equal results share one String instance.
         return new String(chars).intern();
      }

      static {
         // Built once when Executive is loaded, so execute only reads from it. The order of the
         // entries fixes which index each caller reads.
         messages = new String[]{unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))};
      }
   }
}
