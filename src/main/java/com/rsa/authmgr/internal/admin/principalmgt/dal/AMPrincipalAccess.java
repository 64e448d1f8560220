package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;

import java.util.Collection;

public interface AMPrincipalAccess extends DataObjectAccess<AMPrincipal>
{
    public static final String  BEAN_NAME = "AMPrincipalAccess";

    /**
     * Return the list of AMPrincipal which match the profile id
     *  
     * @param guidFilter
     * @return Collection<AMPrinicpal>
     */
    Collection<AMPrincipal> searchByProfileId(GUID guidFilter);

    /**
     * Return the list of AMPrincipal with a grouped radius profile
     *
     * @return Collection<AMPrinicpal>
     */
    public Collection<AMPrincipal> listPrincipalWithGroupedRadiusProfile();
}
