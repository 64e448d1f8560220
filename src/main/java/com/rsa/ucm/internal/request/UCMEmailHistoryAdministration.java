package com.rsa.ucm.internal.request;

import com.rsa.ucm.internal.request.data.UCMEmailHistory;

/**
 * UCM Email History Administration: the operations that the credential manager's callers use.
 */
public interface UCMEmailHistoryAdministration {
    /**
     * Declares only ProcessingFailedException, while resendLastMail declares only
     * DataNotFoundException.
     */
    String getEmailBody(String arg0) throws com.rsa.ucm.common.ProcessingFailedException;

    /**
     * Sends the last mail of the given email history entry again, with the given comments.
     */
    void resendLastMail(UCMEmailHistory emailHistory, String comments) throws com.rsa.common.DataNotFoundException;}
