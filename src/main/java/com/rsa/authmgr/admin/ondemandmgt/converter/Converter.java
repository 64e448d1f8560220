package com.rsa.authmgr.admin.ondemandmgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.ondemandmgt.data.DestinationInfoDTO;
import com.rsa.authmgr.admin.ondemandmgt.data.HTTPPluginConfigurationDTO;
import com.rsa.authmgr.admin.ondemandmgt.data.ListOnDemandUserDataDTO;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandAuthenticatorDTO;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandConfigurationDTO;
import com.rsa.authmgr.admin.ondemandmgt.data.RejectedPrincipalDTO;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.IdentityAttributeHandler;
import com.rsa.authmgr.internal.admin.smsmgt.ListSMSUserData;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.command.CommandException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.security.certmanager.CertificateDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Converter between internal SMS objects and command services DTOs.
 */
public class Converter {
    /**
     * Default Constructor.
     */
    public Converter() {
        super();
    }

    /**
     * Utility class to convert a store biz object to a cmd object.
     * 
     * @param bizObj
     *            from the biz layer
     * 
     * @return a OnDemandUserData from the command services layer
     */
    public static ListOnDemandUserDataDTO convertBizToCommand(
            ListSMSUserData bizObj) {
        // The first instance is replaced straight away on the next statement, so only the second
        // one is populated and returned.
        ListOnDemandUserDataDTO results = new ListOnDemandUserDataDTO();

        results = new ListOnDemandUserDataDTO();

        // set values into new object from biz
        results.setFirstName(bizObj.getFirstName());

        results.setIdentitySourceGuid(convertGuidToString(bizObj
                .getIdentitySourceGuid()));

        results.setLastName(bizObj.getLastName());

        results.setSecurityDomainGuid(convertGuidToString(bizObj
                .getSecurityDomainGuid()));
        results.setSMSDestination(bizObj.getSMSDestination());

        results.setSMTPDestination(bizObj.getSMTPDestination());

        results.setUserGuid(convertGuidToString(bizObj.getUserGuid()));
        results.setUserId(bizObj.getUserId());

        return results;
    }

