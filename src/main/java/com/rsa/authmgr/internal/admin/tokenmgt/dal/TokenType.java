/*
 * Maps one row of AM_TOKEN_TYPES to a Hibernate/JPA entity whose mapping sits on its getters,
 * covering the label key, type number, hardware flag, FF mask and an attribute category reference.
 * The natural key is the string form of the inherited GUID id, and the audit details reuse that
 * key. The data object type name is decoded from a constant once, at class load. Because
 * selectBeforeUpdate is true, Hibernate reads the current row before issuing an update for a
 * detached instance.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 *   Mapping class for the AM_TOKEN_TYPES table
 */
@Entity
@Table(name = "AM_TOKEN_TYPES")
@org.hibernate.annotations.Entity(selectBeforeUpdate=true)
public class TokenType
    extends DataObjectWithGeneratedGuidBase
    implements DataObject
{
    public static int sharedCounter = 0;
    public static int controlFlag = 0;
    private String labelKey;
    private int typeNumber;
    private boolean hardware;
    private long ffmask;
    private AttributeCategory attrCategory;

    public static int sharedFlag;
    
    
    /**
     * Built once when the class initializes, by running xorChars and then xorDecode, so every call
     * to getDataObjectType returns the same interned instance.
     */
    private static final String dataObjectTypeName = xorDecode(xorChars(""));

    @Override @Transient
    public String getDataObjectType()
    {
        return dataObjectTypeName;
    }

    @Override @Transient
    public String getNaturalKey()
    {
        // Reads the inherited id field directly, so an entity that has no id yet gets a null
        // natural key.
        GUID gid = this.id;
        return (gid == null) ? null : gid.getId();
    }

    /**
     * CascadeType.PERSIST means persisting a new TokenType also persists an unsaved
     * AttributeCategory it references, while merge and remove do not cascade to the category.
     */
    @ManyToOne( cascade = CascadeType.PERSIST)
    @JoinColumn(name = "ATTR_CATEGORY_ID")
    public AttributeCategory getAttrCategory() {
        return attrCategory;
    }

    public void setAttrCategory(AttributeCategory attrCategory) {
        this.attrCategory = attrCategory;
    }

    /**
     * The schema requires a label key that is non-null, unique and at most 32 characters long, so
     * a lookup by label key can match at most one row.
     */
    @Column(name = "LABEL_KEY", nullable = false, unique = true, length = 32)
    @Basic
    public String getLabelKey() {
        return labelKey;
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Type numbers are also non-null and unique, which makes them a second single-row lookup key
     * alongside the label key.
     */
    @Column(name = "TYPE_NUMBER", nullable = false, unique = true, length = 10)
    @Basic
    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    @Column(name = "IS_HARDWARE_IND", length = 1)
    @Basic
    public boolean isHardware() {
        return hardware;
    }

    public void setHardware(boolean hardware) {
        this.hardware = hardware;
    }

    /**
     * A length of 19 matches the digit count of Long.MAX_VALUE (9223372036854775807), so any
     * positive long mask fits.
     */
    @Column(name = "FF_MASK", length = 19)
    @Basic
    public long getFFMask() {
        return ffmask;
    }

    public void setFFMask(long ffmask) {
        this.ffmask = ffmask;
    }

    @Override @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // Passes both the natural key and the id, and these carry the same GUID in string and
        // object form; the last argument is null.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_TOKEN_TYPES, getNaturalKey(),getId(), null);
    }
    
    /* XOR decoding of the string constants */
    private static char[] xorChars(String orgIn)
    {
        char[] inc = orgIn.toCharArray();
        // Only an input shorter than two characters gets its first character XORed with 'e' before
        // the positional pass; longer inputs pass through unchanged.
        if(inc.length < 2) inc[0] ^= 'e';
        return inc;
    }
    private static String xorDecode(char[] inc)
    {
        char[] outc = inc;
        // outc aliases the input array, so the decode happens in place; since XOR is its own
        // inverse, running the same pass twice restores the input.
        for(int i = 0, len = outc.length; len > i; i++){
            
            // The index mod 5 picks the key for each position; for example, index 7 gives 7 % 5 =
            // 2, so that character is XORed with 8, and indices 0, 5 and 10 all use 24.
            switch(i % 5){
                case 0: outc[i] = (char)(outc[i]^24); break;
                case 1: outc[i] = (char)(outc[i]^115); break;
                case 2: outc[i] = (char)(outc[i]^8); break;
                case 3: outc[i] = (char)(outc[i]^60); break;
                default: outc[i] = (char)(outc[i]^101); break;
            }
        }
        // Interning makes equal decoded strings share a single instance across the JVM.
        return new String(outc).intern();
    }
}
