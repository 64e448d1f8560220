package com.rsa.ucm.request.data;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;
import java.util.Date;

/**
 * This is a Data Transfer Object for the ArchiveUCMRequestDTO job. This
 * Batchjob job archives UCM requests to a file.
 * It uses the {@link ArchiveUCMRequestJobRunner} for export.
 * 
 * 
 * @see BatchJob
 * @see ArchiveUCMRequestJobRunner
 */
public final class ArchiveUCMRequestDTO extends BatchJob implements Serializable
{
   /**
    * The serial version UID used in serialization.
    */
   private static final long serialVersionUID = 7696695747739147133L;

   /**
    * The name of the Batchjob job runner class
    */
   private static final String BATCH_JOB_RUNNER_CLASS_NAME = "com.rsa.ucm.internal.request.ArchiveUCMRequestJobRunner";
   
   /**
    *  The default category name of this job.
    */
   public static final String DEFAULT_CATEGORY_NAME = "Archive UCM Requests";
   
   /**
    * The default job name of this job.
    */
   public static final String DEFAULT_ARCHIVE_REQUESTS_JOBNAME = "Archive UCM Requests";
   
   /**
    * The full path name of the file to be created.
    */
   private String fileName;
   
   /**
    * The path of the directory.
    */
   private String directoryPath;
   
   /**
    * The from date of the creation date of the requests that needs to be archived
    */
   private Date fromDate;
   
   /**
    * The to date of the creation date of the requests that needs to be archived
    */
   private Date toDate;
   
   /**
    * The flag to delete the requests after the archive is complete.
    */
   private boolean deleteAfterExport; 
   
   /**
    * It hold the enum type of Archive job option is choosen
    */
   private String archiveOption;
   
   /**
    * job type-security domain, identity source or both.
    */
   private String jobType;

   
   /**
    * Returns the runner's fully qualified class name as a string, so the runner class is never
    * referenced at compile time and renaming or moving it only breaks this constant.
    */
   @Override
   public String retrieveBatchJobRunnerClassName()
   {
      return BATCH_JOB_RUNNER_CLASS_NAME;
   }

   /**
    * Full path of the archive file to create; the DTO does not check that it lies inside
    * directoryPath.
    */
   public String getFileName()
   {
      return fileName;
   }

   /**
    * Directory path as set by the caller; no normalisation or existence check happens here.
    */
   public String getDirectoryPath()
   {
      return directoryPath;
   }

   /**
    * @return the fromDate
    */
   public Date getFromDate()
   {
      // Start of the creation date range; no check here that it is not after toDate.
      return fromDate;
   }

   /**
    * @return the toDate
    */
   public Date getToDate()
   {
      // End of the creation date range; null is stored and returned as given.
      return toDate;
   }

   /**
    * @return the deleteAfterExport
    */
   public boolean getDeleteAfterExport()
   {
      // When true, the requests are to be deleted once the export completes, so a failed export
      // must not be treated as complete.
      return deleteAfterExport;
   }

   public String getJobType()
   {
      return jobType;
   }
   
   /**
    * @return the archiveOption
    */
   public String getArchiveOption()
   {
      // Stored as a plain string although it names an enum option, so a misspelt value is only
      // noticed by whatever reads it.
      return archiveOption;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   public void setDirectoryPath(String directoryPath)
   {
      this.directoryPath = directoryPath;
   }

   /**
    * @param fromDate the fromDate to set
    */
   public void setFromDate(Date fromDate)
   {
      this.fromDate = fromDate;
   }

   /**
    * @param toDate the toDate to set
    */
   public void setToDate(Date toDate)
   {
      this.toDate = toDate;
   }

   /**
    * @param deleteAfterExport the deleteAfterExport to set
    */
   public void setDeleteAfterExport(boolean deleteAfterExport)
   {
      this.deleteAfterExport = deleteAfterExport;
   }

   /**
    * @param archiveOption the archiveOption to set
    */
   public void setArchiveOption(String archiveOption)
   {
      this.archiveOption = archiveOption;
   }

   public void setJobType(String jobType)
   {
      this.jobType = jobType;
   }

   /**
    * Presets name, description and category so a job created with no further setup still carries
    * these labels; the description reuses the bulk load wording.
    */
   public ArchiveUCMRequestDTO()
   {
      this.setName(DEFAULT_ARCHIVE_REQUESTS_JOBNAME);
      this.setDescription("Loading Bulk UCM Requests");
      this.setCategory(DEFAULT_CATEGORY_NAME);
   }
   
   /**
    * Restricts the job to the primary instance.
    */
   @Override
   public BatchJob.InstanceRestriction getInstanceRestriction()
   {
      return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
   }
}
