/*
 * Fetches the batch jobs of one principal, optionally limited to a category, through the
 * BatchJobProcessor bean without a transaction. A caller sets principal, and if wanted category
 * and basicDetails, then runs execute. performExecute parses the principal with GUID.parse2,
 * stores the returned array in batchJobs and, when basicDetails is set, swaps each job for a
 * SimpleBatchJob built from it. copyResult moves that array over from another instance of this
 * command, and getBatchJobs hands it out.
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

final public class GetPrincipalBatchJobsCommand extends TargetableCommand {

  private static final long serialVersionUID = -7795713600964272345L;

  private String principal;
  private String category;
  /**
   * Result of the last run; it stays null when the processor returns null.
   */
  private BatchJob[] batchJobs;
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
      InvalidArgumentException, InsufficientPrivilegeException {
    BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils
        .getBean("BatchJobProcessor");
    try {
      this.batchJobs = processor.getPrincipalBatchJobs(GUID
          .parse2(this.principal), this.category);
      // With basicDetails on, each non-null element is replaced in the same slot by new
      // SimpleBatchJob(element), and null slots stay null. So [A, null, B] becomes [Simple(A),
      // null, Simple(B)], and the array keeps its length.
      if (basicDetails && this.batchJobs != null) {
        for (int i = 0; i < batchJobs.length; i++) {
          if (this.batchJobs[i] != null) {
            this.batchJobs[i] = new SimpleBatchJob(batchJobs[i]);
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
    GetPrincipalBatchJobsCommand command = (GetPrincipalBatchJobsCommand)tc;
    // Shares the array reference with tc rather than copying its elements; a tc of another class
    // fails the cast with a ClassCastException.
    this.batchJobs = command.batchJobs;
  }

  @Override
  protected boolean isReadyToCallExecute() {
    if (this.principal != null)
      return true;
    return false;
  }

  /**
   * Clears the inputs and the result, but basicDetails keeps its value for the next run.
   */
  public void reset(){
    this.principal = null;
    this.batchJobs = null ;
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

  public BatchJob[] getBatchJobs() {
    return batchJobs;
  }

  public void setBatchJobs(BatchJob[] batchJobs) {
    this.batchJobs = batchJobs;
  }

  public void setBasicDetails(boolean basicDetails) {
    this.basicDetails = basicDetails;
  }
  
  public boolean getBasicDetails() {
    return basicDetails;
  }

}
