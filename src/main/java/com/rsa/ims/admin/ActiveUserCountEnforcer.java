package com.rsa.ims.admin;

import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.logging.auditsys.AdminActionKey;

/**
 * Enforce the active user count policy.
 * 
 */
public interface ActiveUserCountEnforcer {

    /**
     * Licence feature identifier under which the active user limit is looked up.
     */
    static final String LICENSE_FEATURE_ID = "amusercount";


    /**
     * Check to see if any more active users can be added into IMA and take action if there are not.
     * 
     * @param action
     *            represents account action caller wants to perform
     * @param principal
     *            the principal that is being created/enabled or null if no principal exists yet
     * @throws com.rsa.command.exception.InvalidArgumentException
     *             if requested account action will exceed license restrictions
     */
    void checkUserLimit(AdminActionKey action, Principal principal);


    /**
     * Method that is used to determine whether this is authenticating into the application through a Policy rather than a realm (interpretation of meaning of this may
     * be obviated at some point). It asks each bit in included bit set whether it means a policy (true) or realm (false). Then, if the bit is set it considers it
     * through to ultimately return the corresponding value. If any bit represents a policy then it returns true. If interpretation of the meaning cannot be done with
     * certainty it defaults to realm which has the effect of counting against the user count.
     * 
     * @param bitSet
     *            to examine
     * @return true if any bit represents a policy; false if can ascertain any bit represents realm OR cannot be sure
     */
    boolean isFirstAuthenticationMethod(AuthenticatorBitSet bitSet);

}
