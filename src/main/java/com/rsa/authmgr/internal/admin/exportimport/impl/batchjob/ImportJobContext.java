/*
 * Holds the token and user totals of an import, set once in the constructor, next to the runner
 * that the base AbstractJobContext keeps.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

public class ImportJobContext extends AbstractJobContext {
    public static boolean controlFlag = false;

	private final int totalTokens;

	private final int totalUsers;

	public ImportJobContext(AbstractBatchJobRunner aifbjr, int totalTokens,
			int totalUsers) {
		super(aifbjr);
		this.totalTokens = totalTokens;
		this.totalUsers = totalUsers;
	}

	public int getTotalTokens() {
		return totalTokens;
	}

	public int getTotalUsers() {
		return totalUsers;
	}
}
