/*
 * Adds one new identity source in a single command and undoes its own side effects when the add is
 * not reached. An LDAP or NIS source either gets a new LDAP slot built from the supplied
 * connection infos or references an existing slot by name. Its connections are checked for write
 * credentials, Kerberos configuration is refreshed for AD sources with GSSAPI, certificates are
 * stored, and the connections are tested, with every problem collected into validation name/value
 * pairs. A database source instead stores one external database connection in the deployment
 * configuration. After identitySourceAdmin.add succeeds, the source is linked to the realm named
 * SystemDomain, and library exceptions become command-layer exceptions.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.AddIdentitySourceCommand;
import com.rsa.admin.ConnectionPoolConfigHelper;
import com.rsa.admin.Converter;
import com.rsa.admin.data.DBConnectionInfoDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.Description;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.LocalISAlreadyExistsException;
import com.rsa.common.LocalISNotAllowedException;
import com.rsa.common.MessageKey;
import com.rsa.common.NameValuePair;
import com.rsa.common.NisISAlreadyExistsException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.ldapslotmgt.kerberos.IRefreshKrb5Conf;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.security.certmanager.CertificatePurpose;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This command handles new added identity source.
 * <ul>
 * <li>Verify GSSAPI enablement of identity source</li>
 * <li>Refresh krb5 configuration if GSSAPI is enabled</li>
 * <li>Test connections to configured LDAP server.
 * <li>Add the identity source to IMS.</li>
 * <li>Search the default realm and add the identity source as the leaf.</li>
 * <li>Revert krb5 configuration if anything was wrong</li>
 * </ul>
 *
 */
