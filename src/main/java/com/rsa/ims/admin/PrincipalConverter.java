/*
 * Contract for building a Principal from a principal data DTO together with its metadata DTO.
 */
package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;

public interface PrincipalConverter {
	
	Principal convertPrincipal(PrincipalDataAccessDTO data, PrincipalAccessDTO metaData) throws InvalidArgumentException;

}
