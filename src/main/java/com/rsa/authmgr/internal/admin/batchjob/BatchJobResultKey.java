package com.rsa.authmgr.internal.admin.batchjob;

/**
 * Contains the types of data to be returned as part of a batch job result. Each of the key values points
 * to a value in the result attributes map.
 * <br><br>
 * The values can be the following, depending on what type of batch job is being run:
 * <ul>
 * <li>ISSUE_SUCCESS_COUNT - How many tokens have successfully been issued.</li>
 * <li>ISSUE_FAILURE_COUNT - How many tokens failed to be issued.</li>
 * <li>ISSUE_FILE_TYPE - The type of file that has been issued.</li>
 * <li>IMPORT_SUCCESS_COUNT - How many tokens have been successfully imported</li>
 * <li>IMPORT_DUP_IMPORT_COUNT - How many duplicate tokens have been imported</li>
 * <li>IMPORT_DUP_IGNORE_COUNT - How many duplicate tokens have been ignored</li>
 * <li>IMPORT_USERS_COUNT - How many users have been imported</li>
 * <li>IMPORT_DUP_USERS_COUNT - How many duplicate users have been imported</li>
 * <li>IMPORT_DUP_USERS_IGNORE_COUNT - How many duplicate users have had their imports ignored</li>
 * <li>IMPORT_USEREXT_IGNORE_COUNT - How many user extensions have had their import ignored</li>
 * <li>IMPORT_OTHER_TABLES_IGNORE_COUNT - How many items in other tables have had their import ignored</li>
 * <li>LICENSE_USER_COUNT - The number of users.</li>
 * <li>LICENSE_LAST_UPDATED - When the last update was done.</li>
 * <li>MIGRATION_JOB_FULL_TASK_LIST - A list of all the tasks in the migration job.</li>
 * <li>MIGRATION_JOB_STATUS - The status of the migration job.</li>
 * <li>MIGRATION_JOB_CURRENT_TASK_KEY - The i18n key of the current task.</li>
 * <li>MIGRATION_JOB_CURRENT_TASK_NAME - The name of the current task.</li>
 * <li>MIGRATION_JOB_TASK_PERCENT_COMPLETE - Percentage complete of the overall migration job. 
 * <li>MIGRATION_JOB_TASK_ROWS_PROCESSED - How many rows of data have been processed on the current task</li>
 * <li>MIGRATION_JOB_TASK_OUTPUT_LOG_FILE - The log file for the current task</li>
 * <li>MIGRATION_JOB_TASK_NUMBER - The current task that is running in the job</li>
 * <li>MIGRATION_JOB_TASK_TOTAL_NUMBER - The total number of tasks in the job</li>
 * <li>MIGRATION_JOB_TASK_START_DATE_TIME - Date time at which the current task started</li>
 * <li>MIGRATION_JOB_TASK_GENERATING_REPORT - Whether or not a report is being generated for the current task</li>
 * </ul>
 */
public class BatchJobResultKey
{
  /**
   * The total number of tokens that have successfully been issued on the token batch job..
   */
  public static final String ISSUE_SUCCESS_COUNT = "ISSUE_SUCCESS_COUNT";
  
  /**
   * The total number of tokens that failed to be issued on the token batch job..
   */
  public static final String ISSUE_FAILURE_COUNT = "ISSUE_FAILURE_COUNT";
  
  /**
   * The type of file that has been issued.
   */
  public static final String ISSUE_FILE_TYPE = "ISSUE_FILE_TYPE"; 
  
  /**
   * The total number of tokens that have been successfully imported..
   */
  public static final String IMPORT_SUCCESS_COUNT = "IMPORT_SUCCESS_COUNT";
  
  /**
   * The number of duplicate token serial numbers imported from the import file.. 
   */
  public static final String IMPORT_DUP_IMPORT_COUNT = "IMPORT_DUP_IMPORT_COUNT";
  
  /**
   * The number of duplicate token serial numbers ignored from the import file.. 
   */
  public static final String IMPORT_DUP_IGNORE_COUNT = "IMPORT_DUP_IGNORE_COUNT";
  
  /**
   * The number of users that have been imported from the user import batch job.. 
   */ 
  public static final String IMPORT_USERS_COUNT = "IMPORT_USERS_COUNT";
  
  /**
   * The number of duplicate users that have been imported from the user import batch job. 
   */
  public static final String IMPORT_DUP_USERS_COUNT = "IMPORT_DUP_USERS_COUNT";
  
  /**
   * The number of duplicate users that have been ignored from the user import batch job. 
   */
  public static final String IMPORT_DUP_USERS_IGNORE_COUNT = "IMPORT_DUP_USERS_IGNORE_COUNT";
  
  /**
   * The number of user extensions that have been ignored from the user import batch job. 
   */
  public static final String IMPORT_USEREXT_IGNORE_COUNT = "IMPORT_USEREXT_IGNORE_COUNT";

  /**
   * The number of items in other tables that have been ignored from the user import batch job. 
   */
  public static final String IMPORT_OTHER_TABLES_IGNORE_COUNT = "IMPORT_OTHER_TABLES_IGNORE_COUNT";

  /**
   * The number of users.
   */
  public static final String LICENSE_USER_COUNT = "LICENSE_USER_COUNT";
  
  /**
   * The date of the last update.
   */
  public static final String LICENSE_LAST_UPDATED = "LICENSE_LAST_UPDATED";
  
  /**
   * The status of the migration job.
   */
  public static final String MIGRATION_JOB_STATUS = "MIGRATION_JOB_STATUS";
  
  /**
   * The i18n key of the current task.
   */
  public static final String MIGRATION_JOB_CURRENT_TASK_KEY = "MIGRATION_JOB_CURRENT_TASK_KEY";
  
  /**
   * The name of the current task that's running.
   */
  public static final String MIGRATION_JOB_CURRENT_TASK_NAME = "MIGRATION_JOB_CURRENT_TASK_NAME";
  
  /**
   * The percentage complete of this overall migration job. 
   */
  public static final String MIGRATION_JOB_TASK_PERCENT_COMPLETE = "MIGRATION_JOB_TASK_PERCENT_COMPLETE";
  
  /**
   * How many rows of data have been processed on the current task.
   */
  public static final String MIGRATION_JOB_TASK_ROWS_PROCESSED = "MIGRATION_JOB_TASK_ROWS_PROCESSED";
  
  /**
   * The log file for the current task.
   */
  public static final String MIGRATION_JOB_TASK_OUTPUT_LOG_FILE = "MIGRATION_JOB_TASK_OUTPUT_LOG_FILE";
  
  /**
   * The current task that is running in the job.
   */
  public static final String MIGRATION_JOB_TASK_NUMBER = "MIGRATION_JOB_TASK_NUMBER";
  
  /**
   * The total number of tasks in this job.
   */
  public static final String MIGRATION_JOB_TASK_TOTAL_NUMBER = "MIGRATION_JOB_TASK_TOTAL_NUMBER";
  
  /**
   * Date time at which the current task started.
   */
  public static final String MIGRATION_JOB_TASK_START_DATE_TIME = "MIGRATION_JOB_TASK_START_DATE_TIME";

  /**
   * Whether or not the current task is generating a report.
   */
  public static final String MIGRATION_JOB_TASK_GENERATING_REPORT = "MIGRATION_JOB_TASK_GENERATING_REPORT";
  
  /**
   * A list of all the tasks in the migration job.
   */
  public static final String MIGRATION_JOB_FULL_TASK_LIST = "MIGRATION_JOB_FULL_TASK_LIST";
  
  /**
   * Global flag; not read by this class.
   */
  public static boolean initialized;
}
