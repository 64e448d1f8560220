/*
 * Describes a serializable batch job for managing agents that carries name, IP and attribute
 * strings for its runner. Its category is fixed to "ManageAgents" at construction.
 * createBatchJobRunner fetches the runner component, names the job, attaches this object to it and
 * validates it on request before returning it.
 */
package com.rsa.authmgr.admin.agentmgt.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.Serializable;

public class ManageAgentsJobDto
extends BatchJob
implements Serializable {
   static final long serialVersionUID = -5924046423111955938L;
   private static TraceLog trace = TraceLog.getTraceLogger(ManageAgentsJobDto.class);
   private static final String MANAGE_AGENTS_BATCHJOB_CLASSNAME = "com.rsa.authmgr.internal.admin.agentmgt.impl.ManageAgentsBatchJobRunnerImpl";
   private String batchJobRunnerClassName = MANAGE_AGENTS_BATCHJOB_CLASSNAME;
   private String agentsName = null;
   private String agentsIp = null;
   private String agentsAttribute = null;
   
   public ManageAgentsJobDto() {
      // Calls the superclass setter directly, because this class's own setCategory override
      // ignores every call.
      super.setCategory("ManageAgents");
   }
   
   public String getAgentsAttribute() {
      return this.agentsAttribute;
   }

   public void setAgentsAttribute(String agentsAttribute) {
      this.agentsAttribute = agentsAttribute;
   }

   public String getAgentsName() {
      return this.agentsName;
   }

   public void setAgentsName(String agentsName) {
      this.agentsName = agentsName;
   }

   // The category is fixed in the constructor and cannot be changed.
   @Override
   public void setCategory(String category) {
   }

   public void setBatchJobRunnerClassName(String batchJobRunnerClassName) {
      this.batchJobRunnerClassName = batchJobRunnerClassName;
   }

   public String getBatchJobRunnerClassName() {
      return this.batchJobRunnerClassName;
   }

   @Override
   public BatchJobRunner createBatchJobRunner(boolean validate)
   throws InsufficientPrivilegeException, InvalidArgumentException {
      // The runner comes from the component lookup by bean name; the class-name field plays no
      // part here.
      BatchJobRunner bean = (BatchJobRunner)ComponentUtils.getBean("ManageAgentsBatchJobRunner");
      // Any exception while naming or attaching the job is logged as FATAL and swallowed, so the
      // runner is still returned and may have no job set.
      try {
         BatchJob job = this;
         job.setName("ManageAgents");
         bean.setBatchJob(job);
      } catch (Exception e) {
         trace.log(Level.FATAL, new StringBuilder().append("Manage Agents Batch Job could not be started: ").append(e.getMessage()).toString());
      }
      // Validation runs only when the caller asks for it, and after the job has been attached.
      if (validate) {
         bean.validate();
      }
      return bean;
   }

   @Override
   public String retrieveBatchJobRunnerClassName() {
      return MANAGE_AGENTS_BATCHJOB_CLASSNAME;
   }

   public String getAgentsIp() {
      return this.agentsIp;
   }

   public void setAgentsIp(String agentsIp) {
      this.agentsIp = agentsIp;
   }

   @Override
   public BatchJob.InstanceRestriction getInstanceRestriction() {
      return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
   }
}