    /**
     * Converts the business object to a DTO
     * 
     * @param cmdDto
     *            the destination
     * @param bizObj
     *            the source OnDemandConfiguration bizObj
     * @throws InvalidArgumentException
     */
    public static void convertBizToCmd(OnDemandConfigurationDTO cmdDto,
            SMSConfiguration bizObj) throws InvalidArgumentException {
        // Generic bean properties are copied first. The attribute and HTTP plugin fields that
        // follow are then set explicitly.
        BeanConverter.convert(cmdDto, bizObj);

        // A null attribute leaves the DTO's GUID and name fields as they were after the bean copy.
        if (bizObj.getSMSDestinationAttribute() != null) {
            cmdDto.setSMSDestinationAttributeGuid(convertGuidToString(bizObj
                    .getSMSDestinationAttribute().getGuid()));
            cmdDto.setSMSDestinationAttributeName(bizObj
                    .getSMSDestinationAttribute().getName());
        }
        if (bizObj.getSMTPDestinationAttribute() != null) {
            cmdDto.setSMTPDestinationAttributeGuid(convertGuidToString(bizObj
                    .getSMTPDestinationAttribute().getGuid()));
            cmdDto.setSMTPDestinationAttributeName(bizObj
                    .getSMTPDestinationAttribute().getName());
        }
        try {
            HTTPPluginConfigurationDTO httpConfigDto = cmdDto.getHttpPluginDto();

            HTTPPluginConfiguration httpConfig = bizObj
                    .getHTTPPluginConfiguration();
            httpConfigDto.setBaseURL(httpConfig.getBaseURL());

            StoredCertificate fromCert = httpConfig.getCertificate();
            if (fromCert == null)
                httpConfigDto.setCertificateDTO(null);
            else {
                CertificateDTO toCertDto = new CertificateDTO();
                toCertDto.setGuid(fromCert.getGuid().getTypedGuid());
                toCertDto.setName(fromCert.getName());
                toCertDto.setRowVersion(fromCert.getRowVersion());
                toCertDto.setDescription(fromCert.getDescription());
                toCertDto.setPurpose(fromCert.getPurpose());
                // The byte array is cloned so the DTO and the stored certificate do not share one
                // mutable array. ArrayUtils.clone returns null for null input.
                toCertDto.setCertificateBytes(ArrayUtils.clone(fromCert
                        .getCertificateBytes()));
                httpConfigDto.setCertificateDTO(toCertDto);
            }

            httpConfigDto.setConnectionTimeout(httpConfig
                    .getConnectionTimeout());
            httpConfigDto.setHttpMethod(httpConfig.getHttpMethod());
            httpConfigDto.setParameters(httpConfig.getParameters());
            httpConfigDto.setRequestBody(httpConfig.getRequestBody());
            // The outgoing DTO never carries the stored password. A caller sees only the
            // passwordAlreadySet flag, which is set below when the stored value is non-null.
            httpConfigDto.setPassword(null); // do not ever send this
            // password out

            httpConfigDto.setProxyHost(httpConfig.getProxyHost());
            // As with the password, the proxy password is always blanked in the DTO.
            // proxyPasswordAlreadySet tells the caller that a value exists.
            httpConfigDto.setProxyPassword(null); // do not ever send this
            // password out
            httpConfigDto.setProxyPort(httpConfig.getProxyPort());
            httpConfigDto.setProxyUser(httpConfig.getProxyUser());
            httpConfigDto.setResponseFormat(httpConfig.getResponseFormat());
            httpConfigDto.setSuccessStatusCode(httpConfig
                    .getSuccessStatusCode());
            httpConfigDto.setUser(httpConfig.getUser());

        } catch (Exception ex) {
            throw new SystemException(ex);
        }

        // Runs only after the try block, so a null HTTP plugin configuration has already been
        // wrapped in a SystemException before this point. The passwords are never copied out; only
        // the fact that one is stored is reported through these flags.
        if (bizObj.getHTTPPluginConfiguration().getPassword() != null) {
            cmdDto.getHttpPluginDto().setPasswordAlreadySet(true);
        }

        if (bizObj.getHTTPPluginConfiguration().getProxyPassword() != null) {
            cmdDto.getHttpPluginDto().setProxyPasswordAlreadySet(true);
        }

    }

