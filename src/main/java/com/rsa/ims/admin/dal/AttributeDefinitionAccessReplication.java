/*
 * Contract that pushes attribute definitions and identity-source attribute mappings to a caller's
 * callback one item at a time, either across all identity sources or for one given source, instead
 * of returning collections.
 */
package com.rsa.ims.admin.dal;

import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;

public interface AttributeDefinitionAccessReplication {
	/**
	 * Process all IdSrcAttrsMappings
	 */
	public void processAllIdSrcAtrrsMappings(IMSCallback<IdSrcAttributesMapping> callback);

	/**
	 * Process all AttributeDefinitionDTOs
	 */
	public void processAllAttributeDefinitionDTO(IMSCallback<AttributeDefinition> callback);

	/**
	 * Process single IdSrcAttrsMappings
	 */
	public void processSingleIdentitySourceAtrrsMappings(IMSCallback<IdSrcAttributesMapping> callback,
			IdentitySource identity);
}
