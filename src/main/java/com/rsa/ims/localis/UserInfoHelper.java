/*
 * Turns a native user record, read through JNA structure fields, into an immutable, serializable
 * Java value, or builds the same value directly from plain arguments. The native constructor
 * copies each wide string out of native memory, turns second-based times into Date objects and
 * splits a flag word into enabled and lockout booleans. Getters expose each field under an
 * attribute name given by an annotation. Equality, hashing and the text form all use the same
 * fields and leave out the last-login date.
 */
package com.rsa.ims.localis;

import com.rsa.common.GUID;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.localis.jna.UserInfo;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class UserInfoHelper  implements Serializable
{
    private static final long serialVersionUID = 1L;
	
	private final String userID;
    private final GUID guid;
    private final String description;
    private final String email;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    
    private final Date nativeExpirationDate;
    private final Date nativeLastLoginDate;
    
    private final boolean nativeEnabled;
    private final boolean nativeLockout;
    
    public UserInfoHelper(UserInfo userInfo)
    {
        // Reads a wide-character string from offset zero of the ID pointer. Unlike the optional
        // text fields below, ID has no null check, so the native record must carry it.
        this.guid = new LISGUID(
                userInfo.ID.getPointer().getString( 0, true ) );
        // native times are in seconds; zero or less means not set
        if ( userInfo.acctExpiresTime.longValue() > 0 )
            this.nativeExpirationDate = 
                new Date( userInfo.acctExpiresTime.longValue() * 1000 );
        else
            this.nativeExpirationDate = null;
        
        if ( userInfo.lastLoginTime.longValue() > 0 )
            this.nativeLastLoginDate = 
                new Date( userInfo.lastLoginTime.longValue() * 1000 );
        else
            this.nativeLastLoginDate = null;

        // Only bits 1, 2 and 4 are tested below, so any other set bit affects neither flag.
        int flags = userInfo.flags.intValue();
        
        // bit 2 marks a disabled account; bits 1 and 4 mark a lockout
        this.nativeEnabled = (flags & 2) == 0;
        // With flags 4, enabled is true and lockout is true. With flags 2, enabled is false and
        // lockout is false. With flags 0, the account is enabled and not locked.
        this.nativeLockout = (flags & 5) != 0;
        
        // Each optional text field becomes null when its native reference is null. Otherwise it is
        // a wide string read from the start of the referenced memory.
        if ( userInfo.description != null )
            this.description = userInfo.description.getPointer().getString( 0,  true );
        else
            this.description = null;
        
        if ( userInfo.email != null )
            this.email = userInfo.email.getPointer().getString( 0,  true );
        else
            this.email = null;
        
        if ( userInfo.firstName != null )
            this.firstName = userInfo.firstName.getPointer().getString( 0,  true );
        else
            this.firstName = null;
        
        if ( userInfo.lastName != null )
            this.lastName = userInfo.lastName.getPointer().getString( 0,  true );
        else
            this.lastName = null;
        
        if ( userInfo.middleName != null )
            this.middleName = userInfo.middleName.getPointer().getString( 0,  true );
        else
            this.middleName = null;
        
        // The login name comes from the native name field, so userID can be null even though the
        // GUID is required.
        if ( userInfo.name != null )
            this.userID = userInfo.name.getPointer().getString( 0,  true );
        else
            this.userID = null;
    }

    /**
     * Stores every argument exactly as given with no checks, so any field, including the GUID and
     * both dates, may be null.
     */
    public UserInfoHelper( 
            final String userID, 
            final GUID guid,
            final String description,
            final String email,
            final String firstName,
            final String middleName,
            final String lastName,
            final Date nativeExpirationDate,
            final Date nativeLastLoginDate,
            final boolean nativeEnabled,
            final boolean nativeLockout )
    {
        this.userID = userID;
        this.guid = guid;
        this.description = description;
        this.email = email;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.nativeExpirationDate = nativeExpirationDate;
        this.nativeLastLoginDate = nativeLastLoginDate;
        this.nativeEnabled = nativeEnabled;
        this.nativeLockout = nativeLockout;
    }
    
    /**
     * Each getter returns its stored field unchanged, and the annotation pairs it with the
     * attribute name shown.
     */
    @AttributeNameMapping(name="LOGINUID")
    public String getUserID()
    {
        return userID;
    }

    @AttributeNameMapping(name="ID")
    public GUID getGuid()
    {
        return guid;
    }

    @AttributeNameMapping(name="PRINCIPAL_IS_DESCRIPTION")
    public String getDescription()
    {
        return description;
    }

    @AttributeNameMapping(name="EMAIL")
    public String getEmail()
    {
        return email;
    }

    @AttributeNameMapping(name="FIRST_NAME")
    public String getFirstName()
    {
        return firstName;
    }

    @AttributeNameMapping(name="MIDDLE_NAME")
    public String getMiddleName()
    {
        return middleName;
    }

    @AttributeNameMapping(name="LAST_NAME")
    public String getLastName()
    {
        return lastName;
    }

    @AttributeNameMapping(name="EXPIRATION_DATE")
    public Date getNativeExpirationDate()
    {
        return nativeExpirationDate;
    }

    @AttributeNameMapping(name="LOGIN_DATE")
    public Date getNativeLastLoginDate()
    {
        return nativeLastLoginDate;
    }

    @AttributeNameMapping(name="ENABLE_FLAG")
    public boolean isNativeEnabled()
    {
        return nativeEnabled;
    }

    @AttributeNameMapping(name="LOCKOUT_FLAG")
    public boolean isNativeLockout()
    {
        return nativeLockout;
    }
    
    public String toString()
    {
        // SHORT_PREFIX_STYLE starts the text with the unqualified class name, and the last-login
        // date is not included in the output.
        final ToStringBuilder tsb = new ToStringBuilder( this, ToStringStyle.SHORT_PREFIX_STYLE );
        tsb.append( "userID", userID ).append( "guid", guid );
        tsb.append( "firstName", firstName ).append( "middleName", middleName ).append( "lastName", lastName );
        tsb.append( "email", email ).append( "description", description );
        tsb.append( "nativeExpirationDate", nativeExpirationDate );
        tsb.append( "nativeEnabled", nativeEnabled );
        tsb.append( "nativeLockout", nativeLockout );

        return tsb.toString();
    }
    
    public int hashCode
    ()
    {
        // HashCodeBuilder requires both seeds to be odd. Changing them changes every hash value
        // but not which objects are equal.
        final HashCodeBuilder hcb = new HashCodeBuilder( 2435719, 439651 );
        // Fields are appended in the same order and set as in equals, so equal objects always hash
        // alike. The last-login date is left out of both.
        hcb.append( guid ).append( userID ); 
        hcb.append( firstName ).append( middleName ).append( lastName );
        hcb.append( email ).append( description);
        hcb.append( nativeExpirationDate ).append( nativeEnabled ).append( nativeLockout );
        
        return hcb.toHashCode();
    }
    
    public boolean equals( 
            final Object obj )
    {
        if ( this == obj )
            return true;
        
        // The instanceof test also rejects null, and it lets an instance of a subclass compare
        // equal to this one.
        if ( !( obj instanceof UserInfoHelper ) )
            return false;
        
        final UserInfoHelper rhs = (UserInfoHelper) obj;
        final EqualsBuilder eb = new EqualsBuilder();
        
        eb.append( guid, rhs.guid ).append( userID, rhs.userID );
        eb.append( firstName, rhs.firstName ).append( middleName, rhs.middleName ).append( lastName, rhs.lastName );
        eb.append( email, rhs.email ).append( description, rhs.description);
        // Dates are compared with Date.equals, so two expiration dates match only when they fall
        // on the same millisecond, and two nulls match.
        eb.append( nativeExpirationDate, rhs.nativeExpirationDate );        
        eb.append( nativeEnabled, rhs.nativeEnabled ).append( nativeLockout, rhs.nativeLockout );
        
        return eb.isEquals();
    }

}
