/*
 * Holds the settings of one resource class: an identifier, a name, default and hidden flags, two
 * session limits and notes. A package-private constructor fills every field at once, parsing the
 * identifier from text or creating a new one. The public no-arg constructor and setters let each
 * field be set separately. Equality and hashing compare all seven fields, so instances with the
 * same values are equal and hash alike.
 */
package com.rsa.ims.session.impl;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.session.ResourceClassConfig;

import java.io.Serializable;

public final class ResourceClassConfigImpl implements Serializable, ResourceClassConfig {
    private static final long serialVersionUID = -1286267430904226660L;

    private GUID guid = null;
    private String name = null;
    private boolean isDefault = false;
    private boolean isHidden = false;
    /**
     * Both session limits start at -1 and are only stored, returned and compared here; neither the
     * constructor nor the setters check their range.
     */
    private int maxSessionTimeToLive = -1;
    private int maxSessionInactivity = -1;
    /**
     * notes starts empty rather than null, but the constructor and setter may still store null,
     * which equals and hashCode both handle.
     */
    private String notes = "";

    public ResourceClassConfigImpl() {
    }

    ResourceClassConfigImpl(String guid, String name, boolean isDefault,
                            boolean isHidden, int maxSessionTimeToLive,
                            int maxSessionInactivity, String notes)
        throws GUID.UnknownGUIDTypeException {
        // Rejects a class that is both default and hidden, but only when assertions are enabled;
        // otherwise the pair is stored as given.
        assert !(isDefault == true && isHidden == true);

        // A null text identifier makes a fresh IMSGUID; anything else goes through GUID.parse,
        // which may throw UnknownGUIDTypeException.
        if (guid == null) {
            this.guid = new IMSGUID();
        }
        else {
            this.guid = GUID.parse(guid);
        }

        this.name = name;
        this.isDefault = isDefault;
        this.isHidden = isHidden;
        this.maxSessionTimeToLive = maxSessionTimeToLive;
        this.maxSessionInactivity = maxSessionInactivity;
        this.notes = notes;
    }

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }
    
    public boolean isHidden() {
        return isHidden;
    }
    
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getMaxSessionInactivity() {
        return maxSessionInactivity;
    }

    public void setMaxSessionInactivity(int maxSessionInactivity) {
        this.maxSessionInactivity = maxSessionInactivity;
    }

    public int getMaxSessionTimeToLive() {
        return maxSessionTimeToLive;
    }

    public void setMaxSessionTimeToLive(int maxSessionTimeToLive) {
        this.maxSessionTimeToLive = maxSessionTimeToLive;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("ResourceClassConfigImpl[");
        sb.append("guid=").append(guid);
        sb.append(" name=").append(name);
        sb.append(" isDefault=").append(isDefault);
        // Prints guid, name, isDefault and both limits; isHidden and notes are left out of the
        // text.
        sb.append(" maxSessionInactivity=").append(maxSessionInactivity);
        sb.append(" maxSessionTimeToLive=").append(maxSessionTimeToLive);
        sb.append("]");

        return sb.toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; each step
        // multiplies by 31 and adds the next field, with null counting as 0.
        result = prime * result + (isDefault ? 1231 : 1237);
        result = prime * result + (isHidden ? 1231 : 1237);
        result = prime * result + maxSessionInactivity;
        result = prime * result + maxSessionTimeToLive;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((notes == null) ? 0 : notes.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because the class is final, instanceof matches only this exact class, which keeps equals
        // symmetric.
        if (!(obj instanceof ResourceClassConfigImpl))
            return false;
        ResourceClassConfigImpl other = (ResourceClassConfigImpl) obj;
        // Each reference field is null-safe: two nulls match, a null and a non-null do not, and
        // otherwise the field's own equals decides.
        if (guid == null) {
            if (other.guid != null)
                return false;
        }
        else if (!guid.equals(other.guid))
            return false;
        if (isDefault != other.isDefault)
            return false;
        if (isHidden != other.isHidden)
            return false;
        if (maxSessionInactivity != other.maxSessionInactivity)
            return false;
        if (maxSessionTimeToLive != other.maxSessionTimeToLive)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (notes == null) {
            if (other.notes != null)
                return false;
        }
        else if (!notes.equals(other.notes))
            return false;
        return true;
    }
    
    
}
