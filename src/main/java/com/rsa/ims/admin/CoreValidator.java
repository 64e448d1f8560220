package com.rsa.ims.admin;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.CommonValidator;

import java.io.IOException;

import org.apache.commons.validator.ValidatorResources;
import org.xml.sax.SAXException;

/**
 * This class provides data validation for the core IMS DO's based on its
 * configuration files.
 */
public class CoreValidator {
	/**
	 * Lookup name under which this validator is registered; callers that fetch it by name depend
	 * on this exact string.
	 */
	public static final String BEAN_NAME = "CoreValidator";
	private ValidatorResources resources = null;

	/**
	 * Initialize the validation rules
	 * 
	 * @param xmlFileNames String[] - the names of the configuration files
	 * @throws IOException  if the files cannot be read
	 * @throws SAXException if the configuration has invalid XML format
	 */
	public CoreValidator(final String[] xmlFileNames) throws IOException, SAXException {
		// Rules are loaded once here; every validate call reuses these resources, so changes to
		// the files need a new instance to take effect.
		resources = CommonValidator.readValidatorFiles(xmlFileNames);
	}

	/**
	 * Validate the data on an AdminRole object
	 * 
	 * @param role AdminRole - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final AdminRole role) throws InvalidArgumentException {
		// The third argument is the form name in the configuration files; it must match a form
		// defined there for the rules to apply.
		CommonValidator.validate(resources, role, "AdminRole");
	}

	/**
	 * Validate the data on an AttributeDefinition object
	 * 
	 * @param attrDef AttributeDefinition - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final AttributeDefinition attrDef) throws InvalidArgumentException {
		CommonValidator.validate(resources, attrDef, "AttributeDefinition");
	}

	/**
	 * Validate the data on a Group object
	 * 
	 * @param group Group - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final Group group) throws InvalidArgumentException {
		CommonValidator.validate(resources, group, "Group");
	}

	/**
	 * Validate the data on a Principal object
	 * 
	 * @param principal Principal - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final Principal principal) throws InvalidArgumentException {
		CommonValidator.validate(resources, principal, "Principal");
	}

	/**
	 * Validate the data on an IdentitySource object
	 * 
	 * @param identitySource IdentitySource - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final IdentitySource identitySource) throws InvalidArgumentException {
		CommonValidator.validate(resources, identitySource, "IdentitySource");
	}

	/**
	 * Validate the data on a SecurityDomain object
	 * 
	 * @param domain SecurityDomain - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final SecurityDomain domain) throws InvalidArgumentException {
		CommonValidator.validate(resources, domain, "SecurityDomain");
	}

	/**
	 * Validate the data on a PrincipalPreferenceDTO object
	 * 
	 * @param preference PrincipalPreferenceDTO - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final PrincipalPreferenceDTO preference) throws InvalidArgumentException {
		// The form name drops the DTO suffix, so the configuration must define
		// "PrincipalPreference", not the class name.
		CommonValidator.validate(resources, preference, "PrincipalPreference");
	}

	/**
	 * Validate the data on a RealmPreferenceDTO object
	 * 
	 * @param preference RealmPreferenceDTO - the value to validate
	 * @throws InvalidArgumentException if any data is invalid
	 */
	public void validate(final RealmPreferenceDTO preference) throws InvalidArgumentException {
		// As above, the form is "RealmPreference" rather than the class name.
		CommonValidator.validate(resources, preference, "RealmPreference");
	}
}
