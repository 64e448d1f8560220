package com.rsa.authmgr.internal.admin.attributemgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.GlobalSMSConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Advice to check if an AttributeDefinition can be deleted based on the SMS/SMTP config.
 * If it is set up in the SMS/SMTP config the AttributeDefinition delete will fail with
 * an exception
 * @exclude no public javadoc
 */
public class AMAttributeDefinitionPreDeleteAdvice implements MethodBeforeAdvice {

	/**
	 * Shared by every instance of the advice; the early-return messages below go to it at INFO
	 * level.
	 */
	public static TraceLog traceLog = TraceLog.getTraceLogger(AMAttributeDefinitionPreDeleteAdvice.class);
	
	/**
	 * Check to see if the AttributeDefinition being delete is used with the SMS/SMTP config.
	 * Right now, it checks each top level security domain.
	 */
	@Override 
	public void before(Method method, @SuppressWarnings("rawtypes") Object[] args, 
					Object target) throws ObjectInUseException{

		// All three beans are fetched from the component registry on every call, so the advice
		// keeps no state between deletes.
		final AttributeDefinitionAdministration attrDefAdmin = (AttributeDefinitionAdministration)
											ComponentUtils.getBean("AttributeDefinitionAdministration");
		final SMSConfigurationManager 	smsConfigAdmin = 
											ComponentUtils.getBean(
																SMSConfigurationManager.class);
		
		final SecurityDomainAdministration sdAdmin = 
											(SecurityDomainAdministration)
											ComponentUtils.getBean("SecurityDomainAdministration");
		
		// The SMS/SMTP configuration is read as the system identity, so the check does not depend
		// on the deleting user's own privileges.
		final GlobalSMSConfiguration smsConfig = SecurityContext.doAsSystem(
				new PrivilegedAction<GlobalSMSConfiguration>() {
					// The configuration is read before the arguments are checked, so it is loaded
					// even when the advice then returns early.
					public GlobalSMSConfiguration run() {
						return smsConfigAdmin.lookupFullConfiguration();
					}
				});
		
		// A null here means the GUID argument was missing or the lookup failed; the advice then
		// lets the delete go ahead so the delete itself raises the error.
		AttributeDefinition attrDefinitionToDelete = lookupAttrDefToDelete(args, attrDefAdmin);
		if (attrDefinitionToDelete == null) {
			traceLog.log(Level.INFO, "The pre-delete AMAttributeDefinition Advice failed because the attribute " +
					"definition to delete was null.  This will get handled in the actual delete as well, so " +
					"swallowing exception to be handled later.");
			return;
		}
		
		//Now check each topLevel domain
		Filter filter = Filter.empty();
		// Only top-level domains are checked, because the destination attributes are looked up per
		// top-level id.
		SecurityDomain[] sdList = sdAdmin.searchTopLevel(filter, 0);
		// An empty domain list means nothing is checked and the delete goes ahead. For each domain
		// SMS is checked before SMTP, and the first match ends the loop with an exception.
		for(SecurityDomain currentSD : sdList) {
			// A destination attribute counts as in use only while its transmission is enabled, so
			// a disabled channel never blocks the delete.
			if(smsConfig.isSMSTransmissionEnabled()) {
				GUID smsAttr = smsConfig.getSMSDestinationAttribute(currentSD.getTopLevelId());
				// A domain with no SMS destination attribute gives null and is passed over; only
				// an equal GUID blocks the delete.
				if(smsAttr != null && smsAttr.equals(attrDefinitionToDelete.getGuid())) {
					String param = "/console-ims/OnDemandCodeSMSConfig.do?action=nvPreEdit";
					// The third argument is the console page where the SMS destination setting can
					// be changed.
					throw new ObjectInUseException("The attribute definition is currently in use by On-Demand Authentication.", "ON_DEMAND_ATTRIBUTE_IN_USE_ERROR", param );
				}
			}
			if(smsConfig.isSMTPTransmissionEnabled()) {
				// The SMTP flag does not depend on the domain but is read again on every pass,
				// like the SMS flag.
				GUID smtpAttr = smsConfig.getSMTPDestinationAttribute(currentSD.getTopLevelId());
				if(smtpAttr != null && smtpAttr.equals(attrDefinitionToDelete.getGuid())) {
					String param = "/console-ims/OnDemandCodeSMTPConfig.do?action=nvPreEdit";
					// Same error code as the SMS case, but points to the SMTP configuration page.
					throw new ObjectInUseException("The attribute definition is currently in use by On-Demand Authentication.", "ON_DEMAND_ATTRIBUTE_IN_USE_ERROR", param );
				}
			}
		}
	}

	/**
	 * Looks up an AttributeDefinition to Delete.  Returns null if it cannot find it.
	 * @param args the list of parameters passed into the delete method
	 * @param attrDefAdmin the AttributeDefinitionAdministration
	 * @return the AttributeDefinition to delete.  May return null if it can't find one.
	 */
	private AttributeDefinition lookupAttrDefToDelete(@SuppressWarnings("rawtypes") Object[] args,
			AttributeDefinitionAdministration attrDefAdmin) {
		// Expects the GUID as the first argument of the advised delete method; an empty args array
		// throws ArrayIndexOutOfBoundsException here rather than returning null.
		if (args[0] == null || !(args[0] instanceof GUID)) {
			traceLog.log(Level.INFO, "The pre-delete AMAttributeDefinition Advice failed because the args where the " +
									"guid should have been was either null or containted no GUIDs.  This will get " +
									"handled in the actual delete as well, so swallowing exception to be handled later.");
			return null;
		}
		
		GUID attrGuid = (GUID)args[0];
		AttributeDefinition attrDefinitionToDelete = null;
		// Lookup failures are logged and turned into null, so this advice never throws anything
		// but ObjectInUseException from these checks.
		try {
			// Only the two checked exceptions of lookup are caught here; unchecked ones still
			// leave the advice.
			attrDefinitionToDelete = attrDefAdmin.lookup(attrGuid);
		} catch (InsufficientPrivilegeException e) {
			traceLog.log(Level.INFO, "The pre-delete AMAttributeDefinition Advice failed with " +
				"InsufficientPrivilegeException.  This will get handled in the actual delete as well, so " +
				"swallowing exception to be handled later.");
			return null;
		} catch (DataNotFoundException e) {
			traceLog.log(Level.INFO, "The pre-delete AMAttributeDefinition Advice failed with " +
					"DataNotFoundException.  This will get handled in the actual delete as well, so " +
					"swallowing exception to be handled later.");
			return null;
		}
		return attrDefinitionToDelete;
	}
}
