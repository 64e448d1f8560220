package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeGUIHelperDTO;
import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Command for retrieving the details from a specified token. The criteria for
 * finding the token is the specified Token serial number or GUID.
 */
public final class LookupTokenCommand extends TargetableCommand {

  /**
   * Looks up a token by serial number or by GUID and returns it as a TokenDTO. The PIN and SoftID
   * password are cleared, the assigned user is filled in, and CTKIP data is added when the token
   * supports it.
   */
  static final long serialVersionUID = 2102964704402096273L;
  /**
   * Null until set. It is used only when serialNumber is empty.
   */
  private String guid;
  private String serialNumber = null;
  private TokenDTO token = null;

  /**
   * Returns the Command Category ID.
   */
  protected byte getCmdCategory() {
    return 66;
  }

  protected byte getTxOption() {
    return 0;
  }
  
  /**
   * Calls the Executive class to perform the command execution.
   */
  protected void performExecute() throws CommandException, SystemException,
                                         com.rsa.command.exception.InsufficientPrivilegeException,
                                                 com.rsa.command.exception.DataNotFoundException, 
                                         com.rsa.command.exception.InvalidArgumentException {
    Executive.execute(this);
  }

  /**
   * Ready when a serial number or a GUID has been set.
   */
  protected boolean isReadyToCallExecute() {
    // Either criterion is enough. An empty string counts as unset here, through
    // StringUtils.isEmpty.
    return !StringUtils.isEmpty(serialNumber) || !StringUtils.isEmpty(guid);
  }

  /**
   * Copies the looked up token from the specified command into this command.
   * @param target Targetable command
   */
  protected void copyResult(TargetableCommand target) {
    // Only the looked up token is taken from the executed copy. The serial number and GUID
    // criteria stay as this command's caller set them.
    LookupTokenCommand result = (LookupTokenCommand) target;
    this.token = result.token;
  }

  /**
   * Resets values of command to null.
   */
  public void reset() {
    this.serialNumber = null;
    this.guid = null;
    this.token = null;
  }

  /**
   * Sets a token serial number to be looked up.
   * @param argSerialNumber The token serial number
   */
  public void setSerialNumber(String argSerialNumber) {
    this.serialNumber = argSerialNumber;
  }

  /**
   * Returns the token's serial number.
   * @return Token Serial Number
   */
  public String getSerialNumber() {
    return this.serialNumber;
  }

  /**
   * Returns the looked up token.
   * @return The TokenDTO result object.
   */
  public TokenDTO getToken() {
    return this.token;
  }

  public void setToken(TokenDTO dto) {
    this.token = dto;
  }
  
  /**
   * Sets a token GUID to be looked up.
   * @param tokenGuid The token GUID
   */
  public void setGuid(String tokenGuid) {
    this.guid = tokenGuid;
  }

  /**
   * Returns the current token GUID.
   * @return The current token GUID.
   */
  public String getGuid() {
    return this.guid;
  }

  public LookupTokenCommand() {

  }

