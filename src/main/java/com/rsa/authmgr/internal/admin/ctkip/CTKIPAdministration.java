package com.rsa.authmgr.internal.admin.ctkip;

import com.rsa.authmgr.admin.ctkip.data.CTKIPConnectionInfo;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAdminAccess;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

public interface CTKIPAdministration {
    static final String BEAN_NAME = "CTKIPAdministration"; //$NON-NLS-1$

    public GUID add(CTKIPAuthcode ctkipAuthcode)
      throws InsufficientPrivilegeException,
        DuplicateDataException,
        InvalidArgumentException,
        DataNotFoundException;

    public GUID trustedImportCTKIPAuthcode(CTKIPAuthcode ctkipAuthcode)
    throws DuplicateDataException,
      InvalidArgumentException,
      DataNotFoundException;

    public void update(CTKIPAuthcode ctkipAuthcode)
        throws InsufficientPrivilegeException,
            DataNotFoundException,
            DuplicateDataException,
            ConcurrentUpdateException,
            InvalidArgumentException;

    public void delete(GUID crossRealmTrustId)
        throws
            InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException;

    public CTKIPAuthcode lookup(GUID azObjectId)
        throws InsufficientPrivilegeException,
               DataNotFoundException;

    public CTKIPAuthcode lookupByTokenSerialNumber( String p_tokenSerialNum )
        throws InsufficientPrivilegeException,
                    DataNotFoundException;

    public CTKIPConnectionInfo lookupCTKIPServiceURLs() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    public CTKIPAdminAccess getAccess();

    public boolean isValidAuthcode( String authcode );

    public boolean isDuplicateAuthcode( String authcode );

    public boolean isExpiredAuthcode( CTKIPAuthcode authcodeObject );

    CTKIPAuthcode[] search( GUID securityDomainId, Filter filter, int maxRows )
        throws UnexpectedDataStoreException,
        InsufficientPrivilegeException,
        DataNotFoundException,
        InvalidArgumentException;

    public String generateRandomActivationCode();

    public int lookupCTKIPAuthcodeLifeTime() throws DataNotFoundException;

    public int lookupCTKIPQRCodeLifeTime() throws DataNotFoundException;
}
