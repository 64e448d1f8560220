package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.List;

public interface SoftTokenExporter {

    List<SoftTokenDeviceInfo> getSupportedDevices();

    SoftTokenDeviceAdapter getAdapter(String deviceTypeName);

    /**
     *
     * @return list of tokens that can be issued
     */
    Token[] searchForIssuableTokens(Filter searchFilter, String orderBy, String granularity)
            throws InvalidArgumentException;

    /**
     *
     * @param tokens
     *            tokens to issue SDTID distribution files for
     * @param issuanceInfo
     *            information about the distribution files
     * @param eventHandler
     *            callback for reporting success/failure events of exporting individual tokens
     * @return guid for file containing distribution files
     */
    GUID issueBulkSdtidTokens(Token[] tokens, IssueSoftTokenRequest issuanceInfo, SoftTokenExportEventHandler eventHandler)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException,  DuplicateDataException;

    /**
     *
     * @param tokens
     *            tokens to issue CTKIP credentials for
     * @param issuanceInfo
     *            information about the distribution files
     * @param eventHandler
     *            callback for reporting success/failure events of exporting individual tokens
     * @return guid for file containing distribution files
     */
    GUID issueBulkCTKIPCredentials(Token[] tokens, DistributeSoftTokenRequest issuanceInfo, String distFormat,
            SoftTokenExportEventHandler eventHandler)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException;

    /**
     *
     * @param tokens
     *            tokens to issue TSF files for
     * @param eventHandler
     *            callback for reporting success/failure events of exporting individual tokens
     */
    GUID issueBulkTSF(Token[] tokens, DistributeSoftTokenRequest distributeSoftTokenRequest,
            SoftTokenExportEventHandler eventHandler) throws InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException, SystemException;

    /**
     * Retrieve the contents of a soft token file.
     *
     * @param tsfFileGuid
     *            guid of the file to retrieve contents for
     * @return the file contents
     * @throws InvalidArgumentException
     *             tsfFileGuid was null or was empty
     * @throws InsufficientPrivilegeException
     *             the requesting admin does not have permission to retrieve files
     * @throws DataNotFoundException
     *             no file with the given guid exists
     */
    FileData getSoftTokenFile(GUID tsfFileGuid) throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Deletes a soft token file.
     *
     * @param tsfFileGuid
     *            guid of the file that should be deleted
     * @throws InsufficientPrivilegeException
     *             the requesting admin does not have permission to delete files
     * @throws DataNotFoundException
     *             a file with the given guid does not exist
     */
    void deleteSoftTokenFile(GUID tsfFileGuid) throws InsufficientPrivilegeException, DataNotFoundException;

    SoftTokenDeviceType lookupAndValidateRequestedDeviceType(DistributeSoftTokenRequest request) throws InvalidArgumentException;

    SoftTokenProfile lookupAndValidateRequestedProfile(DistributeSoftTokenRequest request) throws InvalidArgumentException;
}
