/*
 * Converts a principal's SMS authenticator to and from the flat SMSAttributes form used for export
 * and import. On export, it looks up the authenticator through the data-access bean and copies its
 * fields, and if none exists it reports ODA as disabled. On import, it builds a new authenticator
 * through the factory bean, maps the delivery-mechanism string and the PIN flags onto enums, and
 * enables it through the administration bean. Beans are fetched by name from ComponentUtils on
 * each call, and the only other state is the static trace log.
 */
package com.rsa.authmgr.internal.admin.smsexportimport;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.exportimport.ExportImportSMS;
import com.rsa.authmgr.internal.admin.exportimport.SMSAttributes;
import com.rsa.authmgr.internal.admin.exportimport.impl.ExportImportManagerImpl;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class ExportImportSMSImpl implements ExportImportSMS {

	private static TraceLog trace = TraceLog
			.getTraceLogger(ExportImportManagerImpl.class);

	@Override
	public SMSAttributes exportSMSdata(GUID principalId) {

		SMSAttributes smsAttr = new SMSAttributes();
		SMSAuthenticatorAccess dal = (SMSAuthenticatorAccess) ComponentUtils
				.getBean("SMSAuthenticatorAccess");

		SMSAuthenticator sms = null;

		try {
			// If no authenticator exists, the lookup throws DataNotFoundException and skips the
			// rest of this block, so ODA is set to true only after a successful lookup.
			sms = dal.lookupByPrincipalId(principalId);
			smsAttr.setOdaEnabled(true);
			// The enum is turned into text that importSMSdata can read back: SMS becomes "SMS" and
			// SMTP becomes "SMTP". Any other value becomes "", which import does not match, so it
			// leaves the mechanism as the factory built it.
			if (sms.getDeliveryMechanism().equals(TransmissionMechanism.SMS)) {
				smsAttr.setDeliveryMechanism("SMS");
			} else if (sms.getDeliveryMechanism().equals(
					TransmissionMechanism.SMTP)) {
				smsAttr.setDeliveryMechanism("SMTP");
			} else {
				// Assign empty string.
				smsAttr.setDeliveryMechanism("");
			}
			smsAttr.setPinStatus(sms.isPinAdded());
			smsAttr.setExpirationDate(sms.getExpiration());
			smsAttr.setPIN(sms.getPin());
			smsAttr.setLastLogin(sms.getLastLogin());
			smsAttr.setNewPINMode(sms.isNewPinMode());
		} catch (DataNotFoundException e) {
			// No SMS authenticator exists for the principal, so ODA is
			// reported as not enabled.
			smsAttr.setOdaEnabled(false);
			trace.log(Level.INFO,
					"ODA is not enabled for the principal ID" + principalId, e);
		}
		return smsAttr;

	}

	/**
	 * Returns false if the factory rejects the principal or expiration date, or if enabling
	 * throws. Returns true only when enableSMS completes, and failures are logged rather than
	 * propagated.
	 */
	@Override
	public boolean importSMSdata(Principal p, SMSAttributes smsAttr) {

		// build an SMS authenticator from the provided attributes.
		SMSAuthenticatorFactory factory = (SMSAuthenticatorFactory) ComponentUtils
				.getBean("SMSAuthenticatorFactory");
		SMSAuthenticator sms = null;

		try {
			sms = factory.buildNewSMSAuthenticator(p,
					smsAttr.getExpirationDate());
		} catch (InvalidArgumentException e2) {
			trace.log(Level.INFO,
					"Failed to create SMSAuthenticator for principal "
							+ p.getUserID(), e2);
			return false;
		}

		// The match ignores case, so "sms" and "SMS" both work. An empty or unknown value only
		// logs a message and continues with no mechanism set here.
		if (smsAttr.getDeliveryMechanism().equalsIgnoreCase("SMS")) {
			sms.setDeliveryMechanism(TransmissionMechanism.SMS);
		} else if (smsAttr.getDeliveryMechanism().equalsIgnoreCase("SMTP")) {
			sms.setDeliveryMechanism(TransmissionMechanism.SMTP);
		} else {
			trace.log(Level.INFO,
					"Transmession mechanism for the user is not set "
							+ p.getUserID());
		}

		// The PIN is stored on the authenticator here and also passed to enableSMS with the
		// indicator chosen below.
		sms.setPin(smsAttr.getPIN());

		PinIndicator pinInd = null;

		// A PIN with new PIN mode maps to SET_TEMP_PIN, a PIN without it maps to SET_PERM_PIN, and
		// no PIN maps to NO_PIN_UPDATE.
		if (smsAttr.isPinStatus()) {
			if (smsAttr.isNewPINMode()) {
				pinInd = PinIndicator.SET_TEMP_PIN;
			} else {
				pinInd = PinIndicator.SET_PERM_PIN;
			}
		} else {
			pinInd = PinIndicator.NO_PIN_UPDATE;
		}

		SMSAuthenticatorAdministration smsAdmin = (SMSAuthenticatorAdministration) ComponentUtils
				.getBean("SMSAuthenticatorAdministration");
		try {
			smsAdmin.enableSMS(sms, pinInd, smsAttr.getPIN());
			return true;
		} catch (Exception e1) {
			trace.log(Level.INFO,
					"Failed to enable SMSAuthenticator for principal ID "
							+ p.getUserID(), e1);
			trace.log(Level.INFO,
					"Ignoring the failure and continueing the import");
			return false;
		}
	}
}
