package com.rsa.ims.admin.metadata;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Describes one domain object type: its logical attribute names, the getter and setter for each,
 * its value type, its category and its aliases. Readers and writers are driven by this metadata.
 */
public interface DomainObjectMetadata
{
    /**
     * Get the <code>DomainObject</code> derived type associated with the object type represented by this metadata
     *
     * @return The type associated with this metadata
     */
    public String getType();

    /**
     * Returns all logical attributes defined in the metadata
     *
     * @return a non-null, unmodifiable <code>Collection</code> instance of attribute names
     */
    public Collection<String> getLogicalAttributes();

    /**
     * Returns all logical attributes defined in the metadata for a specific field category
     *
     * @param fieldCategory The field category from which to retrieve fields
     * @return a non-null, unmodifiable <code>Collection</code> instance of attribute names
     */
    public Collection<String> getLogicalAttributes(FieldCategory fieldCategory);

    /**
     * Get the <code>Method</code> setter for <code>attributeName</code>
     *
     * @param attributeName The non-null, non-empty attribute (property) name to look up
     * @return A non-null <code>Method</code> reference used to set the value of <code>attributeName</code>, from a specific resource (schema, DB column, data directive, etc.)
     */
    public Method getSetterMethod(String attributeName);

    /**
     * Get the <code>Method</code> getter for <code>attributeName</code>
     *
     * @param attributeName The non-null, non-empty attribute (property) name to look up
     * @return A non-null <code>Method</code> reference used to get the value of <code>attributeName</code>, from a specific resource (schema, DB column, data directive, etc.)
     */
    public Method getGetterMethod(String attributeName);

    /**
     * Get the <code>java.lang.Class</code> value type of the logical attribute <code>attributeName</code>
     *
     * @param attributeName The non-null, non-empty attribute (property) name to look up
     * @return A non-null <code>java.lang.Class</code> reference used to reference the value of the logical attribute <code>attributeName</code>
     */
    public Class<?> getFieldValueType(String attributeName);

    /**
     * Get the field category for the specified logical attribute
     *
     * @param attributeName The name of the logical attribute
     * @return The field category of the attribute
     */
    public FieldCategory getFieldCategory(String attributeName);

    /**
     * Get any aliases of a specified logical attributes
     *
     * @param attributeName The name of the logical attribute for which to get aliases
     * @return The aliases of the attribute
     */
    public Collection<String> getLogicalAttributeAlias(String attributeName);
}
