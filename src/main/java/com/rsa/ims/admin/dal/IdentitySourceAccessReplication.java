/*
 * Declares replication operations for identity source data, each handing records of one kind to a
 * caller-supplied IMSCallback typed to that record.
 */
package com.rsa.ims.admin.dal;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.common.IMSCallback;

/**
 * Interface with all relevant replication methods for {@link IdentitySourceAccess}
 */
public interface IdentitySourceAccessReplication {
    void processAllIdentitySources(IMSCallback<IdentitySource> identitySourceAccessIMSCallback);

    void processAllIdentitySourcePref(IMSCallback<IdentitySourcePreference> identitySourceAccessIMSCallback);

    /**
     * Unlike the other two, takes the specific IdentitySource alongside its callback.
     */
    void processSingleIdentitySource(IMSCallback<IdentitySource> identitySourceAccessIMSCallback, IdentitySource identitySource);
}
