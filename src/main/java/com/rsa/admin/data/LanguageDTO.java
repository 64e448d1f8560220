package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Data transfer object for a language in which security questions are offered.
 */
public class LanguageDTO implements Serializable
{
    /**
     * Changing this value stops previously serialized instances from deserializing into this
     * class.
     */
    private static final long serialVersionUID = 5516301466219541327L;

    /** The language id, language_country_variant */
    private String languageId;

    /** The display name of the language */
    private String languageName;

    /** The country */
    private String country;

    /** The variant */
    private String variant;

    /** The ISO language code */
    private String languageCode;

    /** The ISO country code */
    private String countryCode;

    /** The variant code */
    private String variantCode;

    /**
     * @return the language id, language_country_variant
     */
    public String getLanguageId()
    {
        return this.languageId;
    }

    /**
     * @param aLanguageId the language id, language_country_variant
     */
    public void setLanguageId(String aLanguageId)
    {
        // The id is stored as given. It is neither built from nor checked against the language,
        // country and variant codes, so a caller changing those codes must set a matching id too.
        this.languageId = aLanguageId;
    }

    /**
     * @return the display name of the language
     */
    public String getLanguageName()
    {
        return this.languageName;
    }

    /**
     * @param aLanguageName the display name of the language
     */
    public void setLanguageName(String aLanguageName)
    {
        this.languageName = aLanguageName;
    }

    /**
     * @return the country
     */
    public String getCountry()
    {
        return this.country;
    }

    /**
     * @param aCountry the country
     */
    public void setCountry(String aCountry)
    {
        // Country and countryCode are independent fields. Setting one leaves the other untouched.
        this.country = aCountry;
    }

    /**
     * @return the variant
     */
    public String getVariant()
    {
        return this.variant;
    }

    /**
     * @param aVariant the variant
     */
    public void setVariant(String aVariant)
    {
        this.variant = aVariant;
    }

    /**
     * @return the ISO language code
     */
    public String getLanguageCode()
    {
        return this.languageCode;
    }

    /**
     * @param aLanguageCode the ISO language code
     */
    public void setLanguageCode(String aLanguageCode)
    {
        this.languageCode = aLanguageCode;
    }

    /**
     * @return the ISO country code
     */
    public String getCountryCode()
    {
        return this.countryCode;
    }

    /**
     * @param aCountryCode the ISO country code
     */
    public void setCountryCode(String aCountryCode)
    {
        // Nothing here checks that the code is an ISO code or that it agrees with the country name
        // or the language id.
        this.countryCode = aCountryCode;
    }

    /**
     * @return the variant code
     */
    public String getVariantCode()
    {
        return this.variantCode;
    }

    /**
     * @param aVariantCode the variant code
     */
    public void setVariantCode(String aVariantCode)
    {
        this.variantCode = aVariantCode;
    }
}
