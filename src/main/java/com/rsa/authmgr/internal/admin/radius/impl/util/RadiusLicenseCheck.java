package com.rsa.authmgr.internal.admin.radius.impl.util;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.GUID;
import com.rsa.common.ProductInfo;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.license.LicenseException;

/**
 * The Class RadiusLicenseCheck checks the RADIUS feature license.
 * 
 * 
 */
public class RadiusLicenseCheck {

    private static final AuditLog auditLogger = AuditLogFactory
            .getLog(RadiusLicenseCheck.class);
    public static final String BEAN_NAME = "RadiusLicenseCheck";

    private LicenseService licenseService;

    /**
     * Instantiates a new license check.
     */
    public RadiusLicenseCheck() {
        super();
    }

    /**
     * Check RADIUS feature license. A LicenseException is thrown if the RADIUS
     * functionality is not licensed.
     * 
     * @return true, if RADIUS functionality licensed
     * @throws LicenseException
     *             If the license is not present or RADIUS functionality is not
     *             licensed.
     */
    public static boolean checkRadiusLicense(SystemActionKey action) {
    	// Throws instead of returning false, so the boolean result is only ever true; callers get
    	// the license failure as an exception.
    	if (!isStrategyLicensed(ProductInfo.getProductId(),
                "amradius")) {
            auditLogger.logSystemEvent(action, Result.FAIL,
                    AMReasonKey.AM_LICENSE_VIOLATION);
            // The audit event is logged before this throw, so a license violation is recorded even
            // if the exception is caught later.
            throw new LicenseException(
                    "[RADIUS_LICENSE_VOILATION] RADIUS feature is not license",
                    "RADIUS_NOT_LICENSED");
        }
    	return true;
    }
    
    /**
     * Check RADIUS feature license. A LicenseException is thrown if the RADIUS
     * functionality is not licensed.
     * 
     * @return true, if RADIUS functionality licensed
     * @throws LicenseException
     *             If the license is not present or RADIUS functionality is not
     *             licensed.
     */
    public static boolean checkRadiusLicense(String info) {
    	// Same check as the SystemActionKey overload, but the failure is audited under a fixed
    	// action with the given info attached.
    	if (!isStrategyLicensed(ProductInfo.getProductId(),
                "amradius")) {
            auditLogger.logSystemEvent(AMSystemActionKey.RADIUS_LICENSE_CHECK, Result.FAIL,
                    AMReasonKey.AM_LICENSE_VIOLATION, info);
            throw new LicenseException(
                    "[RADIUS_LICENSE_VOILATION] RADIUS feature is not license",
                    "RADIUS_NOT_LICENSED");
        }
    	return true;
    }
    
    public static boolean isStrategyLicensed(String productName,
            String featureName) {
        // Static callers reach the injected LicenseService through the registered bean, so this
        // only works after the bean named BEAN_NAME is configured.
        RadiusLicenseCheck utility = (RadiusLicenseCheck) ComponentUtils
                .getBean(BEAN_NAME);
        LicenseService licenseService = utility.getLicenseService();

        GUID instanceId = HomeInstanceID.get();
        LicenseCheckResult chkResult = null;
        try {
            chkResult = licenseService.checkLicense(instanceId, productName, null,
                    featureName);
            // A null result, FAIL or MISSING all count as unlicensed; any other result code counts
            // as licensed.
            if (chkResult != null) {
                if (chkResult.getCode() == LicenseCheckResult.ResultCode.FAIL
                        || chkResult.getCode() == LicenseCheckResult.ResultCode.MISSING) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception anyExp) {
            auditLogger.logSystemEvent(AMSystemActionKey.FEATURE_LICENSE_CHECK,
                    Result.FAIL,
                    ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, anyExp,
                    ProductInfo.getProductId(), null,
                    instanceId.getId(), "amradius");
            return false;
        }
    }

    /**
     * Gets license Service.
     * 
     * @return Returns the Licensing Service.
     */
    public LicenseService getLicenseService() {
        return licenseService;
    }

    /**
     * Sets license Service.
     * 
     * @param licenseService
     *            the license Service.
     */
    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }
}
