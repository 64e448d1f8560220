/*
 * Full-update step for attribute definitions. It wraps the given callback in an
 * AttributeDefinitionCallbackImpl and lets the injected access object pass its attribute
 * definitions through it.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.dal.AttributeDefinitionAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class AttributeDefinitionFullUpdateProcessor extends AbstractOrderedFullUpdateProcessor {

	private AttributeDefinitionAccessReplication attributeDefinitionAccess;
	
	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		AttributeDefinitionCallbackImpl attributeDefinitionAccessCallback = new AttributeDefinitionCallbackImpl(callback);
		// The access object must already be injected through the required setter, or this call
		// fails.
		attributeDefinitionAccess.processAllAttributeDefinitionDTO(attributeDefinitionAccessCallback);
	}

	@Required
	public void setAttributeDefinitionAccess(
			AttributeDefinitionAccessReplication attributeDefinitionAccess) {
		this.attributeDefinitionAccess = attributeDefinitionAccess;
	}
}
