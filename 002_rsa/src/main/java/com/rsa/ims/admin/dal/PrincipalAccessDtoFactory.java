package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.IMSGUID;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating DTOs used by the principal access layer.
 */
public class PrincipalAccessDtoFactory 
{
    /** An object that can map security questions to strings. */
    private SecurityQuestionsHelper securityQuestionsHelper;

    /** Get the DTO that is used to represent a Principal for system IS access. */
    public PrincipalDataAccessDTO createPrincipalDataAccessDTO()
    {
        // Returns a facade with default core attributes, a fresh identity source id and no
        // extended attributes. No Principal values are copied in.
        return new PrincipalFacad();
    }

    /** 
     * Converts a {@link Principal} object to a {@link com.rsa.ims.admin.dal.PrincipalDataAccessDTO}.
     * 
     * @param p the Principal object to convert.
     * @return the new PrincipalDataAccessDTO
     * @throws InvalidArgumentException if there is an error in generating the data DTO.
     */
    public PrincipalDataAccessDTO convertToPrincipalDataAccessDTO(Principal p)
        throws InvalidArgumentException
    {
        // copyGuts runs on this facade, so it reads the factory's securityQuestionsHelper. That
        // helper must be set before this call, or the constructor throws a NullPointerException.
        return new PrincipalFacad(p);
    }


