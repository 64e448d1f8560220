package com.rsa.ims.license;

import com.rsa.common.GUID;

import java.util.List;
import java.util.Map;

/**
 * The strategy evaluator.
 */
public interface StrategyEvaluator
{
    /**
     * @return the strategy evaluator's name.
     */
    public String getName();
    
    /**
     * @return the strategy evaluator's unique ID.
     */
    public String getId();
    
    /**
     * @return the strategy evaluator's version.
     */
    public String getVersion();
    
    /**
     * Check whether evaluation of the strategies is permissible in the current context.
     * 
     * @param instanceId - the instance ID
     * @param featureId - the feature ID
     * @param productId - the product ID
     * @param strategies - the strategies
     * @return the license check result 
     * @throws LicenseStrategyException if check fails 
     */
    public LicenseCheckResult evaluateStrategy(GUID instanceId, String featureId, String productId, List<Strategy> strategies) throws LicenseStrategyException;

    /**
     * Generate metrics for the licensed strategies.
     * 
     * @param instanceId - the instance ID
     * @param featureId - the feature ID
     * @param productId - the product ID
     * @param strategies - the strategies
     * @return the metrics
     * @throws LicenseStrategyException if generation fails 
     */
    public Map<String, Object> generateMetrics(GUID instanceId, String featureId, String productId, List<Strategy> strategies) throws LicenseStrategyException;
}
