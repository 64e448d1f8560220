package com.rsa.ims.admin.impl;

import com.rsa.admin.data.IdentitySrcBatchCleanupDTO;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.ConnectionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

/**
 * Batch job that deletes orphaned groups and principals from every LDAP and external SQL identity
 * source. Only a system or super admin may add, validate or run it.
 */
public class IdentitySrcBatchCleanup extends BatchJobRunner {
    
    /**
     * AuditLog reference
     */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdentitySrcBatchCleanup.class);
    
    /**
     * Validate the batch job: reads the job parameters and checks that the
     * caller is allowed to run the cleanup.
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
        // Reading the DTO casts the job, so a job of another type fails here with
        // ClassCastException before the permission check runs.
        getIdentitySrcBatchCleanupDTO();
        checkPermission();
    }

    /* (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJobRunner#checkAddJobPermission()
     */
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        // Adding a job needs the same system or super admin right as running it.
        checkPermission();
    }

    /* (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJobRunner#checkCancelPermission()
     */
    @Override
    public void checkCancelPermission() throws InsufficientPrivilegeException {
        // check if the job is currently executing - and if so, don't allow it to be cancelled => throw authorization exception!
        BatchJob job = getBatchJob();
        // A job whose status is 1 cannot be cancelled, and the refusal is reported as insufficient
        // privilege.
        if ( batchJobHelper.getBatchJobStatus( job.getId() ) == 1 ) {
            throw new InsufficientPrivilegeException( "Identity source cleanup job is currently executing. Cannot cancel job.", "INSUFFICIENT_PRIVILEGE", null );
        }

        // A job that is not executing still needs the base class cancel permission.
        super.checkCancelPermission();
    }


    /**
     * Runs the identity source cleanup, as the job's principal if one is set.
     * @return int
     * @throws Exception
     */
    public byte startBatchJob() throws Exception {
        // Overwritten in both branches below.
        int status = 0;

        IdentitySrcBatchCleanupDTO dto = getIdentitySrcBatchCleanupDTO();
        // Progress is reported as 1 of 10 at start and 10 of 10 at the end, with no steps in
        // between.
        dto.setTotalNumber(10);
        dto.setFinishedNumber(1);
        refreshProgress();
        
        // Read from the job parameters, so it reflects whoever created the job.
        GUID runAsId = dto.getPrincipal(); 
        // Without a principal, the cleanup runs under the calling thread's own security context.
        if ( runAsId == null ) {
            // if the principal has not been set, this is a scheduled job - so run the process in the main job thread
            status = cleanupIdentSrc();
        } else {
            // we have an admin principal - so re-establish the user's session context and continue to execute
            // with the given principal's rights.
            status = SecurityContext.doAs( SecurityContext.getSubject( new RSAPrincipal( "", runAsId, null, null ) ), new PrivilegedExceptionAction<Integer>() {
                public Integer run() throws Exception {
                    // The action must return an object, so the byte status is boxed here and
                    // unboxed after doAs.
                    return new Integer( cleanupIdentSrc() );
                }
            } ).intValue();
        }
        
        // Only reached when the cleanup returns normally. An exception leaves the progress at 1 of
        // 10.
        dto.setFinishedNumber(10);
        refreshProgress();
	    // cleanupIdentSrc only returns 2 or 7, so the cast to byte loses nothing.
	    return (byte) status;
    }

    /**
     * The Authorization bean is looked up again on every call, so the check applies to the current
     * subject.
     */
    private void checkPermission() throws InsufficientPrivilegeException {
        Authorization da = (Authorization)ComponentUtils.getBean("Authorization");
        if (!da.isSystemOrSuperAdmin()){
            throw new InsufficientPrivilegeException(
                "Requested indentity source cleanup is unauthorized",
                "INSUFFICIENT_PRIVILEGE",
                null);
        }
    }

    /**
     * clean up identity sources
     * @throws UnexpectedDataStoreException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws ObjectInUseException 
     * @throws InvalidArgumentException 
     */
    private byte cleanupIdentSrc() 
    throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, InvalidArgumentException {
        // 2 is returned when every source is processed without a caught failure.
        byte status = 2;
        
        Authorization da = (Authorization)ComponentUtils.getBean("Authorization");
        // Permission is checked again at run time, because the job may run later, and under a
        // different subject, than when it was added.
        if (!da.isSystemOrSuperAdmin()){
            throw new InsufficientPrivilegeException(
                "Requested indentity source cleanup is unauthorized",
                "INSUFFICIENT_PRIVILEGE",
                null);
        }
        // The beans are looked up only after the permission check has passed.
        final IdentitySourceAdministration identSrcAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
        final GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
        final PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
    
        //get guid list of all the identity source
        IdentitySource[] source = identSrcAdmin.getIdentitySources(true);

        for(int i = 0; i < source.length; i++){
            // Only LDAP and external SQL sources are cleaned; all others are skipped.
            if (!source[i].isLDAP() && !source[i].isExternalSQL()){
            	continue;
            }

            try {
                // For each source, orphaned groups are deleted before orphaned principals.
                groupAdmin.trustedDeleteOrphanedGroups(source[i].getGuid() );
                // If group deletion throws a caught exception, principal deletion for that source
                // does not run.
                principalAdmin.trustedDeleteOrphanedPrincipals(source[i].getGuid() );
            } catch (ConnectionException exception) {
            	// Skip unavailable identity sources
            	AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.WARN,
            			ReasonKey.LDAP_CONNECTION_FAILED, exception,
            			new String[] {"Skipping Identity Source: " + source[i].getGuid().getId() + " (" + source[i].getName() + ")"});
            	// A source failing with a connection or data store error is logged and skipped,
            	// status becomes 7, and the remaining sources still run. Any other exception ends
            	// the whole run.
            	status = 7;
            } catch (UnexpectedDataStoreException exception) {
            	// Handled the same way as a connection failure, but logged with a different reason
            	// key.
            	AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.WARN,
            			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, exception,
            			new String[] {"Skipping Identity Source: " + source[i].getGuid().getId() + " (" + source[i].getName() + ")"});
            	status = 7;
            }
        }
        
        // 7 if any source was skipped, even when later sources succeeded; otherwise 2.
        return status;
    }

    /**
     * The subclass should override this method to indicate if the start up needs transaction.
     * @return boolean
     */
    public boolean requireTransaction() {
       // The cleanup runs inside a transaction.
       return true;
    }

    /**
     * The job holds no resources, so there is nothing to release.
     */
    public void cleanup() throws Exception {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJobRunner#setBatchJob(com.rsa.batchjob.common.BatchJob)
     */
    @Override
    public void setBatchJob(BatchJob batchJob) throws Exception {
        // The base class must store the job first, because the DTO check below reads it back
        // through getBatchJob.
        super.setBatchJob(batchJob);
        // Reading the DTO here makes a job of the wrong type fail when it is set rather than when
        // it runs.
        getIdentitySrcBatchCleanupDTO();
    }

    /**
     * Translate the batchjob to the IdentitySrcBatchCleanupDTO so that we can
     * easily get all the parameters.
     * @return IdentitySrcBatchCleanupDTO parameters
     */
    IdentitySrcBatchCleanupDTO getIdentitySrcBatchCleanupDTO(){
        // A job of any other type fails here with ClassCastException.
        return (IdentitySrcBatchCleanupDTO)getBatchJob();
    }
}
