package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.common.InvalidArgumentException;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;
import org.hibernate.classic.Validatable;
import org.hibernate.classic.ValidationFailure;

/**
 * Base class for Authentication Manager DAL objects that have a generated
 * GUID but no security domain. It holds the audit attributes prescribed by
 * <code>Auditable</code> and validates their lengths.
 *
 * @see DataObjectWithGeneratedGuidBase
 * @see Auditable
 */
@MappedSuperclass
public abstract class SecurityDomainlessDataObjectWithGeneratedGuid
    extends DataObjectWithGeneratedGuidBase
    implements Validatable, Auditable {

    /**
     * Timestamp of the last update to this object.
     */
    private Date lastUpdatedOn;

    /**
     * Name of the last user to update this object.
     */
    private String lastUpdatedBy;
    
    /**
     * Notes for this object.
     */
    private String notes;

    /**
     * Retrieves the value of the <code>lastUpdatedBy</code> attribute.
     * 
     * @return  the value of the attribute, which may be <code>null</code>.
     * @see     #setLastUpdatedBy
     */
    @Override
    @Basic
    @Column(length = 255)
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * Changes the value of the <code>lastUpdatedBy</code> attribute. The
     * value may be <code>null</code>, but, if it is not, it may be no longer
     * than 255 characters.
     * 
     * @param   newLastUpdatedBy    value to store in the attribute.
     * @see     #getLastUpdatedBy
     */
    @Override
    public void setLastUpdatedBy(String newLastUpdatedBy) {
        lastUpdatedBy = newLastUpdatedBy;
    }

    /**
     * Retrieves the value of the <code>lastUpdatedOn</code> attribute.
     * 
     * @return  the value of the attribute, which may be <code>null</code>.
     * @see     #setLastUpdatedOn
     */
    @Override
    @DbReader
    @Basic
    @Column(name = "LAST_UPDATED_ON")
    @Type(
        type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType"
    )
    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    /**
     * Changes the value of the <code>lastUpdatedOn</code> attribute.
     * 
     * @param   newLastUpdatedOn    value to store in the attribute.
     * @see     #getLastUpdatedOn
     */
    @Override
    public void setLastUpdatedOn(Date newLastUpdatedOn) {
        lastUpdatedOn = newLastUpdatedOn;
    }

    /**
     * Retrieves the notes regarding this {@code SecurityDomainlessDataObjectWithGeneratedGuid}. The
     * value may be <code>null</code>, but, if it is not, it may be no longer
     * than 255 characters.
     *
     * @return  the notes regarding this <code>SecurityDomainlessDataObjectWithGeneratedGuid</code>.
     * @see     #setNotes
     */
    @Override
    @Basic
    @Column(length = 255)
    public String getNotes() {
        return notes;
    }

    /**
     * Changes the notes regarding this {@code SecurityDomainlessDataObjectWithGeneratedGuid}. The
     * value may be <code>null</code>, but, if it is not, it may be no longer
     * than 255 characters.
     *
     * @param   notes  notes to store in the attribute.
     * @see     #getNotes
     */
    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Checks an Object for equality to this one by comparing the
     * attributes of (1) the superclass and (2) this class.
     * 
     * @param   object  Object to which this one should be compared.
     * @return  <code>true</code> to indicate that the objects are equal,
     *      or <code>false</code> to indicate that they are not.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SecurityDomainlessDataObjectWithGeneratedGuid)) {
            return false;
        }
        SecurityDomainlessDataObjectWithGeneratedGuid rhs = 
            (SecurityDomainlessDataObjectWithGeneratedGuid) object;
        return new EqualsBuilder()
            .appendSuper(super.equals(object))
            .append(notes, rhs.notes)
            .append(lastUpdatedBy, rhs.lastUpdatedBy)
            .append(lastUpdatedOn, rhs.lastUpdatedOn)
            .isEquals();
    }

    /**
     * Generates a hash code from the superclass hash code and the
     * attributes of this class.
     * 
     * @return  hash code of this object instance.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(401485279, 1692517685)
            .appendSuper(super.hashCode())
            .append(notes)
            .append(lastUpdatedBy)
            .append(lastUpdatedOn)
            .toHashCode();
    }

    /**
     * Formats this instance for display.
     * 
     * @return  string representing this instance.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("lastUpdatedOn", lastUpdatedOn)
            .append("notes", notes)
            .append("lastUpdatedBy", lastUpdatedBy)
            .append("naturalKey", getNaturalKey())
            .append("dataObjectType", getDataObjectType())
            .toString();
    }

    /**
     * Verifies that all attributes contain valid values. Subclasses may
     * override this method to validate additional attributes; if they do so,
     * their implementations should first call this method to allow the base
     * class to perform its validation, then add their own validation checks.
     * 
     * @throws  ValidationFailure   if any of the attributes of this instance
     *      contain invalid values.
     * @see #validateValue()
     */
    public void validate()
        throws ValidationFailure {

        try {

            validateValue();

        } catch (InvalidArgumentException iae) {

            throw new ValidationFailure(
                "A domain object field has invalid value",
                iae
            );

        }
    }

    /**
     * Check the value for the base class fields.
     * 
     * @throws InvalidArgumentException If any of the values are invalid.
     */
    protected void validateValue() throws InvalidArgumentException {
        if ( !StringUtils.isEmpty(lastUpdatedBy)
            && lastUpdatedBy.length() > 255 ) {

            throwException("lastUpdatedBy", 255);
        } else if ( !StringUtils.isEmpty(notes)
                && notes.length() > 255 ) {

            throwException("notes", 255);
        }
    }

    /**
     * Helper of "String too long" exception.
     * 
     * @param fieldName The field name.
     * @param maxLength The max length.
     * @throws InvalidArgumentException always.
     */
    protected void throwException(String fieldName, int maxLength)
        throws InvalidArgumentException {

        String exceptionMsg = new StringBuilder("Values for column ")
            .append(fieldName)
            .append(" may be no longer than ")
            .append(maxLength)
            .append(" characters.")
            .toString();
        throw new InvalidArgumentException(
            exceptionMsg,
            "ADMIN_GENERIC_STRING_TOO_LONG",
            new Object[]{ fieldName, new Integer(maxLength) }
        );
    }
}
