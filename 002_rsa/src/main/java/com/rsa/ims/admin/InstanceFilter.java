/*
 * Declares two match checks: one tests a single object, and the other takes principal access
 * records and returns principals keyed by GUID.
 */
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;

import java.util.ArrayList;
import java.util.Map;

public interface InstanceFilter {
    public boolean matches(Object instance)
            throws InvalidArgumentException;

    public Map<GUID, Principal> matches(ArrayList<PrincipalAccessDTO> principals)
            throws InvalidArgumentException,
            DataNotFoundException;
}
