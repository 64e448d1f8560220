package com.rsa.ims.admin.impl;

public interface ConfigValidator<T> {

    /*
     * A generic method for validating configuration values. This method should always test
     * the value that is passed in to it. This should not test against configured values
     * state. If the value is valid, this method returns true, otherwise returns false.
     */
    boolean validateValue(T value);
}
