/*
 * Manages product licenses: it installs, replaces, uninstalls, looks up, previews and searches
 * them through LicenseAccess, and it checks whether a product, or one feature of it, is licensed
 * for a configuration. Writes parse and size-check the license text, check the caller's privilege,
 * store the license, write an audit event and then flush the license cache. Checks read
 * per-product license lists through that cache and group strategies by evaluator class name. Each
 * class is then turned into a StrategyEvaluator whose result codes (0 pass, 1 fail, 2 warning) are
 * folded into one LicenseCheckResult. Usage reports repeat that evaluation for every product, per
 * instance and per feature.
 */
package com.rsa.ims.license.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.license.CustomerLicenseMismatchException;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.FeatureReport;
import com.rsa.ims.license.InstanceReport;
import com.rsa.ims.license.InvalidLicenseException;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseReport;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.LicenseStrategyException;
import com.rsa.ims.license.LightweightLicense;
import com.rsa.ims.license.MixedLicenseTypesException;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.StrategyEvaluator;
import com.rsa.ims.license.dal.LicenseAccess;
import com.rsa.ims.license.strategies.CachedUsage;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Implements BeanFactoryAware so that Spring hands over the factory used to build strategy
 * evaluators; setBeanFactory must have run before any check or usage report.
 */
public class LicenseServiceImpl implements LicenseService, BeanFactoryAware {

	/**
	 * Store for license records, used by install, replace, delete, lookup, search and cache
	 * refills.
	 */
	private LicenseAccess licenseAccess;

	/**
	 * Source of both the admin test used by read operations and the access test used by write
	 * operations.
	 */
	private Authorization authorization;

	/**
	 * Per-product license lists, which fetchLicenses reads and fills under the upper-cased product
	 * ID; install and replace flush one entry and uninstall flushes all of them.
	 */
	private IMSCacheManager licenseCache = null;

	/**
	 * Builds a new evaluator for each strategy class name through autowire by type, with the
	 * dependency check turned off.
	 */
	private AutowireCapableBeanFactory beanFactory = null;

	private static AuditLog auditLog = AuditLogFactory.getLog(LicenseServiceImpl.class);

