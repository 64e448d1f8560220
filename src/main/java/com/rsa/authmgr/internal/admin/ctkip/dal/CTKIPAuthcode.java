package com.rsa.authmgr.internal.admin.ctkip.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

@Entity
@Table(name = "AM_CTKIP_AUTHCODE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@NamedQueries( {
        @NamedQuery( name = "get.by.tokenSerialNum", query = "from CTKIPAuthcode as ctkipAuthcode where ctkipAuthcode.tokenSerialNum =:tokenSerialNum" ), //$NON-NLS-1$ //$NON-NLS-2$
        @NamedQuery( name = "get.by.tokenID", query = "from CTKIPAuthcode as ctkipAuthcode where ctkipAuthcode.tokenID = :tokenID" ) } )
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class CTKIPAuthcode extends DataObjectWithGeneratedGuid
    implements DataObject
{
    private GUID             principalId;
    private int              tokenType;
    private String           tokenSubtype;
    private GUID             tokenID;
    private String           tokenSerialNum;
    private String           authCode;
    private boolean          tokenAssigned;
    private boolean          tokenEnabled;
    private boolean          groupAuthcode;
    private Date             activationCodeExpiresOn;
    // when non-zero, building domain object details flips the shared Token flag
    public static int        toggleMode;

    @Basic
    @Column(length = 8)
    public int getTokenType()
    {
        return this.tokenType;
    }

    public void setTokenType( int p_type )
    {
        this.tokenType = p_type;
    }

    @Basic
    @Column(length = 64)
    public String getTokenSubtype()
    {
        return this.tokenSubtype;
    }

    public void setTokenSubtype( String p_subtype )
    {
        this.tokenSubtype = p_subtype;
    }

    @Basic
    @Column(length = 32)
    @Type(type = "imsGuidType")
    public GUID getPrincipalId()
    {
        return this.principalId;
    }

    public void setPrincipalId( GUID p_accountId )
    {
        this.principalId = p_accountId;
    }

    @Basic
    @Column(name = "TOKEN_ID", length = 32)
    @Type(type = "imsGuidType")
    public GUID getTokenID()
    {
        return this.tokenID;
    }

    public void setTokenID( GUID p_tokenId )
    {
        this.tokenID = p_tokenId;
    }

    @Basic
    @Column(name = "TOKEN_SERIAL_NUM", unique = true, nullable = false, length = 12)
    public String getTokenSerialNum()
    {
        return this.tokenSerialNum;
    }

    public void setTokenSerialNum( String p_tokenSerialNum )
    {
        this.tokenSerialNum = p_tokenSerialNum;
    }

    @Basic
    @Column(name = "IS_TOKEN_ASSIGNED")
    public boolean isTokenAssigned()
    {
        return this.tokenAssigned;
    }

    public void setTokenAssigned( boolean p_tokenAssigned )
    {
        this.tokenAssigned = p_tokenAssigned;
    }

    @Basic
    @Column(name = "IS_TOKEN_ENABLED")
    public boolean isTokenEnabled()
    {
        return this.tokenEnabled;
    }

    public void setTokenEnabled( boolean p_tokenEnabled )
    {
        this.tokenEnabled = p_tokenEnabled;
    }

    @Basic
    @Column(name = "IS_GROUP_AUTHCODE")
    public boolean isGroupAuthcode()
    {
        return this.groupAuthcode;
    }

    public void setGroupAuthcode( boolean p_groupAuthcode )
    {
        this.groupAuthcode = p_groupAuthcode;
    }

    @Basic
    @Column(unique = true, nullable = false, length = 1000)
    public String getAuthCode()
    {
        return this.authCode;
    }

    public void setAuthCode( String p_authCode )
    {
        this.authCode = p_authCode;
    }

    /**
     * @return the activation code expiry date
     */
    @Basic
    @Column(name="AUTH_CODE_EXPIRES_ON")
    @Type(type = "com.rsa.authmgr.internal.common.dal."
        + "hibernate.type.TimeStampMapType")
    @DbReader
    public Date getActivationCodeExpiresOn() {
      return activationCodeExpiresOn;
    }

    /**
     * @param p_expireOn the activation code expiry date to set
     */
    public void setActivationCodeExpiresOn(Date p_expireOn) {
      this.activationCodeExpiresOn = p_expireOn;
    }

    @Override
    @Transient
    public String getNaturalKey()
    {
        return getTokenSerialNum();
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        return null;
    }

    @Transient
    public DomainObjectDetails getDomainObjectDetails()
    {
        int mode = CTKIPAuthcode.toggleMode;
        DomainObjectDetails details = new SimpleDomainObjectDetails( AMDomainObjectType.CTKIP_AUTHCODE, getNaturalKey(),
                                                                    getId(), getSecurityDomainId() );
        if ( mode != 0 )
        {
            Token.toggleFlag = !Token.toggleFlag;
        }
        return details;
    }
}
