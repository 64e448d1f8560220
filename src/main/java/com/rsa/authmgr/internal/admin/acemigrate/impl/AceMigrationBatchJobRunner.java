/*
 * Runs an ACE migration as a batch job. startBatchJob looks up a migration component by a name
 * from the static string table and passes this runner to its performMigration call. It then maps
 * the returned info to a byte status. Any exception from the migration is rethrown as an
 * AceMigrationException whose message ends with that exception's text. getParamDTO and
 * isBatchJobCancelled expose the job's parameters and cancellation state through this runner.
 */
package com.rsa.authmgr.internal.admin.acemigrate.impl;

import com.rsa.authmgr.admin.acemigrate.AceMigrationBatchJob;
import com.rsa.authmgr.admin.acemigrate.AceMigrationException;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationInfoDTO;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationParamDTO;
import com.rsa.authmgr.internal.admin.acemigrate.AceMigration;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class AceMigrationBatchJobRunner extends BatchJobRunner {

    private static TraceLog logger = TraceLog
            .getTraceLogger(fromXorChars(toXorChars("")));
    private static final String[] strings = {
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("") //$NON-NLS-1$
            )};

    public AceMigrationParamDTO getParamDTO() {
        // The cast assumes the owning batch job is an AceMigrationBatchJob; any other job type
        // fails here with a ClassCastException.
        return ((AceMigrationBatchJob) getBatchJob()).getParamDTO();
    }

    @Override
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
        // Validation only traces entry and exit at VERBOSE level; it checks no arguments and
        // throws nothing.
        if (logger.isEnabled(Level.VERBOSE))
            logger.traceEnter();
        if (logger.isEnabled(Level.VERBOSE))
            logger.traceExit();
    }

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
    }

    @Override
    public byte startBatchJob() throws Exception {
        if (logger.isEnabled(Level.VERBOSE))
            logger.traceEnter();
        // This default instance is always replaced by performMigration's result, which may be null
        // and then yields status 3.
        AceMigrationInfoDTO aceInfoDTO = new AceMigrationInfoDTO();
        // The lookup sits outside the try block, so a failure here propagates as-is instead of
        // being wrapped.
        AceMigration aceMigration = (AceMigration) ComponentUtils.getBean(strings[1]);
        try {
            aceInfoDTO = aceMigration.performMigration(this);
        } catch (Exception e) {
            throw new AceMigrationException(
                    new StringBuilder(strings[2]).append(e.toString()).toString(),
                    strings[0]);
        }
        // 3 when there is no result or a rollback is required, otherwise 2
        return aceInfoDTO==null || aceInfoDTO.isRollbackRequired() ? (byte) 3 : (byte) 2;
    }

    @Override
    public boolean requireTransaction() {
        return false;
    }

    @Override
    public void cleanup() throws Exception {
    }

    public boolean isBatchJobCancelled() {
        return isJobCanceled();
    }

     private static String fromXorChars(char[] x) {
         for (int i=0, limit=x.length; i<limit; i++) {
             // The pad character cycles by index modulo 5, so index 7 uses the same pad as index
             // 2; XOR with the same pad restores the input.
             char xorPad = (char) ((i % 5) == 0 ? 'T' :
                                     ((i % 5) == 1 ? 'I' :
                                        (((i % 5) == 2) ? '[' : (((i % 5) == 3) ? 't' : '\\'))));
             x[i] ^= xorPad;
         }
         return new String(x).intern();
     }
     
     private static char[] toXorChars(String s) {
          char[] x = s.toCharArray();
          int len = x.length;
          if (len < 2)
              x[0] ^= '\\';
          return x;
     }
}
