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
 * Holds one parsed set of Commons Validator rule files and checks domain objects against named
 * forms in them.
 */
public class CoreValidator {
    public static final String BEAN_NAME = "CoreValidator";

    private ValidatorResources resources = null;

    /**
     * The files are read once, here. A missing or malformed file makes construction fail with
     * IOException or SAXException instead of failing at validation time.
     */
    public CoreValidator(String[] filenames) throws IOException, SAXException
    {
        resources = CommonValidator.readValidatorFiles(filenames);
    }


    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param adminRole
     */
    public void validate(AdminRole adminRole)
    throws InvalidArgumentException
    {
        // Each overload passes a fixed form name, such as "AdminRole", which must match a form
        // defined in the loaded files. A rule failure surfaces as InvalidArgumentException.
        CommonValidator.validate(resources, adminRole, "AdminRole");
    }


    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param attributeDefinition
     */
    public void validate(AttributeDefinition attributeDefinition)
    throws InvalidArgumentException
    {
        CommonValidator.validate(resources, attributeDefinition, "AttributeDefinition");
    }


     /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param group
     */
    public void validate(Group group)
    throws InvalidArgumentException
    {
        CommonValidator.validate(resources, group, "Group");
    }

    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param principal
     */
    public void validate(Principal principal)
    throws InvalidArgumentException
    {
        CommonValidator.validate(resources, principal, "Principal");
    }


    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param identitySource
     */
    public void validate(IdentitySource identitySource)
    throws InvalidArgumentException
    {
        CommonValidator.validate(resources, identitySource, "IdentitySource");
    }

    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param securityDomain
     */
    public void validate(SecurityDomain securityDomain) throws InvalidArgumentException {
        CommonValidator.validate(resources, securityDomain, "SecurityDomain");
    }

    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param principalPreferenceDTO
     */
    public void validate(PrincipalPreferenceDTO principalPreferenceDTO)
            throws InvalidArgumentException
    {
        // The form names for the two preference DTOs drop the "DTO" suffix of the class names.
        CommonValidator.validate(resources, principalPreferenceDTO, "PrincipalPreference");
    }

    /**
     * Generic mechanism for validating command data.  Leverages the
     * Jakarta Commons Validator to do this in a clean, configurable manner.
     *
     * @param realmPreferenceDTO
     */
    public void validate(RealmPreferenceDTO realmPreferenceDTO)
            throws InvalidArgumentException
    {
        CommonValidator.validate(resources, realmPreferenceDTO, "RealmPreference");
    }
}
