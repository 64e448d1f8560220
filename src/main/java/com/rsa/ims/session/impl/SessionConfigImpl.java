/*
 * Holds session settings: an identifier, a cache size limit, a per-user concurrent session limit,
 * a single-user control value and a reference to a command API timeout, plus a deprecated array of
 * resource class configs. Two package-private constructors set the five main fields at once, one
 * parsing both identifiers from text, the other taking GUID objects. The no-arg constructor and
 * setters allow piecewise setup. Equality, hashing and toString use the five main fields only, so
 * the resource class array never affects them.
 */
package com.rsa.ims.session.impl;

import com.rsa.common.GUID;
import com.rsa.ims.session.ResourceClassConfig;
import com.rsa.ims.session.SessionConfig;

public class SessionConfigImpl implements SessionConfig {

    private GUID guid                   = null;
    /**
     * Defaults for the no-arg constructor are -1 for the cache size, 1 for concurrent sessions and
     * 0 for single-user control; no setter checks the range.
     */
    private int maximumSessionsCached   = -1;    
    private int concurrentUserSessionLimit = 1;
    private int singleUserSessionControl = 0;
    private GUID commandApiTimeoutRef   = null;
    /**
     * Stored and returned by reference with no copy taken, and left out of equals, hashCode and
     * toString.
     */
    private ResourceClassConfig[] resourceClasses = null;
    
    public SessionConfigImpl() {
    }
    
    SessionConfigImpl(String guid, int maximumSessionsCached, int concurrentUserSessionLimit, int singleUserSessionControl, 
                      String commandApiTimeoutRef) 
        throws GUID.UnknownGUIDTypeException 
    {        
        // Both strings go through GUID.parse; if either has an unknown GUID type the constructor
        // throws UnknownGUIDTypeException and no object is returned.
        this.guid = GUID.parse(guid);
        this.maximumSessionsCached = maximumSessionsCached;
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
        this.singleUserSessionControl = singleUserSessionControl;
        this.commandApiTimeoutRef = GUID.parse(commandApiTimeoutRef);
    }

    SessionConfigImpl(GUID guid, int maximumSessionsCached, int concurrentUserSessionLimit, int singleUserSessionControl, 
                      GUID commandApiTimeoutRef) 
    {
        // The GUIDs are kept as passed, null included, with no parsing or check.
        this.guid = guid;
        this.maximumSessionsCached = maximumSessionsCached;
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
        this.singleUserSessionControl = singleUserSessionControl;
        this.commandApiTimeoutRef = commandApiTimeoutRef;
    }

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public int getMaximumSessionsCached() {
        return maximumSessionsCached;
    }

    public void setMaximumSessionsCached(int maximumSessionsCached) {
        this.maximumSessionsCached = maximumSessionsCached;
    }
    
    public int getConcurrentUserSessionLimit() {
        return concurrentUserSessionLimit;
    }

    public void setConcurrentUserSessionLimit(int concurrentUserSessionLimit) {
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
    }

    public int getSingleUserSessionControl() {
        return singleUserSessionControl;
    }

    public void setSingleUserSessionControl(int singleUserSessionControl) {
        this.singleUserSessionControl = singleUserSessionControl;
    }

    public GUID getCommandApiTimeoutRef() {
        return commandApiTimeoutRef;
    }

    public void setCommandApiTimeoutRef(GUID commandApiTimeoutRef) {
        this.commandApiTimeoutRef = commandApiTimeoutRef;
    }

    @Deprecated
    public ResourceClassConfig[] getResourceClasses() {
        return resourceClasses;
    }

    @Deprecated
    public void setResourceClasses(ResourceClassConfig[] resourceClasses) {
        this.resourceClasses = resourceClasses;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("SessionConfigImpl[");
        sb.append("guid=").append(guid);
        sb.append(" maximumSessionsCached=").append(maximumSessionsCached);
        sb.append(" concurrentUserSessionLimit=").append(concurrentUserSessionLimit);
        sb.append(" singleUserSessionControl=").append(singleUserSessionControl);
        sb.append(" commandApiTimeoutRef=").append(commandApiTimeoutRef);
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
        // Fields are folded as result = 31 * result + value, with nulls as 0. For a no-arg
        // instance this gives 31, then 962 with the limit 1, 29822 for the null guid, 924481 with
        // -1, and 28658911 with 0.
        result = prime
                * result
                + ((commandApiTimeoutRef == null) ? 0 : commandApiTimeoutRef
                        .hashCode());
        result = prime * result + concurrentUserSessionLimit;
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        result = prime * result + maximumSessionsCached;
        result = prime * result + singleUserSessionControl;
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
        if (!(obj instanceof SessionConfigImpl))
            return false;
        SessionConfigImpl other = (SessionConfigImpl) obj;
        // Each GUID field matches when both are null or when equals holds; int fields must be
        // identical.
        if (commandApiTimeoutRef == null) {
            if (other.commandApiTimeoutRef != null)
                return false;
        }
        else if (!commandApiTimeoutRef.equals(other.commandApiTimeoutRef))
            return false;
        if (concurrentUserSessionLimit != other.concurrentUserSessionLimit)
            return false;
        if (guid == null) {
            if (other.guid != null)
                return false;
        }
        else if (!guid.equals(other.guid))
            return false;
        if (maximumSessionsCached != other.maximumSessionsCached)
            return false;
        if (singleUserSessionControl != other.singleUserSessionControl)
            return false;
        return true;
    }
    
    
}
