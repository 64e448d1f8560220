package com.rsa.ims.authn.dal;

import com.rsa.ims.common.IMSCallback;

/**
 * Special methods for replication of password history information.
 */
public interface PasswordHistoryAccessReplication {


  /**
   * Processes all the password history information. This is used for data replication of this object.
   *
   * @param callback receives each password history
   */

  void processAllPasswordHistory(IMSCallback<PasswordHistory> callback);


  /**
   * Adds a replicated password history object.
   *
   * @param passwordHistory The password history to add
   */
  void addPasswordHistory(PasswordHistory passwordHistory);

}
