/*
 * Declares one pass that hands each stored certificate, in turn, to a caller-supplied callback.
 */
package com.rsa.ims.security.certmanager.dal;

import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.security.certmanager.StoredCertificate;

public interface CertificateManagerAccessReplication {

   public void processAllCertificates(IMSCallback<StoredCertificate> callback);
}
