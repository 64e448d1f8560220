package com.rsa.admin.util;

import com.rsa.admin.AddIdentitySourceCommand;
import com.rsa.admin.DeleteIdentitySourceCommand;
import com.rsa.admin.GetIdentitySourcesCommand;
import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.UpdateIdentitySourceCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.LocalISAlreadyExistsException;
import com.rsa.command.exception.LocalISNotAllowedException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.NoAvailableSlotFoundException;
import com.rsa.ldapslotmgt.TestConnectionInfoCommand;
import com.rsa.ldapslotmgt.TestResultDTO;
import com.rsa.registry.GetHomeInstanceCommand;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.security.certmanager.SearchCertificatesCommand;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.lang.StringUtils;
import org.yaml.snakeyaml.JavaBeanLoader;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A utility class to interact with Identity Sources. This class does some light validation and hides some of the
 * unnecessary steps in creating, updating and deleting identity sources using the commands directly.
 */
public class IdentitySourceUtils {

	/**
	 * The leading slash makes these template paths absolute within the classpath rather than
	 * relative to this package.
	 */
	private static final String AD_PROPERTIES = "/active_directory_is.yml";
	private static final String SUN_PROPERTIES = "/sun_directory_is.yml";
	private static final String OPENLDAP_PROPERTIES = "/openldap_directory_is.yml";
	private static final String NIS_PROPERTIES = "/nis_directory_is.yml";
	private static final String LOCALIS_PROPERTIES = "/localis_directory_is.yml";
	public static final String INTERNAL_IDENTITY_SOURCE_ID = "ims.000000000000000000001000d0011000";

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceUtils.class);

	/**
	 * {@link IdentitySourceUtils#getInternalIdentitySource(CommandTarget)}
	 */
	public static IdentitySourceDTO getInternalIdentitySource() throws CommandException {
		return getInternalIdentitySource(null);
	}

	/**
	 * Returns the internal identity source if there is one, null otherwise.
	 *
	 */
	public static IdentitySourceDTO getInternalIdentitySource(CommandTarget target) throws CommandException {
		// If several sources are marked internal, only the first one is returned.
		IdentitySourceDTO[] iss = getIdentitySources(target);
		for (IdentitySourceDTO is : iss) {
			if (is.isInternal()) {
				return is;
			}
		}
		return null;
	}

	/**
	 * {@link IdentitySourceUtils#getExternalIdentitySources(CommandTarget)}
	 */
	public static IdentitySourceDTO[] getExternalIdentitySources() throws CommandException {
		return getExternalIdentitySources(null);
	}

	/**
	 * Gets all external identity sources, or an empty array if none are configured.
	 *
	 */
	public static IdentitySourceDTO[] getExternalIdentitySources(CommandTarget target) throws CommandException {
		IdentitySourceDTO[] iss = getIdentitySources(target);
		// Sized on the number of external sources among all sources. With three sources and one
		// internal, the result has length 2; with zero sources the result is empty.
		int count = 0;
		for (IdentitySourceDTO is : iss) {
			if (!is.isInternal()) {
				++count;
			}
		}
		IdentitySourceDTO[] ret = new IdentitySourceDTO[count];

		int ii = 0;
		for (IdentitySourceDTO is : iss) {
			if (!is.isInternal()) {
				// Guards the write so an unexpected count surfaces as a SystemException
				// instead of an index error.
				if (ii < ret.length) {
					ret[ii] = is;
					++ii;
				} else {
					throw new SystemException("number of external identity sources exceeds capacity");
				}
			}
		}

		return ret;
	}

	/**
	 * {@link IdentitySourceUtils#addIdentitySource(int, String, ConnectionInfoDTO, String, String, String, String, boolean, CommandTarget)}
	 */
	public static String addIdentitySource(int type, String name, ConnectionInfoDTO connectionInfo, String principalDn,
			String groupDn, String domain, String alias, boolean isReadOnly) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException, InvalidConfigurationException,
			DataNotFoundException, NoAvailableSlotFoundException, LocalISNotAllowedException,
			LocalISAlreadyExistsException, CommandException {
		return addIdentitySource(type, name, connectionInfo, principalDn, groupDn, domain, alias, isReadOnly, null);
	}

	/**
	 * Creates a new identity source with a given type. Most of the parameters will default to the default for the
	 * identity source type with the rest specified as specified through these arguments.
	 *
	 * @param type
	 *            Type of identity source; type 5 (local identity source) needs no connection information
	 *
	 * @param name
	 *            The name of the new identity source, can be any string.
	 * @param connectionInfo
	 *            Connection information to use to connect to the identity source
	 * @param principalDn
	 *            The distinguished name for the location of principals within the identity source
	 * @param groupDn
	 *            The distinguished name for the location of groups within the identity source
	 * @param domain
	 *            The domain name for the identity source
	 * @param alias
	 *            An alias for the identity source
	 * @param isReadOnly
	 *            True if the identity source should only be used for read operations.
	 * @return The GUID for the created identity source
	 *
	 */
	public static String addIdentitySource(int type, String name, ConnectionInfoDTO connectionInfo, String principalDn,
			String groupDn, String domain, String alias, boolean isReadOnly, CommandTarget target)
			throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException,
			InvalidConfigurationException, DataNotFoundException, NoAvailableSlotFoundException,
			LocalISNotAllowedException, LocalISAlreadyExistsException, CommandException {
		// Type 5 selects the local identity source template, the only type allowed to omit
		// connection information.
		if ((connectionInfo == null) && (type != 5)) {
			// Checked before the template is read, so a missing connection fails even for an
			// unknown type.
			TRACE_LOG.log(Level.ERROR, "Connection Info not supplied");
			throw new InvalidArgumentException("Connection information must be supplied.", "INVALID_ARGUMENT");
		}
		// Starts from the template for the type so that every field not set below keeps its
		// template default; an unknown type throws InvalidArgumentException before anything is
		// sent.
		IdentitySourceDTO isDTO = readIdentitySourceTemplate(type);
		isDTO.setName(name);
		isDTO.setDomainName(domain);
		isDTO.setAlias(alias);
		isDTO.setReadOnly(isReadOnly);
		isDTO.setPrincipalBaseDN(principalDn);
		isDTO.setGroupBaseDN(groupDn);
		// Read-only sources are marked to skip validation; the flag is never cleared here when
		// isReadOnly is false, so the template value stands.
		if (isReadOnly) {
			isDTO.setSkipValidation(true);
		}

		// Connection information passed for a type 5 source is ignored rather than rejected.
		if ((connectionInfo != null) && (type != 5)) {
			isDTO.setConnectionInfos(new ConnectionInfoDTO[] { connectionInfo });
			isDTO.setConnectionInfoIncluded(true);

			GetHomeInstanceCommand ghic = new GetHomeInstanceCommand();
			// The home instance is looked up only when connection information is actually
			// attached.
			ghic.execute(target);
			// The instance guid is set on the same object already placed in the DTO array, so the
			// command sees it even though it is set after the array is built.
			connectionInfo.setInstanceGuid(ghic.getGuid());
		}


		// Unlike updateIdentitySource, no connection test runs before the add.
		AddIdentitySourceCommand aisc = new AddIdentitySourceCommand();
		aisc.setIdentitySource(isDTO);
		aisc.execute(target);
		String guid = aisc.getGuid();

		return guid;
	}

	/**
	 * Reports the outcome as a boolean: a failed connection returns false rather than throwing.
	 */
	private static boolean testIDSConnection(ConnectionInfoDTO connectionInfo, CommandTarget target)
			throws CommandException {
		TestConnectionInfoCommand testConn = new TestConnectionInfoCommand();
		//test the primary connection info
		testConn.setConnectionInfos(new ConnectionInfoDTO[] { connectionInfo});
		// A null slot name means no stored password is reused; the test uses only the credentials
		// carried in connectionInfo.
		testConn.setSlotNameForPasswordReuse(null);
		testConn.execute(target);
		TestResultDTO[] results = testConn.getTestResults();
		
		return verifyResults(results, connectionInfo);
	}

	/**
	 * Only the first result is inspected, matching the single connection info submitted by
	 * testIDSConnection; an empty results array would throw an index error.
	 */
	private static boolean verifyResults(TestResultDTO[] results, ConnectionInfoDTO connectionInfo) {
		boolean result = true;
		// A primary failure returns false at once. The secondary result is consulted only when a
		// secondary URL is set.
		if(!results[0].isSuccessful()) {
			result = false;
			return result;
		}
		//if secondary connection info is provided
		if(StringUtils.isNotEmpty(connectionInfo.getSecondaryLdapUrl())){
			if(!results[0].isSecondarySuccessful()) {
				result = false;
				return result;
			}
		}
		return result;
	}
	
	/**
	 * @param guid
	 * @param name
	 * @param connectionInfo
	 * @param principalDn
	 * @param groupDn
	 * @throws DuplicateDataException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws DataNotFoundException
	 * @throws CommandException
	 * {@link IdentitySourceUtils#updateIdentitySource(String, String, ConnectionInfoDTO, String, String, String, String, CommandTarget)}
	 */
	public static void updateIdentitySource(String guid, String name, ConnectionInfoDTO connectionInfo,
			String principalDn, String groupDn, String domain, String alias) throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException, DuplicateDataException, CommandException {
		updateIdentitySource(guid, name, connectionInfo, principalDn, groupDn, domain, alias, null);
	}

	/**
	 * Update the LDAP server certificate on the identity source.
	 */
    public static void updateIdentitySourceCertificate(String guid, ConnectionInfoDTO connectionInfo,
            Certificate[] x509certs, CommandTarget target) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, DuplicateDataException, CommandException,
            CertificateEncodingException,
            SystemException {
        TRACE_LOG.log(Level.INFO, "loading the new ldap certificate first.");
        // Checked before any certificate is deleted, so a null certificate array leaves the stored
        // certificates untouched.
        if (x509certs == null) {
            throw new InvalidArgumentException("can't get ldap server certificate.", "LDAP_CERTIFICATE_LOAD_ERROR");
        }
        String searchGuid = guid;
        // Certificates are referenced by the guid without its "ims." prefix, so "ims.abc" is
        // searched as "abc". A null guid throws here.
        if (searchGuid.startsWith("ims.")) {
            searchGuid = searchGuid.substring(4);
        }

        // find the certificate associated with the given IDS.
        TRACE_LOG
                .log(Level.INFO, "Search for existing ldap certificate associated with the given identity source.");
        SearchCertificatesCommand sc = new SearchCertificatesCommand();
        // Matching on both the reference and the purpose limits the deletion to this source's LDAP
        // trusted certificates.
        sc.setFilter(Filter.and(Filter.equal("REF_ID", searchGuid),
                Filter.equal("PURPOSE", CertificatePurpose.LDAP_TRUSTED_CERT.toString())));
        sc.execute(target);

        // Now delete the existing certificate from database.
        TRACE_LOG
                .log(Level.INFO,
                        "Delete the existing ldap certificate associated with the given identity source.");
        DeleteCertificateCommand dc = new DeleteCertificateCommand();
        // One command object is reused for every match; reset clears it between executions.
        for (CertificateSearchResultDTO cert : sc.getSearchResults()) {
             dc.setGuid(cert.getGuid());
            dc.execute(target);
            dc.reset();
        }

        // now add the new cert
        TRACE_LOG.log(Level.INFO, "adding the new ldap certificate.");
        // The new certificate is stored under the full guid, prefix included, while the search
        // above used the stripped form.
        IdentitySourceCertificateUtils.addLdapCertificate(x509certs, guid);

		// The connection test runs after the old certificates are already deleted and the new one
		// added, so a failed test throws with the new certificate in place.
		if (!testIDSConnection(connectionInfo, target)) {
			TRACE_LOG.log(Level.WARN, "after updating to new certificate, the identity source failed to be connected.");
			throw new InvalidConfigurationException("Cannot connect to identity source. Validate connection parameters.",
					"IDENTITY_SOURCE_UNABLE_TO_CONNECT", null);
		}
    }
	

	/**
	 * Updates an identity source with the given guid, any parameters specified will replace the existing one, any
	 * parameters passed in as null will not be changed.
	 *
	 * @param guid
	 * @param name
	 * @param connectionInfo
	 * @param principalDn
	 * @param groupDn
	 * @throws DuplicateDataException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws DataNotFoundException
	 * @throws CommandException
	 */
	public static void updateIdentitySource(String guid, String name, ConnectionInfoDTO connectionInfo,
			String principalDn, String groupDn, String domain, String alias, CommandTarget target)
			throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
			DuplicateDataException, CommandException {
		// Starts from the stored identity source so that null arguments keep their current values.
		IdentitySourceDTO isDTO = getIdentitySource(guid, target);
		// Only null keeps the stored value; an empty string replaces it.
		if (name != null) {
			isDTO.setName(name);
		}
		if (domain != null) {
			isDTO.setDomainName(domain);
		}
		if (alias != null) {
			isDTO.setAlias(alias);
		}
		// Base DNs change only as a pair; for an LDAP source, supplying just one of them is
		// rejected, while for other types a lone value is silently ignored.
		if (StringUtils.isNotBlank(principalDn) && StringUtils.isNotBlank(groupDn)) {
			// isNotBlank treats whitespace-only values as absent, so "  " never replaces a stored
			// base DN.
			isDTO.setPrincipalBaseDN(principalDn);
			isDTO.setGroupBaseDN(groupDn);
		} else {
			if (IdentitySourceTypes.isLdap(isDTO.getSrcType())
					&& (StringUtils.isNotBlank(principalDn) || StringUtils.isNotBlank(groupDn))) {
				throw new InvalidArgumentException("Both principal and group base DN must be supplied.",
						"INVALID_ARGUMENT");
			}
		}
		// Null connection info marks the connection as not included, so the update leaves the
		// stored connection untouched.
		if (connectionInfo == null) {
			isDTO.setConnectionInfoIncluded(false);
			isDTO.setConnectionInfos(null);
		} else if (isDTO.getSrcType() != 5) {
			GetHomeInstanceCommand ghic = new GetHomeInstanceCommand();
			ghic.execute(target);
			connectionInfo.setInstanceGuid(ghic.getGuid());
			isDTO.setConnectionInfoIncluded(true);
			isDTO.setConnectionInfos(new ConnectionInfoDTO[] { connectionInfo });
			// The connection is tested before the update is sent, so a connection that fails never
			// gets saved.
			if (!testIDSConnection(connectionInfo, target)) {
				throw new InvalidConfigurationException("Cannot connect to identity source. Validate connection parameters.",
						"IDENTITY_SOURCE_UNABLE_TO_CONNECT", null);
			}
		}

		UpdateIdentitySourceCommand uisc = new UpdateIdentitySourceCommand();
		uisc.setIdentitySource(isDTO);
		uisc.execute(target);
	}

	/**
	 * {@link IdentitySourceUtils#deleteIdentitySource(String, CommandTarget)}
	 */
	public static void deleteIdentitySource(String guid) throws InsufficientPrivilegeException, ObjectInUseException,
			DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
		deleteIdentitySource(guid, null);
	}

	/**
	 * Deletes an identity source and all of the objects linked to that identity source.
	 *
	 * @param guid
	 *            The identity source to delete
	 * @throws InsufficientPrivilegeException
	 * @throws ObjectInUseException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 */
	public static void deleteIdentitySource(String guid, CommandTarget target) throws InsufficientPrivilegeException,
			ObjectInUseException, DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
		// find any ldap certificate associated with this deleting Identity Source.
		TRACE_LOG.log(Level.INFO, "finding any ldap certificate associated with the deleting IdentitySource.");
		SearchCertificatesCommand sc = new SearchCertificatesCommand();
		// Certificates are keyed by the guid without its "ims." prefix, as in
		// updateIdentitySourceCertificate.
		String searchGuid = guid;
		if (searchGuid.startsWith("ims.")) {
			searchGuid = searchGuid.substring(4);
		}
		sc.setFilter(Filter.and(Filter.equal("REF_ID", searchGuid),
				Filter.equal("PURPOSE", CertificatePurpose.LDAP_TRUSTED_CERT.toString())));
		// The search runs before the identity source is deleted, so the certificate list is
		// captured while the reference still exists.
		sc.execute(target);

		DeleteIdentitySourceCommand disc = new DeleteIdentitySourceCommand();
		// The full guid, including its "ims." prefix, is used for the delete, while the
		// certificate search uses the stripped form.
		disc.setGuid(guid);
		// Linked objects are deleted along with the source.
		disc.setDeleteLinkedObjects(true);

		disc.execute(target);

		// delete any certificate associated with this just deleted Identity Source.
		TRACE_LOG.log(Level.INFO, "deleting any ldap certificate associated with the deleted IdentitySource.");
		DeleteCertificateCommand dc = new DeleteCertificateCommand();
		// Certificates are removed only after the identity source delete succeeds; if that delete
		// throws, they remain.
		for (CertificateSearchResultDTO cert : sc.getSearchResults()) {
			dc.setGuid(cert.getGuid());
			dc.execute(target);
			dc.reset();
		}
	}


    /**
     * {@link IdentitySourceUtils#getIdentitySources(CommandTarget)}
     * 
     * @throws CommandException
     */
    public static IdentitySourceDTO[] getIdentitySources() throws CommandException {

        return getIdentitySources(null);
    }

    /**
     * get all identity sources, or an empty array if none exists.
     * 
     * @param target
     * @return The identity sources.
     * @throws CommandException
     */
    public static IdentitySourceDTO[] getIdentitySources(CommandTarget target) throws CommandException {
        GetIdentitySourcesCommand gisc = new GetIdentitySourcesCommand();
        gisc.execute(target);

        IdentitySourceDTO[] isdtos = gisc.getIdentitySources();
        LookupIdentitySourceCommand luc = null;
        // Each summary is replaced in place with the full lookup result, one lookup command per
        // source. Zero sources means no lookups.
        for (int ii = 0; ii < isdtos.length; ii++) {
            luc = new LookupIdentitySourceCommand();
            // Each lookup needs the guid from the summary, so it is read before the element is
            // overwritten.
            luc.setGuid(isdtos[ii].getGuid());
            luc.execute(target);
            isdtos[ii] = luc.getIdentitySource();
        }

        // Returns the array from a second getter call; the caller gets the looked-up details only
        // if this returns the same array that was filled in above.
        return gisc.getIdentitySources();
    }

    /**
     * Fetches one identity source by guid.
     */
    public static IdentitySourceDTO getIdentitySource(String guid, CommandTarget target) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        LookupIdentitySourceCommand lookupIdSrcCommand = new LookupIdentitySourceCommand();
        lookupIdSrcCommand.setGuid(guid);
        lookupIdSrcCommand.execute(target);
        return lookupIdSrcCommand.getIdentitySource();
    }

	/**
	 * Reads the identity source configuration template for the given identity source type.
	 *
	 * @see com.rsa.admin.data.IdentitySourceTypes
	 *
	 * @param identitySourceType
	 *            Type of the identity source.
	 * @return Configuration information for the specified identity source type.
	 *
	 */
	public static IdentitySourceDTO readIdentitySourceTemplate(int identitySourceType) throws InvalidConfigurationException,
			InvalidArgumentException, DataNotFoundException
	{
		// Maps the YAML keys onto IdentitySourceDTO bean properties.
		JavaBeanLoader<IdentitySourceDTO> beanLoader = new JavaBeanLoader<IdentitySourceDTO>(IdentitySourceDTO.class);
		// An unknown type throws here, before any resource is opened.
		String template = getTemplateName(identitySourceType);

		TRACE_LOG.log(Level.INFO, "Reading Identity Source attributes for type: " + identitySourceType + ", template: " + template);

		InputStream inputStream = IdentitySourceUtils.class.getResourceAsStream(template);
		// getResourceAsStream gives null for a missing classpath resource, reported here as
		// DataNotFoundException instead of failing inside the YAML loader.
		if (inputStream == null)
		{
			TRACE_LOG.log(Level.ERROR, "Cannot find template: " + template);
			throw new DataNotFoundException(new com.rsa.common.DataNotFoundException("Unable to load Identity Source properties from file.",
					"INVALID_IDENTITY_SOURCE_TEMPLATE", template));
		}

		try
		{
			// The stream is closed in finally whether loading succeeds or throws.
			return beanLoader.load(inputStream);
		} catch (YAMLException e)
		{
			TRACE_LOG.log(Level.ERROR, "Cannot load properties from template", e);
			throw new InvalidConfigurationException("Unable to load Identity Source properties from file.",
					"INVALID_IDENTITY_SOURCE_TEMPLATE", new Object[] { e.getMessage() });
		} finally
		{
			try
			{
				inputStream.close();
			} catch (IOException e)
			{
				// nothing to do if we cannot close
			}
		}
	}

	/**
	 * Returns the file name to use as the template for the specified identity source type.
	 *
	 * @param identitySourceType
	 *            Type of the identity source
	 * @return File name to use as the template
	 *
	 */
	private static String getTemplateName(int identitySourceType) throws InvalidArgumentException
	{
		String template = null;
		switch (identitySourceType)
		{
		// Types 0 and 2 share the same template.
		case 0:
		case 2:
			template = AD_PROPERTIES;
			break;
		case 1:
			template = SUN_PROPERTIES;
			break;
		case 3:
			template = OPENLDAP_PROPERTIES;
			break;
		case 4:
			template = NIS_PROPERTIES;
			break;
		case 5:
			template = LOCALIS_PROPERTIES;
			break;
		// Any type outside 0 to 5, including negative values, is rejected.
		default:
			TRACE_LOG.log(Level.ERROR, "Invalid Identity Source Type: " + identitySourceType);
			throw new InvalidArgumentException("Invalid identity source type", "INVALID_ARGUMENT",
					identitySourceType);
		}

		return template;
	}

}
