/*
 * Looks up the groups that one principal belongs to within one identity source and keeps them as a
 * GroupDTO array. Both GUID strings are parsed first, and the identity source is then looked up to
 * choose a path. For a non-internal source, only the groups returned by
 * getMemberOfGroupsForPrincipal are fetched, each looked up in that same source. For an internal
 * source, every group the principal belongs to, parents and ancestors included, is fetched and
 * looked up with a null source. Lower-level exceptions are rewrapped as command exceptions, and
 * the result stays in groups until copyResult, setGroups or reset replaces it.
 */
package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.IdentitySourceDTO;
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
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Get the groups that a principal is a member of
 */
public final class GetPrincipalGroupsCommand extends TargetableCommand {
  private static final long serialVersionUID = -1539439402846624510L;

  private String guid = null;
  private String identitySourceGuid = null;

  /**
   * Null until a run succeeds; after a successful run it is a possibly empty array, never null.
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
      // Parsing happens inside the try so that a malformed GUID surfaces as an
      // InvalidArgumentException with code INVALID_GUID, not as an unchecked failure.
      GUID identitySource = GUID.parse(identitySourceGuid);
      GUID principal = GUID.parse(guid);

      IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) 
      ComponentUtils.getBean("IdentitySourceAdministration");
      // If the identity source itself cannot be found, the DataNotFoundException escapes to the
      // outer handler and the whole command fails, unlike the per-group misses handled below.
      IdentitySourceDTO identitySourceDTO = Converter.convert(isAdmin.lookup(identitySource));

      if (!identitySourceDTO.isInternal()){
        GUID[] gguids = groupAdmin.getMemberOfGroupsForPrincipal(
            identitySource, principal, false);
        // Groups the caller may not read are dropped, so the result can be shorter than gguids;
        // for example, three GUIDs with one denied yield two DTOs.
        ArrayList<GroupDTO> groupList = new ArrayList<GroupDTO>(gguids.length);
        for (int i=0;i<gguids.length;i++) {
          try {
            // Only an access denial is swallowed here; a DataNotFoundException for a single group
            // is not caught in the loop and aborts the whole command.
            groupList.add(Converter.convert(groupAdmin.lookup(identitySource, gguids[i])));
          } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // don't add the group to the list of groups this principal
            // is a member of
          }
        }
        // A zero-length array argument makes toArray allocate an array exactly the list's size.
        this.groups = groupList.toArray(new GroupDTO[0]);
      } else {
          // Get the super groups {parents and ancestors}.
          Set<GUID> superGroups = groupAdmin.getAllGroupsPrincipalBelongsTo(identitySource, principal, false);
          
          ArrayList<GroupDTO> groupList = new ArrayList<GroupDTO>(superGroups.size());
          
          Group group = null;
          for (GUID grp : superGroups) {
          try {
            // Both a missing group and a denied one skip to the next GUID. Because group is
            // declared outside the loop, the continue is what keeps the previous iteration's group
            // from being converted and added a second time.
            group = groupAdmin.lookup(null,grp);
          } catch (com.rsa.common.DataNotFoundException e){
            continue;
          } catch (com.rsa.common.InsufficientPrivilegeException e) {
            continue;
          }
          groupList.add(Converter.convert(group));
        }
        this.groups = groupList.toArray(new GroupDTO[0]);
      }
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
    // The other command must be of this same class; any other TargetableCommand makes this cast
    // throw ClassCastException.
    GetPrincipalGroupsCommand results = (GetPrincipalGroupsCommand) tc;

    this.groups = results.getGroups();
  }

  protected boolean hasReturnResult() {
    return true;
  }

  /**
   * Only presence is checked here; the GUID format is checked later, when performExecute parses
   * the strings.
   */
  protected boolean isReadyToCallExecute() {
    if (this.guid != null && this.identitySourceGuid != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears the inputs as well as the result, so both GUIDs must be set again before the next run.
   */
  public void reset() {
    this.guid = null;
    this.identitySourceGuid = null;
    this.groups = null;
  }

  /**
   * The principal GUID is marked as not allowing null, while the identity source GUID below relies
   * on the annotation's default settings.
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