  private final static class Executive {
    public static void execute(LookupTokenCommand cmd) throws CommandException,
            SystemException, com.rsa.command.exception.InsufficientPrivilegeException,
                    com.rsa.command.exception.DataNotFoundException, 
            com.rsa.command.exception.InvalidArgumentException  {

      // Both components are looked up by bean name.
      TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");
      PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      Token bizToken = null;
      try {
        // The serial number takes precedence: when both are set, the GUID is ignored.
        if (!StringUtils.isEmpty(cmd.serialNumber)) {
          bizToken = tokenAdmin.lookupBySerialNumber(cmd.serialNumber);
        } else if (cmd.guid != null) {
          bizToken = tokenAdmin.lookupToken(GUID.parse(cmd.guid));
        }
        // bizToken is kept alongside the DTO because setAssignedUserName reads the principal id
        // from it.
        cmd.token = Converter.convertBizDTO2CmdDTO(bizToken);
      } catch (com.rsa.common.DataNotFoundException e) {
        throw new com.rsa.command.exception.DataNotFoundException(e);
      } catch (com.rsa.common.InsufficientPrivilegeException e1) {
          throw new com.rsa.command.exception.InsufficientPrivilegeException(e1);
      } catch(GUID.UnknownGUIDTypeException e) {
        // The parse error is not attached. Callers get only the INVALID_GUID key with no
        // arguments.
        throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", (Object[])null);
      } catch(TokenOutofBandReplicationException e) {
      	// A token not yet replicated to this instance is reported as DataNotFound with the
      	// DATA_NOT_REPLICATED key, so callers can treat it as retryable.
      	throw new com.rsa.command.exception.DataNotFoundException(new com.rsa.common.DataNotFoundException("Token data has not been replicated to the replica instance, try again later", "DATA_NOT_REPLICATED", (Object) null));
      }
   
      //We don't want to send the pin or password.
      cmd.token.setPin(null);
      // The secrets are cleared on the DTO after conversion, so neither value ever leaves this
      // command.
      cmd.token.setSoftidPassword(null);
      // This needs bizToken and not just the DTO, because the principal id is read from the
      // business object.
      setAssignedUserName(principalAdmin, cmd.token, bizToken);
      
      // Activation-code lookup and URL generation happen only for tokens that can use CTKIP. The
      // URLs are generated even when no activation code exists, in which case authcode is null.
      if (cmd.token.getCtkipCapable()) {
        CTKIPActivationCodeHelper ctkipHelper = CTKIPActivationCodeHelper.getInstance();
        CTKIPActivationCodeDTO ctkipAuthcodeDTO = ctkipHelper.lookupActivationCode(cmd.token.getSerialNumber());
        cmd.token.setCtkipActivationCodeDTO(ctkipAuthcodeDTO);
        String authcode = null;
        if (ctkipAuthcodeDTO != null) {
          authcode = ctkipAuthcodeDTO.getActivationCode();
        }
        CTKIPActivationCodeGUIHelperDTO helperDTO = ctkipHelper.generateCTKIPServiceURLs(authcode);
        cmd.token.setCtkipActivationCodeGUIHelperDTO(helperDTO);
      }
    }

    
    /**
     * Fills in the assigned user's id and display name. A token with no principal leaves both
     * fields untouched. Lookup failures are shown as placeholder text and do not propagate.
     */
    private static void setAssignedUserName(PrincipalAdministration principalAdmin, TokenDTO tokenDTO, Token token) {
        // A null principal id means the token is unassigned, and both user fields keep whatever
        // the converter set.
        GUID userId = token.getPrincipalId();

        if (userId != null) {
            Principal user;
            try {
                // A null result is treated like a missing user and gets "<Unknown>" in both
                // fields.
                user = principalAdmin.lookup(userId);
                if (user != null) {
                    tokenDTO.setAssignedUserId(user.getUserID());

                    // The name is built from whichever parts exist. For example, first "Ann" and
                    // last "Lee" give "Ann Lee", only "Lee" gives "Lee", and neither part gives
                    // "".
                    if (user.getFirstName() == null && user.getLastName() == null) {
                        tokenDTO.setAssignedUserName("");
                    }
                    else if (user.getFirstName() == null) {
                        tokenDTO.setAssignedUserName(user.getLastName());
                    }
                    else if (user.getLastName() == null) {
                        tokenDTO.setAssignedUserName(user.getFirstName());
                    }
                    else {
                        tokenDTO.setAssignedUserName(user.getFirstName() + " " + user.getLastName());
                    }
                }
                else {
                    // Could not find the user to be mapped to the token
                    tokenDTO.setAssignedUserId("<Unknown>");
                    tokenDTO.setAssignedUserName("<Unknown>");
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
              // Lacking the right to see the user does not fail the whole lookup; the DTO just
              // shows "<No access>".
              tokenDTO.setAssignedUserName("<No access>");
              // Both fields are set, so the id and name always agree on the placeholder.
              tokenDTO.setAssignedUserId("<No access>");
            } catch (com.rsa.common.DataNotFoundException | com.rsa.common.InvalidArgumentException e) {
              // A missing user and an invalid id show the same "<Unknown>" as a null lookup
              // result, so callers cannot tell these cases apart.
              tokenDTO.setAssignedUserName("<Unknown>");
              tokenDTO.setAssignedUserId("<Unknown>");
            }
        }
    }
  }
}