	/**
	 * Built once at class load by passing each literal through toChars and unscrambleChars. Every
	 * method reads it only by index: exception messages and argument names, the required license
	 * prefix [9], the deployment value [18], the access-check arguments [14] and [15], and the
	 * metric key [19].
	 */
	private static String[] encodedStrings =
		{ unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars("")),
		  unscrambleChars(toChars(""))
		};
	

	public void setLicenseAccess(LicenseAccess licenseAccess) {
		this.licenseAccess = licenseAccess;
	}

	public void setAuthorization(Authorization auth) {
		this.authorization = auth;
	}

	public void setLicenseCache(IMSCacheManager cache) {
		licenseCache = cache;
	}

	/**
	 * Casts at injection time, so a factory that is not an AutowireCapableBeanFactory fails here
	 * with ClassCastException rather than later during a check.
	 */
	public void setBeanFactory(BeanFactory classFactory) throws BeansException {
		this.beanFactory = (AutowireCapableBeanFactory) classFactory;
	}

	/**
	 * Parses first, then checks privilege, so that a privilege failure can be audited with the
	 * parsed product and license ID. After that it stores the license, audits the install and
	 * flushes the cache entry for the product.
	 */
	public GUID installLicense(GUID configurationId, String licenseContent)
			throws
				InsufficientPrivilegeException,
				DuplicateDataException,
				InvalidArgumentException,
				InvalidLicenseException,
				MixedLicenseTypesException,
				CustomerLicenseMismatchException,
				SystemException {
		LicenseImpl license = null;
		
		try {
			// Content longer than 50000 characters, or not starting with the required prefix, is
			// rejected before the parser runs; null content raises NullPointerException here. The
			// catch below turns that, the IllegalArgumentException and any parser error into
			// InvalidLicenseException.
			if (licenseContent.length() > 50000 || !licenseContent.startsWith(encodedStrings[9])) {
				throw new IllegalArgumentException(encodedStrings[8]);
			}	
			
			StringReader licenseStringReader = new StringReader(licenseContent);
			
			license = new LicenseImpl(licenseStringReader);		
		} catch (Exception e) {
			throw new InvalidLicenseException(e);
		}
		
		// Because the privilege check comes after parsing, a caller without access who sends bad
		// content gets InvalidLicenseException, not InsufficientPrivilegeException.
		checkPrivilege(SystemActionKey.LICENSE_INSTALL, license);
		
		GUID licenseId = null;
		// A license whose deployment matches encodedStrings[18] (ignoring case) is stored with no
		// configuration; any other license needs a configuration ID.
		if (license.getDeployment().equalsIgnoreCase(encodedStrings[18])) {
			licenseId = licenseAccess.installLicense(null, license,
					licenseContent);
		} else {
			if (configurationId == null) {
				throw new InvalidArgumentException(encodedStrings[17],
						encodedStrings[16]);
			}

			licenseId = licenseAccess.installLicense(configurationId, license,
					licenseContent);
		}

		// The license is already stored when this runs, so an AuditLogFailureException here
		// reports an install that has been persisted.
		if (!auditLog.logSystemEvent(SystemActionKey.LICENSE_INSTALL, Result.SUCCESS,
				null, new String[]{license.getProduct(), license.getId()}))
		{
			throw new AuditLogFailureException();
		}
		
		// Drops the cached list for this product so the next check reloads it from licenseAccess.
		String product = license.getProductId();
		licenseCache.flushEntry(product);
		return licenseId;
	}

	public void uninstallLicense(GUID licenseId)
			throws
				DataNotFoundException,
				InsufficientPrivilegeException,
				InvalidArgumentException,
				SystemException {
		// Validates the ID before anything else, so a null ID fails with InvalidArgumentException
		// whatever the caller's rights.
		if (licenseId == null) {
			throw new InvalidArgumentException(encodedStrings[11], encodedStrings[10]);
		}
		
		License license = null;
		try {
			// lookupLicense requires admin, so a caller who is not an admin fails here with
			// InsufficientPrivilegeException, before checkPrivilege runs. A license that cannot be
			// parsed leaves license null, and the audit then records null product and ID.
			license = lookupLicense(licenseId);
		} catch (InvalidLicenseException e) {}

		checkPrivilege(SystemActionKey.LICENSE_UNINSTALL, license);
		licenseAccess.deleteLicense(licenseId);
		
		if (!auditLog.logSystemEvent(SystemActionKey.LICENSE_UNINSTALL, Result.SUCCESS,
				null, new String[]{license != null ? license.getProduct() : null,
								   license != null ? license.getId() : null}))
		{
			throw new AuditLogFailureException();
		}

		// Clears every cached product list, not one entry, so this also works when license is null
		// and its product is not known.
		licenseCache.flushAll();		
	}

	public void replaceLicense(GUID oldLicenseId, GUID configurationId,
			String newLicenseContent)
			throws
				InsufficientPrivilegeException,
				DuplicateDataException,
				DataNotFoundException,
				InvalidArgumentException,
				InvalidLicenseException,
				SystemException {
		// Goes through the same steps as install: the null check on the old ID, then the size and
		// prefix check and the parse of the new content.
		if (oldLicenseId == null) {
			throw new InvalidArgumentException(encodedStrings[11], encodedStrings[10]);
		}
		
		LicenseImpl newLicense = null;
		try {
			if (newLicenseContent.length() > 50000 || !newLicenseContent.startsWith(encodedStrings[9])) {
				throw new IllegalArgumentException(encodedStrings[8]);
			}
			
			StringReader licenseStringReader = new StringReader(newLicenseContent);
			
			newLicense = new LicenseImpl(licenseStringReader);
		} catch (Exception e) {
			throw new InvalidLicenseException(e);
		}
		
		// Apart from the matching deployment value, a replacement needs a configuration ID, as
		// install does; this test runs before the privilege check.
		if (configurationId == null && (!newLicense.getDeployment().equalsIgnoreCase(encodedStrings[18]))) {
			throw new InvalidArgumentException(encodedStrings[17], encodedStrings[16]);
		}
		
		checkPrivilege(SystemActionKey.LICENSE_REPLACEMENT, newLicense);
		licenseAccess.replaceLicense(oldLicenseId, configurationId, newLicense,
				newLicenseContent);

		// The audit records the new license's product and ID together with the old license's ID.
		if (!auditLog.logSystemEvent(SystemActionKey.LICENSE_REPLACEMENT, Result.SUCCESS,
				null, new String[]{newLicense.getProduct(),
								   newLicense.getId(),
								   oldLicenseId.getId()}))
		{
			throw new AuditLogFailureException();
		}

		String product = newLicense.getProductId();
		licenseCache.flushEntry(product);
	}

	public List<LightweightLicense> searchLicense(GUID configurationId,
			String filter) throws SystemException, InsufficientPrivilegeException {

		// Read operations need admin rights, not the access check that writes use.
		requireAdmin();
		return licenseAccess.findLightweightLicenses(configurationId, filter);
	}

	public License lookupLicense(GUID licenseId)
			throws
				DataNotFoundException,
				InvalidArgumentException,
				InvalidLicenseException,
				SystemException,
				InsufficientPrivilegeException {

		// Admin is checked before the null test, so a caller without admin rights who passes a
		// null ID gets InsufficientPrivilegeException.
		requireAdmin();

		if (licenseId == null) {
			throw new InvalidArgumentException(encodedStrings[11], encodedStrings[10]);
		}
		
		return licenseAccess.getLicense(licenseId);
	}

	/**
	 * Applies the same size, prefix and parse rules as install, with no privilege check and no
	 * storage; it only returns the parsed license.
	 */
	public License previewLicense(String licenseContent)
			throws
				InvalidLicenseException {
		
		License license = null;
		
		try {
			if (licenseContent.length() > 50000 || !licenseContent.startsWith(encodedStrings[9])) {
				throw new IllegalArgumentException(encodedStrings[8]);
			}	
			
			StringReader licenseStringReader = new StringReader(licenseContent);
			
			license = new LicenseImpl(licenseStringReader);		
		} catch (Exception e) {
			throw new InvalidLicenseException(e);
		}
		
		return license;		
	}

	/**
	 * Gathers the strategies of every license that applies to the product and configuration, runs
	 * each evaluator class once over all of its strategies, and combines the results. Any failure
	 * gives code 1 with every message. Otherwise any warning gives code 2 with the warning
	 * messages only, and if neither happened the code is 0.
	 */
	public LicenseCheckResult checkLicense(GUID configurationId,
			String productId, String version)
			throws InvalidArgumentException, DataNotFoundException, SystemException {

		LicenseCheckResult result = null;
		
		String currentVersion = version;
		
		if (productId == null) {
			throw new InvalidArgumentException(encodedStrings[6], encodedStrings[4]);
		}

		//Put the strategies in a hash keyed by the strategy type
		Map<String, List<Strategy>> strategiesToCheck = new HashMap<String, List<Strategy>>();

		// These flags only move one way: result_value drops to false on any failure, and isWarn
		// rises to true on any warning. Example: class A warns and class B fails, so the result is
		// 1 and messages holds the texts of both A and B.
		boolean result_value = true; //assume that the license is valid
		boolean isWarn = false;		 //assume there isn't an warning
		Map<String, String> messages = new HashMap<String, String>();
		Map<String, String> warns = new HashMap<String, String>();

		List<License> licenses = fetchLicenses(configurationId, productId);

		// No applicable license at all is not treated as a failed check: it is audited and then
		// thrown as DataNotFoundException.
		if (licenses.isEmpty()) {
			auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
					ReasonKey.LICENSE_MISSING_FOR_PRODUCT, productId, currentVersion,
					configurationId.getId());
			
			throw new DataNotFoundException(encodedStrings[2] + productId, encodedStrings[0], productId);
		}

		//Iterate through the licenses collecting all the necessary strategies by type in a Map
		Iterator licensesIterator = licenses.iterator();
		while (licensesIterator.hasNext()) {
			License license = (License) licensesIterator.next();

			Collection strategies = license.getStrategies();

			// A license with null strategies fails the check, and its message is keyed by license
			// ID rather than by a class name.
			if (strategies == null) {
				result_value = false;
				
				auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_MISSING_STRATEGIES, productId, currentVersion,
						configurationId.getId());
				
				messages.put(license.getId(), encodedStrings[7]);
			} else {
				Iterator strategyIterator = strategies.iterator();
				while (strategyIterator.hasNext()) {
					Strategy strategy = (Strategy) strategyIterator.next();

					String strategyClass = strategy.getClassName();
					// Strategies of the same class from different licenses are put into one list,
					// so the evaluator sees all of them in a single call.
					List strategies_class = strategiesToCheck.get(strategyClass);

					if (strategies_class == null) {
						List classStrategies = new LinkedList();
						classStrategies.add(strategy);
						strategiesToCheck.put(strategyClass, classStrategies);
					} else {
						strategies_class.add(strategy);
					}
				}
			}			
		}	

		//Got through the map and check each class of strategies.  Fail if something doesn't pass
		Iterator strategyClassIter = strategiesToCheck.keySet().iterator();		
		
		// If no strategy was collected, the check fails. When every license had an empty but
		// non-null strategy collection, the result is 1 with an empty messages map.
		if (!strategyClassIter.hasNext()) {
			result_value = false;
						
		}
		
		
		while (strategyClassIter.hasNext()) {

			String sClass = (String) strategyClassIter.next();


			try {
				// Each call builds a new evaluator instance. If the class does not implement
				// StrategyEvaluator, the cast throws ClassCastException, which none of the catches
				// below handles.
				StrategyEvaluator evaluator = (StrategyEvaluator) beanFactory.autowire(Class.forName(sClass),
						AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
				
				
				LicenseCheckResult license_res = evaluator.evaluateStrategy(configurationId, productId, currentVersion,
						strategiesToCheck.get(sClass));
								

				// Only codes 1 and 2 are acted on; any other code counts as a pass for this class.
				switch (license_res.getResult()) {
					case 1: // failed
						result_value = false;
						messages.put(sClass, license_res.getMessage(sClass));
						
						auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_STRATEGY_FAILED, productId, currentVersion,
								configurationId.getId(), null, evaluator.getName(),
								license_res.getMessage(sClass));
						
						break;
					case 2: // warning
						isWarn = true;
						messages.put(sClass, license_res.getMessage(sClass));
						warns.put(sClass, license_res.getMessage(sClass));
						break;
					default:
						break;
				}

			} catch (ClassNotFoundException e) {			
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), null, sClass);											
			} catch (BeansException e) {
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), null, sClass);				
			} catch (LicenseStrategyException e) {
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), null, sClass);								
			}			
		}

		// Warnings are returned only when nothing failed; on failure, the messages map already
		// holds the warning texts as well.
		if (result_value) {					
			if (isWarn) {				
				result = new LicenseCheckResult(2);
				result.setMessages(warns);
				
				auditLog.logSystemEvent(
					SystemActionKey.LICENSE_CHECK, Result.WARN, null,
					new String[]{productId, currentVersion, configurationId.getId()});
								
			} else {							
				result = new LicenseCheckResult(0);
			}		
		} else {			
			result = new LicenseCheckResult(1);
			result.setMessages(messages);		
		}
		
		return result;
	}

	/**
	 * Works like the product check, but takes strategies only from the feature whose ID equals
	 * featureId exactly (case matters) in each license. Licenses without that feature add nothing,
	 * and featureId appears in audit records only, not in the evaluator calls.
	 */
	public LicenseCheckResult checkLicense(GUID configurationId,
			String productId, String version, String featureId)
			throws InvalidArgumentException, DataNotFoundException, SystemException {

		LicenseCheckResult result = null;
		
		String currentVersion = version;
		
		if (productId == null) {
			throw new InvalidArgumentException(encodedStrings[6], encodedStrings[4]);
		}

		if (featureId == null) {
			throw new InvalidArgumentException(encodedStrings[5], encodedStrings[3]);
		}

		//Put the strategies in a hash keyed by the strategy type
		Map<String, List<Strategy>> strategiesToCheck = new HashMap<String, List<Strategy>>();

		boolean result_value = true; //assume that the license is valid
		boolean isWarn = false;		 //assume there isn't an warning
		Map<String, String> messages = new HashMap<String, String>();
		Map<String, String> warns = new HashMap<String, String>();

		List<License> licenses = fetchLicenses(configurationId, productId);

		if (licenses.isEmpty()) {
			auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
					ReasonKey.LICENSE_MISSING_FOR_PRODUCT, productId, currentVersion,
					configurationId.getId(), featureId);
			
			// A product with no licenses fails here before the feature is looked for. If licenses
			// exist but none has the feature, the empty-map test below gives result 1.
			throw new DataNotFoundException(encodedStrings[2] + productId, encodedStrings[0], productId);
		}

		//Iterate through the licenses collecting all the necessary strategies by type in a Map
		Iterator licensesIterator = licenses.iterator();
		while (licensesIterator.hasNext()) {
			Feature feature = null;

			License license = (License) licensesIterator.next();

			Collection features = license.getFeatures();

			if (features != null) {
				Iterator featuresIterator = features.iterator();
				while (featuresIterator.hasNext()) {
					Feature currentFeature = (Feature) featuresIterator.next();
					// The match does not stop at the first hit, so a feature ID listed twice in
					// one license adds the strategies of both entries.
					if (currentFeature.getId().equals(featureId)) {
						feature = currentFeature;
						List strategies = feature.getStrategies();

						// A matching feature with null strategies fails the check, and its message
						// is keyed by license ID.
						if (strategies == null) {
							result_value = false;
							
							auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
									ReasonKey.FEATURE_MISSING_STRATEGIES, productId, currentVersion,
									configurationId.getId(), featureId);
																					
							messages.put(license.getId(), encodedStrings[1]);
						} else {
							Iterator strategyIterator = strategies.iterator();
							while (strategyIterator.hasNext()) {
								Strategy strategy = (Strategy) strategyIterator.next();

								String strategyClass = strategy.getClassName();
								List strategies_class = (List) strategiesToCheck.get(strategyClass);

								if (strategies_class == null) {
									List classStrategies = new LinkedList();
									classStrategies.add(strategy);
									strategiesToCheck.put(strategyClass, classStrategies);
								} else {
									strategies_class.add(strategy);
								}
							}
						}					
					}					
				}
			}			
		}	

		//Got through the map and check each class of strategies. Fail if something doesn't pass
		Iterator strategyClassIter = strategiesToCheck.keySet().iterator();		
		
		// Catches both cases: no license has the feature, or its strategy lists are all empty.
		if (!strategyClassIter.hasNext()) {
			result_value = false;
		}		
		
		while (strategyClassIter.hasNext()) {
			String sClass = (String) strategyClassIter.next();			
			try {
				StrategyEvaluator evaluator = (StrategyEvaluator) beanFactory.autowire(Class.forName(sClass),
						AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
				
				LicenseCheckResult license_res =
					evaluator.evaluateStrategy(configurationId, productId, currentVersion, strategiesToCheck.get(sClass));								

				switch (license_res.getResult()) {
					case 1: // failed
						result_value = false;						
						messages.put(sClass, license_res.getMessage(sClass));
						auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_STRATEGY_FAILED, productId, currentVersion,
								configurationId.getId(), featureId, evaluator.getName(),
								license_res.getMessage(sClass));					
						break;
					case 2: // warning
						isWarn = true;						
						messages.put(sClass, license_res.getMessage(sClass));
						warns.put(sClass, license_res.getMessage(sClass));												
						break;
					default:
						break;
				}
			} catch (ClassNotFoundException e) {			
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), featureId, sClass);											
			} catch (BeansException e) {
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), featureId, sClass);															
			} catch (LicenseStrategyException e) {
				result_value = false;
				messages.put(sClass, e.getMessage());
				
				auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
						ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
						configurationId.getId(), featureId, sClass);															
			}			
		}

		if (result_value) {		
			if (isWarn) {
				auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.WARN,
						null, new String[]{productId, currentVersion, configurationId.getId(), featureId});
				
				result = new LicenseCheckResult(2);
				result.setMessages(warns);				
			} else {				
				result = new LicenseCheckResult(0);
			}
		} else {			
			result = new LicenseCheckResult(1);
			result.setMessages(messages);								
		}	

		return result;
	}

	public List<LicenseReport> getLicenseUsage()
		throws SystemException, InsufficientPrivilegeException
	{
		// Runs a full evaluation rather than reusing cached usage.
		return getLicenseUsage(false);
	}
	
	/**
	 * Builds one LicenseReport per product, containing one InstanceReport per instance value found
	 * among that product's licenses. Each instance report gets the combined result of its strategy
	 * classes, the metrics from each evaluator and a list of feature reports.
	 */
	public List <LicenseReport> getLicenseUsage(boolean useCachedUsage)
			throws SystemException, InsufficientPrivilegeException {
		
		requireAdmin();

		List<LicenseReport> usage = new LinkedList<LicenseReport>();

		Map<String, List<License>> licensesMap = getPrdSortedLicenses();
		// Set before any evaluator runs, so the evaluators created below see the caller's choice.
		CachedUsage.setCachedUsage(useCachedUsage);
		Iterator<Map.Entry<String, List<License>>> entries = licensesMap.entrySet().iterator();
		while (entries.hasNext()) {

			Map.Entry<String, List<License>> entry = entries.next();
			String productId = entry.getKey();
			List<License> usageLicenses = entry.getValue();

			LicenseReport licenseReport = new LicenseReportImpl(productId);

			Map<String, List<License>> instanceMap = new HashMap<String, List<License>>();

			Iterator<License> licenses = usageLicenses.iterator();
			while (licenses.hasNext()) {
				License license = licenses.next();

				// Each license overwrites the name and version, so the last license in the
				// product's list decides what the report shows and which version is passed to the
				// evaluators.
				licenseReport.setProductName(license.getProduct());
				licenseReport.setProductVersion(license.getProductVersion());

				// Licenses with a null instance are grouped together under a null key.
				List<License> pLicenses = instanceMap.get(license.getInstance());

				if (pLicenses == null) {					
					List<License> instanceLicenses = new LinkedList<License>();
					instanceLicenses.add(license);
					instanceMap.put(license.getInstance(), instanceLicenses);
				} else {
					pLicenses.add(license);
				}
			}

			Iterator<Map.Entry<String, List<License>>> iter = instanceMap.entrySet().iterator();
			while (iter.hasNext()) {
				boolean passed = true;
				Map<String, String> messages = new HashMap<String, String>();
				Map<String, String> warns = new HashMap<String, String>();
				boolean isWarn = false;
				LicenseCheckResult result = null;
				IMSGUID configurationId = null;
				String configId = null;

				Map.Entry<String, List<License>> mEntry = iter.next();
				// A null instance key leaves configurationId null, and both the instance report
				// and the evaluator calls receive that null.
				if (mEntry.getKey() != null) {
					configurationId = new IMSGUID(mEntry.getKey());
					configId = mEntry.getKey();
				}

				List<License> pLicenses = mEntry.getValue();

				InstanceReport instanceReport = new InstanceReportImpl(configurationId);

				// Stops at the first license whose strategies are null, so the instance is
				// evaluated only on the strategies gathered before that license.
				Map<String, List<Strategy>> groupedStrategies = groupStrategiesByClass(pLicenses);

				for (String strategyClass : groupedStrategies.keySet()) {
					try {
						StrategyEvaluator evaluator = (StrategyEvaluator) beanFactory.autowire(Class
								.forName(strategyClass),
								AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);

						result = evaluator.evaluateStrategy(configurationId,
								productId, licenseReport.getProductVersion(),
								groupedStrategies.get(strategyClass));

						Map<String, Object> metrics = evaluator
								.generateMetrics(configurationId, productId,
										licenseReport.getProductVersion(),
										groupedStrategies.get(strategyClass));
						// Adds the evaluator's result code to the returned metrics under
						// encodedStrings[19]; setMetrics is then called once for each strategy
						// class.
						metrics.put(encodedStrings[19], new Integer(result
								.getResult()));
						instanceReport.setMetrics(metrics);

						switch (result.getResult()) {
						case 1: // failed
							passed = false;
							messages.put(strategyClass, result
									.getMessage(strategyClass));
							
							auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
									ReasonKey.LICENSE_STRATEGY_FAILED, productId, licenseReport.getProductVersion(),
									configId, null, evaluator.getName(),
									result.getMessage(strategyClass));
							
							break;
						case 2: // warning
							isWarn = true;
							messages.put(strategyClass, result
									.getMessage(strategyClass));
							warns.put(strategyClass, result
									.getMessage(strategyClass));
							break;
						default:
							break;
						}

					} catch (ClassNotFoundException e) {
						passed = false;
						messages.put(strategyClass, e.getMessage());
						
						auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, licenseReport.getProductVersion(),
								configId, null, strategyClass);											
					} catch (BeansException e) {
						passed = false;
						messages.put(strategyClass, e.getMessage());
						
						auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, licenseReport.getProductVersion(),
								configId, null, strategyClass);				
					} catch (LicenseStrategyException e) {
						passed = false;
						messages.put(strategyClass, e.getMessage());
						
						auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, licenseReport.getProductVersion(),
								configId, null, strategyClass);								
					}
				}

				// Unlike checkLicense, an instance with no strategy classes passes here with
				// result 0.
				if (passed) {					
					if (isWarn) {
						
						auditLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.WARN, null,
								new String[]{productId, licenseReport.getProductVersion(), configId});
						
						result = new LicenseCheckResult(2);
						result.setMessages(warns);						
					} else {					
						result = new LicenseCheckResult(0);
					}
				} else {			
					result = new LicenseCheckResult(1);
					result.setMessages(messages);
				}

				instanceReport.setResult(result);
				// Passes usageLicenses, the whole list for the product rather than this instance's
				// licenses, so every instance report covers the features of all of the product's
				// licenses.
				instanceReport.setFeaturesReport(buildFeatureReports(
						configurationId, productId, licenseReport
								.getProductVersion(), usageLicenses));
				licenseReport.addInstanceReport(instanceReport);			
			}
			usage.add(licenseReport);		
		}
		return usage;
	}

	/**
	 * Returns the product's licenses that have no instance or whose instance equals the
	 * configuration ID. Example: licenses with instances null, "A" and "B", checked for
	 * configuration "A", give the first two.
	 */
	private List<License> fetchLicenses(GUID configurationId, String productId) {

		List<License> licenses = null;

		try {
			// The cache key is the upper-cased product ID, so product IDs that differ only in case
			// share one entry.
			licenses = (List<License>) licenseCache
					.get(productId.toUpperCase());

		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean cancel = true;
			// On a refresh signal, loads every license for the product (null configuration) and
			// stores the list. If the load or the put throws, cancelUpdate runs for the key before
			// the exception propagates.
			try {
				licenses = licenseAccess.getLicenses(null, productId);

				licenseCache.put(productId.toUpperCase(), licenses);
				cancel = false;
			} finally {
				if (cancel) {
					licenseCache.cancelUpdate(productId.toUpperCase());
				}
			}

		}

		// A null list, whether from the cache or from the store, is treated as no licenses.
		if (licenses == null) {
			return new LinkedList<License>();
		}

		List<License> uninstanced = new LinkedList<License>();

		for (License license : licenses) {
			String instance = license.getInstance();
			if (instance == null) {
				uninstanced.add(license);
			} else if (instance.equals(configurationId.getId())) {
				uninstanced.add(license);
			}
		}
		return uninstanced;

	}

	/**
	 * Groups every stored license by its upper-cased product ID, so IDs that differ only in case
	 * end up in one list. The order within each list follows getAllLicenses.
	 */
	private Map<String, List<License>> getPrdSortedLicenses() {

		Map<String, List<License>> licensesMap = new HashMap<String, List<License>>();

		List<License> pLicenses;

		for (License license : licenseAccess.getAllLicenses()) {
			pLicenses = licensesMap.get(license.getProductId().toUpperCase());

			if (pLicenses == null) {
				List<License> productLicenses = new LinkedList<License>();
				productLicenses.add(license);
				licensesMap.put(license.getProductId().toUpperCase(),
						productLicenses);
			} else {
				pLicenses.add(license);
			}
		}
		return licensesMap;
	}

	/**
	 * Groups strategies by class name in license order, returning early at the first license with
	 * null strategies. Example: for licenses L1, L2 (null strategies) and L3, the map holds only
	 * L1's strategies.
	 */
	private Map<String, List<Strategy>> groupStrategiesByClass(
			List<License> pLicenses) {
		Map<String, List<Strategy>> groupedStrategies = new HashMap<String, List<Strategy>>();
		for (License license : pLicenses) {
			Collection strategies = license.getStrategies();

			if (strategies == null) {
				return groupedStrategies; //incomplete grouping
			} else {
				for (Object item : strategies) {
					Strategy strategy = (Strategy)item;

					String strategyClass = strategy.getClassName();
					Object strategies_class = groupedStrategies
							.get(strategyClass);

					if (strategies_class == null) {
						List<Strategy> classStrategies = new LinkedList<Strategy>();
						classStrategies.add(strategy);
						groupedStrategies.put(strategyClass, classStrategies);
					} else {
						((List<Strategy>)strategies_class).add(strategy);
					}
				}
			}
		}
		return groupedStrategies;
	}

	/**
	 * Merges feature strategies across licenses under the lower-cased feature ID and evaluates
	 * each feature on its own. The feature name shown is the one from the last license that lists
	 * the ID.
	 */
	private List<FeatureReport> buildFeatureReports(
			GUID configurationId, String productId, String version,
			List<License> licenses) {

		List<FeatureReport> featureReports = new LinkedList<FeatureReport>();
		Map<String, List<Strategy>> strategiesMap = new HashMap<String, List<Strategy>>();
		Map<String, String> featureNameMap = new HashMap<String, String>();

		String currentVersion = version;

		String configId = null;
		if (configurationId != null) {
			configId = configurationId.getId();
		}

		Iterator<License> iter = licenses.iterator();
		while (iter.hasNext()) {
			Feature feature = null;

			License license = iter.next();

			Collection features = license.getFeatures();

			if (features != null) {
				Iterator mIter = features.iterator();

				while (mIter.hasNext()) {
					feature = (Feature) mIter.next();

					featureNameMap.put(feature.getId().toLowerCase(), feature
							.getName());

					List<Strategy> strategies = strategiesMap.get(feature
							.getId().toLowerCase());

					if (strategies == null) {
						List<Strategy> featureStrategies = new LinkedList<Strategy>();
						// Licenses that list the same feature (ignoring case) add to one strategy
						// list, so a single evaluation covers all of them.
						featureStrategies.addAll(feature.getStrategies());
						strategiesMap.put(feature.getId().toLowerCase(), featureStrategies);
					} else {
						strategies.addAll(feature.getStrategies());
					}
				}
			}
		}

		Iterator<Map.Entry<String, List<Strategy>>> mEIterator = strategiesMap
				.entrySet().iterator();

		while (mEIterator.hasNext()) {
			Map.Entry<String, List<Strategy>> entry = mEIterator.next();

			String entryFeatureId = entry.getKey();
			List<Strategy> entryStrategies = entry.getValue();

			FeatureReport report = new FeatureReportImpl(entryFeatureId,
					featureNameMap.get(entryFeatureId));

			// A feature whose strategy list is empty has no classes to run, so it keeps passed
			// true and reports result 0.
			boolean passed = true; //assume that the license is valid

			Map<String, String> messages = new HashMap<String, String>();
			Map<String, String> warns = new HashMap<String, String>();
			boolean isWarn = false;
			LicenseCheckResult result = null;

			Map<String, List<Strategy>> strategiesToCheck = new HashMap<String, List<Strategy>>();

			Iterator<Strategy> entryIter = entryStrategies.iterator();
			while (entryIter.hasNext()) {
				Strategy strategy = entryIter.next();

				String entryStrategyClass = strategy.getClassName();
				Object existingStrategies = strategiesToCheck
						.get(entryStrategyClass);

				if (existingStrategies == null) {
					List<Strategy> classStrategies = new LinkedList<Strategy>();
					classStrategies.add(strategy);
					strategiesToCheck.put(entryStrategyClass,
							classStrategies);
				} else {
					((List<Strategy>)existingStrategies).add(strategy);
				}
			}
			Iterator<String> strategyClassIter = strategiesToCheck.keySet()
					.iterator();

			while (strategyClassIter.hasNext()) {
				String sClass = strategyClassIter.next();
				try {

					// Builds the evaluator with its public no-argument constructor through
					// newInstance, not through beanFactory, so no autowiring applies here.
					StrategyEvaluator evaluator = (StrategyEvaluator) Class
							.forName(sClass).newInstance();
					result = evaluator.evaluateStrategy(configurationId,
							productId, currentVersion, strategiesToCheck
									.get(sClass));

					Map<String, Object> metrics = evaluator.generateMetrics(
							configurationId, productId, currentVersion,
							strategiesToCheck.get(sClass));
					// Same key as in the instance report; report.setMetrics is called once per
					// strategy class.
					metrics.put(encodedStrings[19], new Integer(result
							.getResult()));
					report.setMetrics(metrics);

					switch (result.getResult()) {
					case 1: // failed
						passed = false;
						messages.put(sClass, result.getMessage(sClass));
						
						auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
								ReasonKey.LICENSE_STRATEGY_FAILED, productId, currentVersion,
								configId, entryFeatureId, evaluator.getName(),
								result.getMessage(sClass));
						
						break;
					case 2: // warning
						isWarn = true;
						messages.put(sClass, result.getMessage(sClass));
						warns.put(sClass, result.getMessage(sClass));
						break;
					default:
						break;
					}					
				} catch (InstantiationException e) {
					passed = false;
					messages.put(sClass, e.getMessage());
					
					auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
							ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
							configId, entryFeatureId, sClass);											
				} catch (IllegalAccessException e) {
					passed = false;
					messages.put(sClass, e.getMessage());
					
					auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
							ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
							configId, entryFeatureId, sClass);										
				} catch (ClassNotFoundException e) {
					passed = false;
					messages.put(sClass, e.getMessage());
					
					auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
							ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
							configId, entryFeatureId, sClass);														
				} catch (LicenseStrategyException e) {
					passed = false;
					messages.put(sClass, e.getMessage());
					
					auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.FAIL,
							ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, productId, currentVersion,
							configId, entryFeatureId, sClass);														
				}
			}

			if (passed) {				
				if (isWarn) {
					
					auditLog.logSystemEvent(SystemActionKey.FEATURE_LICENSE_CHECK, Result.WARN, null,
							new String[]{productId, currentVersion, configId, entryFeatureId});
					
					result = new LicenseCheckResult(2);
					result.setMessages(warns);					
				} else {					
					result = new LicenseCheckResult(0);
				}
				
			} else {				
				result = new LicenseCheckResult(1);
				result.setMessages(messages);				
			}
			report.setResult(result);
			featureReports.add(report);
		}
		return featureReports;
	}

	/**
	 * Write operations pass only if authorization grants the access named by encodedStrings[15]
	 * and [14]. A SystemException from that check is treated as a denial. Each denial is audited
	 * with the license's product and ID, or nulls when license is null, before the exception is
	 * thrown.
	 */
	private void checkPrivilege(SystemActionKey action, License license)
		throws InsufficientPrivilegeException, AuditLogFailureException
	{
		boolean hasAccess = false;

		try {
		    hasAccess = authorization.checkAccess(encodedStrings[15], encodedStrings[14]);
		} catch (SystemException se) {
		    hasAccess = false;
		}

		if (!hasAccess) {
			auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
					license != null ? license.getProduct() : null,
					license != null ? license.getId() : null, "");
			
			throw new InsufficientPrivilegeException(encodedStrings[13]);
		}
	}

	/**
	 * Guards the read operations, searching, lookup and usage reports, with the admin test rather
	 * than the access check.
	 */
	private void requireAdmin() throws InsufficientPrivilegeException {
		if (!authorization.isAdmin()) {
			throw new InsufficientPrivilegeException(encodedStrings[12]);
		}
	}

	/**
	 * Converts the literal to a char array. For a one-character literal, that character is first
	 * XORed with 'q', and unscrambleChars then XORs it again with 'd'.
	 */
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 'q';
		}
		return chars;
	}

	private static String unscrambleChars(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? 'd' :
							(i % 5) == 1 ? '%'
								: (i % 5) == 2 ? '\u0011' :
									(i % 5) == 3 ? '{' : 'q';
		}
		return new String(chars).intern();
	}

}
