package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.authmgr.admin.exportimport.ExportInfoDTO;
import com.rsa.authmgr.admin.exportimport.ImportInfoDTO;
import com.rsa.authmgr.admin.exportimport.PreImportInfoDTO;
import com.rsa.authmgr.internal.admin.exportimport.impl.batchjob.ExportJobContext;
import com.rsa.authmgr.internal.admin.exportimport.impl.batchjob.ImportJobContext;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

public interface ExportImportManager {
    /**
     * Name the implementation is registered under; callers look it up by this string.
     */
    public static final String BEAN_NAME = "ExportImportManager";

    /**
     * Exports data based on various filter criteria. Also writes data into file. 
     * Filters are applied on multiple objects and data is filtered based on that.
     * Filter is generalized and contains the <att,op,value> parameters.
     * For an object X if the attribute is Y and has an operator O and value V then it evaluates <v> O X.Y.
     * This way any attribute can be compared against the value.
     * Currently following objects can be filtered
     * 1. User
     * 2. Token
     * 
     * Export behavior is as follows
     * 
     * 1. Full scope and no query criteria : This results in complete export of all users and tokens. This is the default behavior
     * 2. Full scope with query critria : The results will be a filtered export.
     * 3. Scoped to groups and no query criteria: This results in complete export of all users and tokens of member groups
     * 4. Scoped to groups and with query criteria: The results will be a filtered export of objects in the groups.
     * 
     * @param requestorPrincipalGuid 
     * @param exportAllFlag
     * @param SMSGuids
     * @param userChallenge
     * @param jobContext
     * @param isJob : true if invoked to run as a job
     * @return 
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws FileIOException 
     * @throws EncryptionException 
     */
    ExportInfoDTO exportUsersAndTokensToFile(GUID requestorPrincipalGuid, boolean exportAllFlag, GUID[][] SMSGuids,
            byte[] userChallenge, ExportJobContext jobContext, boolean isJob) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, FileIOException, EncryptionException;

    /**
     * Exports tokens to a secure file based on various filter criteria. Also writes data into file. 
     * Filters are applied on multiple objects and data is filtered based on that.
     * Filter is generalized and contains the <att,op,value> parameters.
     * For an object X if the attribute is Y and has an operator O and value V then it evaluates <v> O X.Y.
     * This way any attribute can be compared against the value.
     * Currently following objects can be filtered
     * 1. User
     * 2. Token
     * 
     * Export behavior is as follows
     * 
     * 1. Full scope and no query criteria : This results in complete export of all tokens. This is the default behavior
     * 2. Full scope and no query criteria and token profile selection : This results in complete export of all tokens of specified token profiles
     * 3. Full scope and  query criteria and token profile selection : This results in a query based filtered export of all tokens of specified token profiles
     * 
     * @param requestorPrincipalGuid 
     * @param exportAllFlag
     * @param filter criteria used to filter tokens
     * @param userChallenge
     * @param jobContext
     * @return 
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws FileIOException 
     * @throws EncryptionException 
     */
    ExportInfoDTO exportTokensToFile(GUID requestorPrincipalGuid, boolean exportAllFlag, Filter filter,
            byte[] userChallenge, ExportJobContext jobContext) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, FileIOException, EncryptionException;

    /**
     * Imports Tokens from a file. 
     * It checks for the following and adds them if not available
     * 1. Delivery mechanisms
     * 2. Device Type
     * 3. Internal Groups (However, External Groups need to be ignored)
     * 4. Once tokens are created link them to users (if any)
     * @param fileGuid
     * @param requestorPrincipalGuid
     * @param SMSGuids
     * @param exportAllFlag
     * @param jobContext
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws EncryptionException
     * @throws FileIOException
     */
    ImportInfoDTO importDataFromFile(GUID fileGuid, GUID requestorPrincipalGuid, GUID[][] SMSGuids, boolean exportAllFlag, ImportJobContext jobContext)
            throws InvalidArgumentException, InsufficientPrivilegeException, EncryptionException, FileIOException;

    /**
     * This verifies the import file and fetches the data required for import. 
     * e.g. Delivery methods etc to be associated with tokens
     * @param fileGuid
     * @return
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws EncryptionException
     * @throws FileIOException
     */
    PreImportInfoDTO verifyImportFileAndFetchPreImportData(GUID fileGuid) throws InvalidArgumentException,
            InsufficientPrivilegeException, EncryptionException, FileIOException;

    /**
     * This generates Exports security package for secure export
     * The package contains encoded encryption key and hmac related parameters
     * 
     * @return encodedHMACEncryptionKey
     * @throws InsufficientPrivilegeException
     */
    byte[] generateExportSecurityPackage() throws InsufficientPrivilegeException;

}
