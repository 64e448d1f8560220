package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.common.Values;

import java.util.List;

/**
 * Builds a Values view of a domain object through its metadata getters. The caller chooses which
 * attributes are read.
 */
public interface DomainObjectValuesFactory
{
    /**
     * Extracts the values from a domain object <code>obj</code> and returns them in a <code>Values</code> instance wrapping an <code>AttributeMetadata</code> instance
     * with all metadata attributes populated
     *
     * The public get methods of the <code>DomainObject</code> object must return values for all specified <code>attributes</code> or an exception will be thrown
     *
     * @param obj The object whose metadata accessors will be called to extract values
     * @param attributes The attributes whose values are extracted
     * @return A Values object wrapping an AttributeMetadata instance which has the current values of <code>obj</code> populated for the specified <code>attributes</code>
     * @throws IllegalArgumentException when a <code>DomainObject</code> object is passed as an argument which is not supported for the created Values object wrapper
     *             	or when a metadata lookup fails
     */
    public Values buildDomainObjectValues(DomainObject obj, List<String> attributes) throws IllegalArgumentException;
}
