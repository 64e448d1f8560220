/*
 * Decides whether on-demand authentication is usable for a realm and, if not, which warning key to
 * show. It reads the global SMS configuration as the system subject and checks which transmission
 * channels are on. For each enabled channel it confirms that the realm's destination attribute
 * still resolves to a stored attribute definition. A null result means no warning.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.GlobalSMSConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorConfigurationChecker;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

public class SMSAuthenticatorConfigurationCheckerImpl implements	AuthenticatorConfigurationChecker{
    private SMSConfigurationManager smsConfigManager;
    private AttributeDefinitionAdministration attributeAdmin;

    private static TraceLog TRACE_LOG =
            TraceLog.getTraceLogger(SMSAuthenticatorConfigurationCheckerImpl.class);

	public SMSAuthenticatorConfigurationCheckerImpl() {
	}

	public String getWarningMessageIfUnconfigured(Authenticator authenticator, String realmGuid) {
		final GlobalSMSConfiguration globalSMSConfig = SecurityContext.doAsSystem(new PrivilegedAction<GlobalSMSConfiguration>(){
			public GlobalSMSConfiguration run() {
				return smsConfigManager.lookupFullConfiguration();
			}
		});
		// With neither SMS nor SMTP transmission enabled, the general warning is returned and no
		// attribute is checked.
		if((!globalSMSConfig.isSMSTransmissionEnabled()) && !globalSMSConfig.isSMTPTransmissionEnabled()){
			return "ON_DEMAND_UNCONFIGURED_POLICY_WARNING";
		}
		// SMS is checked before SMTP, so when both channels are enabled and both attributes are
		// broken, only the SMS warning is returned.
		if(globalSMSConfig.isSMSTransmissionEnabled() && (!validateSMSConfig(globalSMSConfig, realmGuid))){
			return "ON_DEMAND_UNCONFIGURED_POLICY_WARNING_SMS";
		}
		if(globalSMSConfig.isSMTPTransmissionEnabled()  && (!validateSMTPConfig(globalSMSConfig, realmGuid))){
			return "ON_DEMAND_UNCONFIGURED_POLICY_WARNING_SMTP";
		}
		return null;
	}

	private boolean validateSMTPConfig(GlobalSMSConfiguration globalSMSConfig, String realmGuid) {
		// The realm string is wrapped in an IMSGUID to select that realm's configured attribute.
		GUID smtpAttribute = globalSMSConfig.getSMTPDestinationAttribute(new IMSGUID(realmGuid));
		return isAttributeValid(smtpAttribute);
	}

	private boolean validateSMSConfig(GlobalSMSConfiguration globalSMSConfig, String realmGuid) {
		GUID smsAttribute = globalSMSConfig.getSMSDestinationAttribute(new IMSGUID(realmGuid));
		return isAttributeValid(smsAttribute);
	}

	/**
	 * Returns true when the system-level lookup succeeds, and the found definition itself is
	 * discarded. A missing definition is logged as a warning and yields false, while any other
	 * failure is logged as an error and rethrown wrapped in a SystemException.
	 */
	private boolean isAttributeValid(GUID onDemandAttribute) {
		final GUID attr = onDemandAttribute;
		try{
	        SecurityContext.doAsSystem(new PrivilegedExceptionAction<AttributeDefinition>() {

				public AttributeDefinition run() 
						throws Exception {
					return attributeAdmin.lookup(attr);
				}});

	        return true;

		}catch(DataNotFoundException e){

			TRACE_LOG.log(Level.WARN,"Could not find the attribute referenced as the associated On-Demand attribute.  Perhaps the attribute has since been deleted.");

		}catch(Exception e){

			TRACE_LOG.log(Level.ERROR,"Unexpected exception trying to lookup the attribute referenced as the associated On-Demand attribute.");
			throw new SystemException(e);

		}
		return false;
	}

	public void setSmsConfigManager(SMSConfigurationManager smsConfig) {
		this.smsConfigManager = smsConfig;
	}

	public void setAttributeAdmin(AttributeDefinitionAdministration attributeAdmin) {
		this.attributeAdmin = attributeAdmin;
	}

}
