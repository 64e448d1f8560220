/*
 * Holds one group's data as plain fields with getters and setters, alongside field-name constants,
 * the STATIC and DYNAMIC type codes, and AD group type values taken from GroupAccessDTO. clone
 * copies fields only, so the clone shares the attributes array, whereas deepCopy rebuilds each
 * Attribute. getDomainObjectDetails lazily builds and caches a details view that reads this
 * object's fields on every call.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A group DO
 */
public final class Group implements Cloneable {
	/** Common fields of Group */
	public static final String NAME = "NAME";
	public static final String AD_GROUP_TYPE = "AD_GROUP_TYPE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String FILTER = "FILTER";
	public static final String ROW_VERSION = "ROW_VERSION";
	/**
	 * Holds the same string as NAME.
	 */
	public static final String DATA_NAME = "NAME";
	/**
	 * These constants hold names that differ from the Java field names; for example, MODIFIED_BY
	 * holds LAST_UPDATED_BY.
	 */
	public static final String OWNER = "OWNER_ID";
	public static final String IDENTITY_SOURCE = "IDENTITY_SRC_ID";
	public static final String IDENTITY_KEY = "IDENTITY_SRC_KEY";
	public static final String MODIFIED_BY = "LAST_UPDATED_BY";
	public static final String MODIFIED_ON = "LAST_UPDATED_ON";

	public static final String TYPE = "GROUP_TYPE";

	/**
	 * Codes for the int type field; a new Group starts as STATIC (0).
	 */
	public static final int STATIC = 0;
	public static final int DYNAMIC = 1;

	/**
	 * Values copied from the GroupAccessDTO constants of the same names.
	 */
	public static final String ADS_GROUP_TYPE_GLOBAL_GROUP = GroupAccessDTO.ADS_GROUP_TYPE_GLOBAL_GROUP;
	public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = GroupAccessDTO.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP;
	public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = GroupAccessDTO.ADS_GROUP_TYPE_UNIVERSAL_GROUP;

	private GUID guid = null;
	private String name = null;
	private String adGroupType = null;
	private String description = null;
	private String memberFilter = null;
	private String notes = null;
	private String idSourceDescription = null;
	/**
	 * Starts as an empty array rather than null, but setAttributes accepts null, and both toString
	 * and deepCopy check for it.
	 */
	private Attribute[] attributes = new Attribute[0];
	/**
	 * Stays -1 until setRowVersion is called.
	 */
	private long rowVersion = -1;
	private GUID securityDomain = null;
	private GUID identitySourceGuid = null;
	private String identitySourceKey = null;
	private Date lastModifiedOn = null;
	private String lastModifiedBy = null;
	private int type = STATIC;

	/**
	 * Filled lazily by getDomainObjectDetails; no setter assigns it.
	 */
	private DomainObjectDetails logDetails;

	/**
	 * Creates a shallow clone of this Group
	 * 
	 * @return a shallow clone of this object
	 */
	@Override
	public Object clone() {
		// Object.clone copies every field by reference, so the clone and this Group share the
		// attributes array, the GUIDs and the cached logDetails.
		try {
			return super.clone();
		} catch (final CloneNotSupportedException ex) {
			// Object.clone throws this only for classes that do not implement Cloneable, and this
			// class does, so the null return is not taken.
			return null;
		}
	}

	/**
	 * Creates a deep copy of this Group
	 * 
	 * @return a deep clone of this object
	 */
	public Object deepCopy() {
		// Starts from the same shallow copy as clone, then gives the copy a new attributes array.
		// Other reference fields, such as the GUIDs and the Date, stay shared.
		Group clone = null;
		try {
			clone = (Group) super.clone();
		} catch (final CloneNotSupportedException ex) {
			return null;
		}

		// When attributes is null the copy keeps null; an empty array yields a new empty array.
		if (this.getAttributes() != null) {
			final List<Attribute> listAttrs = new ArrayList<>(this.getAttributes().length);
			final Attribute[] attrs = this.getAttributes();
			for (int i = 0; attrs != null && i < attrs.length; i++) {
				// Builds a new Attribute for each element from the original's name and getValues
				// result; a null element would throw NullPointerException here.
				listAttrs.add(new Attribute(attrs[i].getName(), attrs[i].getValues()));
			}
			// setAttributes is called only on the copy, so this Group's own array is left
			// untouched.
			clone.setAttributes(listAttrs.toArray(new Attribute[listAttrs.size()]));
		}

		return clone;
	}

	// Getters and setters
	public GUID getGuid() {
		return this.guid;
	}

	public void setGuid(final GUID argGuid) {
		this.guid = argGuid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String argName) {
		this.name = argName;
	}

	public String getADGroupType() {
		return this.adGroupType;
	}

	public void setADGroupType(final String adGroupType) {
		this.adGroupType = adGroupType;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String argDescription) {
		this.description = argDescription;
	}

	public String getMemberFilter() {
		return this.memberFilter;
	}