    /** A Principal that serves as both a PrincipalAccessDTO and a PrincipalDataAccessDTO. */
    private class PrincipalFacad
        extends Principal
        implements PrincipalAccessDTO, PrincipalDataAccessDTO 
    {
        /** Whether native authentication is enabled for the principal. */
        private boolean nativeEnabled;

        /** The principal's core attributes. */
        private Attribute[] coreAttributes;

        /** The principal's extended attributes. */
        private Attribute[] extendedAttributes;

        /** A string representation of security questions. */
        private String securityQuestionsAnswerString;

        /**
         * Construct a new PrincipalFacad.
         */
        public PrincipalFacad()
        {
            // The order matters here. The core attribute array must exist before any overridden
            // setter runs, because each setter writes into a fixed slot of coreAttributes.
            InitPrincipalAccessDTO();
            InitPrincipalDataAccessDTO();
        }

        /**
         * Construct a new PrincipalFacad from the values of an existing Principal.
         */
        public PrincipalFacad(Principal p)
            throws InvalidArgumentException
        {
            // Both init steps must run before copyGuts. The overridden setters it calls index
            // coreAttributes, and an empty array would throw ArrayIndexOutOfBoundsException.
            InitPrincipalAccessDTO();
            InitPrincipalDataAccessDTO();
            // copyGuts overwrites the identity source that InitPrincipalDataAccessDTO generated
            // with the one from p, even when p's is null.
            copyGuts(p);
        }

        // **************************
        // Overriden Principal methods
        // **************************

        /** Sets the User Identifier. */
        public void setUserID(final String userID)
        {
            // The Principal field and core slot 5 are kept in step. getUserIDMap and
            // getCoreValue(5) read the slot, not the field.
            super.setUserID(userID);
            coreAttributes[5].setValue(userID);
        }

        /** Sets the Certificate Distinguished Name. */
        public void setCertDN(final String aCertDN)
        {
            super.setCertDN(aCertDN);
            // Slot 0 holds the certificate DN. The fixed slot order is 0 certDN, 1 email, 2 first,
            // 3 middle, 4 last, 5 userID, 6 password.
            coreAttributes[0].setValue(aCertDN);
        }


        /** {@inheritDoc} */
        public Attribute[] getExtendedAttributes()
        {
            // Returns the live array, not a copy. Callers that change its elements change this
            // DTO.
            return extendedAttributes;
        }

        /** {@inheritDoc} */
        public void setExtendedAttributes(Attribute[] aExtendedAttributes)
        {
            // Stored as given. A null here is returned unchanged by getExtendedAttributes.
            extendedAttributes = aExtendedAttributes;
        }

        /** {@inheritDoc} */
        public Attribute[] getCoreAttributes()
        {
            // Returns the live array, so setCoreMap and setName calls made through it affect this
            // DTO.
            return coreAttributes;
        }

        /** {@inheritDoc} */
        public void setCoreAttributes(Attribute[] aCoreAttributes)
        {
            // The array replaces the defaults. It needs at least 7 elements, and every value in
            // slots 0 to 6 must be a String or null, or the casts below throw.
            coreAttributes = aCoreAttributes;

            // Each setter below writes its value back into the same slot of the new array. The net
            // effect is to sync the Principal fields from the array.
            setCertDN((String) coreAttributes[0].getValue());
            setEmail((String) coreAttributes[1].getValue());
            setFirstName((String) coreAttributes[2].getValue());
            setMiddleName((String) coreAttributes[3].getValue());
            setLastName((String) coreAttributes[4].getValue());
            setUserID((String) coreAttributes[5].getValue());
            setPassword((String) coreAttributes[6].getValue());
        }

        /** Init the PrincipalAccessDTO. */
        private void InitPrincipalAccessDTO()
        {
            //Initialize the coreAttributes array and set the values of the coreAttributes to default.
            coreAttributes = new Attribute[PrincipalAccessDTO.DEFAULT_CORE.length];
            // The core array length follows DEFAULT_CORE, but the setters assume at least 7
            // entries.
            for (int i = 0; i < PrincipalAccessDTO.DEFAULT_CORE.length; i++)
                coreAttributes[i] = new Attribute(PrincipalAccessDTO.DEFAULT_CORE[i]);

            //Initialize the extendedAttributes array size of 0, will be set later by client and accessed through getExtendedAttributes().
            extendedAttributes = new Attribute[0];
        }

        /** {@inheritDoc} */
        public void setEmail(final String email)
        {
            super.setEmail(email);
            coreAttributes[1].setValue(email);
        }

        /** {@inheritDoc} */
        public void setFirstName(final String firstName)
        {
            super.setFirstName(firstName);
            coreAttributes[2].setValue(firstName);
        }

        /** {@inheritDoc} */
        public void setMiddleName(final String middleName)
        {
            super.setMiddleName(middleName);
            coreAttributes[3].setValue(middleName);
        }

        /** {@inheritDoc} */
        public void setLastName(final String lastName)
        {
            super.setLastName(lastName);
            coreAttributes[4].setValue(lastName);
        }

        /** {@inheritDoc} */
        public void setPassword(final String password)
        {
           // Slot 6 holds the password in plain form, the same value passed to the Principal
           // setter.
           super.setPassword(password);
           coreAttributes[6].setValue(password);
        }

        /** Indicates whether native authentication is enabled. */
        public boolean isNativeEnabled()
        {
            return nativeEnabled;
        }

        /** Sets whether native authentication is enabled. */
        public void setNativeEnabled(boolean nativeEnabled)
        {
            this.nativeEnabled = nativeEnabled;
        }

        /** Gets the string representation of security questions. */
        public String getSecurityQuestionsAnswerString()
        {
            return securityQuestionsAnswerString;
        }

        /**
         * Holds the string form produced by the factory's SecurityQuestionsHelper. It is not
         * parsed here.
         */
        public void setSecurityQuestionsAnswerString(String securityQuestionsAnswerString)
        {
            this.securityQuestionsAnswerString = securityQuestionsAnswerString;
        }

        // **********************************
        // Implement the PrincipalAccessDTO methods
        // **********************************

        /** {@inheritDoc} */
        public String getPasswordMap()
        {
            // Returns the mapped attribute name, not its value. The name comes from DEFAULT_CORE
            // unless setCoreMap or setCoreAttributes changed it.
            return coreAttributes[6].getName();
        }

        /** {@inheritDoc} */
        public String getUserIDMap()
        {
            return coreAttributes[5].getName();
        }

        /** {@inheritDoc} */
        public String getLastNameMap()
        {
            return coreAttributes[4].getName();
        }

        /** {@inheritDoc} */
        public String getMiddleNameMap()
        {
            return coreAttributes[3].getName();
        }
        /** {@inheritDoc} */
        public String getFirstNameMap()
        {
            return coreAttributes[2].getName();
        }

        /** {@inheritDoc} */
        public String getEmailMap()
        {
            return coreAttributes[1].getName();
        }

        /** {@inheritDoc} */
        public String getCertDNMap()
        {
            return coreAttributes[0].getName();
        }
        
        /**
         * Gets the value of the core attribute.
         * 
         * @param index index of mapped core attribute
         * @return  String descriptor
         */
        public String getCoreValue(int index)
        {
           // The index must be 0 to length-1. A value that is not a String throws
           // ClassCastException.
           return (String)coreAttributes[index].getValue();
        }
        
       /**
        * Gets the IS mapped Attribute name
        * 
        * @param index index of mapped core attribute
        * @return IS mapped attribute name
        */
       public String getCoreMap(int index)
       {
          return coreAttributes[index].getName();
       }

        /**
         * Sets the IS mapped name of a core attribute.
         *
         * @param index index of mapped core attribute
         * @param aName name of the attribute
         */
        public void setCoreMap(int index, String aName)
        {
            // Renaming changes what the get*Map methods return for that slot.
            coreAttributes[index].setName(aName);
        }

        /** {@inheritDoc} */
        public void setCoreValue(int index, String value)
        {
            // Unlike the named setters, this writes only the slot and leaves the Principal field
            // stale. For example, setCoreValue(5, "x") does not change getUserID().
            coreAttributes[index].setValue(value);
        }
        
        // **********************************
        // Implement the PrincipalDataAccessDTO methods
        // **********************************

        /** Init the PrincipalDataAccessDTO. */
        private void InitPrincipalDataAccessDTO()
        {
            // A new IMSGUID is generated so that a freshly created DTO has an identity source id.
            // It is replaced when one is copied or set.
            setIdentitySource(new IMSGUID());
            // This repeats the empty extended array set by InitPrincipalAccessDTO. Extended
            // attributes start empty in both paths.
            extendedAttributes = new Attribute[0];
        }

        /** {@inheritDoc}*/
        public String getOwnerId()
        {
            // Throws NullPointerException when no security domain is set.
            return getSecurityDomain().getId();
        }

        /** {@inheritDoc} */
        public void setOwnerId(String ownerId)
        {
            // Wraps the string in a new IMSGUID. The DTO then holds the id, not a looked-up
            // domain.
            setSecurityDomain(new IMSGUID(ownerId));
        }

        /** {@inheritDoc} */
        public String getIdentitySourceId() 
        {
            GUID id = getIdentitySource();
            // A null identity source gives a null id instead of an exception.
            return id != null ? id.getId() : null;
        }

        /** Sets the identity source id. */
        public void setIdentitySourceId(String identitySourceId) 
        {
            // Always builds a new IMSGUID, even when the argument is null.
            setIdentitySource(new IMSGUID(identitySourceId));
        }

        // **********************************
        // Private methods 
        // **********************************

        /** Copy the Principal values to this.  See {@link Principal}. */
        private void copyGuts(Principal p) 
            throws InvalidArgumentException
        {
            setGuid(p.getGuid());
            setUserID(p.getUserID());
            setFirstName(p.getFirstName());
            setMiddleName(p.getMiddleName());
            setLastName(p.getLastName());
            setEmail(p.getEmail());
            setBeginDate(p.getBeginDate());
            setInactiveDate(p.getInactiveDate());
            setLastLogin(p.getLastLogin());
            setCertDN(p.getCertDN());
            setDescription(p.getDescription());
            setPassword(p.getPassword());
            setEnabled(p.isEnabled());
            setIdentitySource(p.getIdentitySource());
            setSecurityDomain(p.getSecurityDomain());
            setIdentitySourceKey(p.getIdentitySourceKey());
            setRowVersion(p.getRowVersion());
            setLastUpdatedBy(p.getLastUpdatedBy());
            setLastUpdatedOn(p.getLastUpdatedOn());
            setStartDate(p.getStartDate());
            setExpirationDate(p.getExpirationDate());
            setRegistrationFlag(p.isRegistrationFlag());
            setImpersonatableFlag(p.isImpersonatableFlag());
            setImpersonatorFlag(p.isImpersonatorFlag());
            setFailPasswordCount(p.getFailPasswordCount());
            setFailPasswordDate(p.getFailPasswordDate());
            setFailEmergencyCount(p.getFailEmergencyCount());
            setFailEmergencyDate(p.getFailEmergencyDate());
            // The answers map is stored only as a string made by the factory helper. A null helper
            // throws NullPointerException here.
            setSecurityQuestionsAnswerString
                        (securityQuestionsHelper.securityQuestionsMapToString(p.getSecurityQuestionsAnswers()));
            setSecurityQuestionsRequiredAuthn(p.getSecurityQuestionsRequiredAuthn());
            setSecurityQuestionsLocaleLanguage(p.getSecurityQuestionsLocaleLanguage());
            setSecurityQuestionsLocaleCountry(p.getSecurityQuestionsLocaleCountry());
            setSecurityQuestionsLocaleVariant(p.getSecurityQuestionsLocaleVariant());
            setChangePasswordFlag(p.isChangePasswordFlag());
            setChangePasswordDate(p.getChangePasswordDate());
            setLockoutFlag(p.isLockoutFlag());
            setEmergencyLockoutFlag(p.isEmergencyLockoutFlag());
            setExpireLockoutDate(p.getExpireLockoutDate());
            setExpireEmergencyLockoutDate(p.getExpireEmergencyLockoutDate());
            setAuthenticators(p.getAuthenticators());
            setAdministrator(p.isAdministrator());
            setExuid(p.getExuid());
            
            // The Principal's attributes are deep-copied into new Attribute objects, so later
            // changes to p's array elements do not reach this DTO. Extended attributes are not
            // copied.
            if (p.getAttributes() != null)
            {
                List list = new ArrayList(p.getAttributes().length);
                Attribute[] attributes = p.getAttributes();
                
                for (int i = 0; (null != attributes) && i < attributes.length; i++)
                {
                   // A null element in p's attribute array throws NullPointerException.
                   list.add(new Attribute(attributes[i].getName(),attributes[i].getValues()));
                }
                Attribute[] attributesArray = new Attribute[list.size()];
                setAttributes((Attribute[]) list.toArray(attributesArray));
            }
        }
    }

    // **********************************
    // Configuration methods
    // **********************************

    /** Get the security questions helper component. */
    public SecurityQuestionsHelper getSecurityQuestionsHelper()
    {
        return securityQuestionsHelper;
    }

    /** Set the security questions helper component. */
    public void setSecurityQuestionsHelper(SecurityQuestionsHelper securityQuestionsHelper)
    {
        this.securityQuestionsHelper = securityQuestionsHelper;
    }

    /** Get the DTO that is used to represent a Principal for identity source access. */
    public PrincipalAccessDTO createPrincipalAccessDTO()
    {
        // This is the same facade type as createPrincipalDataAccessDTO, so either interface view
        // can be cast to the other.
        return new PrincipalFacad();
    }
}
