/*
 * Removes unresolvable principals identified by a caller-supplied array of GUID strings. Every
 * string is parsed into a GUID before the whole list is handed to the
 * IdentitySourceCleanupController. The command returns no result, as hasReturnResult reports, and
 * copyResult only copies the input guids back from another instance. Parse failures become
 * INVALID_GUID argument errors, and not-found and privilege errors are rewrapped as command-layer
 * exceptions.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.iscleanup.IdentitySourceCleanupController;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.LinkedList;

/**
 * <pre>
 * Administrative command for deleting unresolvable principals from IMS database.
 *
 * </pre>
 * <br><br>
 *
 */
public class CleanUnresolvablePrincipalsCommand extends TargetableCommand {

  private static final long serialVersionUID = -7402797932533015847L;

  /**
   * GUID strings of the principals to clean up; at least one is needed before the command is
   * ready.
   */
  private String[] guids = null;

  @GUIDValidator
  public String[] getGuids() {
    return guids;
  }

  public void setGuids(String[] guids) {
    this.guids = guids;
  }

  @Override
  protected boolean isReadyToCallExecute() {
    if (guids == null || guids.length < 1) {
      return false;
    }
    return true;
  }

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    CleanUnresolvablePrincipalsCommand result = (CleanUnresolvablePrincipalsCommand) command;
    // Only the input array is copied, since the command produces no output of its own.
    this.setGuids(result.getGuids());
  }

  @Override
  protected boolean hasReturnResult() {
    return false;
  }

  @Override
  public void reset() {
    guids = null;
  }

  @Override
  public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget commandTarget) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException,
      SystemException {
    super.execute(commandTarget);
  }

  @Override
  protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
    Executive.performExecute(this);
  }

  private static final class Executive {

    public static void performExecute(CleanUnresolvablePrincipalsCommand command) throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException, CommandException, SystemException {
      IdentitySourceCleanupController identitySourceCleanupController = (IdentitySourceCleanupController) ComponentUtils.getBean("IdentitySourceCleanupController");

      try {
        // All strings are parsed before the cleanup call, so one bad GUID aborts the command
        // before any cleanup is requested.
        LinkedList<GUID> convertedGuids = new LinkedList<GUID>();
        for (String guid : command.guids) {
          convertedGuids.add(GUID.parse2(guid));
        }
        // The controller receives the parsed GUIDs in the same order as the input array.
        identitySourceCleanupController.cleanupUnresolvablePrincipals(convertedGuids);
      } catch (GUID.UnknownGUIDTypeException ugte) {
        // Only the parse error's message is kept, tagged with the INVALID_GUID code.
        throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
      } catch (com.rsa.common.DataNotFoundException dnfe) {
        throw new DataNotFoundException(dnfe);
      } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
        throw new InsufficientPrivilegeException(ipe);
      }
    }
  }

}
