package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;
import com.rsa.ims.components.ComponentUtils;

import java.util.HashMap;

/**
 * Implementation of the Values interface for use in the EvaluationContext during
 * condition evaluations on Group/Container objects.
 *
 */
final class GroupValues implements Values {

    // Identifier of host group.
    private GUID groupId;

    // Map of attribute names to their respective values.
    private HashMap<String, Object> values = null;

    // Cache reference to a retrieved group.  This group may be supplied
    // by the caller to avoid an individual lookup.
    private Group group = null;

    /**
     * Constructor identifying the group to be used.
     *
     * @param groupId the group id
     */
    public GroupValues(GUID groupId) {
        // One of the two fields is always null. This form looks the group up lazily; the other
        // form uses the supplied group.
        this.groupId = groupId;
    }

    public GroupValues(Group group) {
        this.group = group;
    }

    /**
     * Returns the value of a specified attribute value.
     *
     * @param name the attribute name
     * @return the attribute value (or throw ValueNotFoundException)
     */
    public Object getValue(final String name)
        throws ValueNotFoundException
    {
        if (values == null)
           initialize();
        // Initialization never throws, so a failed load shows up as ValueNotFoundException for
        // every name.
        if (values != null && values.containsKey(name))
           return values.get(name);
        else
           throw new ValueNotFoundException();
    }

    // Populate the values map based on the host group.
    // All code wrapped with try/catch to prevent errors from causing
    // evaluations to fail.
    private void initialize() {

        // The map is created before the try block, so failures leave it empty rather than null.
        // getValue then does not retry.
        GroupAdministration admin = (GroupAdministration)ComponentUtils.getBean( "GroupAdministration" );

        // Create map to store group attribute values.
        values = new HashMap<String, Object>();

        try {
            if (group == null)
                group = admin.lookup(groupId);

            // Determine the type of attributes to retrieve.
            AttributeTypes attrTypes = new AttributeTypes(group.getSecurityDomain());
            String prefix = "GROUP" + '.';

            // Get the group ordinary attributes
            Attribute[] attrs = group.getAttributes();
            // Using -1 for a null array simply skips the loop.
            int attrsLen = (attrs == null ? -1 : attrs.length);
            for (int i = attrsLen - 1; i >= 0; --i ) {
                // Multi-valued attributes store the whole value array, and others store the single
                // value. A name missing from the definitions throws, which the catch turns into an
                // empty result from that point on.
                values.put(attrs[i].getName(), (attrTypes.isAttributeMultiValue(prefix + attrs[i].getName()) ? (Object) attrs[i].getValues() : attrs[i].getValue()));
            }

            // Get the group core attributes
            attrs = group.retrieveCoreAttributes();
            // Core attributes are added after ordinary ones, so a core attribute with the same
            // name replaces the ordinary value.
            attrsLen = (attrs == null ? -1 : attrs.length);
            for (int i = attrsLen - 1; i >= 0; --i ) {
                values.put(attrs[i].getName(), (attrTypes.isAttributeMultiValue(prefix + attrs[i].getName()) ? (Object) attrs[i].getValues() : attrs[i].getValue()));
            }
        } catch (DataNotFoundException e) {
            // Group not found: leave values empty.

        } catch (Exception e) {
            // If any failure, don't include values.
        }

    }
}
