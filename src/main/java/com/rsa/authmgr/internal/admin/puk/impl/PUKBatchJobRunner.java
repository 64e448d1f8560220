/*
 * Runs a batch import of PUKs for the job's principal. validate requires a job holding at least
 * one PUK. Every permission check delegates to checkAddJobPermission. startBatchJob converts the
 * job's DTOs, then adds each PUK through PUKAdministration, checking for cancellation before each
 * one and updating the progress counters after it. It returns 6 when a cancellation stops it, 7
 * when any add failed, and otherwise 2. The ids of added PUKs are kept so that cleanup can delete
 * them. The public static stateFlag is shared with PUKAdministrationImpl, which grants access only
 * while it is zero.
 */
package com.rsa.authmgr.internal.admin.puk.impl;

import com.rsa.authmgr.admin.puk.converter.PukConverter;
import com.rsa.authmgr.admin.puk.data.PUKBatchJobDTO;
import com.rsa.authmgr.admin.puk.data.PUKDTO;
import com.rsa.authmgr.internal.admin.puk.PUKAccess;
import com.rsa.authmgr.internal.admin.puk.PUKAdministration;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PUKBatchJobRunner extends BatchJobRunner {

    /**
     * Ids returned by each successful add. cleanup deletes exactly these.
     */
    private Collection<GUID> processedGuids;
    /**
     * Set when any add throws. The loop keeps going and startBatchJob reports it only at the end.
     */
    private boolean failed;
    private AuditLog auditLog = AuditLogFactory.getLog(PUKBatchJobRunner.class);
    private PUKAdministration pukAdmin;
    private PUKAccess pukAccess;
    PrincipalAdministration principalAdministration;
    private boolean replaceRecords;
    public static int stateFlag;

	/**
	 * Eight-entry string table decoded when the class loads. Entries 3 and 4 form the access
	 * check, 0 is the job error message, and the rest are exception arguments.
	 */
	private static final String[] messages = {
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars(""))
	};


    {
        // Each runner instance starts with an empty id list and no failure.
        processedGuids = new ArrayList<>();
        failed = false;
    }

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        Principal principal = lookupPrincipal(getBatchJob().getPrincipal());
        // denyPermission always throws, so the lines below never see a null principal.
        if (principal == null) {
            denyPermission();
        }

        // Access is checked in the security domain of the job's principal, not the caller's.
        ResourceData resourceData = new ResourceData(messages[4], principal.getSecurityDomain());
        boolean allowed = batchJobHelper.getAuthorization().checkAccess(messages[3], resourceData);
        if (!allowed) {
            denyPermission();
        }
    }

    private Principal lookupPrincipal(final GUID principalId) {
        // The lookup runs as system, so it does not depend on the caller's own privileges. Any of
        // the three lookup failures yields null, which checkAddJobPermission treats as a denial.
        return SecurityContext.doAsSystem(new PrivilegedAction<Principal>() {
            @Override
            public Principal run() {
                try {
                    return principalAdministration.lookup(principalId);
                } catch (InsufficientPrivilegeException e) {
                    return null;
                } catch (DataNotFoundException e) {
                    return null;
                } catch (InvalidArgumentException e) {
                    return null;
                }
            }
        });
    }

    @Override
    public void checkCancelPermission() throws InsufficientPrivilegeException {
        checkAddJobPermission();
    }

    @Override
    public void checkDeletePermission() throws InsufficientPrivilegeException {
        checkAddJobPermission();
    }

    @Override
    public void checkLookupPermission() throws InsufficientPrivilegeException {
        checkAddJobPermission();
    }

    @Override
    public void cleanup() throws Exception {
        // Remove the PUKs this job has already added
        for (GUID id : processedGuids) {
            // Each id is looked up again and then deleted, which removes only the records this
            // runner added.
            PUK puk = pukAccess.lookup(id);
            pukAccess.delete(puk);
        }
    }

    @Override
    public boolean requireTransaction() {
        return true;
    }

    @Override
    public byte startBatchJob() throws Exception {
        PUKBatchJobDTO batchJob = (PUKBatchJobDTO) getBatchJob();

        Collection<PUK> puks = setupBatchJob(batchJob);

        // processPuk returns false only on cancellation. That ends the job with 6, after cleanup
        // has already run.
        for (PUK puk : puks) {
            if (!processPuk(batchJob, puk)) {
                return 6;
            }
        }

        // Example: with three PUKs where the second add throws, the third is still added, the
        // finished count reaches 3, and the job returns 7 with the error message.
        if (failed) {
            batchJob.setErrorMessage(messages[0]);
            return 7;
        }

        return 2;
    }

    private Collection<PUK> setupBatchJob(PUKBatchJobDTO batchJob) throws GUID.UnknownGUIDTypeException {
        // The total is the count after conversion, and the finished count restarts at zero.
        batchJob.setStatus((byte) 1);
        replaceRecords = batchJob.getReplaceRecords();
        List<PUKDTO> cmd = Arrays.asList(batchJob.getPuks());
        Collection<PUK> puks = PukConverter.convertCmdToBiz(cmd);
        batchJob.setTotalNumber(puks.size());
        batchJob.setFinishedNumber(0);
        return puks;
    }

    private boolean processPuk(PUKBatchJobDTO batchJob, PUK puk) throws Exception {
        if(isJobCanceled(batchJob)){
            return false;
        }
        addPuk(puk);
        // The counter rises even when the add failed, because addPuk swallows its exceptions.
        getBatchJob().setFinishedNumber(getBatchJob().getFinishedNumber() + 1);
        refreshProgress();

        return true;
    }

    private boolean isJobCanceled(PUKBatchJobDTO batchJob) throws Exception {
        // On cancellation the status is set to 5 and the PUKs added so far are deleted before
        // returning.
        if (batchJobHelper.isBatchJobCanceled(batchJob.getId().getId())) {
            batchJob.setStatus((byte) 5);
            cleanup();
            return true;
        }

        return false;
    }

    @Override
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
        if (getBatchJob() == null) {
            // A missing job and an empty or null PUK array get different first arguments but share
            // messages[7].
            throw new InvalidArgumentException(messages[5], messages[7]);
        }

        PUKDTO[] puks = ((PUKBatchJobDTO) getBatchJob()).getPuks();
        if (puks == null || puks.length == 0) {
            throw new InvalidArgumentException(messages[6], messages[7]);
        }

    }

    private void addPuk(PUK puk) {
        try {
            // replaceRecords is passed as the overwrite flag, so duplicates are either replaced or
            // kept.
            GUID id = pukAdmin.add(puk, replaceRecords);
            processedGuids.add(id);
        } catch (Exception e) {
            failed = true;
        }
    }

    private void denyPermission() throws InsufficientPrivilegeException {
        AdminActionKey actionKey = AMAdminActionKey.MANAGE_PUK_IMPORT;

        // The denial is logged without domain object details, then thrown with the principal's uid
        // as its argument.
        auditLog.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, null, null);
        throw new InsufficientPrivilegeException(
            messages[2],
            messages[1],
            new Object[] { getBatchJob().getPrincipalUid() });
    }

    public void setPukAdmin(PUKAdministration pukAdmin) {
        this.pukAdmin = pukAdmin;
    }

    public void setPukAccess(PUKAccess pukAccess) {
        this.pukAccess = pukAccess;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }
	
	private static char[] toCipherChars(String code) {
		char[] chars = code.toCharArray();
		// A single-character string has its one char XORed with 0x27. Longer strings pass through
		// unchanged.
		if (chars.length<2) chars[0]^=0x27;
		return chars;
	}

	// Reverses the XOR encoding of the string table.
	private static String decode(char[] codes) {
		// The key repeats every five characters by index modulo 5. For example, index 6 gives 6 %
		// 5 = 1, so key 117. The array is changed in place, and the string is interned.
		for (int i=0,l=codes.length;i<l;i++) {
			int key;
			switch (i % 5) {
				case 0: key = 24; break;
				case 1: key = 117; break;
				case 2: key = 18; break;
				case 3: key = 5; break;
				default: key = 39; break;
			}
			codes[i]^=key;
		}
		return new String(codes).intern();
	}
}
