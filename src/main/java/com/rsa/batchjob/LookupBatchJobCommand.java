/*
 * Looks up a single batch job by its id through the BatchJobProcessor bean, without a transaction.
 * A caller sets batchJobId and, if wanted, basicDetails, then runs execute. performExecute parses
 * the id with GUID.parse2 and stores what lookupBatchJob returns in batchJob; with basicDetails
 * on, it replaces that job with a SimpleBatchJob built from it. copyResult carries that result
 * over from another instance of this command.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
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

final public class LookupBatchJobCommand extends TargetableCommand {

  private static final long serialVersionUID = -3945658531026213433L;

  private String batchJobId;
  private BatchJob batchJob;
  /**
   * When true, a found job is returned as a SimpleBatchJob instead of the processor's own object;
   * reset does not clear it.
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
      this.batchJob = processor.lookupBatchJob(GUID.parse2(this.batchJobId));
      // The null check means a null lookup result stays null instead of being wrapped.
      if (basicDetails && batchJob != null) {
        this.batchJob = new SimpleBatchJob(batchJob);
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
    // Only a null id blocks execution; any other string goes on to GUID.parse2.
    if (this.batchJobId != null)
      return true;
    return false;
  }

@Override
protected void copyResult(TargetableCommand tc) {
    LookupBatchJobCommand abc = ((LookupBatchJobCommand)tc);
    // Takes only the result; batchJobId and basicDetails on this command keep the values they were
    // set to.
    this.batchJob = abc.batchJob;    
}

  public void reset(){
    // Nothing to reset at the moment.
  }

  public String getBatchJobId() {
    return batchJobId;
  }

  public void setBatchJobId(String batchJobId) {
    this.batchJobId = batchJobId;
  }

  public BatchJob getBatchJob() {
    return batchJob;
  }

  public void setBatchJob(BatchJob batchJob) {
    this.batchJob = batchJob;
  }

  public void setBasicDetails(boolean basicDetails) {
    this.basicDetails = basicDetails;
  }

  public boolean getBasicDetails() {
    return basicDetails;
  }

}
