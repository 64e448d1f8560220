package com.rsa.ims.admin.dal;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;

/**
 * Callback walks over the Security Domain to Identity Source mapping rows, used during
 * replication.
 */
public interface SecurityDomainAccessReplication {

	/**
	 * Processes the Security Domain ID - Identity Source links from the mappings table
	 * 
	 * @param callback Callback implementation to process the results
	 */
	public void processAllSecurityDomainIdSrcLinks(IMSCallback<SecurityDomainIdSrcLinks> callback);
	
	/**
	 * Processes the Security Domain ID - Identity Source links from the mappings table
	 * 
	 * @param callback Callback implementation to process the results
	 * @param idSrc Identity Source
	 */
	public void processSingleIdSrcSecurityDomainLinks(IMSCallback<SecurityDomainIdSrcLinks> callback, IdentitySource idSrc);
}
