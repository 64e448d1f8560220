/*
 * Finds the principals whose login UID matches loginuid and, for those whose identity source has
 * the requested srcType, records the source's URL and the principal's GUID. The steps run in a
 * fixed order: srcType is validated first, then the trusted search runs, and then each match's
 * identity source is looked up and filtered. urls and guids are filled in step, so the entries at
 * the same index describe the same principal. Any failure while processing one match aborts the
 * whole run.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

public final class GetPrincipalURLCommand extends TargetableCommand {
  private static final long serialVersionUID = -1;

  private String loginuid = null;
  private String[] urls = null;
  private String[] guids = null;
  /**
   * A value of -1 is not in the accepted set checked by validateSrcType, so execution fails with
   * INVALID_SRC_TYPE until setSrcType supplies an accepted value; reset restores -1.
   */
  private int srcType = -1;

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public void execute() throws DataNotFoundException, InvalidArgumentException,
      InsufficientPrivilegeException, CommandException, SystemException {
    super.execute();
  }

  public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
      InvalidArgumentException, InsufficientPrivilegeException,
      CommandException, SystemException {
    super.execute(cmdTarget);
  }

  protected void performExecute() throws DataNotFoundException,
      InvalidArgumentException, InsufficientPrivilegeException {
    Principal[] potentialUsers = (Principal[]) null;
    PrincipalAdministration princAdmin = (PrincipalAdministration) ComponentUtils
        .getBean("PrincipalAdministration");

    IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) ComponentUtils
        .getBean("IdentitySourceAdministration");

    ArrayList<String> urlList = new ArrayList<String>();
    ArrayList<String> guidList = new ArrayList<String>();

    // validate the srcType
    validateSrcType();
    // Validation runs before this search, so an unacceptable srcType never triggers a user lookup.
    try {
      potentialUsers = princAdmin.trustedSearchByUID(loginuid, false);
    } catch (com.rsa.common.DataNotFoundException dnfe) {
      throw new DataNotFoundException(dnfe);
    }
    // A search that finds no principals leaves both lists empty, so both result arrays have zero
    // length.
    for (int i = 0; i < potentialUsers.length; i++) {
      try {
        IdentitySourceDTO identitySource = Converter
            .convert(identitySourceAdmin.lookup(potentialUsers[i]
                .getIdentitySource()));

        /* This will return us all the user instances of the srctype */
        if (identitySource.getSrcType() == srcType) {
          // The DTO holds the GUID as a string, so it is parsed back into a GUID for the URL
          // lookup.
          GUID key = GUID.parse(identitySource.getGuid());
          // The URL and the GUID are appended together, which keeps the two lists the same length
          // and aligned by index.
          urlList.add(identitySourceAdmin.getIdentitySourceUrl(key));
          guidList.add(potentialUsers[i].getGuid().getId());
        }
      } catch (com.rsa.common.InsufficientPrivilegeException e) {
        throw new InsufficientPrivilegeException(e);
      } catch (com.rsa.common.DataNotFoundException dnfe) {
        throw new DataNotFoundException(dnfe);
      } catch (com.rsa.common.InvalidArgumentException e) {
        throw new InvalidArgumentException(e);
      } catch (GUID.UnknownGUIDTypeException exc) {
        throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
      }
    }
    // The fields are assigned only after the loop ends, so a run that throws partway leaves urls
    // and guids as they were before the run.
    urls = urlList.toArray(new String[urlList.size()]);
    guids = guidList.toArray(new String[guidList.size()]);
  }

  protected void copyResult(TargetableCommand tc) {
    GetPrincipalURLCommand command = (GetPrincipalURLCommand) tc;

    // The arrays are shared with the other command rather than copied.
    this.urls = command.urls;
    this.guids = command.guids;
  }

  /**
   * Only loginuid is required here; srcType is checked later, inside performExecute.
   */
  protected boolean isReadyToCallExecute() {
    if (this.loginuid != null) {
      return true;
    } else {
      return false;
    }
  }

  public void reset() {
    this.urls = null;
    this.loginuid = null;
    this.guids = null;
    this.srcType = -1;
  }

  public String[] getUrls() {
    return urls;
  }

  public void setUrls(String[] urls) {
    this.urls = urls;
  }

  public int getSrcType() {
    return srcType;
  }

  public void setSrcType(int srcType) {
    this.srcType = srcType;
  }

  /**
   * The login UID must be non-null and between 1 and 255 characters long.
   */
  @NullValidator
  @StringValidator(maximumLength = 255, minimumLength = 1)
  public String getLoginuid() {
    return loginuid;
  }

  public void setLoginuid(String loginuid) {
    this.loginuid = loginuid;
  }

  public String[] getGuids() {
    return guids;
  }

  public void setGuids(String[] guids) {
    this.guids = guids;
  }

  private void validateSrcType() throws InvalidArgumentException {
    // Exactly nine srcType values are accepted; any other value, including the default -1, is
    // rejected before any search.
    if ((srcType != 0)
        && (srcType != 2)
        && (srcType != 1)
        && (srcType != 13)
        && (srcType != 10)
        && (srcType != 14)
        && (srcType != 12)
        && (srcType != 11)
        && (srcType != 3)) {
      throw new InvalidArgumentException("Invalid Indentity Source Type",
          "INVALID_SRC_TYPE");
    }
  }
}