public class AddIdentitySourceCommandExecutive implements
		TargetableCommandExecutive<AddIdentitySourceCommand> {
    /**
     * Key prefix for the external database settings held under the deployment id; addExternalDB
     * writes seven keys under it and removeStored clears the same seven.
     */
    private static final String PREFIX = "ims.jdbc-slot.";
	/**
	 * This and the five fields below are set only through the setters at the end of the class, and
	 * none is checked for null before use.
	 */
	private IRefreshKrb5Conf refreshKerberosHelper;

	private IdentitySourceAdministration identitySourceAdmin;
	private SlotAdministration slotAdmin;
	private ConfigurationService configService;
	private CertificateManager certManager;
	private SecurityDomainAdministration securityDomainAdmin; 

	public void performExecute(AddIdentitySourceCommand cmd) throws CommandException, SystemException {
		// These four locals carry state into the finally block. revertKrb5 becomes true only after
		// a krb5 refresh returns, and certGuids, externalDBStored and added decide what gets
		// removed.
		boolean revertKrb5 = false;
		GUID[] certGuids = null;
		boolean externalDBStored = false;
		boolean added = false;
        try {
			IdentitySourceDTO cmdDTO = cmd
					.getIdentitySource();
			IdentitySource bizDTO = Converter.convert(cmdDTO);
			ConnectionInfoDTO [] connInfoFromCmd = cmdDTO.getConnectionInfos();

			// The LDAP path is taken when a slot name is given, or when connection info is
			// included with a non-null array. For example, a command with no slot name, connection
			// info included, no LDAP infos and a database info goes to the else branch.
			if (cmdDTO.getSlotName() != null || (cmdDTO.isConnectionInfoIncluded() && connInfoFromCmd != null) ) {
				String slotName;
				// When connection info is included, a new slot is always created, and any slot
				// name on the command is ignored.
				if(cmdDTO.isConnectionInfoIncluded()){
					/* specify connection info*/
				    slotName = addNewLdapSlot(connInfoFromCmd);
				}else{
					/* specified referenced slot name */
				    slotName = cmdDTO.getSlotName();
				}
				// From here on, the LDAP path works on the looked-up connection infos rather than
				// the command's DTOs.
				ConnectionInfo[] connectionInfos = slotAdmin.lookupConnectionInfo(slotName);

				if(cmdDTO.isConnectionInfoIncluded()){
					// The certificates supplied with the command are copied onto the looked-up
					// infos, so that addLdapCertIfNeeded finds them on the objects it iterates.
					handleLdapCertificate(connInfoFromCmd,connectionInfos);
				}

				// Throws ValidationException when the source is writable and a connection lacks
				// credentials. Otherwise it returns whether any connection supports GSSAPI.
				boolean refreshKrb5Conf = validateConnectionInfos(
						bizDTO.isReadOnly(),connectionInfos);
				// The krb5 refresh happens only for AD sources. refreshKrb5Conf either returns
				// true or throws, so revertKrb5 is set only after a refresh that succeeded.
				if(bizDTO.isAD() && refreshKrb5Conf){
				     revertKrb5 = refreshKrb5Conf(bizDTO
							.getDomainName(), connectionInfos);
				}
				// Certificates are stored before the LDAP connection test and before the identity
				// source exists, so they start with a null reference GUID. They are linked to the
				// new identity source only after identitySourceAdmin.add succeeds, and removed
				// again by the finally block if it is not reached.
				certGuids = addLdapCertIfNeeded(connectionInfos);

			    // Besides testing the connections, validateLdapConnections can fill in the
			    // principal and group base DNs on bizDTO before it is added.
			    if(IdentitySourceTypes.isLdap(cmdDTO.getSrcType()) || bizDTO.isNIS())
				     validateLdapConnections(bizDTO, connectionInfos);
				// Only source type 0 gets the domain name and alias check against the directory.
				if (cmdDTO.getSrcType() == 0){
					validateDomainNameAndAlias(cmdDTO.getDomainName(), cmdDTO.getAlias(), connectionInfos);
				}

			    ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot(slotAdmin, slotName, cmdDTO, bizDTO);
			    ConnectionPoolConfigHelper.refreshConnectionManager();

			} else {
				// The database settings are written only when connection info is included and a
				// database info is present. Otherwise the source is added with neither a slot nor
				// a database configuration.
				if (cmdDTO.isConnectionInfoIncluded() && cmdDTO.getDBConnectionInfo() != null) {
					addExternalDB(cmdDTO);
					// Set only after addExternalDB returns, so a failed duplicate check or
					// connection test leaves nothing for removeStored to clear.
					externalDBStored = true;
					ConnectionPoolConfigHelper.refreshConnectionManager();
				}
			}

			// Once this returns, added keeps the finally block from removing anything. A later
			// failure in certificate linking or realm linking therefore leaves the stored
			// certificates and database settings in place.
			GUID idsGuid = identitySourceAdmin.add(bizDTO);
			added = true;
			// The new source's typed GUID goes back to the caller through the command object.
			cmd.setGuid(idsGuid.getTypedGuid());
			// certGuids is null when no LDAP slot was configured, so there is
			// no certificate reference id to update.
			if( certGuids != null && certGuids.length > 0 ){
				updateLdapCertificateForRefID(certGuids,idsGuid);
			}
			linkToRealm(idsGuid);
			// Clearing the flag here keeps the refreshed krb5 configuration. Any exception thrown
			// before this line leaves it true, so the finally block reverts it.
			revertKrb5 = false;
		} catch (InsufficientPrivilegeException e) {
			// Each service-layer exception is rethrown as its command-layer counterpart. Several
			// kinds without a counterpart become InvalidArgumentException with a message key.
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	    } catch (LocalISNotAllowedException e) {
		    throw new com.rsa.command.exception.LocalISNotAllowedException(e);
	    } catch (LocalISAlreadyExistsException e) {
		    throw new com.rsa.command.exception.LocalISAlreadyExistsException(e);
	    } catch (NisISAlreadyExistsException e) {
		    throw new com.rsa.command.exception.NisISAlreadyExistsException(e);
		} catch (InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (DuplicateDataException e) {
			throw new com.rsa.command.exception.DuplicateDataException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[0]);
		} catch (SlotAlreadyInUseException e) {
			// The slot name from the command is passed as the message argument for the slot
			// already in use.
			throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "LDAP_SLOT_ALREADY_IN_USE",
					new Object[] {cmd.getIdentitySource().getSlotName()});
		} catch (DataNotFoundException e) {
			throw new InvalidConfigurationException(e);
		} catch (NoAvailableSlotFoundException e) {
			throw new com.rsa.ldapslotmgt.NoAvailableSlotFoundException("No available slots found.",
					"LDAP_SLOT_NONE_AVAILABLE", new Object[0]);
        } catch (CertificateEncodingException e) {
        	throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "LDAP_CERTIFICATE_ADD_FAILED", new Object[0]);
        } catch (InvalidCertificateException e) {
        	throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "LDAP_CERTIFICATE_ADD_FAILED", new Object[0]);
        } catch (ConcurrentUpdateException ce){
        	throw new com.rsa.command.exception.ConcurrentUpdateException(ce);
		} finally {
			// revertKrb5 runs first and throws SystemException if it fails. That exception then
			// replaces any exception in flight, and removeStored is not reached.
			if(revertKrb5) revertKrb5();
			// Certificates and a database configuration stored for a source that was not added
			// would stay behind with no reference, and the configuration would refuse every later
			// database identity source.
			if(!added) removeStored(certGuids, externalDBStored);
		}
	}

	/**
	 * Deletes each stored certificate by GUID and, for a database source, sets every key that
	 * addExternalDB wrote to null before refreshing the connection manager. Any failure is wrapped
	 * in SystemException, and a failure on one certificate stops the deletion of the rest.
	 */
	private void removeStored(GUID[] certGuids, boolean externalDB) {
		try {
			if (certGuids != null) {
				for (GUID certGuid : certGuids) {
					certManager.delete(certGuid);
				}
			}
			if (externalDB) {
				Map<String, Object> config = new HashMap<String, Object>();
				for (String key : new String[] {"type", "host", "port", "instance", "user", "password", "read_write"}) {
					config.put(PREFIX + key, null);
				}
				configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), config);
				ConnectionPoolConfigHelper.refreshConnectionManager();
			}
		} catch (Exception e) {
			throw new SystemException(
					"Unable to remove what was stored for the identity source", e);
		}
	}

	/**
	 * Compares every looked-up info with every command DTO. A pair matches when the DTO's instance
	 * GUID, after dropping a leading "ims.", equals the info's GUID ignoring case, and the primary
	 * URLs also match ignoring case. For example, "ims.abc" matches "ABC". A later match
	 * overwrites an earlier one, and unmatched infos keep their certificates.
	 */
	private void handleLdapCertificate(ConnectionInfoDTO[] connInfoFromCmd,
			ConnectionInfo[] connectionInfos) {
		for (ConnectionInfo connInfo : connectionInfos) {
			for(ConnectionInfoDTO connInfoDTO: connInfoFromCmd){
				String instanceGUID = connInfoDTO.getInstanceGuid();
			    if(instanceGUID.startsWith("ims.")){
			    	instanceGUID = instanceGUID.substring(4);
			    }

				if(instanceGUID.equalsIgnoreCase(connInfo.getInstanceGuid()) &&
						connInfoDTO.getPrimaryLdapUrl().equalsIgnoreCase( connInfo.getPrimaryLdapUrl() ) ){
					connInfo.setLdapCertificate(connInfoDTO.getLdapCertificate());
				}
			}
		}
	}

	/**
	 * Points each stored certificate at the new identity source. An exception partway through
	 * leaves the certificates processed before it already updated.
	 */
	private void updateLdapCertificateForRefID(GUID[] certGuids, GUID idsGuid)
			throws UnexpectedDataStoreException, DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, InvalidCertificateException, ConcurrentUpdateException {

		for (GUID certGuid : certGuids) {
			StoredCertificate ldapCert = certManager.lookup(certGuid);
			ldapCert.setReferenceGuid(idsGuid);
			certManager.update(ldapCert);
		}
	}

	/**
	 * Stores one certificate per entry across all infos, in order. Infos with 2 and 1 certificates
	 * give three GUIDs. With no certificates it returns an empty array, not null.
	 */
	private GUID[] addLdapCertIfNeeded(ConnectionInfo[] connections)
			throws UnexpectedDataStoreException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException,
			InvalidCertificateException, CertificateEncodingException {
		ArrayList<GUID> guids = new ArrayList<GUID>();
		for (ConnectionInfo connInfo : connections) {
			Certificate[] ldapCerts = connInfo.getLdapCertificate();
			if (ldapCerts != null){
				for (int i = 0; i< ldapCerts.length; i++) {
					StoredCertificate cert = new StoredCertificate();
					// A fresh unique id serves as the name, so certificates with identical bytes
					// can still be stored separately.
					cert.setName(UniqueIDGenerator.generate()); // name is unique
					cert.setCertificateBytes(ldapCerts[i].getEncoded());
					cert.setPurpose(CertificatePurpose.LDAP_TRUSTED_CERT);
					cert.setReferenceGuid(null);
					guids.add(certManager.add(cert));
				}
			}
		}
		return guids.toArray(new GUID[guids.size()]);
	}

	/**
	 * Converts the DTOs and puts them into the next free slot, returning that slot's name. When no
	 * slot is free, the NoAvailableSlotFoundException is mapped in performExecute.
	 */
	private String addNewLdapSlot(ConnectionInfoDTO[] connectionInfoDTOs)
			throws GUID.UnknownGUIDTypeException, NoAvailableSlotFoundException,
			UnexpectedDataStoreException, InsufficientPrivilegeException,
			InvalidArgumentException {

			ConnectionInfo[] connectionInfos = com.rsa.ldapslotmgt.Converter
					.convert(connectionInfoDTOs);
			return slotAdmin.addConnectionInfoToNextAvailableSlot(connectionInfos);
	}

	/**
	 * Only one external database identity source is allowed, and a configured host marks an
	 * existing one. The command-layer exception thrown inside the try is not caught by it and
	 * propagates.
	 */
	private void addExternalDB(IdentitySourceDTO cmdDTO)
			throws InsufficientPrivilegeException,
			com.rsa.command.exception.InvalidArgumentException,
			InvalidArgumentException, com.rsa.common.InvalidConfigurationException,
			DataNotFoundException {
		//check if there is other database identity source
		try {
			Map<String, Object> config = configService.getConfiguration(
					IMSGUID.DEPLOYMENT_ID.getId(), PREFIX);
			if(config.get(PREFIX + "host") != null)
				throw new com.rsa.command.exception.InvalidArgumentException(
						"Another identity source is configured to use external database. Only one external database identity source is supported",
						"EXTERNAL_DATABASE_IS_EXISTS", new Object[0]);
		} catch (DataNotFoundException e) {
			//it is ok. don't have external database source configured yet
		}
		// The connection is tested before anything is written, so a failed test stores no
		// configuration.
		DBConnectionInfoDTO ci = cmdDTO.getDBConnectionInfo();
		identitySourceAdmin.testDBConnection(cmdDTO.getSrcType(),
				ci.getDatabaseHost(), ci
				.getDatabasePort(), ci.getDatabaseInstance(), ci
				.getDatabaseUser(), ci.getDatabaseUserPassword());
		//save the external database connection information
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(PREFIX + "type", cmdDTO.getSrcType());
		config.put(PREFIX + "host", ci.getDatabaseHost());
		config.put(PREFIX + "port", ci.getDatabasePort());
		config.put(PREFIX + "instance", ci.getDatabaseInstance());
		config.put(PREFIX + "user", ci.getDatabaseUser());
		config.put(PREFIX + "password", ci.getDatabaseUserPassword());
		// Stored as the opposite of the read-only flag, so a read-only source stores false.
		config.put(PREFIX + "read_write", ! cmdDTO.isReadOnly());
		configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), config);
    }

    /**
     * For writable sources, each info needs a non-blank username and password. The first info
     * missing either one throws, naming only the missing fields. For example, user "admin" with a
     * blank password fails on "Password" alone. Infos after a throwing one are not checked for
     * GSSAPI.
     */
    private boolean validateConnectionInfos(boolean readOnly, ConnectionInfo[] connectionInfos) throws ValidationException {
		NameValuePair[] failure;
		boolean refreshKrb5Conf = false;
		for (ConnectionInfo connectionInfo : connectionInfos) {
			if (readOnly == false) {
				Map<String, String> failures = new Hashtable<String, String>();
				if(StringUtils.isBlank(connectionInfo.getUsername()))
					failures.put("UserName","Connection information does not include the required credentials for writing to the identity source. Without providing the credentials an identity source can only be readonly");
				if(StringUtils.isBlank(connectionInfo.getPassword()))
					failures.put("Password","Connection information does not include the required credentials for writing to the identity source. Without providing the credentials an identity source can only be readonly");
				if (failures.isEmpty() == false) {
					failure = NameValuePair.fromMap(failures);
					throw new ValidationException(failure);
				}
			}
			 if(connectionInfo.isGssApiSupported()) refreshKrb5Conf = true;
		}
		return refreshKrb5Conf;
    }

	/**
	 * Processes every test result before throwing, so one ValidationException lists all the
	 * problems. Failures are keyed by field name, so a later failure on the same field replaces an
	 * earlier message.
	 */
	private void validateLdapConnections(IdentitySource bizDTO, ConnectionInfo[] connectionInfos)
			throws InvalidArgumentException, ValidationException {
		NameValuePair[] failure;
		Map<String, String> failuresMap = new Hashtable<String, String>();
		// this flag is used for later auto-discovery of root dc
		boolean autoDiscover = StringUtils.isBlank(bizDTO
				.getPrincipalBaseDN())
				&& StringUtils.isBlank(bizDTO
						.getGroupBaseDN());

	    //Test the identity source's users and groups is accessible.
	    //Try to auto-detect the baseDN if it is not specified.
	    TestResult[] testResults = slotAdmin.testConnection(
	    		connectionInfos, null, autoDiscover);
	    // On a successful result, NIS sources get fixed map names as base DNs. Other sources take
	    // the discovered base DN only when both base DNs were blank, and a later successful result
	    // overwrites an earlier one.
	    for(TestResult result : testResults){
	        if(!result.isSuccessful()){
	        	String[] fields = mapMsgKeyToValidationName(result, connectionInfos, true);
	        	for(String fieldName : fields){
	        		failuresMap.put(
	        				fieldName,
	        				processFailureCause(result.getFailureMessageKey(), result.getFailureCause()));
	        	}
	        }else{
                if(bizDTO.isNIS()){
                    bizDTO.setPrincipalBaseDN("system/passwd.byname");
                    bizDTO.setGroupBaseDN("system/group.byname");
                }else{
                    if(autoDiscover){
                        bizDTO.setPrincipalBaseDN(result.getBaseDn());
                        bizDTO.setGroupBaseDN(result.getBaseDn());
                    }
                }
	        }

	        // Secondary results are checked independently of the primary outcome, and their
	        // messages use the secondary key and cause.
	        if(result.isSecondaryChecked() && !result.isSecondarySuccessful()){
                String[] fields = mapMsgKeyToValidationName(result, connectionInfos, false);
                for(String fieldName : fields){
                        failuresMap.put(
                                    fieldName,
                                    processFailureCause(result.getSecondaryFailureMessageKey(), result.getSecondaryFailureCause()));
                }
	        }
	    }
	    if(failuresMap.isEmpty() == false){
			failure = NameValuePair.fromMap(failuresMap);
			throw new ValidationException(failure);
	    }
    }

	/**
	 * Result 1 reports the domain name and 2 the alias. Any other non-zero value throws with a
	 * pair whose name and value were not set, and 0 passes.
	 */
	private void validateDomainNameAndAlias(String domainName,
			String domainAlias, ConnectionInfo[] connectionInfos)
			throws InvalidArgumentException, ValidationException {
	   int result = slotAdmin.verifyDomainName(domainName, domainAlias, null, connectionInfos);
	   NameValuePair failure = new NameValuePair();
	   if(result == 1) {
		   failure.setName("DomainName");
		   failure.setValue("Identity source's domain name:" + domainName + " is different from AD's domain name.");
	   }
	   else if(result == 2) {
		   failure.setName("Alias");
		   failure.setValue("Identity source's alias:" + domainAlias + " is different from AD's netbios name.");
	   }
	   if(result != 0) {
		   throw new ValidationException(new NameValuePair[]{failure});
	   }
    }


    /**
     * Never returns false. IllegalArgumentException becomes a DomainName failure with its detail
     * appended when present, and SystemException becomes a GssAPI failure that includes its
     * causes.
     */
    private boolean refreshKrb5Conf(String domainName, ConnectionInfo[] connectionInfos) throws DataNotFoundException,
			InsufficientPrivilegeException, ValidationException {
		try {
			refreshKerberosHelper.refreshKrb5ForNewIdentitySource(domainName, connectionInfos);
			return true;
		} catch (IllegalArgumentException iae) {
		    String errorMsg = "The machine that castle server deployed on may not be configured in the Active Directory Domain. Gssapi might not be supported. ";
            if(iae.getLocalizedMessage() != null)
                errorMsg += "Detail error: " + iae.getLocalizedMessage();
			NameValuePair failure = new NameValuePair("DomainName", errorMsg);
			throw new ValidationException(new NameValuePair[] { failure });
		} catch (SystemException se) {
			NameValuePair failure = new NameValuePair("GssAPI",
					"Kerberos configuation refresh encountered a problem: " + se.getCauses() + se.getLocalizedMessage());
			throw new ValidationException(
					new NameValuePair[] { failure });
		}
	}

	/**
	 * Any failure in reverting is wrapped in SystemException, which propagates out of the finally
	 * block in performExecute.
	 */
	private void revertKrb5() {
		try {
			refreshKerberosHelper.revertKrb5ForNewIdentitySource();
		} catch (Exception ge) {
			throw new SystemException(
					"Unable to reload krb5.conf configuration", ge);
		}
	}

    /**
     * Chooses the validation fields that a failed primary or secondary test points at, from the
     * message key and the cause. The fallback at the end covers unknown keys and connection
     * failures with a null cause or a blank message.
     */
    private String[] mapMsgKeyToValidationName(TestResult result, ConnectionInfo[] connInfos, boolean isPrimary){
    	String fieldName = "ConnectionInfo";
    	String failureMsgKey = result.getFailureMessageKey();
    	if(!isPrimary) failureMsgKey = result.getSecondaryFailureMessageKey();

    	Exception cause =  result.getFailureCause();
    	if(!isPrimary) cause = result.getSecondaryFailureCause();

    	// NIS and SSL failures are attributed to the LDAP URL of the side being checked.
    	if(failureMsgKey.equalsIgnoreCase("NIS_TEST_CONNECTION_FAILED") || failureMsgKey.equalsIgnoreCase("LDAP_SLOT_TEST_SSL_FAILED")){
    		if(isPrimary)
    			fieldName = "PrimaryLdapUrl";
    		else
    			fieldName = "SecondaryLdapUrl";
    		return new String[]{fieldName};
        }else if (failureMsgKey.equalsIgnoreCase("LDAP_SLOT_TEST_UNKNOWN_HOST")) {
			return new String[] { "DomainName" };
		}else if(failureMsgKey.equalsIgnoreCase("LDAP_SLOT_TEST_AUTHENTICATION_FAILED")){
			String[] fieldNames = new String[] { "UserName", "Password" };

			// A cause that mentions GSSAPI moves the blame from the credentials to the GSSAPI
			// setting.
			if (cause != null
					&& StringUtils.isNotBlank(cause.getLocalizedMessage()) &&
					cause.getLocalizedMessage().indexOf("GSSAPI") != -1) {
				fieldNames = new String[] { "GssApiSupported" };
			}
			return fieldNames;
		}else if(failureMsgKey.equalsIgnoreCase("LDAP_SLOT_TEST_CONNECTION_FAILED")){
			if (cause != null) {
				String detailMsg = cause.getLocalizedMessage();
				if (StringUtils.isNotBlank(detailMsg)) {
					// The checks below run in order, and each one overrides the previous choice. A
					// message containing the primary host and also "password" yields "Password".
					if (causeMsgContainUrl(detailMsg, connInfos, isPrimary)){
						if(isPrimary)
							fieldName = "PrimaryLdapUrl";
						else
							fieldName = "SecondaryLdapUrl";
					}
					if (detailMsg.indexOf("GSSAPI") != -1) {
						fieldName = "GssApiSupported";
					}

					if (detailMsg.indexOf("invalid DN") != -1) {
						fieldName = "UserName";
					}

					if (detailMsg.indexOf("password") != -1) {
						fieldName = "Password";
					}
					return new String[]{fieldName};
				}
			}
		}

		{
			String[] fields = new String[]{"PrimaryUrl","UserName","Password"};
			if(!isPrimary)
				fields = new String[]{"SecondaryUrl","UserName","Password"};
			return fields;
		}
    }
    
    /*
     * Lookup the value of the title properties of the Description Annotation
     * and prepend it to detail failure_msg
     */
	private String processFailureCause(String msgKey, Exception resultFailureCause){
    	// Builds the validation message from the Description title of the key and the cause.
    	String validationMsgValue;
        String NODETAILCAUSE = " No detailed cause specified.";

        // no detail cause specified. use default description
        if(resultFailureCause == null)
            return NODETAILCAUSE;

        //resultFailureCause is not null
        validationMsgValue = resultFailureCause.getLocalizedMessage();
        // A null cause returns only the fixed text without a title. A blank message gives the
        // title plus that text. The authentication key gives the title alone, and any other key
        // gives the title, " Detail Cause: ", then the message.
        if(StringUtils.isBlank(validationMsgValue)){
            // no detailed error message to be appended, use default msg
            validationMsgValue = getFieldAnnotationValue(msgKey) + NODETAILCAUSE;
        }else{
        	 //for this failure always ignore the detail message so that Description is same as the front end error description
            if(msgKey.equalsIgnoreCase("LDAP_SLOT_TEST_AUTHENTICATION_FAILED")){
            	validationMsgValue = getFieldAnnotationValue(msgKey);
            }else{
	            //detailed error message to be appended. Format: <validation message> DetailCause:<message>
	            validationMsgValue = getFieldAnnotationValue(msgKey) + " Detail Cause: " + validationMsgValue;
        	 }
        }

        return validationMsgValue;
    }
    
	private boolean causeMsgContainUrl(String msg, ConnectionInfo[] connectionInfos, boolean isPrimary) {
		for (ConnectionInfo connInfo : connectionInfos) {
			if (isPrimary && StringUtils.isNotBlank(connInfo.getPrimaryLdapUrl())){
				String url = StringUtils.substringAfter(connInfo.getPrimaryLdapUrl(), "://");
				if (StringUtils.isNotBlank(url) && msg.indexOf(url) != -1) {
					return true;
				}
			}else if(StringUtils.isNotBlank(connInfo.getSecondaryLdapUrl())){
				String url2 = StringUtils.substringAfter(connInfo.getSecondaryLdapUrl(), "://");
				if(StringUtils.isNotBlank(url2) && msg.indexOf(url2)!= -1)
					return true;
			}
		}
		return false;
	}
    
    /**
     * Returns the value of an annotations field or an empty string if the annotation is null, not defined or no such field.
     */
    private String getFieldAnnotationValue(String fieldName){
    	try {
			// The message key is used as the name of a public field on MessageKey, and the title
			// is read reflectively from its Description annotation. A missing field, a missing
			// annotation or a failed invoke all give an empty string.
			Field field = MessageKey.class.getField(fieldName);
			Annotation annotation = field.getAnnotation(Description.class);
			if(annotation != null){
				try {
					return (String) annotation.annotationType().getMethod("title")
					.invoke(annotation);
				} catch (Exception e) {
					// the title of the Description could not be read
				}
			}
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
		return "";
    }

    /**
	 * Links the added identity source to the default realm.
	 */
    private void linkToRealm(GUID idsGuid) throws UnexpectedDataStoreException,
			InsufficientPrivilegeException, DataNotFoundException,
			DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException {
		// The single identity source GUID is passed as an array, as updateTopLevelSecurityDomain
		// expects.
		GUID[] linkIDSguid = new GUID[1];
		linkIDSguid[0] = idsGuid;

		//Query for the default realm whose name is SystemDomain.
		SecurityDomain[] defaultDomain = securityDomainAdmin.search(
			    Filter.equal("name", "SystemDomain"), 1, null, "sub");
	    // Uses the first domain the search returns, with the search limited to one result.
	    securityDomainAdmin.updateTopLevelSecurityDomain(defaultDomain[0], null, linkIDSguid);
	}

	/**
	 * Setter injection: each setter replaces the reference that later calls of performExecute use.
	 */
	public void setRefreshKerberosHelper(IRefreshKrb5Conf ref) {
		this.refreshKerberosHelper = ref;
	}

	public void setIdentitySourceAdmin(IdentitySourceAdministration ref) {
		identitySourceAdmin = ref;
	}

	public void setSlotAdmin(SlotAdministration ref){
		this.slotAdmin = ref;
	}

	public void setConfigService(ConfigurationService ref){
		this.configService = ref;
	}

	public void setCertManager(CertificateManager certManager) {
		this.certManager = certManager;
	}

	public void setSecurityDomainAdmin(SecurityDomainAdministration securityDomainAdmin) {
		this.securityDomainAdmin = securityDomainAdmin;
	}

}
