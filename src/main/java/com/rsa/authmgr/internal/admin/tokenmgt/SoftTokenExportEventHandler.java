/*
 * Callback contract for a bulk soft token export: reports each token's success or failure, decides
 * whether a failure may be handled so the export can continue, and signals cancellation.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.GUID;

public interface SoftTokenExportEventHandler {
    void tokenIssueSucceeded(GUID tokenGuid);
    void tokenIssueFailed(GUID tokenGuid);
    boolean canHandleTokenFailure(GUID tokenGuid, Exception cause);
    boolean isCancelRequested();
}
