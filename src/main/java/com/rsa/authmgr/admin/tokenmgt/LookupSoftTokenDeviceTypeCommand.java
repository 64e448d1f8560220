/*
 * Looks up one soft token device type and returns it as a SoftTokenDeviceTypeDTO. The lookupType
 * field selects which inputs are used: the device type's own GUID, a label key with a version, or
 * a family key with a version. isReadyToCallExecute checks that the fields the chosen mode needs
 * are non-null. Executive then queries the TokenTypesAdministration bean and converts the business
 * object into the DTO, and copyResult moves that DTO from an executed command into this one. reset
 * returns the command to GUID mode with every input and the result cleared.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenTypesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenDeviceTypeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class LookupSoftTokenDeviceTypeCommand extends TargetableCommand {
  static final long serialVersionUID = -4334547915183325977L;
  /**
   * Values for lookupType; any other value makes isReadyToCallExecute return false, and Executive
   * throws InvalidArgumentException carrying that value.
   */
  public static final int BY_SELF_GUID = 0;
  public static final int BY_LABELKEY_AND_VERSION = 1;
  public static final int BY_FAMILYKEY_AND_VERSION = 2;
  private String softTokenDeviceTypeGuid;
  private String labelKey;
  private String version;
  private String familyKey;
  /**
   * Result slot; when the lookup returns null it keeps its previous value, which is null by
   * default.
   */
  private SoftTokenDeviceTypeDTO softTokenDeviceTypeDTO = null;
  private int lookupType = BY_SELF_GUID;

  /**
   * Default Constructor. Construct a command object and then set properties
   * one-by-one.
   */
  public LookupSoftTokenDeviceTypeCommand() {
  }

  /**
   * lookupType is not validated here; a bad mode shows up only through isReadyToCallExecute or
   * Executive.
   */
  public LookupSoftTokenDeviceTypeCommand(String guid, String labelKey, String version, String familyKey, int lookupType) {
    this.lookupType = lookupType;
    this.softTokenDeviceTypeGuid = guid;
    this.labelKey = labelKey;
    this.version = version;
    this.familyKey = familyKey;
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
   * Only nulls are checked, not empty strings: for example labelKey "" with version "1" counts as
   * ready here but is then rejected by Executive with InvalidArgumentException.
   */
  protected boolean isReadyToCallExecute() {
    if (this.lookupType == BY_SELF_GUID)
      return this.softTokenDeviceTypeGuid != null;
    else if (this.lookupType == BY_LABELKEY_AND_VERSION) {
      return this.labelKey != null && this.version != null;
    } else if (this.lookupType == BY_FAMILYKEY_AND_VERSION) {
      return this.familyKey != null && this.version != null;
    } else
      return false;
  }

  // Copies the return result from the specified command into this command.
  protected void copyResult(TargetableCommand target) {
    // The cast assumes the target is the same command type; only the DTO is copied, and the lookup
    // inputs stay as they were set on this command.
    LookupSoftTokenDeviceTypeCommand result = (LookupSoftTokenDeviceTypeCommand) target;
    this.softTokenDeviceTypeDTO = result.getSoftTokenDeviceTypeDTO();
  }

  public void reset() {
    this.softTokenDeviceTypeGuid = null;
    this.familyKey = null;
    this.version = null;
    this.labelKey = null;
    // Back to the default mode, so a reused command is ready again once a new GUID is set.
    this.lookupType = BY_SELF_GUID;
    this.softTokenDeviceTypeDTO = null;
  }

  public SoftTokenDeviceTypeDTO getSoftTokenDeviceTypeDTO() {
    return this.softTokenDeviceTypeDTO;
  }

  public void setSoftTokenDeviceTypeDTO(SoftTokenDeviceTypeDTO softTokenDeviceTypeDTO) {
    this.softTokenDeviceTypeDTO = softTokenDeviceTypeDTO;
  }

  public void setSoftTokenDeviceTypeGuid(String guid) {
    this.softTokenDeviceTypeGuid = guid;
  }

  public String getSoftTokenDeviceTypeGuid() {
    return this.softTokenDeviceTypeGuid;
  }

  public String getLabelKey() {
    return this.labelKey;
  }

  public void setLabelKey(String argLabelKey) {
    this.labelKey = argLabelKey;
  }

  public String getVersion() {
    return this.version;
  }
  
  public void setFamilyKey(String argFamilyKey) {
    this.familyKey = argFamilyKey;
  }

  public String getFamilyKey() {
    return this.familyKey;
  }

  public void setVersion(String argVersion) {
    this.version = argVersion;
  }

  public void setLookupType(int lookupType) {
    this.lookupType = lookupType;
  }

  public int getLookupType() {
    return lookupType;
  }

  private final static class Executive {

    public static void execute(LookupSoftTokenDeviceTypeCommand cmd) throws com.rsa.command.exception.InsufficientPrivilegeException, 
                                                                            com.rsa.command.exception.DataNotFoundException, 
                                                                            com.rsa.command.exception.InvalidArgumentException {
      TokenTypesAdministration tokenTypesAdmin = (TokenTypesAdministration) ComponentUtils.getBean("TokenTypesAdministration");
      SoftTokenDeviceType bizDeviceTypeInfo = null;

      try {
        // GUID mode does no empty check of its own; an unrecognized GUID surfaces as
        // GUID.UnknownGUIDTypeException and is mapped below.
        if (cmd.lookupType == BY_SELF_GUID) {
          bizDeviceTypeInfo = tokenTypesAdmin.lookupSoftTokenDeviceType(GUID.parse2(cmd.softTokenDeviceTypeGuid));
        } else if (cmd.lookupType == BY_LABELKEY_AND_VERSION) {
          // Empty strings are refused here because the readiness check only tests for null.
          if (cmd.labelKey == null || cmd.labelKey.length() == 0 || cmd.version == null || cmd.version.length() == 0)
            throw new InvalidArgumentException();
          bizDeviceTypeInfo = tokenTypesAdmin.lookupDeviceTypeByLabelKeyAndVersion(cmd.labelKey, cmd.version);
        } else if (cmd.lookupType == BY_FAMILYKEY_AND_VERSION) {
            if (cmd.familyKey == null || cmd.familyKey.length() == 0 || cmd.version == null || cmd.version.length() == 0)
              throw new InvalidArgumentException();          
            bizDeviceTypeInfo = tokenTypesAdmin.lookupDeviceTypeByFamilyKeyAndVersion(cmd.familyKey, cmd.version);
        } else
          throw new InvalidArgumentException("Invalid lookup type", null, new Object[] { Integer.valueOf(cmd.lookupType) });

        // A null result is not treated as an error; the DTO is simply left as it was.
        if (bizDeviceTypeInfo != null) {
          // convert bizDeviceTypeInfo to cmdDeviceTypeInfo
          cmd.softTokenDeviceTypeDTO = TokenTypesConverter.convertBizToCmdObject(bizDeviceTypeInfo);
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
