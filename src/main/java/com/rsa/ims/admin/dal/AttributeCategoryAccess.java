package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AttributeCategory;

import java.util.List;

/**
 * This interface is implemented by data access layer classes that provide access to the permanent
 * data store(s) for AttributeCategory objects.
 */
public interface AttributeCategoryAccess {
	/**
	 * Add an AttributeCategory and return it's unique identifier
	 * 
	 * @param categoryName
	 * @param position
	 * @return uuid
	 * @throws UnexpectedDataStoreException
	 * @throws DuplicateDataException
	 * @throws InvalidArgumentException
	 */
	public String addAttributeCategory(String categoryName, int position) throws UnexpectedDataStoreException,
			DuplicateDataException, InvalidArgumentException;

	/**
	 * Update an Attribute Category object
	 * 
	 * @param attributeCategory
	 * @throws ConcurrentUpdateException
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException
	 */
	public void updateAttributeCategory(AttributeCategory attributeCategory) throws ConcurrentUpdateException,
			UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Delete an Attribute Category object
	 * 
	 * @param attributeCategory
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException
	 * @throws ObjectInUseException
	 */
	public void deleteAttributeCategory(AttributeCategory attributeCategory) throws UnexpectedDataStoreException,
			InvalidArgumentException, ObjectInUseException;

	/**
	 * Get Existing Attribute Categories
	 * 
	 * @return category list
	 * @throws UnexpectedDataStoreException
	 */
	public List<String> getExistingCategories() throws UnexpectedDataStoreException;
}
