package com.rsa.ims.batchjob;

/**
 * Launches batch jobs. Launcher may choose to launch asynchronously or
 * synchronously.
 */
public interface AsyncBatchJobLauncher
{
	/**
	 * Launches the batch job of given job instance id.
	 * 
	 * @param batchJobInstanceID
	 */
	void launch(String batchJobInstanceID);
}
