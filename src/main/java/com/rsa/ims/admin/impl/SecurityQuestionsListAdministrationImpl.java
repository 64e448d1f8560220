package com.rsa.ims.admin.impl;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityQuestionsListAdministration;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads the security questions for a locale from the IMS_SECURITY_QUESTIONS_RESOURCE_BUNDLE
 * resource bundle. Each key is a question ID and each value is the question text.
 */
public class SecurityQuestionsListAdministrationImpl implements
		SecurityQuestionsListAdministration {

	private static final String RESOURCE_BUNDLE_NAME = "IMS_SECURITY_QUESTIONS_RESOURCE_BUNDLE";

	/*
	 * @see SecurityQuestionsListAdministration#getSecurityQuestionsList(String,
	 *      String, String)
	 */
	public Map<Integer, String> getSecurityQuestionsList(String language, String country,
			String variant) throws InsufficientPrivilegeException,
			InvalidArgumentException {
		// Handle overloading in a hierarchical manner. We check for the
		// language parameter
		// first then the country parameter and finally we check for the variant
		// parameter.
		// If any one of those above described fields is null then we pick the
		// next hierarchial
		// entry.
		//
		Locale requestedLocale = null;

		// Each missing part falls back to the less specific locale. A null language ignores
		// country and variant and uses the JVM default.
		if (language == null) {
			requestedLocale = Locale.getDefault();
		} else if (country == null) {
			requestedLocale = new Locale(language);
		} else if (variant == null) {
			requestedLocale = new Locale(language, country);
		} else {
			requestedLocale = new Locale(language, country, variant);
		}

		// The bundle keys must be integers. A non-numeric key makes parseInt throw
		// NumberFormatException.
		final ResourceBundle rb = ResourceBundle.getBundle(
				RESOURCE_BUNDLE_NAME, requestedLocale);
		// getBundle above falls back through less specific locales to the base bundle. When no
		// bundle exists at all, it throws MissingResourceException.
		final Map<Integer, String> securityQuestionsMap = new TreeMap<Integer, String>();
		final Enumeration enumeration = rb.getKeys();

		// Populate the map.
		while (enumeration.hasMoreElements()) {
			final String key = (String) enumeration.nextElement();
			final int keyAsInt = Integer.parseInt(key);
			// getKeys also returns keys from parent bundles, so a question missing from a
			// localized bundle is taken from a less specific one.
			final String data = rb.getString(key);
			// Integer keys give numeric ordering in the TreeMap, so "2" sorts before "10", whereas
			// string keys would place "10" first.
			securityQuestionsMap.put(keyAsInt, data);
		}

		// The map is a treemap so the values should be sorted according to the
		// keys.
		return securityQuestionsMap;
	}

	/*
	 * @see SecurityQuestionsListAdministration#getSecurityQuestionIds(String,
	 *      String, String)
	 */
	public Set<Integer> getSecurityQuestionIds(String language, String country,
			String variant) throws InsufficientPrivilegeException,
			InvalidArgumentException {
		// The IDs come back in ascending order because the key set comes from the TreeMap. Each
		// call reloads the bundle.
		return getSecurityQuestionsList(language, country, variant).keySet();
	}
}
