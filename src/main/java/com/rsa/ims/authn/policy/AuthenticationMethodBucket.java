package com.rsa.ims.authn.policy;

/**
 * Set of int method indexes that can be added to, tested, counted and returned as an array.
 */
public interface AuthenticationMethodBucket
{
    void addMethodIndex(int idx);

    boolean contains(int idx);

    int getNumberOfItems();

    int[] getItems();
}
