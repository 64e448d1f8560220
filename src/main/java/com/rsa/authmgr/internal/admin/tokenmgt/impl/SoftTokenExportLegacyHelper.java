/*
 * Implements SoftTokenExportHelper with no behavior: both lookups return null and
 * addTokenAttributes leaves the token unchanged.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExportHelper;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InvalidArgumentException;

public class SoftTokenExportLegacyHelper implements SoftTokenExportHelper {
   @Override
   public SoftTokenDeviceType lookupAndValidateRequestedDeviceType(DistributeSoftTokenRequest req) throws InvalidArgumentException {
      return null;
   }

   @Override
   public SoftTokenProfile lookupAndValidateRequestedProfile(DistributeSoftTokenRequest req) throws InvalidArgumentException {
      return null;
   }

   @Override
   public void addTokenAttributes(Token token, IssueSoftTokenRequest req) {
   }
}
