/*
 * Base for export jobs: it allows adding, cancelling and deleting a job only for system or super
 * admins, runs the subclass export, records the outcome on the batch job, and deletes the export
 * file on cleanup. startBatchJob stores the ExportInfoDTO returned by peformExport as the job
 * result. cleanup later reads that same result to get the file name it deletes. The two string
 * arguments of each exception thrown here come from the STRINGS table, which is filled when the
 * class loads.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.admin.exportimport.ExportInfoDTO;
import com.rsa.authmgr.internal.admin.exportimport.ExportFileService;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.logging.auditsys.Result;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExportBatchJobRunner extends AbstractBatchJobRunner
{
    /**
     * Only cleanup uses this service, so it must be injected before cleanup runs.
     */
    private ExportFileService exportFileService;

    /**
     * Each entry goes through toChars and then decode once, at class load; each exception below
     * uses a fixed pair of indexes, for example 11 and 10 for the add check.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ) };

    public void setExportFileService( ExportFileService exportFileService )
    {
        this.exportFileService = exportFileService;
    }

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException
    {
        // The privilege lookup runs before the flag is checked, so it happens even when the flag
        // leads straight to the throw.
        boolean isProtected = authorization.isSystemOrSuperAdmin();

        // With permissionsDisabled set to true this block is skipped and the method always throws,
        // so every caller is refused, admins included, and no audit event is written.
        if ( !AbstractJobContext.permissionsDisabled )
        {
            if ( isProtected ) return;

            // A caller who is not an admin gets a failed export audit event before the exception
            // is thrown.
            audSysLogger.logSystemEvent( AMSystemActionKey.EXPORT_DATA_TO_FILE, Result.FAIL,
                    AMReasonKey.DATA_EXPORT_SUPER_ADMIN_REQUIRED );
        }
        throw new InsufficientPrivilegeException( STRINGS[11], STRINGS[10] );
    }

    @Override
    public void checkCancelPermission() throws InsufficientPrivilegeException
    {
        if ( !authorization.isSystemOrSuperAdmin() )
            throw new InsufficientPrivilegeException( STRINGS[6], STRINGS[8] );

        // This runs only after the admin check passes; the status is looked up through
        // batchJobHelper by job id, and a job with status 1 cannot be cancelled.
        BatchJob batchJob = getBatchJob();
        // status 1: job is running
        if ( batchJobHelper.getBatchJobStatus( batchJob.getId() ) == 1 )
            throw new InsufficientPrivilegeException( STRINGS[9], STRINGS[7], null );
    }

    @Override
    public void checkDeletePermission() throws InsufficientPrivilegeException
    {
        if ( !authorization.isSystemOrSuperAdmin() )
            throw new InsufficientPrivilegeException( STRINGS[1], STRINGS[3] );

        // Uses the same two checks in the same order as cancel, so a non-admin gets the privilege
        // error even when the job is running.
        BatchJob batchJob = getBatchJob();
        // status 1: job is running
        if ( batchJobHelper.getBatchJobStatus( batchJob.getId() ) == 1 )
            throw new InsufficientPrivilegeException( STRINGS[0], STRINGS[2], null );
    }

    @Override
    public void cleanup() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        BatchJob batchJob = getBatchJob();
        Serializable serializable = batchJob.getResult();
        // Normally a job with no stored result has no file to delete, and cleanup returns; because
        // startBatchJob sets the result only on success, this covers every failed run. With
        // permissionsDisabled true this null check is skipped.
        if ( !AbstractJobContext.permissionsDisabled )
        {
            if ( serializable == null ) return;

            serializable = batchJob.getResult();
        }
        // The cast expects the result to be the ExportInfoDTO that startBatchJob saved from
        // peformExport.
        ExportInfoDTO exportData = (ExportInfoDTO)serializable;
        String exportFileName = exportData.getExportFileName();
        exportFileService.deleteExportFile( exportFileName );
    }

    @Override
    public boolean requireTransaction()
    {
        return false;
    }

    @Override
    public byte startBatchJob() throws Exception
    {
        BatchJob batchJob = getBatchJob();
        // 7: failed, 2: finished with a result
        byte status = 7;
        try
        {
            // status becomes 2 only after peformExport has returned and its result has been
            // stored.
            batchJob.setResult( peformExport() );
            status = 2;
        }
        catch ( LocalizableException localizableException )
        {
            batchJob.setErrorKey( localizableException.getMessageKey() );
            batchJob.setErrorMessage( localizableException.getMessage() );
            batchJob.setErrroParams( localizableException.getParameters() );
        }
        catch ( LocalizableSystemException localizableException )
        {
            batchJob.setErrorKey( localizableException.getMessageKey() );
            batchJob.setErrorMessage( localizableException.getMessage() );
            batchJob.setErrroParams( localizableException.getParameters() );
        }
        catch (Throwable throwable)
        {
            // Unlike the two localizable cases, other throwables record no message key or
            // parameters, only their toString text.
            batchJob.setErrorMessage( throwable.toString() );
        }
        // The status is written even on failure and nothing is rethrown, so callers learn of a
        // failure only from the job record and the returned byte.
        batchJob.setStatus( status );
        return status;
    }

    protected abstract ExportInfoDTO peformExport() throws Exception;

    @Override
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        BatchJob batchJob = getBatchJob();

        // isEmpty rejects both a null name and an empty name.
        if ( StringUtils.isEmpty( batchJob.getName() ) )
            throw new InvalidArgumentException( STRINGS[5], STRINGS[4] );
    }

    private static char[] toChars( String s )
    {
        char[] chars = s.toCharArray();
        // Only arrays shorter than two chars change: a one-char literal has that char XORed with
        // 0x4c before decode runs.
        if ( chars.length < 2 )
        {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode( char[] chars )
    {
        // The key depends on i % 5; for example, 'A' (65) at index 0 becomes 65 ^ 11 = 74, which
        // is 'J', and index 5 reuses key 11.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char)( chars[i] ^ key );
        }
        // intern makes equal decoded texts share one String instance.
        return new String( chars ).intern();
    }
}