    /**
     * Converts the Smsconfiguration command to a business object form.
     * 
     * @param curConfig
     *            the existing config that we loaded to
     * @param cmdDto
     *            the command data source
     * @throws SystemException
     * @throws InvalidArgumentException
     */
    public static void convertCmdToBiz(SMSConfiguration curConfig,
            OnDemandConfigurationDTO cmdDto) throws InvalidArgumentException,
            SystemException {

        // Bean properties are copied first. The destination attributes and HTTP settings below are
        // then resolved by hand.
        BeanConverter.convert(curConfig, cmdDto);

        // A null GUID string clears the attribute. A blank or unparseable string throws
        // InvalidArgumentException through convertGuid.
        curConfig
                .setSMSDestinationAttribute(convertDestinationAttributeGUID(cmdDto
                        .getSMSDestinationAttributeGuid()));

        curConfig
                .setSMTPDestinationAttribute(convertDestinationAttributeGUID(cmdDto
                        .getSMTPDestinationAttributeGuid()));

        try {
            HTTPPluginConfigurationDTO httpConfigDto = cmdDto.getHttpPluginDto();

            HTTPPluginConfiguration httpConfig = curConfig
                    .getHTTPPluginConfiguration();
            httpConfig.setBaseURL(httpConfigDto.getBaseURL());
            CertificateDTO fromCertDto = httpConfigDto.getCertificateDTO();
            if (fromCertDto == null)
                httpConfig.setCertificate(null);
            else {
                StoredCertificate toCert = new StoredCertificate();
                toCert.setGuid(GUID.parse(fromCertDto.getGuid()));
                toCert.setName(fromCertDto.getName());
                toCert.setRowVersion(fromCertDto.getRowVersion());
                toCert.setDescription(fromCertDto.getDescription());
                toCert.setPurpose(fromCertDto.getPurpose());
                // Cloned so later changes to the DTO bytes do not reach the business object. A
                // null array stays null.
                toCert.setCertificateBytes(ArrayUtils.clone(fromCertDto
                        .getCertificateBytes()));
                httpConfig.setCertificate(toCert);
            }
            httpConfig
                    .setConnectionTimeout(httpConfigDto.getConnectionTimeout());
            httpConfig.setHttpMethod(httpConfigDto.getHttpMethod());
            httpConfig.setParameters(httpConfigDto.getParameters());
            httpConfig.setRequestBody(httpConfigDto.getRequestBody());
            // The DTO password is written as is, so a DTO that came from convertBizToCmd, where it
            // was nulled, clears the stored password unless the caller sets it again.
            httpConfig.setPassword(httpConfigDto.getPassword());
            httpConfig.setProxyHost(httpConfigDto.getProxyHost());
            // Same rule as the password: a null proxy password in the DTO replaces any stored
            // proxy password.
            httpConfig.setProxyPassword(httpConfigDto.getProxyPassword());
            httpConfig.setProxyPort(httpConfigDto.getProxyPort());
            httpConfig.setProxyUser(httpConfigDto.getProxyUser());
            httpConfig.setResponseFormat(httpConfigDto.getResponseFormat());
            httpConfig.setSuccessStatusCode(httpConfigDto
                    .getSuccessStatusCode());
            httpConfig.setUser(httpConfigDto.getUser());
        } catch (Exception ex) {
            throw new SystemException(ex);
        }

    }

    /**
     * Converts the business object to a Command Services dto.
     * 
     * @param smsAuthenticator
     *            the sms bizobject to convert from
     * @return a command services DTO of an existing authenticator
     */
    public static OnDemandAuthenticatorDTO convertBizToCmdObject(
            SMSAuthenticator smsAuthenticator) {
        OnDemandAuthenticatorDTO result = new OnDemandAuthenticatorDTO();

        // Any delivery mechanism other than SMS, including null, is reported as SMTP.
        if (smsAuthenticator.getDeliveryMechanism() == TransmissionMechanism.SMS) {
            result.setDeliveryMethod(TransmissionMechanism.SMS);
        } else {
            result.setDeliveryMethod(TransmissionMechanism.SMTP);
        }
        result.setSMSDestinationInfo(convertBizToCmdObject(smsAuthenticator
                .getSMSDestination()));
        result.setSMTPDestinationInfo(convertBizToCmdObject(smsAuthenticator
                .getSMTPDestination()));

        result.setSMTPAddress(smsAuthenticator.getSMTPAddr());

        result.setSMSDestinationAddress(smsAuthenticator.getSMSAddr());
        result.setExpirationDate(smsAuthenticator.getExpiration());
        result.setLastLoginDate(smsAuthenticator.getLastLogin());
        result.setNewPinMode(smsAuthenticator.isNewPinMode());

        result.setPrincipalGuid(smsAuthenticator.getPrincipal().getGuid()
                .getTypedGuid());
        result.setPrincipalUserId(smsAuthenticator.getPrincipal().getUserID());
        result.setAssignedBy(smsAuthenticator.getAssignedBy());
        result.setLastUpdatedBy(smsAuthenticator.getLastUpdatedBy());
        result.setLastUpdatedOn(smsAuthenticator.getLastUpdatedOn());

        result.setPinModifiedDate(smsAuthenticator.getPinModifiedDate());
        // StringUtils.isEmpty treats both null and "" as unset, so the DTO shows only whether a
        // PIN exists, never the PIN itself.
        result
                .setIsPinSet(!StringUtils.isEmpty(smsAuthenticator
                        .getPin()));
        result.setOnDemandEnabledOn(smsAuthenticator.getSmsEnabledDate());

        result.setOnDemandAuthenticatorRowVersion(smsAuthenticator
                .getRowVersion());
        result.setPrincipalRowVersion(smsAuthenticator.getPrincipal()
                .getRowVersion());

        return result;
    }