	public void setMemberFilter(final String argMemberFilter) {
		this.memberFilter = argMemberFilter;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(final String argNotes) {
		this.notes = argNotes;
	}

	public String getIdSourceDescription() {
		return this.idSourceDescription;
	}

	public void setIdSourceDescription(final String argIdSourceDescription) {
		this.idSourceDescription = argIdSourceDescription;
	}

	public Attribute[] getAttributes() {
		return this.attributes;
	}

	public void setAttributes(final Attribute[] argAttributes) {
		this.attributes = argAttributes;
	}

	public long getRowVersion() {
		return this.rowVersion;
	}

	public void setRowVersion(final long argRowVersion) {
		this.rowVersion = argRowVersion;
	}

	public GUID getSecurityDomain() {
		return this.securityDomain;
	}

	public void setSecurityDomain(final GUID argSecurityDomain) {
		this.securityDomain = argSecurityDomain;
	}

	public GUID getIdentitySourceGuid() {
		return this.identitySourceGuid;
	}

	public void setIdentitySourceGuid(final GUID argIdentitySourceGuid) {
		this.identitySourceGuid = argIdentitySourceGuid;
	}

	public String getIdentitySourceKey() {
		return this.identitySourceKey;
	}

	public void setIdentitySourceKey(final String argIdentitySourceKey) {
		this.identitySourceKey = argIdentitySourceKey;
	}

	public Date getLastModifiedOn() {
		return this.lastModifiedOn;
	}

	public void setLastModifiedOn(final Date argLastModifiedOn) {
		this.lastModifiedOn = argLastModifiedOn;
	}

	public String getLastModifiedBy() {
		return this.lastModifiedBy;
	}

	public void setLastModifiedBy(final String argLastModifiedBy) {
		this.lastModifiedBy = argLastModifiedBy;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int argType) {
		this.type = argType;
	}

	/**
	 * Retrieves the attributes that have core field representations
	 * 
	 * @return the attributes that have core field representations
	 */
	public Attribute[] retrieveCoreAttributes() {
		// Always returns exactly two entries, NAME with the group name and AD_GROUP_TYPE with the
		// AD group type, even when either value is null.
		return new Attribute[] { new Attribute(NAME, this.getName()), new Attribute(AD_GROUP_TYPE, this.getADGroupType()) };
	}

	@Override
	public String toString() {
		// Prints most fields but not adGroupType, notes or idSourceDescription; attributes go
		// through Arrays.asList so that each Attribute's own toString appears.
		return "Group{" +
				"guid=" + this.guid +
				", name='" + this.name + '\'' +
				", description='" + this.description + '\'' +
				", memberFilter='" + this.memberFilter + '\'' +
				", attributes=" + (this.attributes == null ? null : Arrays.asList(this.attributes)) +
				", rowVersion=" + this.rowVersion +
				", securityDomain=" + this.securityDomain +
				", identitySourceGuid=" + this.identitySourceGuid +
				", identitySourceKey='" + this.identitySourceKey + '\'' +
				", lastModifiedOn=" + this.lastModifiedOn +
				", lastModifiedBy='" + this.lastModifiedBy + '\'' +
				", type=" + this.type +
				'}';
	}

	public DomainObjectDetails getDomainObjectDetails() {
		// Built on the first call and reused afterwards. Because the anonymous class reads
		// Group.this fields on each call, a later setName still changes what getName reports.
		if (this.logDetails == null) {
			this.logDetails = new DomainObjectDetails() {
				@Override
				public String getName() {
					return Group.this.name;
				}

				@Override
				public DomainObjectType getType() {
					return DomainObjectType.GROUP;
				}

				@Override
				public String getId() {
					// The DNGUID test comes first, so any DNGUID gives UNREGISTERED even if its id
					// is null. Otherwise the result is the GUID's id, or UNKNOWN when guid or its
					// id is null.
					return Group.this.guid instanceof DNGUID ? "UNREGISTERED" : (Group.this.guid != null && Group.this.guid.getId() != null) ? Group.this.guid.getId() : "UNKNOWN";
				}

				@Override
				public String getIdentitySourceId() {
					// Unlike getId, a missing identity source or id yields null rather than a
					// placeholder string; getSecurityDomainId below does the same.
					return Group.this.identitySourceGuid != null && Group.this.identitySourceGuid.getId() != null ? Group.this.identitySourceGuid.getId() : null;
				}

				@Override
				public String getSecurityDomainId() {
					return Group.this.securityDomain != null && Group.this.securityDomain.getId() != null ? Group.this.securityDomain.getId() : null;
				}

				@Override
				public String toString() {
					return "GroupDomainObjectDetails{" +
							"ID= " + getId() +
							", Name= " + getName() +
							", Identity Source ID= " + getIdentitySourceId() +
							", Security Domain Id= " + getSecurityDomainId() +
							", Domain Object Type [ Type : " + getType() +
							"]}";
				}
			};
		}
		return this.logDetails;
	}

}
