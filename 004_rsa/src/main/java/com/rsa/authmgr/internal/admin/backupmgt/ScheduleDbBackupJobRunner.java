package com.rsa.authmgr.internal.admin.backupmgt;

/**
 * Schedule Db Backup Job Runner.
 */
public class ScheduleDbBackupJobRunner {
}
