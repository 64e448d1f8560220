/*
 * Builds a business Principal from two inputs: the stored principal record and the principal data
 * read from the identity source. When one object is passed as both inputs it is reused as the
 * result. Otherwise a new Principal takes managed fields and domain from the stored record, or its
 * GUID and domain from the identity source when no record exists. It then takes names and
 * credentials from the identity source data and merges both attribute sets. Extended attributes
 * are renamed from physical to logical names through the identity source's reverse mappings, and
 * attributes with no current definition are dropped. Native enable and lockout flags, external
 * account status and authenticator settings are applied last, according to the identity source's
 * type and settings.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.IMSGUID;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrincipalConverterImpl implements PrincipalConverter
{
    /**
     * Computed once when the class loads, so natively locked accounts all share an expiry one
     * hundred years after load time, not after each lockout.
     */
    static final Date NATIVE_LOCKOUT_EXPIRE_DATE;
    static
    {
        Calendar calendar = Calendar.getInstance();

        // native lockout expires 100 years from now
        calendar.add (Calendar.YEAR, 100);
        NATIVE_LOCKOUT_EXPIRE_DATE = calendar.getTime();
    }

    private final SecurityQuestionsHelper securityQuestionsHelper;
    private final AuthenticatorAdministration authnAdmin;
    private final AttributeDefinitionAdministration attributeDefAdmin;
    private final IdentitySourceAdministration idsrcAdmin;
    private final SecurityDomainAdministration securityDomainAdmin;
    /**
     * Identity source whose data is converted; it drives native flags, LDAP domain mapping,
     * external status and authenticator settings.
     */
    private final IdentitySource identitySource;
    /**
     * When null, extended attributes from the stored record are not carried over in the split case
     * and are left unchanged in the shared-object case.
     */
    private final IdentitySource systemIS;

    public PrincipalConverterImpl (
                                   SecurityQuestionsHelper securityQuestionsHelper,
                                   AuthenticatorAdministration authnAdmin,
                                   AttributeDefinitionAdministration attributeDefAdmin,
                                   IdentitySourceAdministration idsrcAdmin,
                                   SecurityDomainAdministration securityDomainAdmin,
                                   IdentitySource identitySource,
                                   IdentitySource systemIS)
    {
        this.securityQuestionsHelper = securityQuestionsHelper;

        this.authnAdmin = authnAdmin;
        this.attributeDefAdmin = attributeDefAdmin;
        this.idsrcAdmin = idsrcAdmin;
        this.securityDomainAdmin = securityDomainAdmin;

        this.identitySource = identitySource;

        this.systemIS = systemIS;
    }

    /**
     * @see com.rsa.ims.admin.PrincipalConverter#convertPrincipal(com.rsa.ims.admin.dal.PrincipalDataAccessDTO,
     *      com.rsa.ims.admin.dal.PrincipalAccessDTO)
     */
    @Override
    public Principal convertPrincipal (PrincipalDataAccessDTO imsMetaData, PrincipalAccessDTO identitySourceData)
            throws InvalidArgumentException
    {
        Principal prinBiz;

        // support the case where a Principal can be passed in twice, to support
        // searching by filter in the system identity source
        if (imsMetaData == identitySourceData)
        {
            // principal meta data already in identity access data
            prinBiz = (Principal) identitySourceData;

            if (systemIS != null)
            {
                // NOTE: don't change the original source collection!
                prinBiz.setAttributes (unmapAttributeNames (imsMetaData.getExtendedAttributes(), systemIS));
            }
        }
        else // use split data
        {
            // Split case: the result is always a new Principal built from whichever inputs are
            // non-null.
            prinBiz = new Principal();

            Attribute[] dataAttrs = null;
            Attribute[] isAttrs = null;

            // The stored record takes precedence for GUID, domain and identity source; identity
            // source data supplies them only when there is no stored record.
            if (imsMetaData != null)
            {
                setupPrincipalMetaData (imsMetaData, prinBiz);
                if (systemIS != null)
                {
                    dataAttrs = unmapAttributeNames (imsMetaData.getExtendedAttributes(), systemIS);

                }
            }
            else if (identitySourceData != null)
            {
                prinBiz.setGuid (identitySourceData.getGuid());
                prinBiz.setIdentitySourceKey (identitySourceData.getGuid().getId());
                prinBiz.setIdentitySource (this.identitySource.getGuid());

                // LDAP principals take the domain mapped from their key; other sources use the
                // domain related to the identity source itself, and a missing relation is rethrown
                // as an unexpected data store failure.
                if (identitySource.isLDAP())
                {
                    GUID securityDomainGuid = this.idsrcAdmin.getMappedSecurityDomain (identitySource, identitySourceData.getGuid().getId());
                    prinBiz.setSecurityDomain (securityDomainGuid);
                }
                else
                {
                    try
                    {
                        prinBiz.setSecurityDomain (this.securityDomainAdmin.trustedGetDomainRelation (identitySource.getGuid()));
                    }
                    catch (DataNotFoundException e)
                    {
                        throw new UnexpectedDataStoreException ("Unexpected failure to get top level realm reference", e);
                    }
                }
            }

            // Names, email, password, certificate DN and description come only from the identity
            // source data, never from the stored record.
            if (identitySourceData != null)
            {
                prinBiz.setFirstName (identitySourceData.getFirstName());
                prinBiz.setLastName (identitySourceData.getLastName());
                prinBiz.setMiddleName (identitySourceData.getMiddleName());

                prinBiz.setUserID (identitySourceData.getUserID());
                prinBiz.setEmail (identitySourceData.getEmail());
                prinBiz.setPassword (identitySourceData.getPassword());
                prinBiz.setCertDN (identitySourceData.getCertDN());

                prinBiz.setIdSourceDescription (identitySourceData.getIdSourceDescription());

                if (this.identitySource != null)
                {
                    // NOTE: don't change the original source collection!
                    isAttrs = unmapAttributeNames (identitySourceData.getExtendedAttributes(), this.identitySource);
                }
            }

            // Identity source attributes come first: two from the source and one from the stored
            // record give an array of three, and two nulls give an empty array.
            Attribute[] allAttributes = combineAttributeArrays (isAttrs, dataAttrs);

            prinBiz.setAttributes (allAttributes);
        }

        if (this.identitySource != null)
        {
            if (identitySourceData != null)
            {
                // for external accounts use native flags, otherwise mark as
                // enabled / registered to avoid confusion
                setupNativeFlags (prinBiz, imsMetaData == null, identitySourceData);
                setupExternalAccountStatus (prinBiz, identitySourceData);
            }

            if (imsMetaData != null)
            {
                // Authenticator settings are derived only from the stored record, so an
                // unregistered principal gets none.
                setupAuthenticators (prinBiz, imsMetaData);
            }
        }

        return prinBiz;
    }

    /**
     * Native enable overrides the stored enabled flag; without it only an unregistered principal
     * is forced enabled, and a registered one keeps its stored value. Native lockout sets the flag
     * and pairs it with the far-future expiry or clears the expiry.
     */
    private void setupNativeFlags (Principal prinBiz, boolean unregistered, PrincipalAccessDTO  principalAccessDTO)
    {
        if (this.identitySource.isNativeEnable())
        {
            prinBiz.setEnabled (principalAccessDTO.isNativeEnabled());
        }
        else if (unregistered)
        {
            // for non-native enable external, no registration, so account must be enabled
            prinBiz.setEnabled (true);
        }

        if (this.identitySource.isNativeLockout())
        {
            prinBiz.setLockoutFlag (principalAccessDTO.isNativeLockout());

            // make the expire date in the future for now
            if (principalAccessDTO.isNativeLockout())
            {
                prinBiz.setExpireLockoutDate (NATIVE_LOCKOUT_EXPIRE_DATE);
            }
            else
            {
                prinBiz.setExpireLockoutDate (null);
            }
        }
    }

    private void setupExternalAccountStatus (Principal principal, PrincipalAccessDTO principalAccess)
    {
        // LDAP, NIS, local and external SQL sources mark the principal as external; other sources
        // leave these fields untouched.
        if (this.identitySource.isLDAP() || this.identitySource.isNIS()
 || this.identitySource.isLocalIS() || this.identitySource.isExternalSQL())
        {
            // external accounts take their active state and expiration from the identity source
            principal.setExternalAccount (true);
            // Inactive externally is the inverse of the native enabled flag, whether or not the
            // source uses native enable.
            principal.setAccountInactivatedExternally (!principalAccess.isNativeEnabled());
            principal.setNativeExpirationDate (principalAccess.getNativeExpirationDate());
        }
    }

    private void setupAuthenticators (Principal prinBiz, PrincipalDataAccessDTO principalDataDTO)
    {
        // With no authenticator bit set, neither the password flag nor the algorithm and salt
        // settings are touched.
        AuthenticatorBitSet authenticators = principalDataDTO.getAuthenticators ();
        if (authenticators != null)
        {
            Authenticator defaultAuthenticators = this.authnAdmin.trustedGetDefaultAuthenticator (this.identitySource);
            if (defaultAuthenticators != null)
            {
                // Password authentication is disabled when the default authenticator's bit is
                // clear: with a default index of 3 and bit 3 clear, the flag becomes true. When
                // there is no default, the flag is left unset.
                prinBiz.setPasswordAuthenticationDisabled (!authenticators.isSet(defaultAuthenticators.getIndex()));
            }

            // Hash algorithm and salt size come from the identity source, not from the stored
            // record.
            prinBiz.setAlgorithm (this.identitySource.getAlgorithm ());
            prinBiz.setSaltSize (this.identitySource.getSaltSize ());
        }
    }

    /**
     * Copies the stored record's managed fields onto the Principal, wrapping its owner id and
     * identity source id as GUIDs.
     */
    private void setupPrincipalMetaData (PrincipalDataAccessDTO principalDataDTO, Principal prinBiz)
            throws InvalidArgumentException
    {
        // Managed data must be conveyed.

        prinBiz.setGuid (principalDataDTO.getGuid());
        prinBiz.setRowVersion (principalDataDTO.getRowVersion());
        prinBiz.setChangePasswordFlag (principalDataDTO.isChangePasswordFlag());
        prinBiz.setStartDate (principalDataDTO.getStartDate());
        prinBiz.setRegistrationFlag (principalDataDTO.isRegistrationFlag());
        prinBiz.setEmergencyLockoutFlag (principalDataDTO.isEmergencyLockoutFlag());
        prinBiz.setImpersonatableFlag (principalDataDTO.isImpersonatableFlag());
        prinBiz.setImpersonatorFlag (principalDataDTO.isImpersonatorFlag());
        prinBiz.setLastUpdatedOn (principalDataDTO.getLastUpdatedOn());
        prinBiz.setLastUpdatedBy (principalDataDTO.getLastUpdatedBy());

        // Managed state flags
        prinBiz.setEnabled (principalDataDTO.isEnabled());
        prinBiz.setLockoutFlag (principalDataDTO.isLockoutFlag());

        // Other base data fields
        prinBiz.setSecurityDomain (new IMSGUID (principalDataDTO.getOwnerId()));
        prinBiz.setIdentitySource (new IMSGUID (principalDataDTO.getIdentitySourceId()));
        prinBiz.setIdentitySourceKey (principalDataDTO.getIdentitySourceKey());
        prinBiz.setExpirationDate (principalDataDTO.getExpirationDate());
        prinBiz.setFailEmergencyDate (principalDataDTO.getFailEmergencyDate());

        prinBiz.setFailEmergencyCount (principalDataDTO.getFailEmergencyCount());
        prinBiz.setFailPasswordDate (principalDataDTO.getFailPasswordDate());
        prinBiz.setFailPasswordCount (principalDataDTO.getFailPasswordCount());
        prinBiz.setLastLogin (principalDataDTO.getLastLogin());
        prinBiz.setChangePasswordDate (principalDataDTO.getChangePasswordDate());
        prinBiz.setExpireLockoutDate (principalDataDTO.getExpireLockoutDate());
        prinBiz.setExpireEmergencyLockoutDate (principalDataDTO.getExpireEmergencyLockoutDate());
        prinBiz.setNotes (principalDataDTO.getNotes());
        prinBiz.setAuthenticators (principalDataDTO.getAuthenticators());
        prinBiz.setAdministrator (principalDataDTO.isAdministrator());
        prinBiz.setExuid (principalDataDTO.getExuid());


        // resolve from string delimited lists into security questions collections.
        prinBiz.setSecurityQuestionsAnswers (this.securityQuestionsHelper
                .securityQuestionsStringToMap (principalDataDTO
                        .getSecurityQuestionsAnswerString ()));
        prinBiz.setSecurityQuestionsRequiredAuthn (principalDataDTO
                .getSecurityQuestionsRequiredAuthn ());
        prinBiz.setSecurityQuestionsRequiredReg (principalDataDTO
                .getSecurityQuestionsRequiredReg ());
        prinBiz.setSecurityQuestionsLocaleLanguage (principalDataDTO
                .getSecurityQuestionsLocaleLanguage ());
        prinBiz.setSecurityQuestionsLocaleCountry (principalDataDTO
                .getSecurityQuestionsLocaleCountry ());
        prinBiz.setSecurityQuestionsLocaleVariant (principalDataDTO
                .getSecurityQuestionsLocaleVariant ());
        // populate the locale id field for the user.
        prinBiz.setSecurityQuestionslanguageId (getLocaleId (
                principalDataDTO.getSecurityQuestionsLocaleLanguage (),
                principalDataDTO.getSecurityQuestionsLocaleCountry (),
                principalDataDTO.getSecurityQuestionsLocaleVariant ()));

        prinBiz.setSecurityQuestionsReset (principalDataDTO.getSecurityQuestionsReset());

        prinBiz.setFirstRBAuthenticationDate (principalDataDTO.getFirstRBAuthenticationDate ());
        prinBiz.setLastUsedSecondaryAuth (principalDataDTO.getLastUsedSecondaryAuth());
    }

    /**
     * Returns null when there is no language. The variant is used only together with a country:
     * ("en","US",null) gives "en_US", while ("en",null,"X") gives "en" because the variant is
     * ignored.
     */
    private String getLocaleId (String languageCode, String countryCode, String variantCode)
    {
        String localeID = null;

        if (languageCode == null)
        {
            return null;
        }

        if (countryCode != null && variantCode != null)
        {
            localeID = new Locale (languageCode, countryCode, variantCode).toString();
        }
        else if (countryCode != null)
        {
            localeID = new Locale (languageCode, countryCode).toString();
        }
        else
        {
            localeID = new Locale (languageCode).toString();
        }

        return localeID;
    }

    /**
     * Keeps only attributes that have values, a reverse mapping, and a current definition, renamed
     * to their logical names; returns null rather than an empty array when none qualify.
     */
    private Attribute[] unmapAttributeNames (Attribute[] extended, IdentitySource is)
    {
        Map<String, String> physicalToLogical = is.getPrincipalReverseMappings();
        List<Attribute> extendedReturned = new ArrayList<>();

        // Definitions are fetched on every call and used to drop attributes whose logical name is
        // no longer defined.
        Map<String, AttributeDefinition> attrDefs = this.attributeDefAdmin.trustedGetAttributesForIdentitySourceAsDict (
                is.getGuid(), "PRINCIPAL", true, true);

        if (null != extended)
        {
            for (Attribute extAttr : extended)
            {
                Object[] vals = extAttr.getValues();

                if (null != vals && vals.length != 0)
                {
                    String physical = extAttr.getName();

                    // Non-SQL attribute names are lowercased before the reverse mapping lookup, so
                    // the mapping keys for those sources must be lowercase to match.
                    if (!is.isSQL())
                    {
                        physical = physical.toLowerCase();
                    }

                    String logicalName = physicalToLogical.get (physical);

                    if (logicalName != null)
                    {
                        // don't return attributes that are no longer defined
                        AttributeDefinition attrDef = attrDefs.get (logicalName);

                        if (attrDef == null)
                        {
                            logicalName = null;
                        }

                        if (logicalName != null && attrDef != null)
                        {
                            Attribute attr = new Attribute (logicalName);
                            attr.setValues (vals);
                            extendedReturned.add (attr);
                        }
                    }
                }
            }
        }

        // Null signals that no attributes are present, which combineAttributeArrays treats the
        // same as a missing array.
        if (extendedReturned.isEmpty())
        {
            return null;
        }

        return extendedReturned.toArray (new Attribute[extendedReturned.size()]);
    }

    /**
     * Returns one of the inputs itself when the other is null, so the result may be the same array
     * that was passed in.
     */
    private Attribute[] combineAttributeArrays (Attribute[] first, Attribute[] second)
    {
        // this code ensures a non-null attribute array will be returned
        if (first == null && second == null)
        {
            return new Attribute[0];
        }

        if (first == null)
        {
            return second;
        }

        if (second == null)
        {
            return first;
        }

        // neither are null, so need to do a combination operation
        Attribute[] combined = new Attribute[first.length + second.length];
        System.arraycopy (first, 0, combined, 0, first.length);
        System.arraycopy (second, 0, combined, first.length, second.length);
        return combined;
    }
}
