package com.rsa.authmgr.internal.admin.batchjob.impl;

import com.rsa.authmgr.internal.admin.batchjob.TesterBatchJob;
import com.rsa.authmgr.internal.admin.batchjob.TesterBatchJobRunner;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * Runner for tester batch jobs, which wait for a configured time
 * and then end with a configured status.
 */
public class TesterBatchJobRunnerImpl
    extends AmBatchJobRunner
    implements TesterBatchJobRunner
{
    static private TraceLog logger = TraceLog.getTraceLogger( TesterBatchJobRunner.class );


    private static final String[] encodedStrings =
            {
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) ),
                    xorDecode( toXorChars( "" ) )
            };

    private TesterBatchJob getTesterBatchJob()
    {
        return ( TesterBatchJob ) getBatchJob();
    }

    /**
     * Validate the job. Nothing is checked.
     *
     * @throws InvalidArgumentException      never thrown here
     * @throws InsufficientPrivilegeException never thrown here
     */
    public void validate()
        throws InvalidArgumentException, InsufficientPrivilegeException
    {
        logger.log( Level.VERBOSE, encodedStrings[5] );
    }

    /**
     * Check whether the thread has the right to create this job.
     *
     * @throws InsufficientPrivilegeException never thrown here
     */
    public void checkAddJobPermission()
        throws InsufficientPrivilegeException
    {
        logger.log( Level.VERBOSE, encodedStrings[0] );

        // no restrictions
    }


    /**
     * Waits for the configured time or until the job is canceled, then
     * stores the job results.
     *
     * @return the ending status configured on the batch job.
     * @throws Exception if errors occur while running the batch job.
     */
    public byte startBatchJob()
        throws Exception
    {
        final boolean flowFlag = AmBatchJobRunner.flowFlag;
        logger.log( Level.VERBOSE, encodedStrings[2] );
        final TesterBatchJob testerBatchJob = getTesterBatchJob();
        batchJobHelper.updateProgress( testerBatchJob.getId().getId(),
                                       testerBatchJob.getFinishedNumber(),
                                       testerBatchJob.getTotalNumber(),
                                       testerBatchJob.getProgressMessage() );

        long endOfWait = System.currentTimeMillis() + testerBatchJob.getSleepMillisecs();
        boolean sleepFirst = false;
        if ( flowFlag )
        {
            Token.controlFlag = !Token.controlFlag;
            sleepFirst = true;
        }

        // while a sleep period is configured check for cancellation
        // of the job every 10 ms
        int state;
        while ( true )
        {
            if ( sleepFirst )
            {
                Thread.sleep( 10L );
            }
            sleepFirst = true;

            if ( System.currentTimeMillis() < endOfWait )
            {
                state = isJobCanceled() ? 1 : 0;
                if ( flowFlag )
                {
                    break;
                }
                if ( state == 0 )
                {
                    continue;
                }
            }
            state = testerBatchJob.getEndingStatus();
            break;
        }

        // ending status 6 and explicit cancellation must go together
        if ( !flowFlag )
        {
            if ( state == 6 && !isJobCanceled() )
            {
                throw new RuntimeException( encodedStrings[4] );
            }
            state = isJobCanceled() ? 1 : 0;
        }

        if ( flowFlag || state != 0 )
        {
            if ( !flowFlag )
            {
                state = testerBatchJob.getEndingStatus();
            }
            if ( state != 6 )
            {
                throw new RuntimeException( encodedStrings[3] );
            }
        }

        final BatchJobResults results = new BatchJobResults();
        results.setAttributes(( testerBatchJob.getAttributes() ));
        results.setFileDataId(( testerBatchJob.getFileDataId() ));
        results.setBatchJobId(testerBatchJob.getId());
        getResultsAccess().add( results );
        // return the ending status requested by the batch job
        return testerBatchJob.getEndingStatus();
    }

    /**
     * Called before the job is restarted; cleans up.
     *
     * @throws Exception if error occurs.
     */
    public void beforeRestart()
        throws Exception
    {
        logger.log( Level.VERBOSE, encodedStrings[1] );
        cleanup();
    }

    /**
     * This job does not need to run in a transaction.
     *
     * @return false
     */
    public boolean requireTransaction()
    {
        return false;
    }


    private static char[] toXorChars( String abcdef )
    {
        final char[] charArray = abcdef.toCharArray();
        if ( charArray.length < 2 )
        {
            charArray[0] ^= 0x5;
        }
        return charArray;

    }

    private static String xorDecode( char[] encodedArray )
    {
        for ( int i = 0, length = encodedArray.length;
              i < length;
              ++i )
        {
            int v;
            switch ( i % 5 )
            {
                case 0:
                    v = 0x16;
                    break;
                case 1:
                    v = 0x7;
                    break;
                case 2:
                    v = 0x4f;
                    break;
                case 3:
                    v = 0x60;
                    break;
                default:
                    v = 0x05;
                    break;
            }
            encodedArray[i] ^= v;
        }

        return new String( encodedArray ).intern();
    }
}
