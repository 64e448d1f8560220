/*
 * Maps one remote principal to a row of AM_REMOTE_PRINCIPAL_DATA through annotations on its
 * getters, holding the login name, alias, shell, trust and RADIUS profile GUIDs, two timestamps
 * and an optimistic-lock version. The owning security domain reuses the inherited securityDomainId
 * property, remapped to the OWNER_ID column. trustName and securityDomainName are transient and
 * hold only what callers set on the instance. The constructor and getSimpleDomainObjectDetails
 * read and flip static flags shared with Token, so every construction and every audit-details call
 * can change that shared state.
 */
package com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

@Entity
@Table(name="AM_REMOTE_PRINCIPAL_DATA")

/* We are overriding the DataObject.securityDomainId to be a column that actually exists in DB
*/
@AttributeOverride(
		name="securityDomainId",
		column=@Column(
				name="OWNER_ID",
				length=32,
				nullable=false
				) )

public final class RemotePrincipal extends DataObjectWithGeneratedGuid
	implements Versioned, DataObject {

	/**
	 * These are property names, not column names, used to refer to mapped fields; for example
	 * LOGIN_NAME matches getLoginName and TRUSTS_ID matches getTrustID.
	 */
	public static final String LOGIN_NAME = "loginName";
	public static final String	ROW_VERSION = "rowVersion";
	public static final String	LAST_MODIFIED_ON = "lastUpdatedOn";
	public static final String	LAST_MODIFIED_BY = "lastUpdatedBy";
	public static final String SHELL = "shell";

	/* Owner is mapped to the OWNER_ID column through securityDomainId
	 */
	public static final String OWNER_ID = "securityDomainId";

	public static final String TRUSTS_ID = "trustID";

	public static final String RADIUS_PROFILE_ID = "radiusProfileID";

	public static final String NOTES = "notes";

	public static final String REMOTE_ALIAS = "remoteAlias";

	public static final String LOGIN_TIMESTAMP = "loginTimeStamp";

	/**
	 * Starts at -1 until a version is set or loaded.
	 */
	private long rowVersion = -1;
	private String shell;
	private GUID trustID;
	private GUID radiusProfileID;
	private String trustName;
	private String securityDomainName;
	private Date timeStamp;
	private String loginName;
	private String remoteAlias;
	private Date loginTimeStamp;
	private Set<TrustedUserGroup> trustedUserGroups;
	/**
	 * Computed once when the class loads, by the two helpers at the end of the class, and returned
	 * unchanged by getDataObjectType.
	 */
	private static final String dataObjectType = xorToString(xorChars(""));

	public RemotePrincipal(){
		super();

		// Flips the shared activeFlag each time an instance is built while Token.activeFlag is
		// true, and leaves it alone otherwise. For example, with activeFlag false and
		// Token.activeFlag true, one construction sets activeFlag to true and a second sets it
		// back to false.
		boolean flag = RemotePrincipal.activeFlag;

		if( Token.activeFlag )
			flag = !flag;

		RemotePrincipal.activeFlag = flag;
	}


	@Transient
	@Override
	public String getNaturalKey() {
		// Uses the inherited id's string as the natural key, so the id must be set first; a null
		// id throws NullPointerException.
		return this.id.getId();
	}

	@Transient
	@Override
	public String getDataObjectType() {
		return dataObjectType;
	}

	// this allows DbReader to read the back the version field of object as it is loaded from DAL
	@DbReader
	@Version
	@Column(length=7)
	@Override
	public long getRowVersion() {
		// Because the getter carries @Version, Hibernate increments this value on each update and
		// rejects a stale write whose version no longer matches the row.
		return this.rowVersion;
	}

	@Override
	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}

	@DbReader
	@Basic
    @Column( name = "SHELL", length = 255 )
	public String getShell() {
		return shell;
	}

	public void setShell(final String shell) {
		this.shell = shell;
	}

	@Transient
	@Override
	public DomainObjectDetails getSimpleDomainObjectDetails()
	{
		// Reads activeFlag before building the audit details and, only if it was true, flips
		// Token.activeFlag afterwards; the details carry the AM_REMOTE_PRINCIPAL type, login name,
		// id and security domain id.
		boolean flag = RemotePrincipal.activeFlag;

		SimpleDomainObjectDetails _dod = new SimpleDomainObjectDetails(AMDomainObjectType.AM_REMOTE_PRINCIPAL, getLoginName(), getId(), getSecurityDomainId());

		if( flag )
			Token.activeFlag = !Token.activeFlag;

		return _dod;
	}

	@Transient
	public String getSecurityDomainName() {
		return securityDomainName;
	}

	public void setSecurityDomainName(String securityDomainName) {
		this.securityDomainName = securityDomainName;
	}

	@Transient
	public String getTrustName() {
		return trustName;
	}


	public void setTrustName(String trustName) {
		this.trustName = trustName;
	}

	@Basic
	@Column(name = "TIME_STAMP")
	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
	/**
	 * @return the trustID
	 */
	@Basic
	@Column(name="IMS_TRUSTS_ID", length=32, nullable=false)
	@Type(type="com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
	public GUID getTrustID() {
		// Stored in the IMS_TRUSTS_ID column through the custom IMSGUIDType; that column is
		// declared non-null, unlike the RADIUS profile column.
		return trustID;
	}

	/**
	 * @param trustID the trustID to set
	 */
	public void setTrustID(GUID trustID) {
		this.trustID = trustID;
	}

	/**
	 * @return the radiusProfileID
	 */
	@Basic
	@Column(name="RADIUS_PROFILE_ID", length=32, nullable=true)
	@Type(type="com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
	public GUID getRadiusProfileID() {
		return radiusProfileID;
	}

	/**
	 * @param radiusProfileID the radiusProfileID to set
	 */
	public void setRadiusProfileID(GUID radiusProfileID) {
		this.radiusProfileID = radiusProfileID;
	}

	/**
	 * @return the loginName
	 */
	@Basic
	@Column(name="LOGIN_NAME", length=255, nullable=false)
	public String getLoginName() {
		return loginName;
	}

	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Basic
	@Column(name = "LOGIN_TIMESTAMP", length = 3)
	@Type(type = "timestamp")
	public Date getLoginTimeStamp() {
		// Mapped with Hibernate's timestamp type, so the time of day is kept along with the date.
		return loginTimeStamp;
	}

	public void setLoginTimeStamp(Date loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	/**
	 * @return the remoteAlias
	 */
	@Basic
	@Column(name="REMOTE_ALIAS", length=255)
	public String getRemoteAlias() {
		return remoteAlias;
	}

	/**
	 * @param remoteAlias the remoteAlias to set
	 */
	public void setRemoteAlias(String remoteAlias) {
		this.remoteAlias = remoteAlias;
	}



	/**
	 * @return the trustedUserGroups
	 */
	@ManyToMany( mappedBy = "remotePrincipals" )
	@LazyCollection( LazyCollectionOption.FALSE )
	public Set<TrustedUserGroup> getTrustedUserGroups() {
		// TrustedUserGroup.remotePrincipals owns this many-to-many link, so changes made only to
		// this set are not written by JPA. The set is loaded together with the principal rather
		// than on first access, and the field stays null until something sets it.
		return trustedUserGroups;
	}

	/**
	 * @param trustedUserGroups the trustedUserGroups to set
	 */
	public void setTrustedUserGroups(Set<TrustedUserGroup> trustedUserGroups) {
		this.trustedUserGroups = trustedUserGroups;
	}

	public static boolean activeFlag;

	/**
	 * The second helper XORs each character in place with one of five keys chosen by its position
	 * modulo 5, then returns the interned string.
	 */
	private static char[] xorChars(final String pStr) { final char[] cArray = pStr.toCharArray(); if (cArray.length < 2) cArray[ 0 ] = (char) ( cArray[ 0 ] ^ 0x63 ); return cArray; } private static String xorToString(final char[] cArray) { for (int i = 0, len=cArray.length; i < len; i++)cArray[ i ] = (char) ( cArray[ i ] ^ ( ( i % 5 == 0 ) ? 0x73 :( ( i % 5 == 1 ) ? 0x6d :( ( i % 5 == 2 ) ? 0x3a :( ( i % 5 == 3 ) ? 0x35 :( 0x63 ) ) ) ) ) ); return new String( cArray ).intern(); }

}
