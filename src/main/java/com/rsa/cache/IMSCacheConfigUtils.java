package com.rsa.cache;

import com.rsa.ims.cache.IMSCacheAdministration;
import com.rsa.ims.cache.IMSCacheConfig;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Static helpers only; the private constructor prevents instances.
 */
final class IMSCacheConfigUtils {

	private static final long serialVersionUID = 1L;
	
	private IMSCacheConfigUtils() {}
	
	/**
	 * Provides the cache administration component.
	 */	
	static IMSCacheAdministration getAdministration()	{
		// The component is looked up by bean name on every call, not cached here.
		return (IMSCacheAdministration) ComponentUtils.getBean("IMSCacheAdministration");
	}
	
	/**
	 * Converts a cache configuration DTO into a cache manager cache config.
	 */
	static IMSCacheConfig convert(IMSCacheConfigDTO config) {
		// currentSize is dropped: the created config carries only name, capacity and refresh
		// period.
		return getAdministration().newIMSCacheConfig(config.getName(),
			config.getCapacity(), config.getRefreshPeriod());
	}
	
	/**
	 * Converts a cache configuration into a DTO for sending out across the
	 * wire.
	 */
	static IMSCacheConfigDTO convert(IMSCacheConfig config) {
		return new IMSCacheConfigDTO(config.getName(), config.getCurrentSize(), 
				config.getCapacity(), config.getRefreshPeriod());
	}
	
	/**
	 * Converts a collection of cache configuration DTO objects into a 
	 * collection of cache manager cache configurations.
	 */
	static Collection<IMSCacheConfig> convert(IMSCacheConfigDTO[] configs) {
		ArrayList<IMSCacheConfig> list = new ArrayList<IMSCacheConfig>();
		
		IMSCacheAdministration admin = getAdministration();
		// A null array or null element throws NullPointerException; an empty array gives an empty
		// list.
		for(int i = 0; i < configs.length; i++) {
			list.add(admin.newIMSCacheConfig(configs[i].getName(),
				configs[i].getCapacity(), configs[i].getRefreshPeriod()));
		}
		return list;
	}
	
	/**
	 * Converts a collection of cache configurations into an array of DTO 
	 * objects to be transferred over the network.
	 */
	static IMSCacheConfigDTO[] convert(Collection<IMSCacheConfig> configs) {
		// Assumes the collection's size does not change while iterating, or the array index
		// overruns or entries stay null.
		IMSCacheConfigDTO[] newConfigs = new IMSCacheConfigDTO[configs.size()];
	
		int j = 0;
		Iterator<IMSCacheConfig> i = configs.iterator();
		while(i.hasNext()) {
			newConfigs[j] = convert(i.next());
			j++;
		}
		
		return newConfigs;
	}
	
}
