/*
 * Deletes one schedule job by its id through the BatchJobProcessor bean. A caller sets
 * scheduleJobId, and forceDelete if wanted, and then calls one of the execute methods, which hand
 * off to the superclass. performExecute does the work: it parses the id with GUID.parse2 and turns
 * errors from com.rsa.common into the command exception types. The command keeps no result value.
 */
package com.rsa.batchjob;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

final public class DeleteScheduleJobCommand extends TargetableCommand {

  private static final long serialVersionUID = -3945658531026213422L;

  private String scheduleJobId = null;
  /**
   * Passed straight to deleteScheduleJob as its second argument; it defaults to false, and reset
   * leaves it unchanged.
   */
  private boolean forceDelete = false;

  /**
   * Needs Transaction.
   */
  @Override
  protected byte getTxOption() {
    return 1;
  }

  @Override
  public void execute() throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute(cmdTarget);
  }

  @Override
  protected void performExecute() throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException {
    BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
    // A SystemException is passed on as is. The three com.rsa.common exceptions are wrapped in the
    // command exceptions of the same name, and an id that GUID.parse2 cannot read becomes an
    // InvalidArgumentException with code INVALID_GUID.
    try {
      processor.deleteScheduleJob(GUID.parse2(this.scheduleJobId), this.forceDelete);
    } catch(SystemException se) {
      throw se;
    } catch(com.rsa.common.DataNotFoundException dne) {
      throw new DataNotFoundException(dne);
    } catch(com.rsa.common.InsufficientPrivilegeException ipe) {
      throw new InsufficientPrivilegeException(ipe);
    } catch(com.rsa.common.InvalidArgumentException iae) {
      throw new InvalidArgumentException(iae);
    } catch (GUID.UnknownGUIDTypeException ugex) {
      throw new InvalidArgumentException(ugex.getMessage(),"INVALID_GUID");
    }
  }

  @Override
  protected boolean isReadyToCallExecute() {
    // Only a null id blocks execution; any other string, empty ones included, goes on to
    // GUID.parse2 in performExecute.
    if (this.scheduleJobId != null)
      return true;
    return false;
  }

  public void reset(){
    // Nothing to reset at the moment.
  }

  public String getScheduleJobId() {
    return scheduleJobId;
  }

  public void setScheduleJobId(String scheduleJobId) {
    this.scheduleJobId = scheduleJobId;
  }

  public boolean isForceDelete() {
    return forceDelete;
  }

  public void setForceDelete(boolean forceDelete) {
    this.forceDelete = forceDelete;
  }
}
