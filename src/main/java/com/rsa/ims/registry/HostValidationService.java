package com.rsa.ims.registry;

import java.util.Collection;

/**
 * Exposes the host whitelist under the bean name below so it can be looked up by that name.
 */
public interface HostValidationService {

    /**
     * Constant which stores the name of the bean which implements this interface.
     */
    public static final String BEAN_NAME = "HostValidationService";
    
    /**
     * Retrieves the contents of the host whitelist.
     *
     * @return Collection of Strings listing whitelist contents.
     * @throws Exception if an error occurs.
     */
    public Collection<String> getHostWhiteList() throws Exception;

}
