package com.rsa.ucm.request.data;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

/**
 * This is a Data Transfer Object for the Bulk UCM Request job.
 * It uses the {@link BulkUCMRequestJobRunner} for loading UCM requests.
 * 
 * 
 * @see BatchJob
 * @see BulkUCMRequestJobRunner
 */
public final class BulkUCMRequestDTO extends BatchJob implements Serializable
{
   /**
    * The serial version UID used in serialization.
    */
   private static final long serialVersionUID = 508088294532108834L;

   /**
    * The name of the Batchjob job runner class
    */
   private static final String BATCH_JOB_RUNNER_CLASS_NAME = "com.rsa.ucm.internal.request.BulkUCMRequestJobRunner";
   
   /**
    *  The default category name of this job.
    */
   public static final String DEFAULT_CATEGORY_NAME = "UCM Requests";
   
   /**
    * The default job name of this job.
    */
   public static final String DEFAULT_BULK_TOKEN_REQUESTS_JOBNAME = "UCM Requests";

   /**
    * The name of file data comes from.
    */
   private String fileName = null;
   
   /**
    * Job Type of the job, either securitydomain or identitysource or both.
    */
   private String jobType = null;

   /**
    * Log file name
    */
   private String logFileName = null;
   
   /**
    * The delivery method for one time tokens.
    */
   private String ottDeliveryMethod = null;
   
   /**
    * Returns the runner's fully qualified class name as a string, so renaming or moving the runner
    * only breaks this constant.
    */
   @Override
   public String retrieveBatchJobRunnerClassName()
   {
      return BATCH_JOB_RUNNER_CLASS_NAME;
   }

   public String getFileName()
   {
      return this.fileName;
   }

   /**
    * @return the jobType
    */
   public String getJobType()
   {
      return jobType;
   }

   /**
    * @return the logFileName
    */
   public String getLogFileName()
   {
      return logFileName;
   }

   /**
    * @return the ottDeliveryMethod
    */
   public String getOttDeliveryMethod()
   {
      return ottDeliveryMethod;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   /**
    * @param jobType the jobType to set
    */
   public void setJobType(String jobType)
   {
      this.jobType = jobType;
   }

   /**
    * @param logFileName the logFileName to set
    */
   public void setLogFileName(String logFileName)
   {
      this.logFileName = logFileName;
   }

   /**
    * @param ottDeliveryMethod the ottDeliveryMethod to set
    */
   public void setOttDeliveryMethod(String ottDeliveryMethod)
   {
      this.ottDeliveryMethod = ottDeliveryMethod;
   }

   /**
    * Presets the job labels; the job name and the category are both "UCM Requests".
    */
   public BulkUCMRequestDTO()
   {
      //Set the default values.
      this.setName(DEFAULT_BULK_TOKEN_REQUESTS_JOBNAME);
      this.setDescription("Loading Bulk UCM Requests");
      this.setCategory(DEFAULT_CATEGORY_NAME);
   }
   
   /**
    * Restricts the job to the primary instance, as the archive job does.
    */
   @Override
   public BatchJob.InstanceRestriction getInstanceRestriction()
   {
      return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
   }
}
