package com.rsa.riat.admin;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.riat.admin.data.DelegationPermissionDTO;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.admin.utils.SolutionUtil;
import com.rsa.security.certmanager.CertificatePurpose;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Utility class to convert between domain objects used by the Service Layer and Business Logic
 * Layer. Provides methods and constants to support converting between
 * <code>com.rsa.riat.admin.data.SolutionDTO</code> and
 * <code>com.rsa.ims.admin.Principal</code>.
 */
public class Converter {
	/** The Constant SOLUTION_EXUID. */
	static final String SOLUTION_EXUID = "solution";

	/** The Constant DEFAULT_SECURITY_DOMAIN. */
	static final GUID DEFAULT_SECURITY_DOMAIN = new IMSGUID("000000000000000000001000e0011000");

	/** The Constant DEFAULT_IDENTITY_SOURCE. */
	static final GUID DEFAULT_IDENTITY_SOURCE = new IMSGUID("000000000000000000001000d0011000");

	/** The Constant PURPOSE_FILTER. */
	static final Filter PURPOSE_FILTER = Filter.equal("PURPOSE", CertificatePurpose.PRINCIPAL_CERT.toString());

	/**
	 * A fixed collection of attributes that can be updated through the command
	 * API.
	 */
	static final Collection<String> ALLOWED_MODIFICATIONS;

	/** The allowed batch modifications. */
	// Attributes that can be updated in a batch mode
	static final Collection<String> ALLOWED_BATCH_MODIFICATIONS;

	/** The Constant EMPTY_STRING. */
	static final String EMPTY_STRING = "";

	static {
		// Collect the list of allowed field names using reflection
		Collection<String> names = new HashSet<String>();
		// The set of allowed modification names is whatever public static final String constants
		// SolutionDTO declares, so adding such a constant there widens what can be modified here.
		Field[] fields = SolutionDTO.class.getDeclaredFields();
		for (Field field : fields) {
			// We only care about public static final string fields
			if (String.class.isAssignableFrom(field.getType())) {
				int mod = field.getModifiers();
				if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
					try {
						// Add the local constant value to the list
						names.add((String) field.get(null));
					} catch (IllegalArgumentException e) {
						// Reading a public static field with a null target is not expected to
						// fail, so a failure is raised as an Error, which stops class
						// initialisation.
						throw new Error("Unexpected exception", e);
					} catch (IllegalAccessException e) {
						throw new Error("Unexpected exception", e);
					}
				}
			}
		}

		ALLOWED_MODIFICATIONS = Collections.unmodifiableCollection(names);

		names = new HashSet<String>();
		// Batch mode only allows this fixed subset of four attribute names, independent of the
		// reflected list above.
		names.add("NOTES");
		names.add("ENABLE_FLAG");
		names.add("START_DATE");
		names.add("EXPIRATION_DATE");

