/*
 * Maps one row of AM_TOKEN_OOB per token id, holding the token's runtime state: last login time,
 * first-login flag, remaining event counter and last-update time. Two values, the current event
 * counter and the offset, live inside security blocks stored in the SB_6 and SB_2 columns. Callers
 * read and write them as ints through transient accessors that delegate to the blocks. Hibernate
 * reads and writes the blocks themselves through protected or private accessors. compareTo, equals
 * and toString cover every field. hashCode skips only lastUpdatedDtm.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectBase;
import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "AM_TOKEN_OOB")
public class TokenRuntime extends DataObjectBase implements Comparable<Object>, Serializable {
    private static final long serialVersionUID = -435689289023904L;

    public static final String TOKEN_RUNTIME_NAME = "tokenRuntime";
    /**
     * These strings equal the bean property names of getLastLoginDate and
     * getEventTokenRemainingCounter, so they can name those properties wherever a property path is
     * needed.
     */
    public static final String LAST_LOGIN_DATE = "lastLoginDate";
    public static final String EVENT_REMAINING_COUNTER = "eventTokenRemainingCounter";

    /**
     * Stays null until a login is recorded; the column is nullable, so an unsaved null is stored
     * as NULL.
     */
    private Date lastLoginDate = null;

    /**
     * Created up front so the int counter accessors work on a new, unsaved entity; loading
     * replaces it through the protected setter.
     */
    private EventTokenCounterSecurityBlock currentCounterSecurityBlock = new EventTokenCounterSecurityBlock();

    /**
     * Created up front so getOffset and setOffset work before the entity is ever loaded or saved.
     */
    private TokenOffsetSecurityBlock offsetSecurityBlock = new TokenOffsetSecurityBlock();

    /**
     * A new runtime starts as a first login until the flag is cleared.
     */
    private boolean firstLogin = true;

    private int eventTokenRemainingCounter = -500000;

    /**
     * Primary key, mapped to AM_TOKEN_ID through the GUID custom type, so a token id can have at
     * most one runtime row.
     */
    private GUID id;
    /**
     * Set to construction time, then overwritten by the stored value when the entity is loaded.
     */
    private Date lastUpdatedDtm = new Date();


    //  --------------------------------------------------------------
    //  -------------- the getters and setters ------------------------
    //  --------------------------------------------------------------

    /**
     * Retrieve the unique identifier for this TokenRuntime
     *
     * @return The unique identifier for this TokenRuntime
     */
    @Override
    @Id
    @Column(name = "AM_TOKEN_ID", length = 32, nullable = false)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getId() {
        return id;
    }

    /**
     * Set the unique identifier for this TokenRuntime
     *
     * @param id The unique identifier for this TokenRuntime
     */
    @Override
    public void setId(GUID id) {
        this.id = id;
    }

    /**
     * Retrieve the LAST_LOGIN_DATE
     * @return LAST_LOGIN_DATE value
     */
    @DbReader
    @Basic
    @Column(name = "LAST_LOGIN_DATE", nullable = true)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * Set the LAST_LOGIN_DATE
     * @param date value
     */
    public void setLastLoginDate(Date date) {
        this.lastLoginDate = date;
    }

    /**
     * Retrieve the EventTokenCounter security block
     *
     * @return The EventTokenCounter
     */
    @Basic
    @Column(name = "SB_6", length = 400, nullable = false)
    @Type(type = "com.rsa.authmgr.internal.admin.tokenmgt.dal.EventTokenCounterSecurityBlockType")
    protected EventTokenCounterSecurityBlock getEventTokenCounterSecurityBlock() {
        // SB_6 is not nullable, so this block must be non-null whenever the entity is saved.
        return this.currentCounterSecurityBlock;
    }

    /**
     * Set the EventTokenCounter security block
     *
     * @param currentCounterSecurityBlock The EventTokenCounter security block
     */
    protected void setEventTokenCounterSecurityBlock(EventTokenCounterSecurityBlock currentCounterSecurityBlock) {
        this.currentCounterSecurityBlock = currentCounterSecurityBlock;
    }

    /**
     * Retrieve the eventTokenCurrentCounter.
     *
     * @return The eventTokenCurrentCounter
     */
    @Transient
    @DbReader(isSecurityBlock = true)
    public int getEventTokenCurrentCounter() {
        // @Transient keeps this from being mapped as its own column; the value is read out of the
        // block that Hibernate loaded from SB_6.
        return currentCounterSecurityBlock.getCurrentCounter();
    }

    /**
     * Set the eventTokenCurrentCounter
     *
     * @param currentCounter The Current Counter
     */
    public void setEventTokenCurrentCounter(int currentCounter) {
        // Changes the existing block in place rather than replacing it, so the new counter travels
        // with the block into SB_6.
        currentCounterSecurityBlock.setCurrentCounter(currentCounter);
    }

    /**
     * Private pair so only Hibernate handles the raw block for SB_2, while other code works with
     * the int offset.
     */
    @Basic
    @Column(name = "SB_2", length = 400, nullable = false)
    @Type(type = "com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenOffsetSecurityBlockType")
    private TokenOffsetSecurityBlock getOffsetSecurityBlock() {
        return this.offsetSecurityBlock;
    }

    /**
     * No code in this class calls this setter; it exists for Hibernate to set the loaded block.
     */
    @SuppressWarnings("unused")
    private void setOffsetSecurityBlock(TokenOffsetSecurityBlock offsetSecurityBlock) {
        this.offsetSecurityBlock = offsetSecurityBlock;
    }

    /**
     * Retrieve the offset stored in the offset security block
     * @return the offset
     */
    @Transient
    @DbReader(isSecurityBlock = true)
    public int getOffset() {
        // Delegates to the block; @Transient stops Hibernate from mapping the offset a second time
        // as a plain column.
        return this.offsetSecurityBlock.getOffset();
    }

    /**
     * Set the offset stored in the offset security block
     * @param offset the offset
     */
    public void setOffset(int offset) {
        this.offsetSecurityBlock.setOffset(offset);
    }

    /**
     * Retrieve the IS_FIRST_LOGIN flag
     * @return IS_FIRST_LOGIN value
     */
    @DbReader
    @Basic
    @Column(name = "IS_FIRST_LOGIN", length = 1)
    public boolean isFirstLogin() {
        return this.firstLogin;
    }

    /**
     * Set the IS_FIRST_LOGIN flag
     *
     * @param firstLogin  IS_FIRST_LOGIN value
     */
    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * Retrieve the EVENT_REMAIN_COUNTER
     * @return EVENT_REMAIN_COUNTER value
     */
    @DbReader
    @Basic
    @Column(name = "EVENT_REMAIN_COUNTER", length = 9)
    public int getEventTokenRemainingCounter() {
        return this.eventTokenRemainingCounter;
    }

    /**
     * Set the EVENT_REMAIN_COUNTER
     *
     * @param eventTokenRemainingCounter EVENT_REMAIN_COUNTER value
     */
    public void setEventTokenRemainingCounter(int eventTokenRemainingCounter) {
        this.eventTokenRemainingCounter = eventTokenRemainingCounter;
    }


    @Basic
    @Column(name = "LAST_UPDATED_ON")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public Date getLastUpdateDateTime() {
        return this.lastUpdatedDtm;
    }

    public void setLastUpdateDateTime(Date lastUpdatedDtm) {
        this.lastUpdatedDtm = lastUpdatedDtm;
    }

    @Transient
    @Override
    public String getNaturalKey() {
        // A runtime with no id yet yields a null natural key instead of throwing
        // NullPointerException.
        return getId() != null ? getId().getId() : null;
    }


    @Transient
    @Override
    public String getDataObjectType() {
        // A fixed type string, unlike the other entities here.
        return "TOKEN_OOB";
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so a non-TokenRuntime argument throws ClassCastException. Fields
        // are compared in the listed order, and the first difference decides the result. For
        // example, with equal offset blocks and remaining counters of 3 and 5, the result is
        // negative and the later fields are never consulted.
        TokenRuntime p = (TokenRuntime) o;
        return new CompareToBuilder()
                .append(this.offsetSecurityBlock, p.offsetSecurityBlock)
                .append(this.eventTokenRemainingCounter, p.eventTokenRemainingCounter)
                .append(this.firstLogin, p.firstLogin)
                .append(this.lastLoginDate, p.lastLoginDate)
                .append(this.id, p.id)
                .append(this.currentCounterSecurityBlock, p.currentCounterSecurityBlock)
                .append(this.lastUpdatedDtm, p.lastUpdatedDtm)
                .toComparison();
    }

    @Override
    public boolean equals(Object that) {
        // instanceof is false for null, so equals(null) returns false without a
        // NullPointerException.
        if (!(that instanceof TokenRuntime))
            return false;
        TokenRuntime p = (TokenRuntime) that;
        // Requires the superclass check and every field to match, lastUpdatedDtm included.
        return new EqualsBuilder()
                .appendSuper(super.equals(that))
                .append(this.offsetSecurityBlock, p.offsetSecurityBlock)
                .append(this.eventTokenRemainingCounter, p.eventTokenRemainingCounter)
                .append(this.firstLogin, p.firstLogin)
                .append(this.lastLoginDate, p.lastLoginDate)
                .append(this.id, p.id)
                .append(this.currentCounterSecurityBlock, p.currentCounterSecurityBlock)
                .append(this.lastUpdatedDtm, p.lastUpdatedDtm)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Leaving out lastUpdatedDtm is consistent with equals: objects that are equal still hash
        // alike, and differing update times only mean more collisions.
        return new HashCodeBuilder(1163761723, -578377003)
                .appendSuper(super.hashCode())
                .append(this.offsetSecurityBlock)
                .append(this.eventTokenRemainingCounter)
                .append(this.firstLogin)
                .append(this.lastLoginDate)
                .append(this.id)
                .append(this.currentCounterSecurityBlock)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Prints the counter and offset by reading them through the security blocks rather than
        // printing the blocks themselves; the id is appended with an empty field name.
        return new ToStringBuilder(this)
                .append("lastLoginDate", this.lastLoginDate)
                .append("eventTokenRemainingCounter", this.eventTokenRemainingCounter)
                .append("", this.id)
                .append("eventTokenCurrentCounter", this.getEventTokenCurrentCounter())
                .append("naturalKey", this.getNaturalKey())
                .append("offset", this.getOffset())
                .append("dataObjectType", this.getDataObjectType())
                .append("firstLogin", this.firstLogin)
                .append("lastUpdateDtm", this.lastUpdatedDtm)
                .toString();
    }
}
