/*
 * Writes a password-expiry warning email setting: the caller sets a DTO of days-ahead values, and
 * performExecute converts it with PasswordExpiryEmailConfigConverter and stores the result through
 * the ConfigurationService bean under the home instance id. isReadyToCallExecute accepts the DTO
 * only if it holds at least one days-ahead value and every value is positive. Exceptions from
 * com.rsa.common are rethrown as the matching com.rsa.command exception types. The command returns
 * no result, and reset clears the DTO.
 */
package com.rsa.admin;

import com.rsa.admin.data.PasswordExpiryEmailConfigurationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PasswordExpiryEmailConfigConverter;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

/**
 * Command to update how long before expiry occurs that send password expiry warning emails.
 *
 */
public class UpdatePasswordExpiryEmailConfigurationCommand extends TargetableCommand {
  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1294250225588417441L;

  /**
   * Sole input of the command; it is null until the setter runs and again after reset, and while
   * null the readiness check fails.
   */
  private PasswordExpiryEmailConfigurationDTO passwordExpiryEmailConfigDTO;

  @Override
  public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
      UnexpectedDataStoreException, InvalidArgumentException, CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
      InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute(cmdTarget);
  }

  @Override
  protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
      UnexpectedDataStoreException, InvalidConfigurationException, InvalidArgumentException {
    // The configuration is keyed by the home instance id, not by a caller-supplied id.
    GUID instanceId = HomeInstanceID.get();

    ConfigurationService config = (ConfigurationService) ComponentUtils
        .getBean("ConfigurationService");
    try {
      config.setConfiguration(instanceId.getId(),
          PasswordExpiryEmailConfigConverter.convertToConfigValues(passwordExpiryEmailConfigDTO));
    } catch (com.rsa.common.InvalidConfigurationException e) {
      // Each catch wraps a com.rsa.common exception in the command exception of the same name, so
      // callers only see the types that execute declares.
      throw new InvalidConfigurationException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    } catch (com.rsa.common.DataNotFoundException e) {
      throw new DataNotFoundException(e);
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    }
  }

  @Override
  protected boolean hasReturnResult() {
    return false;
  }

  /**
   * Left empty because hasReturnResult returns false, so there is nothing to copy back.
   */
  @Override
  protected void copyResult(TargetableCommand tc) {}

  public void reset() {
    this.passwordExpiryEmailConfigDTO = null;
  }

  @Override
  protected boolean isReadyToCallExecute() {
    if (this.passwordExpiryEmailConfigDTO == null) {
      return false;
    }

    // A null or empty array is rejected. For example, {14, 7, 1} passes, while {7, 0} fails at 0
    // because every entry must be greater than zero.
    int[] daysAhead = this.passwordExpiryEmailConfigDTO.getExpiryDaysAhead();
    if (daysAhead == null || daysAhead.length <= 0) {
      return false;
    }

    for (int i : daysAhead) {
      if (i <= 0) {
        return false;
      }
    }

    return true;
  }


  public void setPasswordExpiryEmailConfigDTO(
      PasswordExpiryEmailConfigurationDTO passwordExpiryEmailConfigDTO) {
    this.passwordExpiryEmailConfigDTO = passwordExpiryEmailConfigDTO;
  }

  /**
   * Gets new password expiry email configuration settings.
   * 
   * @return the new password expiry email configuration settings
   */
  @CompositeValidator(excludeFields = {""})
  public PasswordExpiryEmailConfigurationDTO getPasswordExpiryEmailConfigDTO() {
    return passwordExpiryEmailConfigDTO;
  }
}
