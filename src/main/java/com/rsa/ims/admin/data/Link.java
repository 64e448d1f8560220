package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AbstractDomainObject;
import com.rsa.ims.admin.metadata.FieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldName;
import com.rsa.ims.admin.metadata.annotation.ResourceType;

import java.util.Date;

/**
 * <b>Link</b> is the IMS persistence object for Links. Links are
 * relationships between other objects (relationships between Principals).
 * 
 */
@ResourceType("LINK")
public class Link extends AbstractDomainObject {
    /**
     * A link joins an lhs principal to an rhs principal. Each side is stored as a GUID plus a
     * resource type string.
     */
    private GUID lhs = null;
    /**
     * The type strings are kept apart from the GUIDs, so the two must be set together for each
     * side.
     */
    private String lhsType = null;
    private GUID rhs = null;
    private String rhsType = null;
    /**
     * Holds the GUID of a LinkType. LinkType.fromId maps it back to the enum.
     */
    private GUID linkType = null;
    /**
     * Unlike the other fields, timestamp has no initializer, but it also starts as null.
     */
    private Date timestamp;

    /**
     * Get ID of LHS of relationship.
     * 
     * @return IMSGUID of LHS
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LHS")
    public GUID getLhs() {
        return lhs;
    }

    /**
     * Set ID of LHS of relationship.
     * 
     * @param id
     *            of LHS
     */
    public void setLhs(final GUID id) {
        this.lhs = id;
    }

    /**
     * Get ID of the resource type of LHS of relationship.
     * 
     * @return String Resource type of LHS
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LHS_TYPE")
    public String getLhsType() {
        return lhsType;
    }

    /**
     * Set ID of the resource type of LHS of relationship.
     * 
     * @param lhsType
     *            Resource type of LHS
     */
    public void setLhsType(final String lhsType) {
        this.lhsType = lhsType;
    }

    /**
     * Get ID of the RHS of the relationship.
     * 
     * @return IMSGUID ID of RHS
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("RHS")
    public GUID getRhs() {
        return rhs;
    }

    /**
     * Set ID of the RHS of the relationship.
     * 
     * @param rhs
     *            Id of RHS
     */
    public void setRhs(final GUID rhs) {
        this.rhs = rhs;
    }

    /**
     * Get resource type of RHS of relationship.
     * 
     * @return String Resource type of RHS
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("RHS_TYPE")
    public String getRhsType() {
        return rhsType;
    }

    /**
     * Set resource type of RHS of relationship.
     * 
     * @param rhsType
     *            Resource type of RHS
     */
    public void setRhsType(final String rhsType) {
        this.rhsType = rhsType;
    }

    /**
     * Get ID of the Link Type of the relationship.
     * 
     * @return LinkType.
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LINK_TYPE")
    public GUID getLinkType() {
        return linkType;
    }

    /**
     * Set ID of the Link Type of the relationship.
     * 
     * @param linkType
     *            LinkType of the relationship.
     */
    public void setLinkType(final GUID linkType) {
        this.linkType = linkType;
    }

    /**
     * Get time stamp date/time of the Link.
     * 
     * @return TimeStamp of the Link.
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("TIME_STAMP")
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Set time stamp date/time of the Link.
     * 
     * @param timestamp
     *            TimeStamp of the Link.
     */
    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }
}
