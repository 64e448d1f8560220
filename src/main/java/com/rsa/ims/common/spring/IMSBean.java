package com.rsa.ims.common.spring;

/**
 * IMSBean is a bean carrying a critical flag.
 * 
 */
public interface IMSBean {
    /**
     * Marks whether this bean is treated as critical; the flag is stored and read by implementors.
     */
    public void setCritical(boolean critical);
    public boolean isCritical();
}
