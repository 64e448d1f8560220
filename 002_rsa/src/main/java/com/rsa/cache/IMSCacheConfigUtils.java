package com.rsa.cache;

import com.rsa.ims.cache.IMSCacheAdministration;
import com.rsa.ims.cache.IMSCacheConfig;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Static utility class for IMSCacheConfig objects and DTOs.
 * 
 */
final class IMSCacheConfigUtils {

    /**
     * This class is not Serializable, so this field has no effect.
     */
    private static final long serialVersionUID = 1L;

	/**
     * Private constructor to prevent instantiation.
     *
     */
    private IMSCacheConfigUtils() {
    }
    
    /** @return the IMSCacheAdministration */
    static IMSCacheAdministration getAdministration() {
        // The administration bean is looked up on every call, not cached.
        return (IMSCacheAdministration)ComponentUtils.getBean("IMSCacheAdministration");
    }
	
    /**
     * Convert an IMSCacheConfigDTO to an IMSCacheConfig object.
     * @param dto data transfer object
     * @throws NullPointerException if <code>dto</code> is <code>null</code>.
     * @return IMSCacheConfig
     */
    static IMSCacheConfig convert(IMSCacheConfigDTO dto) 
    {
        return getAdministration().newIMSCacheConfig(dto.getName(), dto.getCapacity(), dto.getRefreshPeriod());
    }
    
    /**
     * Convert an IMSCacheConfig object to an IMSCacheConfigDTO object.
     * @param config IMSCacheConfig object
     * @return IMSCacheConfigDTO
     */
    static IMSCacheConfigDTO convert(IMSCacheConfig config)
    {    
		// Carries over the current size, which is dropped when converting back.
		return new IMSCacheConfigDTO(config.getName(), config.getCurrentSize(), config.getCapacity(), config.getRefreshPeriod());
    }
    
    /**
     * Convert an array of IMSCacheConfigDTOs to a collection of IMSCacheConfig objects
     * @param dtos an array of IMSCacheConfigDTOs
     * @return the collection of IMSCacheConfig objects
     */
    static Collection<IMSCacheConfig> convert(IMSCacheConfigDTO[] dtos) {
    	final ArrayList<IMSCacheConfig> configs = new ArrayList<IMSCacheConfig>();
        final IMSCacheAdministration adminBean  = getAdministration();
    	// A null array or a null element throws NullPointerException.
    	for (int i = 0; i < dtos.length; i++) {
    		configs.add(adminBean.newIMSCacheConfig(dtos[i].getName(), dtos[i].getCapacity(), dtos[i].getRefreshPeriod()));
    	}
    	return configs;
    }
    
    /**
     * Convert a collection of IMSCacheConfig objects to an array of IMSCacheConfigDTOs
     * @param configs a collection of IMSCacheConfigs
     * @return the array of IMSCacheConfigDTO objects
     */
    static IMSCacheConfigDTO[] convert(Collection<IMSCacheConfig> configs) {
    	// The array is sized up front, so the collection must not change while it is being
    	// converted.
    	final IMSCacheConfigDTO[] dtos = new IMSCacheConfigDTO[configs.size()];
    	int i=0;
    	for(Iterator<IMSCacheConfig> iter = configs.iterator(); iter.hasNext(); i++) {
    		dtos[i] = convert(iter.next());
    	}
    	return dtos;
    }
    
	
}
