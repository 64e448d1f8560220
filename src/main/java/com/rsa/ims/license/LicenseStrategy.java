package com.rsa.ims.license;

import com.rsa.common.GUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A pluggable license check; evaluation and metrics both run over the same strategy list.
 */
public interface LicenseStrategy {	
	
	/**
	 * Get the name of the strategy.
	 * 
	 * @return the strategy's name
	 */
	public String getName();
	
	/**
	 * Get the id of the strategy.
	 * 
	 * @return the strategy id
	 */
	public String getId();
	
	/**
	 * Get the version of the strategy.
	 * 
	 * @return the version of the strategy
	 */
	public String getVersion();
	
	/**
	 * Retrieve the type of this strategy.
	 * 
	 * @return the type of this strategy
	 */
	public LicenseStrategyType getType();
	
	/**
	 * Evaluate the {@link List} of productDataStrategies against productData for 
	 * the product in sessionId, vendor and namespace.
	 * 
	 * @param sessionId the session ID for the admin making the request
	 * @param vendor the vendor of the product to evaluate data for
	 * @param namespace the namespace of the product to evaluate data for
	 * @param productDataStrategies the product data and strategies to process
	 * @return the evaluation result
	 * @throws LicenseStrategyException if any error is encountered
	 */
	public LicenseCheckResult evaluateStrategy(GUID sessionId, String vendor, String namespace, List<Strategy> productDataStrategies) throws LicenseStrategyException;
	
	/**
	 * Generate the metrics against the current product data for the product
	 * specified by sessionId, vendor and namespace.
	 * 
	 * @param sessionId the session ID for the admin making the request
	 * @param vendor the vendor of the product to generate metrics for
	 * @param namespace the namespace of the product to generate metrics for
	 * @param productDataStrategies the product data and strategies to generate metrics for 
	 * @return the generated metrics
	 * @throws LicenseStrategyException
	 */
	public Map<String, Object> generateMetrics(GUID sessionId, String vendor, String namespace, List<Strategy> productDataStrategies) throws LicenseStrategyException;
	
	/**
	 * Categories of strategy that whitelists use to filter which ones run.
	 */
	public static enum LicenseStrategyType {
		/** The default strategy type. */ 
		Default,
		/** Any of the "enablement" strategies. */ 
		Enablement,
		/** Any of the "usage count" strategies. */ 
		Count;
		
		/**
		 * Built from values(), so a new constant joins this list automatically. The list is
		 * unmodifiable.
		 */
		public static final List<LicenseStrategyType> ALL_WHITE_LIST;
		static {
			// Filled in declaration order, so the list starts Default, Enablement, Count.
			List<LicenseStrategyType> whiteList = new ArrayList<LicenseStrategyType>();
			for (LicenseStrategyType type : values()) {
				whiteList.add(type);
			}		
			ALL_WHITE_LIST = Collections.unmodifiableList(whiteList);
		}
		
		/**
		 * Holds only Enablement; new types are not added automatically.
		 */
		public static final List<LicenseStrategyType> ENABLED_WHITE_LIST;
		static {
			List<LicenseStrategyType> whiteList = new ArrayList<LicenseStrategyType>();
			whiteList.add(Enablement);			
			ENABLED_WHITE_LIST = Collections.unmodifiableList(whiteList);
		}
	}
	
}
