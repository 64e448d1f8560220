package com.rsa.ims.cache;

/**
 * Interface for things that need to know / act when they are synched to e.g.
 * the info store.
 * 
 * 
 */
public interface SynchAware
{

    /**
     * Give the manager a chance to get synched up with the store after it has
     * been initialized.
     */
    public void synch();
}
