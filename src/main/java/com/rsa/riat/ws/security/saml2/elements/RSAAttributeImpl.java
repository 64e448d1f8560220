package com.rsa.riat.ws.security.saml2.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.DatatypeHelper;
import org.opensaml.xml.util.XMLObjectChildrenList;

/**
* Default implementation of {@link Attribute}.
* 
*/
public class RSAAttributeImpl extends AbstractSAMLObject implements Attribute {

    /** Name of this attribute. */
    private String name;

    /** Format of this attribute's name. */
    private String nameFormat;

    /** Friendly name of this attribute. */
    private String friendlyName;

    /** Map of unhandled attributes of this attribute. */
    private AttributeMap unknownAttributes;

    /** Values of this attribute. */
    private final XMLObjectChildrenList<XMLObject> attributeValues;

    /**
     * Constructor.
     * 
     * @param namespaceURI the namespace the element is in
     * @param elementLocalName the local name of the XML element this Object represents
     * @param namespacePrefix the prefix for the given namespace
     */
    protected RSAAttributeImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
        // Attributes not modelled as fields are kept in this map, which shares this object's DOM
        // release behaviour.
        unknownAttributes = new AttributeMap(this);
        attributeValues = new XMLObjectChildrenList<XMLObject>(this);
    }

    /**
     * @see org.opensaml.saml2.core.Attribute#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @see org.opensaml.saml2.core.Attribute#setName(java.lang.String)
     */
    public void setName(String newName) {
        // prepareForAssignment releases the cached DOM of this object and its parents when the
        // value changes, so the next marshal rebuilds it.
        name = prepareForAssignment(name, newName);
    }

    /** {@inheritDoc} */
    public String getNameFormat() {
        return nameFormat;
    }

    public void setNameFormat(String newNameFormat) {
        nameFormat = prepareForAssignment(nameFormat, newNameFormat);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** {@inheritDoc} */
    public void setFriendlyName(String newName) {
        // Unlike the other setters, this keeps an empty string after trimming instead of turning
        // it into null.
        friendlyName = prepareForEmptyStringAssignment(friendlyName, newName);
    }

    public AttributeMap getUnknownAttributes() {
        return unknownAttributes;
    }

    public List<XMLObject> getAttributeValues() {
        return attributeValues;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();

        children.addAll(attributeValues);

        return Collections.unmodifiableList(children);
    }

    /**
     * Prepare an string for reassignment into a member variable. This method trims the value and then by examining the
     * old and new strings releases this objects parent from its cached DOM if one was set.
     * 
     * @param oldString the value prior to new assignment
     * @param newString the new value that will be assign
     * 
     * @return the prepared version of the new string value
     */
    protected String prepareForEmptyStringAssignment(String oldString, String newString) {

        // Trims surrounding whitespace; a null input stays null.
        String trimmed = DatatypeHelper.safeTrim(newString);
        // The DOM is released only on an actual change, so setting the same trimmed value again
        // keeps the cached DOM.
        if (!DatatypeHelper.safeEquals(oldString, trimmed)) {
            releaseThisandParentDOM();
        }

        return trimmed;
    }
}