    /**
     * Converts to a SMSAuthenticator. If the authenticator is expected to be
     * enabled, the existing one is looked up and updated; otherwise a new one
     * is built for the principal.
     * 
     * @param smsAuthenticatorDTO
     *            the OnDemandAuth object from the command services layer
     *            that is the source of the conversion.
     * @param expectEnabled
     *            boolean value to indicate whether On Demand should be enabled
     *            for the principal.
     * 
     * @return the object to call back to the biz layer.
     * @throws GUID.UnknownGUIDTypeException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public static SMSAuthenticator convertCmdToBizObject(
            OnDemandAuthenticatorDTO smsAuthenticatorDTO, boolean expectEnabled)
            throws GUID.UnknownGUIDTypeException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        SMSAuthenticator result = null;
        // Parsed before either branch, so a blank or bad principal GUID fails before any lookup or
        // build is done.
        GUID principalId = convertGuid(smsAuthenticatorDTO.getPrincipalGuid());

        // When true, the principal must already have an authenticator, which is loaded and
        // updated. Otherwise a new one is built for the looked-up principal.
        if (expectEnabled) {
            // look up the existing authenticator of the principal
            SMSAuthenticatorAdministration smsAdmin = (SMSAuthenticatorAdministration) ComponentUtils
                    .getBean("SMSAuthenticatorAdministration");
            result = smsAdmin.lookupSMSAuthenticator(principalId);
            result.setExpiration(smsAuthenticatorDTO.getExpirationDate());

            // Compared before the mechanism is overwritten below, so the flag shows whether the
            // request changes the stored mechanism. getDeliveryMethod() must be non-null here, or
            // name() throws.
            result
                    .setDeliveryMechanismModified(isDeliveryMechanismModified(
                            smsAuthenticatorDTO.getDeliveryMethod().name(),
                            result));

            // allow users to set the smsauthenticator to newpin mode if the
            // authenticatior exists
            if (smsAuthenticatorDTO.isNewPinMode()) {
                result.setNewPinMode(true);
            }

        } else {

            // build a new authenticator for the principal
            SMSAuthenticatorFactory smsAuthenticatorFactory = (SMSAuthenticatorFactory) ComponentUtils
                    .getBean("SMSAuthenticatorFactory");
            PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                    .getBean("PrincipalAdministration");

            Principal principal = principalAdmin.lookup(principalId);
            result = smsAuthenticatorFactory.buildNewSMSAuthenticator(
                    principal, smsAuthenticatorDTO.getExpirationDate());

        }

        // set the delivery mechanism
        if (smsAuthenticatorDTO.getDeliveryMethod() == TransmissionMechanism.SMS) {
            result.setDeliveryMechanism(TransmissionMechanism.SMS);
            // The destination value is written only when that destination option is valid.
            // Otherwise the address in the DTO is ignored.
            if (result.getSMSDestination().isValid()) {
                result.getSMSDestination().setValue(
                        smsAuthenticatorDTO.getSMSDestinationAddress());
            }
        } else {
            result.setDeliveryMechanism(TransmissionMechanism.SMTP);
            if (result.getSMTPDestination().isValid()) {
                result.getSMTPDestination().setValue(
                        smsAuthenticatorDTO.getSMTPAddress());
            }
        }

        // Both row versions come from the DTO, so a stale DTO causes a concurrent-update conflict
        // when saved, not a silent overwrite.
        result.setRowVersion(smsAuthenticatorDTO
                .getOnDemandAuthenticatorRowVersion());

        Principal principal = result.getPrincipal();
        principal.setRowVersion(smsAuthenticatorDTO.getPrincipalRowVersion());
        result.setPrincipal(principal);

        return result;
    }

    /**
     * Returns false when either side is null, so a missing stored mechanism never counts as a
     * change. Comparison is by enum name, for example "SMS" against "SMTP" gives true.
     */
    private static boolean isDeliveryMechanismModified(String deliveryMethod,
            SMSAuthenticator authenticator) {
        if ((deliveryMethod != null)
                && (authenticator.getDeliveryMechanism() != null)
                && !deliveryMethod.equals(authenticator.getDeliveryMechanism()
                        .name())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Converts the business layer object to a command object
     * 
     * 
     * @param smsDestinationData
     *            business layer object
     * @return DestinationInfoDTO the object to return
     */
    public static DestinationInfoDTO convertBizToCmdObject(
            SMSDestinationData smsDestinationData) {
        DestinationInfoDTO result = new DestinationInfoDTO();

        result.setValidOption(smsDestinationData.isValid());
        // Attribute name, editable flag and value are copied only for a valid option. An invalid
        // one keeps the DTO defaults.
        if (result.isValidOption()) {
            result.setAttributeName(smsDestinationData.getAttributeName());
            result.setEditable(smsDestinationData.isEditable());
            result.setValue(smsDestinationData.getValue());
        }
        return result;

    }

    /**
     * @param guidStr
     *            the guid of an attribute
     * @return the attribute you are looking for
     */
    private static AttributeDefinition convertDestinationAttributeGUID(
            String guidStr) throws InvalidArgumentException {
        // Only null means "no attribute". An empty string is not treated the same way and is
        // rejected by convertGuid.
        if (guidStr == null) {
            return null;
        }

        // Convert guid string to guid object.
        GUID attrGuid = convertGuid(guidStr);

        IdentityAttributeHandler attrHandler = (IdentityAttributeHandler) ComponentUtils
                .getBean("SMSIdentityAttributeHandler");
        return attrHandler.locateIdentityAttribute(attrGuid);
    }

    /**
     * Converts the GUID object to the String ID version.
     * 
     * @param guid
     *            the guid to convert
     * @return the typed guid string, or null if the guid is null
     */
    public static String convertGuidToString(GUID guid) {
        return (guid == null ? null : guid.getTypedGuid());
    }

    /**
     * Convert the String ID version of a GUID to the GUID object.
     * 
     * @param guidStr
     *            the id of the guid to convert
     * @return GUID the parsed object
     * @throws InvalidArgumentException
     */
    public static GUID convertGuid(String guidStr)
            throws InvalidArgumentException {
        // Whitespace-only input such as "  " is rejected in the same way as null, with a
        // placeholder argument instead of the raw text.
        if (guidStr == null || guidStr.trim().length() == 0) {
            throw new InvalidArgumentException("Invalid GUID",
                    "TOKENMGT_INVALID_GUID",
                    new String[] { "<null or empty GUID>" });
        }
        GUID retGuid = null;
        try {
            // Only UnknownGUIDTypeException is translated here. The offending string is kept as
            // the message argument.
            retGuid = GUID.parse(guidStr);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID",
                    "TOKENMGT_INVALID_GUID",
                    new String[] { guidStr });
        }
        return retGuid;
    }

    /**
     * Convert a set of guid strings to guids. Invalid guids are ignored.
     * 
     * @param strings
     *            the guid strings
     * @return the parsed guids
     */
    public static GUID[] convertToGUIDs(String[] strings) {
        // Entries that are null, blank or unparseable are dropped, so the result can be shorter
        // than the input. For example, three strings with one bad one give two GUIDs. A null array
        // throws NullPointerException.
        List<GUID> guids = new ArrayList<GUID>();
        for (int i = 0; i < strings.length; i++) {
            try {
                guids.add(convertGuid(strings[i]));
            } catch (InvalidArgumentException e) {
                // skip invalid GUIDs.
            }
        }
        return guids.toArray(new GUID[guids.size()]);
    }

    /**
     * Convert a set of guids to strings
     * 
     * @param guids
     *            the guids
     * @return the typed guid strings
     */
    public static String[] convertToStrings(GUID[] guids) {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < guids.length; i++) {
            // Unlike convertGuidToString, a null element here throws NullPointerException.
            strings.add(guids[i].getTypedGuid());
        }
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Convert the exceptions from the biz layer throwable to
     * CommandExceptions.
     * 
     * @param exceptions
     *            the biz layer exceptions
     * @return the command exceptions
     */
    public static CommandException[] convertToCommandExceptions(
            LocalizableException[] exceptions) {
        // The output array has the same length and order as the input, one command exception per
        // biz exception.
        CommandException[] commandExceptions = new CommandException[exceptions.length];
        for (int i = 0; i < exceptions.length; i++) {
            commandExceptions[i] = convertToCommandException(exceptions[i]);
        }
        return commandExceptions;
    }

    /**
     * Convert the business layer throwable by creating a new Command
     * exception.
     * 
     * @param exception
     *            the biz layer exception
     * @return the command exception
     */
    public static CommandException convertToCommandException(
            LocalizableException exception) {
        // The order of the instanceof checks decides the mapping if an exception type extends more
        // than one of these classes. Any other type, including null, falls through to
        // InvalidArgumentException.
        CommandException commandException = null;
        if (exception instanceof InsufficientPrivilegeException) {
            commandException = new com.rsa.command.exception.InsufficientPrivilegeException(
                    (InsufficientPrivilegeException) exception);
        } else if (exception instanceof InvalidArgumentException) {
            commandException = new com.rsa.command.exception.InvalidArgumentException(
                    (InvalidArgumentException) exception);
        } else if (exception instanceof DataNotFoundException) {
            commandException = new com.rsa.command.exception.DataNotFoundException(
                    (DataNotFoundException) exception);
        } else if (exception instanceof ConcurrentUpdateException) {
            commandException = new com.rsa.command.exception.ConcurrentUpdateException(
                    (ConcurrentUpdateException) exception);
        } else if (exception instanceof DuplicateDataException) {
            commandException = new com.rsa.command.exception.DuplicateDataException(
                    (DuplicateDataException) exception);
        } else {
            // default case will be to make it an InvalidArgumentException
            commandException = new com.rsa.command.exception.InvalidArgumentException(
                    exception);
        }
        return commandException;
    }

    /**
     * Convert the object using internal method calls.
     */
    public static RejectedPrincipalDTO[] convertBizToCmdObject(
            SMSAuthenticatorAdministration.RejectedPrincipal[] rejectedPrincipals) {
        // Position i of the result matches position i of the input.
        RejectedPrincipalDTO[] principalInformationDTOs = new RejectedPrincipalDTO[rejectedPrincipals.length];
        for (int i = 0; i < rejectedPrincipals.length; i++) {
            principalInformationDTOs[i] = convertBizToCmdObject(rejectedPrincipals[i]);
        }
        return principalInformationDTOs;
    }

    /**
     * Convert the object using internal method calls.
     */
    public static RejectedPrincipalDTO convertBizToCmdObject(
            SMSAuthenticatorAdministration.RejectedPrincipal rejectedPrincipal) {
        return new RejectedPrincipalDTO(convertGuidToString(rejectedPrincipal
                .getGuid()), rejectedPrincipal.getUserID(), rejectedPrincipal
                .getIdentitySourceName(),
                convertToCommandException(rejectedPrincipal.getException()));
    }

}
