/*
 * No-op export event handler that ignores issue results, declines every token failure and never
 * reports a cancel request.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.GUID;

public class DummySoftTokenExportEventHandler implements SoftTokenExportEventHandler {

	/**
	 * Holds no state, so one shared instance can serve every caller.
	 */
	public static final SoftTokenExportEventHandler INSTANCE = new DummySoftTokenExportEventHandler();

	@Override
	public void tokenIssueSucceeded(GUID userId) {
		// do nothing
	}

	@Override
	public void tokenIssueFailed(GUID userId) {
		// do nothing
	}

	@Override
	public boolean canHandleTokenFailure(GUID tokenId, Exception failTokenException) {
		return false;
	}

	@Override
	public boolean isCancelRequested() {
		return false;
	}
}
