package com.rsa.ims.license.strategies;

/**
 * Per-thread flag telling whether cached usage is used instead of current
 * usage.
 */
public final class CachedUsage
{
    private static final ThreadLocal<Boolean> threadFlag = new FalseThreadLocal();

    private CachedUsage()
    {
    }

    /**
     * 
     * @return true if using cached usage not current usage
     */
    public static boolean isCachedUsage()
    {
        return threadFlag.get();
    }

    /**
     * 
     * @param isCachedUsage
     *            true if using cached usage
     */
    public static void setCachedUsage(boolean isCachedUsage)
    {
        threadFlag.set(isCachedUsage);
    }
}
