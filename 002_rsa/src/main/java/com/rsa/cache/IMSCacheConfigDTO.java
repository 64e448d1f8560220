/*
 * Serializable value holder carrying a cache's name, capacity, current size and refresh period
 * between the cache administration layer and the cache commands. IMSCacheConfigUtils builds
 * instances with the four-argument constructor from live configs. It reads only name, capacity and
 * refresh period back when creating configs, so currentSize is never sent back.
 */
package com.rsa.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Data transfer object for an IMSCacheConfig object.
 * 
 */
public class IMSCacheConfigDTO implements Serializable {
    
    private static final long serialVersionUID = -249476277519223434L;
    
    public static final int USE_SPECIFIED_REFRESH = -1;
    
    private String name;
    private int capacity;
    /**
     * Filled only by the four-argument constructor or the setter; it plays no part when a DTO is
     * converted back to a config.
     */
    private int currentSize;
    private int refreshPeriod;
    
    public IMSCacheConfigDTO() {
    }
    
    public IMSCacheConfigDTO(String name, 
                             int capacity,
                             int refreshPeriod) {
        this.name = name;
        // A DTO built this way starts with size zero, which does no harm on update because
        // conversion back reads only the other three fields.
        this.currentSize = 0;
        this.capacity = capacity;
        this.refreshPeriod = refreshPeriod;
    }
    
    public IMSCacheConfigDTO(String name, 
                             int currentSize,
                             int capacity,
                             int refreshPeriod) {
        this.name = name;
        this.currentSize = currentSize;
        this.capacity = capacity;
        this.refreshPeriod = refreshPeriod;
    }
    
    public void setCapacity(int capacity) 
    {
        this.capacity = capacity;
    }
    
    public int getCapacity() 
    {
        return capacity;
    }
    
    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }
    
    public int getCurrentSize() {
        return currentSize;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }
    
    public int getRefreshPeriod() {
        return refreshPeriod;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append("[IMSCacheConfigDTO name=").append(name);
        sb.append(" currentSize=").append(currentSize);
        sb.append(" capacity=").append(capacity);
        sb.append(" refreshPeriod=").append(refreshPeriod);
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Perform class deserialization. Objects without a stored refresh period keep it disabled.
     * @param in input stream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Set before defaultReadObject so it survives only when the stream has no refreshPeriod
        // field; when the stream carries the field, its value overwrites this one.
        refreshPeriod = -2; // disabled refresh unless the stream supplies a value
        in.defaultReadObject();     
    }

}
