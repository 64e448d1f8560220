package com.rsa.ims.admin;

import com.rsa.common.NameValuePair;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 *
 * This class represents security questions.
 * 
 */
public class SecurityQuestion implements Cloneable
{

    /**
     * Default constructor. 
     */
    public SecurityQuestion()
    {
        /* just a default constructor */
    }
    
    /**
     * Locale for this language having Question.
     */
    private String languageId = null;
    
    /**
     * Name of the language.
     */
    private String languageName = null;
    
    /**
     * List of security questions.
     */
    private String questions[] = null;
    
    /**
     * Variance for this language.
     */
    private String variant = null;    
    
    /**
     * Country for this language.
     */
    private String country = null;
    
    /**
     * Audit log Details.
     */
    private DomainObjectDetails logDetails = null;
    
    /**
     * The security questions name value pairs read from properties file
     */
    private NameValuePair[] securityQuestions = null;
    
    /**
     * Total number of users to whom this security question has been assigned.
     */
    private long numOfUsers = 0L;
    
    
    /**
     * Get ISO code for language. 
     * @return String language.
     */
    public String getLanguageISOCode()
    {
        // languageId has the form language_country_variant, for example "en_US" gives "en". A null
        // id gives null. An empty id gives "", since splitting "" yields a single empty element.
        return (this.languageId != null ?
                this.languageId.split("_")[0] //NON-NLS-1$
                : null);        
    }
    
    /**
     * Get ISO code for country. 
     * @return String country.
     */
    public String getCountryISOCode()
    {
        // The country is the second "_" part, for example "en_US" gives "US". An id with only a
        // language, such as "en", gives null.
        return (this.languageId != null && this.languageId.split("_").length > 1 ? //NON-NLS-1$
                this.languageId.split("_")[1] //NON-NLS-1$
                : null);        
    }
    
    /**
     * Get ISO code for variant. 
     * @return String variant.
     */
    public String getVariantISOCode()
    {
        // The variant is the third part, for example "en_US_POSIX" gives "POSIX". Any id with
        // fewer than three parts gives null.
        return (this.languageId != null && this.languageId.split("_").length > 2 ? //NON-NLS-1$
                this.languageId.split("_")[2] //NON-NLS-1$
                : null);        
    }
    /**
     * Get locale for this language having Question.
     * 
     * @return the languageId Language and Country.
     */
    public String getLanguageId()
    {
        return languageId;
    }

    /**
     * Set locale for this language having Question.
     * 
     * @param aLanguageId the languageId to set.
     */
    public void setLanguageId(String aLanguageId)
    {
        // Has to use "_" between language, country and variant, because the ISO code getters split
        // on that character.
        languageId = aLanguageId;
    }

    /**
     * Get name of the language.
     * 
     * @return the languageName Language name.
     */
    public String getLanguageName()
    {
        return languageName;
    }

    /**
     * Set name of the language.
     * 
     * @param aLanguageName the languageName to set.
     */
    public void setLanguageName(String aLanguageName)
    {
        this.languageName = aLanguageName;
    }

    /**
     * Get list of security questions.
     * 
     * @return the questions Questions.
     */
    public String[] getQuestions()
    {
        // Returns the stored array itself, not a copy, so a change to it changes this object.
        return questions;
    }

    /**
     * Set list of security questions.
     * 
     * @param aQuestions the questions to set
     */
    public void setQuestions(String[] aQuestions)
    {
        questions = aQuestions;
    }

    /**
     * Get variant.
     * 
     * @return the variant Variant.
     */
    public String getVariant()
    {
        return variant;
    }

    /**
     * Set variant.
     * 
     * @param aVariant the variant to set
     */
    public void setVariant(String aVariant)
    {
        variant = aVariant;
    }

    /**
     * Get country.
     * 
     * @return the country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * Set country.
     * 
     * @param aCountry the country to set
     */
    public void setCountry(String aCountry)
    {
        country = aCountry;
    }

    /**
     * Get domain object details as auditable object.
     *
     * @return the security question domain object details.
     */
    public DomainObjectDetails getDomainObjectDetails()
    {

        // Built once and cached. The view reads languageName and languageId live, so later setter
        // calls still show in the audit record.
        if (this.logDetails == null)
        {
            this.logDetails = new DomainObjectDetails()
            {
                @Override
                public String getName()
                {
                    return SecurityQuestion.this.languageName;
                }

                @Override
                public DomainObjectType getType()
                {
                    return DomainObjectType.SECURITY_QUESTIONS_LIST;
                }

                @Override
                public String getId()
                {
                    // The id for auditing is the raw languageId, which may be null. Unlike
                    // SecurityDomain, there is no "SYSTEM" fallback.
                    return SecurityQuestion.this.languageId;
                }

                @Override
                public String getIdentitySourceId()
                {
                    return null;
                }

                @Override
                public String getSecurityDomainId()
                {
                    // Questions are global and tied to no identity source or domain, so both ids
                    // are null.
                    return null;
                }
            };
        }
        return logDetails; 
    }

    /**
     * Get the security questions name value pairs read from properties file
     * @return the securityQuestions
     */
    public NameValuePair[] getSecurityQuestions()
    {
        // Returns the stored array, not a copy.
        return securityQuestions;
    }

    /**
     * Set the security questions name value pairs read from properties file
     * @param aSecurityQuestions the securityQuestions to set
     */
    public void setSecurityQuestions(NameValuePair[] aSecurityQuestions)
    {
       securityQuestions = aSecurityQuestions;
    }

    /**
     * Get total number of users.
     * @return the numOfUsers
     */
    public long getNumOfUsers()
    {
        // Stays 0 unless it is filled in, for example when getAllSecurityQuestions is asked for
        // assigned user counts.
        return numOfUsers;
    }

    /**
     * Set total number of users.
     * @param aNumOfUsers the numOfUsers to set
     */
    public void setNumOfUsers(long aNumOfUsers)
    {
        numOfUsers = aNumOfUsers;
    }



}
