/*
 * A Runnable that passes its fixed job id to the engine's execute each time it runs.
 */
package com.rsa.ims.batchjob.impl;

class JobRunner implements Runnable
{
  private String jobId;
  private BatchJobTXEngine engine;

  public JobRunner(String jobId, BatchJobTXEngine engine)
  {
    this.jobId = jobId;
    this.engine = engine;
  }

  public void run()
  {
    engine.execute(jobId);
  }
}
