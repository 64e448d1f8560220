/*
 * Contract for testing objects against a filter, alone or with a container, or in bulk over lists
 * of principal metadata.
 */
package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;

import java.util.List;
import java.util.Map;

public interface InstanceFilter {
	public boolean matches(Object obj, Object container)	throws InvalidArgumentException;
	public boolean matches(Object obj) throws InvalidArgumentException;
	/**
	 * The bulk form returns a GUID-keyed map of principal data instead of one boolean per item.
	 */
	public Map<GUID, PrincipalDataAccessDTO> matches(List<PrincipalAccessDTO> metaData) throws InvalidArgumentException, DataNotFoundException;
}
