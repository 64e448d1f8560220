/*
 * Fetches identity sources through getRTIdentitySources and converts each one to an
 * IdentitySourceDTO. When securityDomainGuid is set, the query is scoped to that security domain;
 * otherwise the unscoped call is used. Errors are rewrapped as command exceptions, and a malformed
 * domain GUID maps to INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

public final class GetRTIdentitySourcesCommand extends TargetableCommand {
  private static final long serialVersionUID = -6141884595834341092L;

  private IdentitySourceDTO[] identitySources = null;

  /**
   * Null selects the unscoped query; any non-null value is parsed as a GUID and scopes the query.
   */
  private String securityDomainGuid = null;

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public void execute() throws InvalidArgumentException,
      DataNotFoundException, CommandException, SystemException {
    super.execute();
  }

  public void execute(CommandTarget cmdTarget)
      throws InvalidArgumentException, DataNotFoundException, CommandException,
      SystemException {
    super.execute(cmdTarget);
  }

  protected void performExecute() throws InvalidArgumentException,
      DataNotFoundException {
    IdentitySource[] bizDTOs = (IdentitySource[]) null;

    try {
      // The result is cleared first so that a failed run leaves null behind rather than an earlier
      // result.
      this.identitySources = null;
      IdentitySourceAdministration identitySrcAdm = (IdentitySourceAdministration) ComponentUtils
          .getBean("IdentitySourceAdministration");

      if (securityDomainGuid == null) {
        bizDTOs = identitySrcAdm.getRTIdentitySources();
      } else {
        bizDTOs = identitySrcAdm.getRTIdentitySources(GUID
            .parse(securityDomainGuid));
      }
      // The conversion is index for index, so the output has the same length and order as bizDTOs;
      // an empty input gives an empty array.
      this.identitySources = new IdentitySourceDTO[bizDTOs.length];
      for (int i = 0; i < bizDTOs.length; i++) {
        this.identitySources[i] = Converter.convert(bizDTOs[i]);
      }
    } catch (com.rsa.common.DataNotFoundException dnfe) {
      throw new DataNotFoundException(dnfe);
    } catch (com.rsa.common.InvalidArgumentException iae) {
      throw new InvalidArgumentException(iae);
    } catch (GUID.UnknownGUIDTypeException ugex) {
      throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
    }
  }

  protected void copyResult(TargetableCommand tc) {
    // This cast throws ClassCastException if the other command is of a different class.
    GetRTIdentitySourcesCommand rslt = (GetRTIdentitySourcesCommand) tc;
    this.identitySources = rslt.getIdentitySources();
  }

  /**
   * Only the result is cleared; securityDomainGuid keeps its value across reset.
   */
  public void reset() {
    this.identitySources = null;
  }

  public void setSecurityDomainGuid(String guid) {
    securityDomainGuid = guid;
  }

  /**
   * @return security domain guid
   */
  public String getSecurityDomainGuid() {
    return securityDomainGuid;
  }
  
  /**
   * @return the identitySources
   */
  public IdentitySourceDTO[] getIdentitySources() {
    return identitySources;
  }

  /**
   * @param identitySources
   *          the identitySources to set
   */
  public void setIdentitySources(IdentitySourceDTO[] identitySources) {
    this.identitySources = identitySources;
  }
}
