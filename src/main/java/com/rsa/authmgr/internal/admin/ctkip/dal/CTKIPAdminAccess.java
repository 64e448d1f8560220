package com.rsa.authmgr.internal.admin.ctkip.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface CTKIPAdminAccess extends DataObjectAccess<CTKIPAuthcode>
{
    static final String BEAN_NAME = "CTKIPAdminAccess"; //$NON-NLS-1$

    void delete( CTKIPAuthcode p_authcode )
        throws ObjectInUseException;

    CTKIPAuthcode lookup( GUID p_objectId )
        throws DataNotFoundException;

    CTKIPAuthcode lookupByTokenSerialNumber( String p_tokenSerialNum )
        throws DataNotFoundException;

    @Override
    Collection<CTKIPAuthcode> search( Filter p_filter, int p_maxRows );

    Collection<CTKIPAuthcode> search( GUID securityDomainId, Filter filter, int maxRows );
}
