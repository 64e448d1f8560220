/*
 * Base for import jobs: it allows adding, cancelling and deleting a job only for system or super
 * admins, runs the subclass import, and records the outcome on the batch job. startBatchJob stores
 * the ImportInfoDTO from peformImport as the job result and sets the status to 2 on success or 7
 * on any failure. Unlike the export base, cleanup here does nothing. The STRINGS table supplies
 * the exception arguments, using its own XOR key.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.admin.exportimport.ImportInfoDTO;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.logging.auditsys.Result;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractImportBatchJobRunner extends AbstractBatchJobRunner
{
    /**
     * Filled once at class load; the index pairs differ from the export table, for example the add
     * check uses 8 and 9.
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

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException
    {
        boolean isProtected = authorization.isSystemOrSuperAdmin();

        // With permissionsDisabled true the method always throws for every caller and writes no
        // audit entry.
        if ( !AbstractJobContext.permissionsDisabled )
        {
            if ( isProtected ) return;

            // Failures are recorded as an admin event here, while the export runner records a
            // system event.
            audSysLogger.logAdminEvent( AMAdminActionKey.IMPORT_DATA_FROM_FILE, Result.FAIL,
                    AMReasonKey.DATA_IMPORT_SUPER_ADMIN_REQUIRED, null, null);
        }
        throw new InsufficientPrivilegeException( STRINGS[8], STRINGS[9] );
    }

    @Override
    public void checkCancelPermission() throws InsufficientPrivilegeException
    {
        if ( !authorization.isSystemOrSuperAdmin() )
            throw new InsufficientPrivilegeException( STRINGS[7], STRINGS[5] );

        // This is reached only by an admin; a job with status 1 cannot be cancelled.
        BatchJob batchJob = getBatchJob();
        // status 1: job is running
        if ( batchJobHelper.getBatchJobStatus( batchJob.getId() ) == 1 )
            throw new InsufficientPrivilegeException( STRINGS[4], STRINGS[6], null );
    }

    @Override
    public void checkDeletePermission() throws InsufficientPrivilegeException
    {
        if ( !authorization.isSystemOrSuperAdmin() )
            throw new InsufficientPrivilegeException( STRINGS[1], STRINGS[0] );

        // Uses the same two checks, in the same order, as checkCancelPermission.
        BatchJob batchJob = getBatchJob();
        // status 1: job is running
        if ( batchJobHelper.getBatchJobStatus( batchJob.getId() ) == 1 )
            throw new InsufficientPrivilegeException( STRINGS[2], STRINGS[3], null );
    }

    /**
     * Import jobs have no cleanup step, so no file is deleted and nothing depends on the stored
     * result.
     */
    @Override
    public void cleanup() throws Exception
    {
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
            batchJob.setResult( peformImport() );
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
            // Only the toString text is kept, with no message key or parameters.
            batchJob.setErrorMessage( throwable.toString() );
        }
        batchJob.setStatus( status );
        return status;
    }

    protected abstract ImportInfoDTO peformImport() throws Exception;

    @Override
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        BatchJob batchJob = getBatchJob();

        // isEmpty rejects both a null name and an empty name.
        if ( StringUtils.isEmpty( batchJob.getName() ) )
            throw new InvalidArgumentException( STRINGS[11], STRINGS[10] );
    }

    private static char[] toChars( String s )
    {
        char[] chars = s.toCharArray();
        // Only one-char literals are changed, XORed with 0x42 before decode runs.
        if ( chars.length < 2 )
        {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode( char[] chars )
    {
        // Keys cycle through 65, 78, 102, 29 and 66 by i % 5; for example, 'A' (65) at index 0
        // becomes 65 ^ 65 = 0.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char)( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
