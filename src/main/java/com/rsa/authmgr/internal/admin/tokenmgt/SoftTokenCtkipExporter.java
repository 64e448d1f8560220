/*
 * Issues CTKIP credentials for a set of tokens and returns a GUID. It uses a distribute request
 * and a generation key, and it takes a SoftTokenExportEventHandler, the callback interface that
 * IssueSoftTokensBatchJobRunner implements to count each token's success or failure and track
 * cancellation.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

public abstract interface SoftTokenCtkipExporter
{
  public abstract GUID issueCTKIPCredentials(Token[] tokens, DistributeSoftTokenRequest distributeSoftTokenRequest, String generationKey, SoftTokenExportEventHandler handler)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException, DuplicateDataException;
}
