package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.AdviceAttribute;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AttributeType;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the AdviceAttribute element defined for the Advice element.
 */
public class AdviceAttributeImpl extends AttributeType implements AdviceAttribute {

    /**
     * Variable represent the attributeName
     */
    private String attributeName;

    /**
     * Variable represent the list of values.
     */
    private List<String> values;

    /**
     * Kept alongside the friendly name inherited from the JAXB type. The setter writes both, so
     * the two stay equal when changed through it.
     */
    private String attributeFriendlyName;

    /**
     * 
     * Default constructor
     * 
     */
    public AdviceAttributeImpl() {

    }

    /**
     * Creates an advice attribute from the JAXB attribute type. Only string
     * values are taken over.
     * 
     * @param attrResponse
     *            A {@link AttributeType} representing the advice attribute.
     */
    public AdviceAttributeImpl(AttributeType attrResponse)
            throws WSTrustException, URISyntaxException {

        // A missing or empty name throws WSTrustException here, before any value is read, so the
        // whole attribute is rejected.
        this.setAttributeName(attrResponse.getName());
        this.setAttributeFriendlyName(attrResponse.getFriendlyName());

        List<Object> attrValues = attrResponse.getAttributeValue();
        int valueCount = attrValues.size();
        List<String> valueList = new ArrayList<String>();
        // Only String entries are kept, and any other content is dropped. An attribute whose
        // values are all non-String ends up with an empty list.
        for (int indx = 0; indx < valueCount; indx++) {
            Object content = attrValues.get(indx);
            if (content instanceof String) {
                valueList.add((String) content);
            }
        }

        this.setValues(valueList);
    }

    public String getAttributeFriendlyName() {
        return attributeFriendlyName;
    }

    /**
     * Null is accepted. The value is mirrored into the inherited friendly name so that it is
     * marshalled.
     */
    public void setAttributeFriendlyName(String attributeFriendlyName) {
        this.attributeFriendlyName = attributeFriendlyName;
        this.setFriendlyName(attributeFriendlyName);
    }

    /**
     * 
     * This function returns the attribute name
     * 
     * @return The value of the attribute name.
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * 
     * This function returns the list of values of the attributes.
     * 
     * @return List containing the values of the attributes.
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * 
     * This function sets the attribute name
     * 
     * @param attributeName
     *            String representing the attribute name attribute.
     */
    public void setAttributeName(String attributeName) throws WSTrustException {

        // Null or empty names are rejected with an InvalidRequest fault. The field and the
        // inherited name are set only when the check passes, so on failure both keep their earlier
        // values.
        if (null != attributeName && 0 != attributeName.toString().length()) {
            this.attributeName = attributeName;
            this.setName(attributeName.toString());
        } else {
            throw new WSTrustException(
                    "Attribute name not present in attribute element of advice element",
                    STSMessageKey.ATTR_NAME_ADVICE_NOT_PRESENT,
                    "InvalidRequest");
        }
    }

    /**
     * 
     * This function sets the values.
     * 
     * @param values
     *            List of attribute values.
     */
    public void setValues(List<String> values) {

        this.values = values;
        // Values are appended to the inherited list rather than replacing it, while the field
        // holds only the list passed in. A null or empty list sets the field and adds nothing.
        List<Object> attrValues = getAttributeValue();
        if (null != values && 0 != values.size()) {
            for (int indx = 0; indx < values.size(); indx++) {
                attrValues.add(values.get(indx));
            }
        }
    }
}
