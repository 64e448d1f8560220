/*
 * Looks up one token type and returns it as a TokenTypeDTO. lookupType picks the key: the type's
 * GUID, its label key, or its numeric type number. Readiness requires the field for the chosen
 * mode to be set. Executive queries the TokenTypesAdministration bean and converts the result, and
 * copyResult carries the DTO back from an executed command.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenTypesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenTypeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class LookupTokenTypeCommand extends TargetableCommand {
  static final long serialVersionUID = -8207058522218798291L;
  /**
   * Values for lookupType; any other value is never ready, and Executive rejects it with
   * InvalidArgumentException carrying that value.
   */
  public static final int BY_SELF_GUID = 0;
  public static final int BY_LABELKEY = 1;
  public static final int BY_TYPENUMBER = 2;
  private String tokenTypeGuid;
  private String labelKey;
  /**
   * -1 is the unset marker: BY_TYPENUMBER mode is ready only when typeNumber differs from it, so a
   * type number of -1 can never be looked up.
   */
  private int typeNumber = -1;
  private TokenTypeDTO tokenTypeDTO = null;
  private int lookupType = BY_SELF_GUID;

  /**
   * Default Constructor. Construct a command object and then set properties
   * one-by-one.
   */
  public LookupTokenTypeCommand() {
  }

  /**
   * lookupType is not validated here; an unknown mode is caught only by isReadyToCallExecute or
   * Executive.
   */
  public LookupTokenTypeCommand(String guid, String labelKey, int typeNumber, int lookupType) {
    this.lookupType = lookupType;
    this.tokenTypeGuid = guid;
    this.labelKey = labelKey;
    this.typeNumber = typeNumber;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  protected byte getTxOption() {
    return 0;
  }

  // execute() will be implemented by parent class with a call to this abstract
  // method.
  protected void performExecute() throws com.rsa.command.exception.InsufficientPrivilegeException, 
                                         com.rsa.command.exception.DataNotFoundException, 
                                         com.rsa.command.exception.InvalidArgumentException {
    Executive.execute(this);
  }

  /**
   * Only null or the -1 marker count as missing; an empty labelKey passes as ready and goes to the
   * lookup unchanged, since Executive adds no empty check in this mode.
   */
  protected boolean isReadyToCallExecute() {
    if (this.lookupType == BY_SELF_GUID)
      return this.tokenTypeGuid != null;
    else if (this.lookupType == BY_LABELKEY)
      return this.labelKey != null;
    else if (this.lookupType == BY_TYPENUMBER) {
        return this.typeNumber != -1;
    } else
      return false;
  }

  // Copies the return result from the specified command into this command.
  protected void copyResult(TargetableCommand target) {
    // The cast assumes the target is the same command type; only the DTO is copied back.
    LookupTokenTypeCommand result = (LookupTokenTypeCommand) target;
    this.tokenTypeDTO = result.getTokenTypeDTO();
  }

  public void reset() {
    this.tokenTypeGuid = null;
    // Restores the -1 marker and the default GUID mode, so a reset command is not ready again
    // until a GUID is set.
    this.typeNumber = -1;
    this.labelKey = null;
    this.lookupType = BY_SELF_GUID;
    this.tokenTypeDTO = null;
  }

  public TokenTypeDTO getTokenTypeDTO() {
    return this.tokenTypeDTO;
  }

  public void setTokenTypeDTO(TokenTypeDTO tokenTypeDTO) {
    this.tokenTypeDTO = tokenTypeDTO;
  }

  public void setTokenTypeGuid(String guid) {
    this.tokenTypeGuid = guid;
  }

  public String getTokenTypeGuid() {
    return this.tokenTypeGuid;
  }

  public String getLabelKey() {
    return this.labelKey;
  }

  public void setLabelKey(String argLabelKey) {
    this.labelKey = argLabelKey;
  }
  
  public void setTypeNumber(int typeNumber) {
    this.typeNumber = typeNumber;
  }
  
  public int getTypeNumber() {
    return this.typeNumber;
  }

  public void setLookupType(int lookupType) {
    this.lookupType = lookupType;
  }

  public int getLookupType() {
    return lookupType;
  }

  private final static class Executive {

    public static void execute(LookupTokenTypeCommand cmd) throws com.rsa.command.exception.InsufficientPrivilegeException, 
                                                                            com.rsa.command.exception.DataNotFoundException, 
                                                                            com.rsa.command.exception.InvalidArgumentException {
      TokenTypesAdministration tokenTypesAdmin = (TokenTypesAdministration) ComponentUtils.getBean("TokenTypesAdministration");
      TokenType bizTokenType = null;

      try {
        if (cmd.lookupType == BY_SELF_GUID) {
          // An unrecognized GUID string surfaces as GUID.UnknownGUIDTypeException and is mapped
          // below.
          bizTokenType = tokenTypesAdmin.lookupTokenType(GUID.parse(cmd.tokenTypeGuid));
        } else if (cmd.lookupType == BY_LABELKEY) {
          bizTokenType = tokenTypesAdmin.lookupTokenTypeByLabelKey(cmd.labelKey);
        } else if (cmd.lookupType == BY_TYPENUMBER) {
            bizTokenType = tokenTypesAdmin.lookupTokenTypeByTypeNumber(cmd.typeNumber);
        } else
          throw new InvalidArgumentException("Invalid lookup type", null, new Object[] { Integer.valueOf(cmd.lookupType) });

        // A null lookup result is not an error; the DTO keeps its previous value, which is null by
        // default.
        if (bizTokenType != null) {
          // convert bizTokenType to cmdTokenType
          cmd.tokenTypeDTO = TokenTypesConverter.convertBizToCmdObject(bizTokenType);
        }
      } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
        // Business-layer exceptions are rewrapped as command-layer ones; an unparseable GUID
        // becomes InvalidArgumentException with code TOKENTYPEMGT_INVALID_GUID and the parser's
        // message.
        throw new com.rsa.command.exception.InsufficientPrivilegeException(noPrivs);
      } catch (com.rsa.common.DataNotFoundException notFound) {
        throw new com.rsa.command.exception.DataNotFoundException(notFound);
      } catch (GUID.UnknownGUIDTypeException unknownGUID) {
        throw new InvalidArgumentException(unknownGUID.getMessage(), "TOKENTYPEMGT_INVALID_GUID", (Object[]) null);
      }
    }

  }
}
