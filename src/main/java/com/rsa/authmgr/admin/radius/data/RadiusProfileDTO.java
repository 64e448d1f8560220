package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Extends the list form with description, attribute lists and row version; identity stays with the
 * id from the parent.
 */
public class RadiusProfileDTO extends RadiusProfileListDTO implements Serializable {

     /**
     * Radius Profile Name
     */
    public static final String FILTER_NAME = "name";

    /**
     * Radius Profile Description
     */
    public static final String FILTER_DESCRIPTION= "description";

    /**
     * Radius Profile Last Updated On
     */
    public static final String FILTER_LAST_UPDATED_ON = "lastUpdatedOn";

    /**
     * Radius Profile Last Updated By
     */
    public static final String FILTER_LAST_UPDATED_BY = "lastUpdatedBy";

    /**
     * Radius Profile ID
     */
    public static final String FILTER_ID = "id";

    /**
     * Security domain
     */
    public static final String FILTER_SECURITY_DOMAIN = "securityDomainId";

    /**
     * Radius Profile Notes
     */
    public static final String FILTER_NOTES = "notes";
    
    /** Identification. */
    private static final long serialVersionUID = 7673489203996298916L;
    
    /**
     * The attribute lists are stored as the same list objects the setters receive, and are null
     * until set.
     */
    private String description;
    private List<RadiusProfileAttrDTO> checkLists;
    private List<RadiusProfileAttrDTO> returnLists;
    /**
     * Package-private rather than private, so classes in this package can read and write it
     * directly; -1 is the value before a version is assigned.
     */
    long rowVer = -1;

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the checkLists
     */
    public List<RadiusProfileAttrDTO> getCheckLists() {
        return checkLists;
    }

    /**
     * @param checkLists the checkLists to set
     */
    public void setCheckLists(List<RadiusProfileAttrDTO> checkLists) {
        this.checkLists = checkLists;
    }

    /**
     * @return the returnLists
     */
    public List<RadiusProfileAttrDTO> getReturnLists() {
        return returnLists;
    }

    /**
     * @param returnLists the returnLists to set
     */
    public void setReturnLists(List<RadiusProfileAttrDTO> returnLists) {
        this.returnLists = returnLists;
    }

   
    /**
     * {@inheritDoc}
     */
    @Override
    protected ToStringBuilder stringBuilder() {
        // Starts from the parent's builder, so id, name, domain and audit fields print before the
        // profile fields.
        ToStringBuilder sb = super.stringBuilder();
        sb.append("description", description);
        // The label "rowversion" differs from the field name rowVer, and anything parsing this
        // text must use the label.
        sb.append("rowversion", rowVer);
        sb.append("checkLists", checkLists);
        sb.append("returnLists", returnLists);
        return sb;
    }

    /**
     * @return the rowVer
     */
    public long getRowVer() {
        return rowVer;
    }

    /**
     * @param rowVer the rowVer to set
     */
    public void setRowVer(long rowVer) {
        this.rowVer = rowVer;
    }
    
    /** {@inheritDoc} */
    public boolean equals(Object object) {
        // A profile always equals itself, even when its id is null, which keeps equals reflexive.
        if (this == object) {
            return true;
        }

        // instanceof also admits subclasses; a plain RadiusProfileListDTO with the same id is
        // never equal to a RadiusProfileDTO.
        if (!(object instanceof RadiusProfileDTO)) {
            return false;
        }

        RadiusProfileDTO copy = (RadiusProfileDTO) object;
        
        // Equality rests on id alone; a profile whose id is null equals only itself.
        return this.getId() != null && this.getId().equals(copy.getId());
    }
    
    /** {@inheritDoc} */
    public int hashCode() {
        // Hashes only the id to stay consistent with equals; HashCodeBuilder accepts a null id.
        return new HashCodeBuilder(401485279, 1692517685).
                        append(this.getId())
                        .toHashCode();
    }

}
