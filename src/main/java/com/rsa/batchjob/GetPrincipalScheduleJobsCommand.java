/*
 * Fetches the schedule jobs of one principal, optionally filtered by category, through the
 * BatchJobProcessor bean without a transaction. After a caller sets principal (and optionally
 * category and basicDetails) and runs execute, performExecute parses the principal with
 * GUID.parse2 and stores the returned array in scheduleJobs. With basicDetails set, the batch job
 * held by each schedule job is swapped for a SimpleBatchJob built from it, while the ScheduleJob
 * objects themselves stay. copyResult moves the array over from another instance of this command.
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

final public class GetPrincipalScheduleJobsCommand extends TargetableCommand {

  private static final long serialVersionUID = -7495713600964272346L;

  private String principal;
  private String category;
  private ScheduleJob[] scheduleJobs;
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
  public void execute() throws InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute(cmdTarget);
  }

  @Override
  protected void performExecute() throws DataNotFoundException,
      InvalidArgumentException,InsufficientPrivilegeException {
    BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils
        .getBean("BatchJobProcessor");
    try {
      this.scheduleJobs = processor.getPrincipalScheduleJobs(GUID
          .parse2(this.principal),this.category);
      // The ScheduleJob objects from the processor are changed in place through setJob. The array
      // still holds the same schedule jobs, but each non-null getJob() now returns a
      // SimpleBatchJob, and a schedule job whose getJob() is null is left as is.
      if (basicDetails && this.scheduleJobs != null) {
        for (ScheduleJob job : scheduleJobs) {
          BatchJob bj = job.getJob();
          if (bj != null) {
            job.setJob(new SimpleBatchJob(bj));
          }
        }
      }
    } catch (com.rsa.common.DataNotFoundException dnfe){
      throw new DataNotFoundException(dnfe);
    } catch (com.rsa.common.InsufficientPrivilegeException ipe){
      throw new InsufficientPrivilegeException(ipe);
    } catch(GUID.UnknownGUIDTypeException ugte){
      throw new InvalidArgumentException(ugte.getMessage(),"INVALID_GUID");              
    }
  }

  @Override
  protected void copyResult(TargetableCommand tc) {
    GetPrincipalScheduleJobsCommand command = (GetPrincipalScheduleJobsCommand)tc;
    // Copies the array reference only, so both commands share the same ScheduleJob objects.
    this.scheduleJobs = command.scheduleJobs;
  }

  @Override
  protected boolean isReadyToCallExecute() {
    if (this.principal != null)
      return true;
    return false;
  }

  /**
   * basicDetails is not cleared, so a reused command keeps its last setting.
   */
  public void reset(){
    this.principal = null;
    this.scheduleJobs = null ;
    this.category = null;
  }

  public String getPrincipal() {
    return principal;
  }

  public void setPrincipal(String principal) {
    this.principal = principal;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public ScheduleJob[] getScheduleJobs() {
    return scheduleJobs;
  }

  public void setScheduleJobs(ScheduleJob[] scheduleJobs) {
    this.scheduleJobs = scheduleJobs;
  }

  public void setBasicDetails(boolean basicDetails) {
    this.basicDetails = basicDetails;
  }

  public boolean getBasicDetails() {
    return basicDetails;
  }

}
