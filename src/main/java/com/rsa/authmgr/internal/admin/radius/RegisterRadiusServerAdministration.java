/*
 * Declares the single operation for registering a RADIUS server. The caller passes a specification
 * DTO and an agent node secret as raw bytes, and gets back the RadiusServerHBM entity. BEAN_NAME
 * gives the bean name an implementation is looked up by.
 */
package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * APIs for registering a RADIUS server DTO
 */
public interface RegisterRadiusServerAdministration {

    /* Bean name */
    static final String BEAN_NAME = "RegisterRadiusServerAdministration";

    /**
     * The secret is passed apart from the DTO, and RadiusServerHBM holds such a secret only in a
     * transient field, not in a mapped column.
     */
    RadiusServerHBM registerRadiusServer(RegisterRadiusServerDTO aRadiusServerSpec, byte[] agentNodeSecret)
            throws RadiusSystemException, InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException,
            ServerConfigGenerationException, UnexpectedDataStoreException, ObjectInUseException;

}
