/*
 * Holds constants only: a bean name and the names of two system-check jobs, one of them scheduled.
 */
package com.rsa.ims.criticalnotification;

public abstract interface SystemCheckNotificationBatchJobScheduler {
    public static final String BEAN_NAME = "SystemCheckNotificationBatchJobScheduler";
    public static final String SCHEDULED_SYSTEM_CHECK_JOB = "SCHEDULED_SYSTEM_CHECK_JOB";
    public static final String SYSTEM_CHECK_JOB = "SYSTEM_CHECK_JOB";
}
