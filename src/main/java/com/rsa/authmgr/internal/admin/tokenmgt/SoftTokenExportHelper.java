/*
 * Declares the checks and enrichment steps for soft token distribution. The requested device type
 * and profile are resolved and validated from a distribution request, and attributes from an
 * issuance request are added to a token. Each step may reject its input with
 * InvalidArgumentException.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InvalidArgumentException;

public interface SoftTokenExportHelper {

    SoftTokenDeviceType lookupAndValidateRequestedDeviceType(DistributeSoftTokenRequest request)
            throws InvalidArgumentException;

    SoftTokenProfile lookupAndValidateRequestedProfile(DistributeSoftTokenRequest request)
            throws InvalidArgumentException;

    void addTokenAttributes(Token token, IssueSoftTokenRequest issuanceInfo)
            throws InvalidArgumentException;

}
