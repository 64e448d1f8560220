/*
 * Looks up a single schedule job by its id through the BatchJobProcessor bean, without a
 * transaction. A caller sets scheduleJobId, and basicDetails if wanted, then runs execute;
 * performExecute parses the id with GUID.parse2 and keeps the returned ScheduleJob. With
 * basicDetails on, the batch job inside that schedule job is swapped for a SimpleBatchJob built
 * from it. copyResult carries the result over from another instance of this command.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.batchjob.common.SimpleBatchJob;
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

final public class LookupScheduleJobCommand extends TargetableCommand {

  private static final long serialVersionUID = -3945658531026213436L;

  private String scheduleJobId;
  private ScheduleJob scheduleJob;
  /**
   * Read only by performExecute; reset leaves it as set.
   */
  private boolean basicDetails;

  @Override
  protected byte getTxOption() {
    return 0;
  }

  /**
   * Returns the command category. 
   */
  @Override
  protected byte getCmdCategory() {
    return 70;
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
    BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils
        .getBean("BatchJobProcessor");
    try {
      this.scheduleJob = processor.lookupScheduleJob(GUID
          .parse2(this.scheduleJobId));
      // Both null checks guard the swap: if the lookup result or its inner job is null, nothing is
      // replaced. The change is made on the returned ScheduleJob itself, not on a copy.
      if (basicDetails && this.scheduleJob != null) {
        BatchJob bj = scheduleJob.getJob();
        if (bj != null) {
          scheduleJob.setJob(new SimpleBatchJob(bj));
        }
      }
    } catch(SystemException se) {
      throw se;
    } catch(com.rsa.common.DataNotFoundException dne) {
      throw new DataNotFoundException(dne);
    } catch(com.rsa.common.InsufficientPrivilegeException ipe){
      throw new InsufficientPrivilegeException(ipe);
    } catch(GUID.UnknownGUIDTypeException ugex){
      throw new InvalidArgumentException(ugex.getMessage(),"INVALID_GUID");            
    }
  }

  @Override
  protected boolean isReadyToCallExecute() {
    // Only null is refused here; an empty or malformed id is left to GUID.parse2.
    if (this.scheduleJobId != null)
      return true;
    return false;
  }

  @Override
  protected void copyResult(TargetableCommand tc) {
    LookupScheduleJobCommand abc = ((LookupScheduleJobCommand)tc);
    // The ScheduleJob reference is shared with tc, not copied.
    this.scheduleJob = abc.scheduleJob;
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

  public ScheduleJob getScheduleJob() {
    return scheduleJob;
  }

  public void setScheduleJob(ScheduleJob scheduleJob) {
    this.scheduleJob = scheduleJob;
  }

  public void setBasicDetails(boolean basicDetails) {
    this.basicDetails = basicDetails;
  }

  public boolean getBasicDetails() {
    return basicDetails;
  }

}
