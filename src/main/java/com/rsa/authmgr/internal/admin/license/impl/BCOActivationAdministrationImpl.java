/*
 * Keeps per-license activation records for licenses that carry one particular feature. License
 * data comes from the LicenseService, activation state is stored through BCOActivationAccess, and
 * each change writes an event to the shared audit log. activateBCO updates the stored record for a
 * license; when there is no record, it hands off to createActivation, which builds a new one from
 * the license data. lookupBCO and getLicensedBCO scan the product's licenses and convert them with
 * toBCOInfo, and getLicensedBCO then overlays the stored state with mergeActivations. Both setters
 * must run before any other call, because both collaborators start out null.
 */
package com.rsa.authmgr.internal.admin.license.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.license.BCOActivationAdministration;
import com.rsa.authmgr.internal.admin.license.dal.BCOActivation;
import com.rsa.authmgr.internal.admin.license.dal.BCOActivationAccess;
import com.rsa.authmgr.internal.admin.license.dal.BCOInfo;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.ProductInfo;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.InvalidLicenseException;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.LightweightLicense;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides the implementation of
 * BCOActivationAdministration. It is the
 * centralized location for handling all BCO Activation functionality.
 */
public class BCOActivationAdministrationImpl extends AdministrationBase
		implements BCOActivationAdministration {

	/**
	 * Injected through setLicenseService; every license search and lookup dereferences it.
	 */
	private LicenseService licenseService = null;
	/**
	 * Injected through setBcoActivationAccess; every read and write of activation records goes
	 * through it.
	 */
	private BCOActivationAccess bcoActivationAccess = null;
	private static AuditLog auditLog;

	static {
		// Created once when the class loads and shared by all instances; getAuditLogger hands this
		// same instance to the base class.
		auditLog = AuditLogFactory
				.getLog(BCOActivationAdministrationImpl.class);
	}

	/**
	 * Checks run in this order: no activations remaining, already active, caller privilege,
	 * license expiry. The first two therefore reject an unprivileged caller with
	 * InvalidArgumentException rather than InsufficientPrivilegeException. Each failure writes a
	 * FAIL audit event before it throws.
	 */
	public void activateBCO(String licenseUID)
			throws ConcurrentUpdateException, DuplicateDataException,
			InvalidArgumentException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidLicenseException,ParseException {

		BCOActivation activation = null;
		boolean bcoActivated = false;

		// Any DataNotFoundException raised inside this block, not only one from the record lookup,
		// falls through to createActivation below.
		try {
			activation = bcoActivationAccess
					.getBCOActivationByLicenseUID(licenseUID);

			if (activation != null) {
				bcoActivated = activation.isActivated();

				// No activations, so no reason to activate
				if (activation.getNumActivations() == 0) {
					auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
							Result.FAIL, AMReasonKey.BCO_NO_ACTIVATIONS, null, null);
					throw new InvalidArgumentException(messages[8],messages[5]);
				}

				if (bcoActivated) {
					auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
							Result.FAIL, AMReasonKey.BCO_ALREADY_ACTIVATED, null, null);
					throw new InvalidArgumentException(messages[7],messages[6]);
				}

				// The license is read again on every activation to get its feature expiry and its
				// day count.
				BCOInfo info = lookupBCO(licenseUID);

				if (!authorization.isSystemOrSuperAdmin()) {
					auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
							Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE,
							info.getSimpleDomainObjectDetails(), null);

					throw new InsufficientPrivilegeException(messages[1],messages[0]);
				}
				// check expiration date
				Date d = new Date();
				// Only an expiry strictly earlier than now is rejected, so an expiry equal to the
				// current millisecond still passes.
				if (info.getFeatureExpiration().before(d)) {
					auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
							Result.FAIL, AMReasonKey.BCO_EXPIRED,
							info.getSimpleDomainObjectDetails(), null);
					throw new InvalidArgumentException(messages[2],messages[3]);
				}
				// The 1000L literal turns the product into long arithmetic. For example, 30 days
				// adds 30 × 86,400,000 = 2,592,000,000 ms, which would overflow an int.
				d = new Date(d.getTime() + info.getActivationDays()
						* (24 * 60 * 60 * 1000L));

				activation.setActivated(true);
				// One activation is used up, for example 3 becomes 2; the zero check above keeps
				// this path from going negative.
				int numActivations = activation.getNumActivations() - 1;
				activation.setNumActivations(numActivations);
				activation.setActivationExpiration(d);
				bcoActivationAccess.update(activation);

				auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
						info.getSimpleDomainObjectDetails(), null);

			} else {
				// A null result is handled the same way as a missing record.
				createActivation(licenseUID);
			}
		} catch (DataNotFoundException e) {
			// no activation record yet, so create one
			createActivation(licenseUID);
		}
	}

	/**
	 * UIDs are processed one at a time, in input order, and any that fail with the five caught
	 * exceptions are collected as RejectedBCO. SystemException, InvalidLicenseException and
	 * ParseException propagate and abort the remaining UIDs, but earlier activations stay
	 * persisted. An empty array returns an empty collection.
	 */
	public Collection<RejectedBCO> activateBCO(String[] licenseUIDs)
			throws ConcurrentUpdateException, DuplicateDataException,
			InvalidArgumentException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidLicenseException, ParseException {

		Collection<RejectedBCO> rejected = new ArrayList<RejectedBCO>();

		for (int i = 0; i < licenseUIDs.length; i++) {

			try {
				activateBCO(licenseUIDs[i]);
			} catch (InsufficientPrivilegeException e1) {
				// ignore and parse as many activations as possible
				rejected.add(new BCOActivationAdministration.RejectedBCO(
						licenseUIDs[i], e1));
			} catch (InvalidArgumentException e2) {
				// ignore and parse as many activations as possible
				rejected.add(new BCOActivationAdministration.RejectedBCO(
						licenseUIDs[i], e2));
			} catch (DataNotFoundException e3) {
				rejected.add(new BCOActivationAdministration.RejectedBCO(
						licenseUIDs[i], e3));
			} catch (ConcurrentUpdateException e4) {
				rejected.add(new BCOActivationAdministration.RejectedBCO(
						licenseUIDs[i], e4));
			} catch (DuplicateDataException e5) {
				rejected.add(new BCOActivationAdministration.RejectedBCO(
						licenseUIDs[i], e5));
			}
		}

		return rejected;
	}

	/**
	 * Every active record is switched off and its expiration cleared. The remaining count is left
	 * unchanged, so a used activation is not given back.
	 */
	public void deactivateBCO() throws ConcurrentUpdateException,
			DataNotFoundException, DuplicateDataException,
			InvalidArgumentException {

		Collection<BCOActivation> colBCOs = searchActivations();
		Iterator<BCOActivation> it = colBCOs.iterator();

		while (it.hasNext()) {
			BCOActivation activation = it.next();

			if (activation.isActivated()) {

				activation.setActivated(false);
				activation.setActivationExpiration(null);
				// The record is persisted before the license lookup, so it is deactivated even if
				// the audit entry is later skipped.
				bcoActivationAccess.update(activation);
				String licenseUID = activation.getLicenseUID();

				BCOInfo info = null;
				try {
					info = lookupBCO(licenseUID);
				} catch (InsufficientPrivilegeException e) {
					// lookup failures only skip the audit entry
				} catch (InvalidLicenseException e) {

				} catch (ParseException e) {
					
				} finally {
					// info is still null here if the lookup threw one of the three caught
					// exceptions or found no matching license, and then no audit entry is written.
					// Other exceptions from lookupBCO leave the loop, with earlier records already
					// updated.
					if (info != null) {
						auditLog.logAdminEvent(AMAdminActionKey.DEACTIVATE_BCO,
								info.getSimpleDomainObjectDetails(), null);
					}
				}
			}
		}
	}

	/**
	 * Deletes every stored record whatever its state, and writes no audit event.
	 */
	public void deleteBCOActivations() throws ConcurrentUpdateException,
			DataNotFoundException, DuplicateDataException,
			InvalidArgumentException, ObjectInUseException {

		Collection<BCOActivation> colBCOs = searchActivations();
		Iterator<BCOActivation> it = colBCOs.iterator();

		while (it.hasNext()) {
			BCOActivation activation = it.next();
			bcoActivationAccess.delete(activation);
		}
	}

	/**
	 * The license id must match exactly (compareTo equals 0, so case counts). The loop does not
	 * stop at a match, so with duplicate ids the last one wins. Returns null when nothing matches
	 * or the matching license lacks the feature.
	 */
	public BCOInfo lookupBCO(String licenseUID) throws SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, InvalidLicenseException,ParseException {

		Collection<LightweightLicense> colLicense = licenseService
				.searchLicense(null, ProductInfo.getProductId());
		Iterator<LightweightLicense> iter = colLicense.iterator();

		BCOInfo info = null;
		while (iter.hasNext()) {
			LightweightLicense license = iter.next();

			if (license.getLicenseId().compareTo(licenseUID) == 0) {
				License fullLicense = licenseService.lookupLicense(license
						.getGuid());
				info = toBCOInfo(fullLicense);
			}
		}

		return info;
	}

	/**
	 * Loads each product license in full, one lookupLicense call per license, and keeps only those
	 * that toBCOInfo accepts.
	 */
	public Collection<BCOInfo> getLicensedBCO()
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, InvalidLicenseException, SystemException, ParseException {

		Collection<LightweightLicense> colLicense = licenseService
				.searchLicense(null, ProductInfo.getProductId());
		Iterator<LightweightLicense> iter = colLicense.iterator();

		Collection<BCOInfo> colBcoInfo = new ArrayList<BCOInfo>();

		while (iter.hasNext()) {

			LightweightLicense license = iter.next();
			BCOInfo info = toBCOInfo(licenseService.lookupLicense(license
					.getGuid()));
			if (info != null) {
				colBcoInfo.add(info);
			}
		}

		// Stored activation state overrides the license values for the same UID.
		return mergeActivations(colBcoInfo, searchActivations());
	}

	/**
	 * Used when no stored record exists yet. An unknown license throws without an audit event,
	 * since there is no BCOInfo to describe it.
	 */
	private void createActivation(String licenseUID) throws SystemException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, InvalidLicenseException, ParseException,
			DuplicateDataException {
		BCOActivation activation = new BCOActivation();
		activation.setLicenseUID(licenseUID);

		BCOInfo info = lookupBCO(licenseUID);

		if (info == null) {
			throw new InvalidArgumentException(messages[4],null);
		}
		if (!authorization.isSystemOrSuperAdmin()) {
			auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
					Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE,
					info.getSimpleDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(messages[1], messages[0]);
		}
		Date d = new Date();

		if (info.getFeatureExpiration().before(d)) {
			auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
					Result.FAIL, AMReasonKey.BCO_EXPIRED,
					info.getSimpleDomainObjectDetails(), null);
			throw new InvalidArgumentException(messages[2],messages[3]);
		}
		d = new Date(d.getTime() + info.getActivationDays()
				* (24 * 60 * 60 * 1000L));
		activation.setActivated(true);
		activation.setActivationExpiration(d);
		// The starting count is the license's granted count minus the activation taken now; for
		// example, a grant of 5 stores 4.
		activation.setNumActivations(info.getNumUnusedActivations() - 1);
		// Uses add rather than update because no record exists; a DuplicateDataException can come
		// from this call.
		bcoActivationAccess.add(activation);
		auditLog.logAdminEvent(AMAdminActionKey.ACTIVATE_BCO,
				info.getSimpleDomainObjectDetails(), null);
	}

	/**
	 * Convert a <code>License</code> to a <code>BCOInfo</code> object. If the
	 * license is not for BCO then null is returned.
	 * 
	 * @param license
	 *            the <code>License</code> to convert
	 * 
	 * @return the <code>BCOInfo</code> object
	 * 
	 * @throws ParseException if the feature expiration cannot be parsed
	 */
	private BCOInfo toBCOInfo(License license) throws ParseException {

		BCOInfo info = null;

		Collection<Feature> colFeatures = license.getFeatures();

		for (Iterator<Feature> iter = colFeatures.iterator(); iter.hasNext();) {

			Feature feature = iter.next();
			// Each matching feature replaces info with a fresh object, so the last match wins. A
			// matching feature with no strategies yields a non-null BCOInfo with no fields set.
			if (feature.getId().compareTo(messages[15]) == 0) {
				info = new BCOInfo();

				for (Iterator<Strategy> it = feature.getStrategies().iterator(); it
						.hasNext();) {

					Strategy st = it.next();

					// only the first strategy is examined; it must carry the BCO data
					if (st.getData().containsKey(messages[13])) {
						info.setLicenseUID(license.getId());
						// The default-locale date format has its pattern replaced, and a value
						// that does not fit the pattern throws ParseException to every caller.
						SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat
								.getDateInstance();
						simpleDateFormat.applyPattern(messages[14]);
						info.setFeatureExpiration(simpleDateFormat
								.parse((String) st.getData().get(
										messages[12])));
						// Only the key checked above is tested for presence. A missing or
						// non-numeric value here throws NumberFormatException from
						// Integer.valueOf, which is unchecked.
						info.setNumUnusedActivations(Integer
								.valueOf((String) st.getData().get(
										messages[11])));
						info.setActivationDays(Integer.valueOf((String) st
								.getData().get(messages[16])));
						info.setNumAdditionalUsers(Integer
								.valueOf((String) st.getData().get(
										messages[10])));
					}
					// Runs whether or not the key matched, so later strategies are never read.
					break;

				}
			}
		}
		return info;
	}

	/**
	 * Every caller treats this result as the full set of stored activation records.
	 */
	private Collection<BCOActivation> searchActivations() {
		Filter filter = Filter.empty();
		return bcoActivationAccess.search(filter, 0);
	}

	/**
	 * Merges information from the 2 collections.
	 * 
	 * @param colBcoInfo
	 *            the <code>BCOInfo</code> collection
	 * @param colBcoActivation
	 *            the <code>BCOActivation</code> collection
	 * 
	 * @return the <code>BCOInfo</code> objects updated with their activation data
	 */
	private Collection<BCOInfo> mergeActivations(
			Collection<BCOInfo> colBcoInfo,
			Collection<BCOActivation> colBcoActivation) {
		BCOActivation activation = null;
		Collection<BCOInfo> colMergedBCOInfo = new Vector<BCOInfo>();

		for (Iterator<BCOInfo> iter = colBcoInfo.iterator(); iter.hasNext();) {
			BCOInfo info = iter.next();
			// Nested scan, records × licenses. The BCOInfo objects passed in are changed in place,
			// and if several records share a UID, the last one wins.
			for (Iterator<BCOActivation> iterator = colBcoActivation.iterator(); iterator
					.hasNext();) {
				activation = iterator.next();
				if (info.getLicenseUID().compareTo(activation.getLicenseUID()) == 0) {
					// The license-granted count is replaced with the stored remaining count, so
					// callers see the count after each decrement.
					info.setNumUnusedActivations(activation
							.getNumActivations());
					info.setActive(activation.isActivated());
					info.setActivationExpiration(activation
							.getActivationExpiration());
				}
			}
			// Every info is kept, matched or not, in input order; unmatched ones keep their
			// license values.
			colMergedBCOInfo.add(info);
		}
		return colMergedBCOInfo;
	}

	/**
	 * Sets the <code>LicenseService</code> to this instance
	 * 
	 * @param licenseService
	 *            the <code>LicenseService</code>
	 */

	public void setLicenseService(LicenseService licenseService) {
		// Must be set before any method that reads licenses.
		this.licenseService = licenseService;
	}

	/**
	 * Sets the bcoActivation dal object
	 * 
	 * @param bcoActivationAccess
	 *            the <code>BCOActivationAccess</code>
	 */

	public void setBcoActivationAccess(BCOActivationAccess bcoActivationAccess) {
		// Must be set before any method that reads or writes activation records.
		this.bcoActivationAccess = bcoActivationAccess;
	}

	/**
	 * Get an instance of the audit log
	 * 
	 * @return an instance of AuditLog
	 */
	protected AuditLog getAuditLogger() {
		return auditLog;
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	protected String getAdminResource() {
		throw new UnsupportedOperationException(messages[9]);
	}

	/**
	 * Consults only stored records: it returns true at the first active one and false when there
	 * are none.
	 */
	public boolean isBCOActivated() throws InvalidArgumentException,
			DataNotFoundException, InvalidLicenseException, SystemException, ParseException {

		Collection<BCOActivation> colActivations = searchActivations();

		for (Iterator<BCOActivation> iter = colActivations.iterator(); iter
				.hasNext();) {

			BCOActivation activation = iter.next();
			boolean isActivated = activation.isActivated();
			if (isActivated) {
				return isActivated;
			}

		}

		return false;
	}

	/**
	 * Returns the first active BCO, or null if none is active.
	 * 
	 * @return the active <code>BCOInfo</code>
	 * 
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidLicenseException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */

	public BCOInfo getActiveBCOActivation()
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, InvalidLicenseException, ParseException {
		// A DataNotFoundException from getLicensedBCO becomes a null result; otherwise the first
		// active entry in license search order is returned.
		Collection<BCOInfo> colBCOs = null;

		try {
			colBCOs = getLicensedBCO();
		} catch (DataNotFoundException e) {
			// ignore
			return null;
		}
		Iterator<BCOInfo> iter = null;

		if ((colBCOs == null)) {
			return null;
		}

		iter = colBCOs.iterator();

		while (iter.hasNext()) {
			BCOInfo info = iter.next();
			if (info.isActive()) {
				return info;
			}

		}
		return null;
	}
	
	/**
	 * Adds additional users across active entries only; for example, active entries with 10 and 5
	 * give 15, and none active gives 0.
	 */
	public int getActiveBcoUserCount()
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, InvalidLicenseException, SystemException,
			ParseException {

		Collection<BCOInfo> colBCO = getLicensedBCO();
		int count = 0;

		for (Iterator<BCOInfo> iter = colBCO.iterator(); iter.hasNext();) {
			BCOInfo info = iter.next();
			if (info.isActive()) {
				count += info.getNumAdditionalUsers();
			}
		}

		return count;
	}

	/*
	 * Encoded strings used in exception reasons, log messages and data keys.
	 */
	private static final String[] messages = new String[] {
			decodeString(stringToChars("")), // [0]
			decodeString(stringToChars("")), // [1]
			decodeString(stringToChars("")), // [2]
			decodeString(stringToChars("")), // [3]
			decodeString(stringToChars("")), // [4]
			decodeString(stringToChars("")), // [5]
			decodeString(stringToChars("")), // [6]
			decodeString(stringToChars("")), // [7]
			decodeString(stringToChars("")), // [8]
			decodeString(stringToChars("")), // [9]
			decodeString(stringToChars("")), // [10]
			decodeString(stringToChars("")), // [11]
			decodeString(stringToChars("")), // [12]
			decodeString(stringToChars("")), // [13]
			decodeString(stringToChars("")), // [14]
			decodeString(stringToChars("")), // [15]
			decodeString(stringToChars("")) }; // [16]

	/*
	 * Supporting methods for decoding the strings above.
	 */
	private static char[] stringToChars(String finalString) {

		char[] charArray = finalString.toCharArray();
		// Only input shorter than two characters gets this extra XOR with '|'; longer input is
		// passed on unchanged.
		if (charArray.length < 2)
			charArray[0] = (char) (charArray[0] ^ '|');
		return charArray;

	}

	/*
	 * The following code implements the decoding method
	 */
	static private String decodeString(char[] decoded) {

		// XORs each character in place, cycling through five fixed keys by index mod 5; for
		// example, index 7 gives 7 % 5 = 2 and uses 118. The caller's array is overwritten.
		for (int i = 0, z = decoded.length; i < z; i++) {

			switch (i % 5) {
			case 0:
				decoded[i] = (char) (decoded[i] ^ (char) 66);
				break;
			case 1:
				decoded[i] = (char) (decoded[i] ^ (char) 16);
				break;
			case 2:
				decoded[i] = (char) (decoded[i] ^ (char) 118);
				break;
			case 3:
				decoded[i] = (char) (decoded[i] ^ (char) 119);
				break;
			case 4:
				decoded[i] = (char) (decoded[i] ^ (char) 124);
			}

		}
		// Interning means equal results share one String instance.
		return new String(decoded).intern();
	}

}
