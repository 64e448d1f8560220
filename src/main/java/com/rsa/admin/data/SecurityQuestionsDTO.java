package com.rsa.admin.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

/**
 * Data transfer object for the security questions of one language.
 */
public class SecurityQuestionsDTO implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = -7807066530409815016L;

    /** The language id */
    private String languageId;

    /** The display name of the language */
    private String languageName;

    /** The questions */
    private String[] questions;

    /** The country */
    private String country;

    /** The variant */
    private String variant;

    /** The questions keyed by their ids */
    private NameValuePair[] securityQuestions;

    /** The number of principals enrolled with these questions */
    private long principalsEnrolled;

    /**
     * @return the language id
     */
    public String getLanguageId()
    {
        return this.languageId;
    }

    /**
     * @param aLanguageId the language id
     */
    public void setLanguageId(String aLanguageId)
    {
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
     * @return the questions
     */
    public String[] getQuestions()
    {
        // Returns the stored array itself, not a copy. It is held apart from the id-keyed pairs,
        // and setting one form never updates the other.
        return this.questions;
    }

    /**
     * @param aQuestions the questions
     */
    public void setQuestions(String[] aQuestions)
    {
        this.questions = aQuestions;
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
     * @return the questions keyed by their ids
     */
    public NameValuePair[] getSecurityQuestions()
    {
        // The id-keyed form of the questions. It is kept in its own field, so it can disagree with
        // the plain list if only one is set.
        return this.securityQuestions;
    }

    /**
     * @param aSecurityQuestions the questions keyed by their ids
     */
    public void setSecurityQuestions(NameValuePair[] aSecurityQuestions)
    {
        this.securityQuestions = aSecurityQuestions;
    }

    /**
     * @return the number of principals enrolled with these questions
     */
    public long getPrincipalsEnrolled()
    {
        // This is a primitive long, so it reads 0 both when unset and when no principal is
        // enrolled.
        return this.principalsEnrolled;
    }

    /**
     * @param aPrincipalsEnrolled the number of principals enrolled with these questions
     */
    public void setPrincipalsEnrolled(long aPrincipalsEnrolled)
    {
        this.principalsEnrolled = aPrincipalsEnrolled;
    }
}
