package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.TimeFormatException;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.LifetimeType;
import com.rsa.riat.xml.ws.security.utility.impl.bindings.AttributedDateTime;
import com.sun.istack.NotNull;

import java.util.Date;

/**
 * This class represents the Lifetime element of a RequestSecurityToken.
 */
public class LifetimeImpl extends LifetimeType implements Lifetime {

    /**
     * WSTrust Element factory.
     */
    private static final WSTrustElementFactory trustFactory = 
                                WSTrustElementFactory.getInstance();
    
    /**
     * Represents the created time.
     */
    private String created;

    /**
     * Represents the expiry time.
     */
    private String expires;

    /**
     * Default constructor
     */
    public LifetimeImpl() {
    }

    /**
     * Parameterized constructor
     * 
     * @param created
     *            the creation time.
     * @param expires
     *            the expiry time.
     * @throws TimeFormatException 
     */
    public LifetimeImpl(String created, String expires) throws TimeFormatException {

        // A null argument leaves that bound unset, so passing two nulls gives an empty lifetime.
        if (created != null) {
            this.setCreatedTime(created);
        }

        if (expires != null) {
            this.setExpiresTime(expires);
        }

    }

    /**
     * 
     * Parameterized Constructor
     * 
     * @param ltType
     *            - the JAXB {@link LifetimeType} instance.
     * @throws TimeFormatException 
     */
    public LifetimeImpl(@NotNull LifetimeType ltType) throws TimeFormatException {

        // A missing Created or Expires element leaves that time unset.
        AttributedDateTime createdTime = ltType.getCreated();
        if (createdTime != null) {
            this.setCreatedTime(createdTime.getValue());
        }

        AttributedDateTime expirestime = ltType.getExpires();
        if (expirestime != null) {
            this.setExpiresTime(expirestime.getValue());
        }
    }

    public String getCreatedTime() {
        return created;
    }

    /**
     * Set the created time.
     * 
     * @param created
     *            - String representing the creation time of the token. The
     *            format of the String should correspond to UTC format and
     *            should be of the form YYYY-MM-DDTHH:mm:ss.sssZ or its
     *            equivalent
     * @throws TimeFormatException 
     *             can be thrown if the string is invalid.
     */
    public void setCreatedTime(String created) throws TimeFormatException {

        // The string is parsed and then reformatted, so the stored value is the factory's
        // normalized form and may differ from the argument. A parse failure throws before anything
        // is changed.
        Date createDate = trustFactory.parseAndCreateDate(created);
        created = trustFactory.createFormattedDateString(createDate);
        
        AttributedDateTime createdTime = new AttributedDateTime();
        createdTime.setValue(created);
        this.setCreated(createdTime);
        // The field and the JAXB element hold the same normalized string.
        this.created = created;
    }

    public String getExpiresTime() {
        return expires;
    }

    /**
     * Set the expires time.
     * 
     * @param expires
     *            - The new expires time as a String. The format of the String
     *            should correspond to UTC format and should be of the form
     *            YYYY-MM-DDTHH:mm:ss.sssZ or its equivalent.
     * @throws TimeFormatException 
     *             - If the string cannot be parsed.
     */
    public void setExpiresTime(String expires) throws TimeFormatException {

        // Same normalization as for the created time. The two times are set independently, and
        // nothing here compares them.
        Date expiresDate = trustFactory.parseAndCreateDate(expires);
        expires = trustFactory.createFormattedDateString(expiresDate);
        
        AttributedDateTime expiresTime = new AttributedDateTime();
        expiresTime.setValue(expires);
        this.setExpires(expiresTime);
        // The field and the JAXB element hold the same normalized string.
        this.expires = expires;
    }
}
