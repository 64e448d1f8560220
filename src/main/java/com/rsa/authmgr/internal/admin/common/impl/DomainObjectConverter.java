package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectBase;
import com.rsa.authmgr.internal.admin.common.data.BusinessDTO;

/**
 * Converter class to convert between DAL Objects and DTOs
 *
 */
public interface DomainObjectConverter {

	/**
	 * Converts DAL objects to DTO objects.
	 *
	 */
	BusinessDTO toBusinessLayerDTO(DataObjectBase domainObject);

	/**
	 * Converts DTO objects to DAL objects.
	 *
	 */
	DataObjectBase toDomainObject(BusinessDTO businessObject);
}
