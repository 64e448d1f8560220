package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Data Access Interface for Attribute Definitions.
 *
 */
public interface AttributeDefinitionAccess
        extends DataObjectAccess<AttributeDefinition>
{
    String BEAN_NAME = "AMAttributeDefinitionAccess";

    /**
     * @param _logicalId the guid to to match on
     * @return the requested Attribute Definition
     * @throws DataNotFoundException if the guid does not match any Attribute Definition
     */
    AttributeDefinition lookup(GUID _logicalId) throws DataNotFoundException;


    /**
     * List all attribute definitions which are defined for the given category.
     *
     * @param categoryId the category id whose definitions are to be fetched
     * @return the collection of the attribute definitions for the category
     * @throws DataNotFoundException if category id not exists
     */
    Collection<AttributeDefinition> lookupByCategoryId(GUID categoryId) throws DataNotFoundException;

    /**
     * Return Collection of Attribute object(s) matching a valid Hibernate Filter Expression
     *
     * @param filter Filter
     * @param maxResults Maximum number  expected back
     * @param attrCategoryIdList the ids of the attribute categories to search in
     *
     * @return returns Collection of Attributes object(s)
     */
    Collection<AttributeDefinition> search(Filter filter, int maxResults, Collection<GUID> attrCategoryIdList);
}
