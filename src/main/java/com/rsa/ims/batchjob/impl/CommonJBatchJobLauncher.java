/*
 * Launches batch jobs asynchronously: launch splits the incoming id into node and job parts, then
 * schedules a Worker holding the engine and job id on the WorkManager. Both setters must be called
 * before launch.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.AsyncBatchJobLauncher;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import commonj.work.WorkManager;

public final class CommonJBatchJobLauncher implements AsyncBatchJobLauncher
{
  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(CommonJBatchJobLauncher.class);

  private BatchJobTXEngine engine;
  private WorkManager workManager;

  public void setEngine(BatchJobTXEngine engine)
  {
    this.engine = engine;
  }

  public void setWorkManager(WorkManager workManager)
  {
    this.workManager = workManager;
  }

  @Override
  public void launch(String id)
  {
    // The processor hands over "nodeId:jobId".
    int separator = id.indexOf(':');
    // For "n1:42" the separator is 2, giving node "n1" and job "42"; with no colon indexOf gives
    // -1, so the node is empty and the whole id is the job.
    String nodeId = id.substring(0, Math.max(separator, 0));
    String jobId = id.substring(separator + 1);
    try
    {
      if (TRACE_LOG.isEnabled(Level.VERBOSE))
      {
        TRACE_LOG.log(Level.VERBOSE, "Launching batch job " + jobId + " on node " + nodeId);
      }

      workManager.schedule(new Worker(engine, jobId));

      if (TRACE_LOG.isEnabled(Level.VERBOSE))
      {
        TRACE_LOG.log(Level.VERBOSE, "Launched batch job " + jobId);
      }
    }
    catch (Exception e)
    {
      if (TRACE_LOG.isEnabled(Level.INFO))
      {
        TRACE_LOG.log(Level.INFO, "Failed to launch job " + jobId + " on node " + nodeId, e);
      }

      // Any failure, including an unset work manager, is logged, then rethrown wrapped so the
      // caller sees it.
      throw new SystemException("Failed to launch job " + jobId + " on node " + nodeId, e);
    }
  }
}
