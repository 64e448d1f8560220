package com.rsa.ucm.internal.request;

/**
 * UCM Email History Administration: the operations that the credential manager's callers use.
 */
public interface UCMEmailHistoryAdministration {
    String getEmailBody(String arg0) throws com.rsa.ucm.common.ProcessingFailedException;}