		ALLOWED_BATCH_MODIFICATIONS = Collections.unmodifiableCollection(names);
	}

	/**
	 * The Enum ExtraAttributes.
	 */
	private enum ExtraAttributes {
		/** The ActAs delegate permission */
		ActAsDelegate,
		/** The Create delegable permission */
		CreateDelegable,
		/** The Delegate permission */
		Delegate,
		/** The Enhanced trust mode value */
		EnhancedTrustMode;
	}

	/**
     * Private constructor to prevent instantiation of utility class.
     */
    private Converter() {
    }

	/**
	 * Creates a <code>com.rsa.ims.admin.Principal</code> object based on the contents of a
	 * <code>com.rsa.riat.admin.data.SolutionDTO</code> object.
	 * 
	 * @param solution
	 *            the <code>Solution</code> object to use as a data source
	 * @return a <code>Principal</code> object
	 * @throws InvalidArgumentException
	 *             if neither a certificate nor a usable subject name is given
	 */
	public static Principal convert(final SolutionDTO solution) throws InvalidArgumentException {
		if (solution == null) {
			return null;
		}		
		DelegationPermissionDTO delegate = solution.getDelegate();
		DelegationPermissionDTO actAsDelegate = solution.getActAsDelegate();
		int i = 0;
		// Sized exactly: two attributes are always present (CreateDelegable and
		// EnhancedTrustMode), plus one each for a non-null delegate and act-as delegate, so the
		// size runs from 2 to 4.
		Attribute[] permissions = new Attribute[2 +(delegate != null ? 1 : 0) +(actAsDelegate != null ? 1 : 0)];
		permissions[i++] = new Attribute(ExtraAttributes.CreateDelegable.toString(),
				new Boolean[] { solution.isCreateDelegable() });
		if (delegate != null) {
			permissions[i++] = new Attribute(ExtraAttributes.Delegate.toString(),
				delegate.toString());
		}
		if (actAsDelegate != null) {
			permissions[i++] = new Attribute(ExtraAttributes.ActAsDelegate.toString(),
					actAsDelegate.toString());
		}
		permissions[i++] = new Attribute(ExtraAttributes.EnhancedTrustMode.toString(),
				new Boolean[] { solution.isEnhancedTrustMode() });
		Principal principal = new Principal();
		principal.setExpirationDate(solution.getAccountExpireDate());
		principal.setStartDate(solution.getAccountStartDate());
		principal.setNotes(solution.getDescription());
		principal.setUserID(solution.getSolutionID());
		principal.setLastName(solution.getSolutionID());
		principal.setAttributes(permissions);
		// Every solution principal gets the same fixed exuid and the default domain and identity
		// source; lookup and delete rely on the same identity source.
		principal.setExuid(SOLUTION_EXUID);
		// A solution principal is stored without a password.
		principal.setPassword(null);
		principal.setSecurityDomain(DEFAULT_SECURITY_DOMAIN);
		principal.setIdentitySource(DEFAULT_IDENTITY_SOURCE);
		principal.setEnabled(solution.isEnabled());

		// A certificate takes priority over a subject name for the cert DN. Without a certificate,
		// enhanced trust mode is rejected, and otherwise a non-empty subject name is required.
		if (null != solution.getCertificate()) {
			principal.setCertDN(SolutionUtil.constructCertDNValue(solution.getCertificate()));
		}
		else {
			if (solution.isEnhancedTrustMode()) {
				throw new InvalidArgumentException("Invalid solution argument. Missing certificate", "SOLUTION_MISSING_CERT");
			}
			else if (null != solution.getSubjectName()
					&& !solution.getSubjectName().equalsIgnoreCase(EMPTY_STRING)) {
					principal.setCertDN(solution.getSubjectName());
			}
			else {
				throw new InvalidArgumentException("Invalid solution arguments.", "SOLUTION_INVALID_FIELDS");
			}
		}
		return principal;
	}

	/**
	 * Creates a <code>com.rsa.riat.admin.data.SolutionDTO</code> object based on the
	 * contents of a <code>com.rsa.ims.admin.Principal</code> object.
	 *
	 * @param principal
	 *            the <code>Principal</code> object to use as a data source
	 * @return a <code>SolutionDTO</code> object
	 */
	public static SolutionDTO convert(final Principal principal) {
		if (principal == null) {
			return null;
		}
		Attribute[] attributes = principal.getAttributes();
		SolutionDTO solution = new SolutionDTO();
		if (attributes != null) {
			for (Attribute attr : attributes) {
            	ExtraAttributes exattributes = null;
            	try {
            		// Attribute names that are not ExtraAttributes constants are skipped instead
            		// of failing the conversion.
            		exattributes = ExtraAttributes.valueOf(attr.getName());
            	} catch (IllegalArgumentException ex) {
            		continue;
            	}
        		switch (exattributes) {
        		case ActAsDelegate:            			
            			solution.setActAsDelegate(DelegationPermissionDTO
    					.fromString((String) attr.getValue()));
            			break;
        		case CreateDelegable:
        			// The value is cast straight to Boolean, so a non-Boolean value stored under
        			// this name makes the cast throw ClassCastException.
        			Boolean value = (Boolean) attr.getValue();
        			solution.setCreateDelegable(value);
        			break;
            		case Delegate:
            			solution.setDelegate(DelegationPermissionDTO
        					.fromString((String) attr.getValue()));
        			break;        		
            		case EnhancedTrustMode:
	        			solution.setEnhancedTrustMode((Boolean) attr.getValue());        			
	        			break;
        		}
            }
		}
		solution.setAccountExpireDate(principal.getExpirationDate());
		solution.setAccountStartDate(principal.getStartDate());
		solution.setDescription(principal.getNotes());
		solution.setEnabled(principal.isEnabled());
		// This assumes the principal has a GUID, so it needs a principal that has already been
		// stored.
		solution.setGuid(principal.getGuid().getTypedGuid());
		solution.setLastModifiedBy(principal.getLastUpdatedBy());
		solution.setLastModifiedOn(principal.getLastUpdatedOn());
		solution.setRowVersion(principal.getRowVersion());
		solution.setSolutionID(principal.getUserID());
		solution.setSubjectName(principal.getCertDN());

		return solution;
	}

	/**
	 * Populate certificate.
	 * 
	 * @param certManager
	 *            the cert manager
	 * @param solutionGuid
	 *            the solution guid
	 * @param solution
	 *            the solution
	 * @throws InvalidArgumentException
	 *             the invalid argument exception
	 */
	public static void populateCertificate(final CertificateManager certManager, final GUID solutionGuid,
			SolutionDTO solution) throws InvalidArgumentException {
		// lookup cert
		Filter refIdFilter = Filter.equal("REF_ID", solutionGuid.getId());
		// Only the first matching certificate is used; when none is found, the solution keeps its
		// subject name.
		StoredCertificate[] results = certManager.trustedSearch(Filter.and(refIdFilter, PURPOSE_FILTER));
		if (results != null && results.length > 0) {
			byte[] certBytes = results[0].getCertificateBytes();
			X509Certificate cert = X509CertificateUtils.bytesToCertificate(certBytes);
			solution.setCertificate(cert);
			// With a certificate present, the subject name is cleared so the certificate is the
			// only source of the DN.
			solution.setSubjectName(null);
		}
	}
}
