/*
 * Looks up every group a principal belongs to within an identity source, including groups reached
 * through nesting, and keeps them as a GroupDTO array. Unlike the plain group command, it never
 * checks whether the source is internal and always takes the transitive path. Each group GUID is
 * looked up with a null source, and groups that are missing or that the caller may not read are
 * skipped. Failures from parsing or fetching the set are rewrapped as command exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Get the groups that a principal is a member of, including those that are
 * members by virtue of nesting.
 */
public final class GetPrincipalNestedGroupsCommand extends TargetableCommand {
  private static final long serialVersionUID = 8209160055140871344L;

  private String guid = null;
  private String identitySourceGuid = null;

  /**
   * Null until a run succeeds; after a successful run it is a possibly empty array.
   */
  private GroupDTO[] groups = null;

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public void execute() throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute();
  }

  public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute(cmdTarget);
  }

  protected void performExecute() throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException {
    GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
        .getBean("GroupAdministration");

    try {
      // Both GUIDs are parsed before any lookup, so a malformed value fails with INVALID_GUID
      // before the group service is queried.
      GUID identitySource = GUID.parse(identitySourceGuid);
      GUID principal = GUID.parse(guid);

        // Get the super groups {parents and ancestors}.
        Set<GUID> superGroups = groupAdmin.getAllGroupsPrincipalBelongsTo(identitySource, principal, false);
        
        // Sized to the set, but skipped groups make the final array shorter; for example, five
        // GUIDs with one missing and one denied yield three DTOs.
        ArrayList<GroupDTO> groupList = new ArrayList<GroupDTO>(superGroups.size());
        
        Group group = null;
        for (GUID grp : superGroups) {
        try {
          // The continue statements below keep the group left over from the previous iteration
          // from being added again when this lookup fails.
          group = groupAdmin.lookup(null,grp);
        } catch (com.rsa.common.DataNotFoundException e){
          continue;
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
          continue;
        }
        groupList.add(Converter.convert(group));
      }
      // A zero-length array argument makes toArray allocate an array exactly the list's size.
      this.groups = groupList.toArray(new GroupDTO[0]);
    } catch (com.rsa.common.DataNotFoundException dex) {
      throw new DataNotFoundException(dex);
    } catch (com.rsa.common.InsufficientPrivilegeException ipex) {
      throw new InsufficientPrivilegeException(ipex);
    }
    catch (GUID.UnknownGUIDTypeException ugex) {
      throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    }
  }

  protected void copyResult(TargetableCommand tc) {
    // This cast throws ClassCastException if the source command is of any other class.
    GetPrincipalNestedGroupsCommand results = (GetPrincipalNestedGroupsCommand) tc;

    this.groups = results.getGroups();
  }

  protected boolean hasReturnResult() {
    return true;
  }

  /**
   * Only presence is tested; GUID format errors appear only during execution.
   */
  protected boolean isReadyToCallExecute() {
    if (this.guid != null && this.identitySourceGuid != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears both inputs and the result, so the GUIDs must be set again before reuse.
   */
  public void reset() {
    this.guid = null;
    this.identitySourceGuid = null;
    this.groups = null;
  }

  /**
   * The principal GUID may not be null; the identity source GUID uses the annotation's default
   * settings.
   */
  @GUIDValidator(allowNull = false)
  public String getGuid() {
    return guid;
  }

  public void setGuid(String argPrincipalGuid) {
    this.guid = argPrincipalGuid;
  }

  @GUIDValidator
  public String getIdentitySourceGuid() {
    return identitySourceGuid;
  }

  public void setIdentitySourceGuid(String argIdentitySourceGuid) {
    this.identitySourceGuid = argIdentitySourceGuid;
  }

  public GroupDTO[] getGroups() {
    return groups;
  }

  public void setGroups(GroupDTO[] argGroups) {
    this.groups = argGroups;
  }
}
