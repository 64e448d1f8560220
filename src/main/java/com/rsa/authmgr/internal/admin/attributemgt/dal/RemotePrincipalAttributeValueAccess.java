package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;

/**
 * DataAccess layer interface to the remote principal attribute value.
 */
public interface RemotePrincipalAttributeValueAccess extends DataObjectAccess<RemotePrincipalAttributeValue> {

    public static final String BEAN_NAME = "RemotePrincipalAttributeValueAccess"; //$NON-NLS-1$
}
