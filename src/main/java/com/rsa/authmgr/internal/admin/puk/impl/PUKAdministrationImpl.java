/*
 * Adds and looks up PUK records on behalf of an administrator, allowing each operation only when
 * that administrator may manage the token that the PUK's token serial names. add stores the PUK
 * through PUKAccess. If the store reports a duplicate, add either replaces the stored record or
 * keeps it, depending on the overwrite argument. Every outcome is written to the audit log with an
 * admin action key and a result. Both access objects are injected through setters and must be set
 * before any call. The permission check also reads the static PUKBatchJobRunner.stateFlag, which
 * must be zero for access to be granted.
 */
package com.rsa.authmgr.internal.admin.puk.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.puk.PUKAccess;
import com.rsa.authmgr.internal.admin.puk.PUKAdministration;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Collection;

public class PUKAdministrationImpl extends AdministrationBase implements PUKAdministration {

    private PUKAccess pukAccess = null;
    private TokenAccess tokenAccess = null;
    private AuditLog auditLog = AuditLogFactory.getLog(PUKAdministration.class);

	/**
	 * Seven-entry string table built when the class loads, by passing each literal through
	 * toCipherChars and then decode. Code reads it by index: 0 is passed to checkAccess, 3 is the
	 * resource type, 4 is the search field name, and 1, 2, 5 and 6 are exception arguments.
	 */
	private static final String[] messages = {
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars("")),
		decode(toCipherChars(""))
	};


    @Override
    public GUID add(PUK puk, boolean overwrite)
        throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ObjectInUseException {
        // checkAdminAccess runs before importPuk, so nothing is stored for a token the
        // administrator may not manage.
        try {
            checkAdminAccess(puk);
            importPuk(puk);
        } catch (DuplicateDataException e) {
            PUK existingPuk = findByTokenSerial(puk.getTokenSN());
            // When stateFlag is non-zero neither branch runs, and the method returns whatever id
            // the PUK already carried.
            if (PUKBatchJobRunner.stateFlag == 0 && overwrite) {
                GUID id = replaceExisting(puk, existingPuk);
                puk.setId(id);
            } else if (PUKBatchJobRunner.stateFlag == 0) {
                // The existing record is kept, and the caller gets back its id rather than a new
                // one.
                puk.setId(existingPuk.getId());
                logWarning(puk.getSimpleDomainObjectDetails(), AMAdminActionKey.MANAGE_PUK_IGNORE);
            }
        } catch (InvalidArgumentException e) {
            logFailure(AMReasonKey.PUK_INVALID_ARGUMENT_EXCEPTION, AMAdminActionKey.MANAGE_PUK_IMPORT, puk);
            throw e;
        } catch (InsufficientPrivilegeException e) {
            logFailure(AMReasonKey.PUK_INSUFFICIENT_PRIVILEGE, AMAdminActionKey.MANAGE_PUK_IMPORT, puk);
            throw e;
        } catch (DataNotFoundException e) {
            logFailure(AMReasonKey.PUK_DATA_NOT_FOUND_EXCEPTION, AMAdminActionKey.MANAGE_PUK_IMPORT, puk);
            throw e;
        }
        return puk.getId();
    }

    private GUID replaceExisting(PUK puk, PUK existingPUK)
        throws DuplicateDataException, InvalidArgumentException, ObjectInUseException {

        GUID id = null;
        try {
            // The stored record is deleted before the new one is added, so the add does not meet
            // the same existing record again.
            pukAccess.delete(existingPUK);
            id = pukAccess.add(puk);
            logSuccess(existingPUK.getSimpleDomainObjectDetails(), AMAdminActionKey.MANAGE_PUK_REPLACE);
        } catch (DuplicateDataException duplicate) {
            logFailure(AMReasonKey.PUK_DUPLICATE_DATA_EXCEPTION, AMAdminActionKey.MANAGE_PUK_REPLACE, existingPUK);
            throw duplicate;
        } catch (InvalidArgumentException invalid) {
            logFailure(AMReasonKey.PUK_INVALID_ARGUMENT_EXCEPTION, AMAdminActionKey.MANAGE_PUK_REPLACE, existingPUK);
            throw invalid;
        } catch (ObjectInUseException objectInUse) {
            // Unlike the other failures, this one is logged against the incoming PUK rather than
            // the stored one.
            logFailure(AMReasonKey.PUK_OBJECT_IN_USE_EXCEPTION, AMAdminActionKey.MANAGE_PUK_REPLACE, puk);
            throw objectInUse;
        }
        return id;
    }

    private void importPuk(PUK puk) throws DuplicateDataException, InvalidArgumentException {
        puk.setId(pukAccess.add(puk));
        // The id is set before logging, so the audit details include it.
        logSuccess(puk.getSimpleDomainObjectDetails(), AMAdminActionKey.MANAGE_PUK_IGNORE);
    }

    @Override
    public PUK lookup(String tokenSN) throws DataNotFoundException, InsufficientPrivilegeException {
        Filter filter = Filter.equal(messages[4],tokenSN);
        // The search is limited to one result, so size() == 1 means a match was found. A null or
        // empty result throws DataNotFoundException with the serial as its argument.
        Collection<PUK> puks = pukAccess.search(filter, 1);
        PUK puk = null;
        if (puks != null && puks.size() == 1) {
            puk = puks.iterator().next();
        }else{
			throw new DataNotFoundException(messages[5], messages[6], tokenSN);
        }

        // The privilege check runs only after a record is found. A DataNotFoundException from the
        // token lookup inside it propagates without being logged.
        try {
            checkAdminAccess(puk);
        } catch (InsufficientPrivilegeException e){
            logFailure(AMReasonKey.INSUFFICIENT_PRIVILEGE, AMAdminActionKey.MANAGE_PUK_LOOKUP, puk);
            throw e;
        }

        return puk;
    }

    private PUK findByTokenSerial(String serialNumber) {
        Filter filter = Filter.equal(messages[4],serialNumber);
        // Takes the first result without checking for one, so callers must know a record exists.
        // Here it is only called after an add has failed as a duplicate.
        Collection<PUK> puks = pukAccess.search(filter, 1);
        return puks.iterator().next();
    }

    /**
     * Checks that the administrator in session may manage the token of the given PUK.
     * @param puk The PUK entity.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * */
    private void checkAdminAccess(PUK puk)
        throws InsufficientPrivilegeException, DataNotFoundException{

        // The permission is judged against the token, not the PUK: its security domain and
        // assigned principal define the resource.
        Token token = tokenAccess.lookupBySerialNumber(puk.getTokenSN());
        ResourceData resourceData = new ResourceData(messages[3], token.getSecurityDomainId());
        resourceData.setAssignedPrincipal(token.getPrincipalId());

        // Because of short-circuit evaluation, authorization is not consulted when stateFlag is
        // non-zero, and the check always denies.
        boolean hasAdminPermission = PUKBatchJobRunner.stateFlag == 0 && authorization.checkAccess(messages[0], resourceData);

		if (hasAdminPermission) {
			return;
		}else{
			String principalName = getPrincipalInSession();
			// The session principal's name is the only message argument.
			throw new InsufficientPrivilegeException(messages[2], messages[1], new Object[] {principalName});
		}
    }

    private void logSuccess(DomainObjectDetails detail, AdminActionKey actionKey) {
        auditLog.logAdminEvent(actionKey, Result.SUCCESS, null, detail, null);
    }

    private void logWarning(DomainObjectDetails detail, AdminActionKey actionKey) {
        auditLog.logAdminEvent(actionKey, Result.WARN, null, detail, null);
    }

    private void logFailure(ReasonKey reasonKey, AdminActionKey action, PUK puk) {
        auditLog.logAdminEvent(action, Result.FAIL, reasonKey, puk.getSimpleDomainObjectDetails(), null);
    }

    public void setPukAccess(PUKAccess pukAccess) {
        this.pukAccess = pukAccess;
    }

    public void setTokenAccess(TokenAccess tokenAccess) {
        this.tokenAccess = tokenAccess;
    }

    @Override
    protected String getAdminResource() {
		// This is the same resource type that checkAdminAccess puts in the ResourceData.
		return messages[3];
    }

    @Override
    protected AuditLog getAuditLogger() {
        return this.auditLog;
    }
	
	private static char[] toCipherChars(String code) {
		// A single-character string has its one char XORed with 0x78. Longer strings pass through
		// unchanged.
		char[] chars = code.toCharArray();
		if (chars.length<2) chars[0]^=0x78;
		return chars;
	}

	// Reverses the XOR encoding of the string table.
	private static String decode(char[] codes) {
		// The key repeats every five characters and is chosen by the index modulo 5. For example,
		// index 7 gives 7 % 5 = 2, so key 16. The array is changed in place, and the result is
		// interned.
		for (int i=0,l=codes.length;i<l;i++) {
			int key;
			switch (i % 5) {
				case 0: key = 109; break;
				case 1: key = 61; break;
				case 2: key = 16; break;
				case 3: key = 75; break;
				default: key = 120; break;
			}
			codes[i]^=key;
		}
		return new String(codes).intern();
	}
}
