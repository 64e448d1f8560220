package com.rsa.ims.admin.data;

/**
 * The default status of every WebTierDeployment is UNKNOWN.
 */
public enum WebtierDeploymentPackageStatus {
    /**
     * The package status has not been determined. This happens when a webtier instance has not yet checked into the
     * instance as part of first application launching.
     */
    UNKNOWN,

    /**
     * Webtier deployment package is current.
     */
    CURRENT,

    /**
     * A new deployment package is needed for the webtier instance. A package change would occur when changes are made
     * to custom properties or behavior related attributes such as self-service enablement.
     */
    PACKAGE_NEEDED,

    /**
     * Virtual host change has occurred and a new version of deployment package is needed.
     */
    VIRTUAL_HOST_UPDATED
}
