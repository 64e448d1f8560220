package com.rsa.authmgr.internal.admin.radius;

/**
 * Interface to create Radius realm and configure server data for the realm when the 
 * membership is created locally on a single cluster AM box. 
 */
public interface LocalRadiusServerConfigurer {

    /**
     * Method to perform the necessary configuration for RADIUS Authentication on the
     * primary server for local (single-AM) radius membership
     */
    void configurePrimary();
    
    /**
     * Method to perform the necessary configuration for RADIUS Authentication on the
     * replica server for local (single-AM) radius membership
     */
    void configureReplica(String realmGuid, String realmName);

    /**
     * converts the rsaNodeSecret in AM database to encrypted format as
     * already seen in the RADIUS policy file
     * @param rsaNodeSecret
     */
    void convertNodeSecretFormat(String rsaNodeSecret);

}
