package com.rsa.authmgr.internal.admin.license;

import com.rsa.authmgr.internal.admin.license.dal.BCOInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.license.InvalidLicenseException;

import java.text.ParseException;
import java.util.Collection;

/**
 * This interface provides methods to administer BCO license activations.
 *
 */
public interface BCOActivationAdministration {

    public static final String BEAN_NAME = "BCOActivationAdministration";

    /**
     * Checks is AMInstance is BCO activated.
     *
     * @throws com.rsa.ims.license.InvalidLicenseException             invalid license
     * @throws com.rsa.common.SystemException                           operation cannot be completed because a system error
     *                                                                 occurred
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public boolean isBCOActivated() throws InvalidArgumentException, DataNotFoundException, InvalidLicenseException,
            SystemException, ParseException;

    /**
     * Fetches active bco activation.
     *
     * @return  BCOInfo
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public BCOInfo getActiveBCOActivation() throws InsufficientPrivilegeException,InvalidArgumentException,
            DataNotFoundException,InvalidLicenseException,ParseException;

    public void deactivateBCO() throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException;

    /**
     * Deletes the bco activations.
     *
     * @throws com.rsa.common.ConcurrentUpdateException                 multiple attempts to commit an update to the same object
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.DuplicateDataException                    if another object exists with the same identifier
     * @throws com.rsa.common.ObjectInUseException                      if an object is referenced by other objects
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     */
    void deleteBCOActivations() throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException, ObjectInUseException;

    /**
     * Fetches the licensed BCOs.
     *
     * @return  Collection of BCOInfo.
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public Collection<BCOInfo> getLicensedBCO() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidLicenseException,SystemException,ParseException;
    
    /**
     * Gets count of active BCO user in the system.
     *
     * @return   int
     * @throws com.rsa.common.SystemException                           operation cannot be completed because a system error
     *                                                                 occurred
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public int getActiveBcoUserCount() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException,InvalidLicenseException,SystemException,ParseException;

    /**
     * Activate BCO
     *
     * @param licenseUID       licensed BCO being used
     * @throws com.rsa.common.ConcurrentUpdateException                 multiple attempts to commit an update to the same object
     * @throws com.rsa.common.DuplicateDataException                    if another object exists with the same identifier
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.ims.license.InvalidLicenseException             License invalid Error
     * @throws com.rsa.common.SystemException                           operation cannot be completed because a system error
     *                                                                 occurred
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public void activateBCO(String licenseUID) throws ConcurrentUpdateException, DuplicateDataException,InvalidArgumentException,SystemException,
            InsufficientPrivilegeException, DataNotFoundException, InvalidLicenseException,ParseException;

    /**
     * Activate BCO list update.
     *
     * @param  licenseUIDs       Array of BCO to be activated.
     * @return rejectedBCOInfo   Collection of RejectedBCO
     * @throws com.rsa.common.ConcurrentUpdateException                 multiple attempts to commit an update to the same object
     * @throws com.rsa.common.DuplicateDataException                    if another object exists with the same identifier
     * @throws com.rsa.common.InvalidArgumentException                  at least one of the arguments is invalid
     * @throws com.rsa.common.DataNotFoundException                     if No data found, any or some data found without any
     *                                                                 errors.
     * @throws com.rsa.common.SystemException                           operation cannot be completed because a system error
     *                                                                 occurred
     * @throws java.text.ParseException                                 date expiry parse exception
     */
    public Collection<RejectedBCO> activateBCO(String [] licenseUIDs) throws ConcurrentUpdateException,
            DuplicateDataException,InvalidArgumentException,SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidLicenseException,ParseException;


    /* nested classes */
        public static class  RejectedBCO {
            private String licenseUID;
            private LocalizableException exception;
            public static boolean rejectedFlag;

            public RejectedBCO(String licenseUID, LocalizableException exception) {
                final boolean tmpFlag = rejectedFlag;
                this.licenseUID = licenseUID;
                this.exception = exception;
                if (Token.stateFlag) {
                    rejectedFlag = !tmpFlag;
                }
            }

            public String getLicenseUID() {
                return licenseUID;
            }

            public LocalizableException getException() {
                return exception;
            }
        }


}
