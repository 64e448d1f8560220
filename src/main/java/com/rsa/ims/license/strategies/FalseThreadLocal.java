/*
 * Thread-local Boolean whose value starts as FALSE in each thread until set.
 */
package com.rsa.ims.license.strategies;

class FalseThreadLocal extends ThreadLocal<Boolean>
{
    /**
     * @see java.lang.ThreadLocal#initialValue()
     */
    @Override
    protected Boolean initialValue()
    {
        return Boolean.FALSE;
    }
}
