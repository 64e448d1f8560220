package com.rsa.ims.logging;

/**
 * Identity source implementations for {@link GUIDNameResolver}.
 */
public interface IdentitySourceNameResolver extends GUIDNameResolver {

    /**
     * Spring bean id for the IdentitySourceNameResolver.
     */
    public static final String BEAN_ID = "IdentitySourceNameResolver";

}
