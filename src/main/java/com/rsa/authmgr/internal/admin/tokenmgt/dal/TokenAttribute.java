/*
 * Maps one name/value attribute of a token to a row of AM_TOKEN_ATTRIBUTE, with an integer
 * sequence that the named query uses to return a token's attributes in order. Hibernate reads and
 * writes the row through the annotated getters. The row version drives optimistic locking, and the
 * audit details report the attribute under the token domain type with its name and ids.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * selectBeforeUpdate makes Hibernate read the row before updating a reattached instance, so the
 * update is skipped when nothing changed.
 */
@Entity
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@Table(name = "AM_TOKEN_ATTRIBUTE")
@NamedQuery(name = "get_attr.by.tokenID", query = "from TokenAttribute as attr where attr.token = :tokenGuid order by attr.sequence")
public class TokenAttribute extends DataObjectWithGeneratedGuid implements Versioned
{
    private long rowVersion = -1;

    private int sequence;

    private String name;

    private String value;

    private Token token;

    @Override
    @Transient
    public String getNaturalKey()
    {
        // Returns null, so this type offers no natural key.
        return null;
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        return dataObjectTypeName;
    }

    @Override
    @DbReader
    @Version
    @Column(length = 7)
    public long getRowVersion()
    {
        return rowVersion;
    }

    @Override
    public void setRowVersion(long version)
    {
        this.rowVersion = version;
    }

    @Basic
    @Column(name = "SEQUENCE")
    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    @Basic
    @Column(name = "NAME", length = 128)
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Basic
    @Column(name = "VALUE", length = 512)
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Insertable and updatable are false, so this mapping only reads TOKEN_ID; calling setToken
     * does not change the stored column.
     */
    @ManyToOne
    @JoinColumn(name = "TOKEN_ID", 
                insertable = false, 
                updatable = false)
    public Token getToken()
    {
        return token;
    }

    public void setToken(Token token)
    {
        this.token = token;
    }

    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_TOKEN, getName(), getId(), getSecurityDomainId());
    }
    
    /**
     * Public static flag of this class.
     */
  public static boolean bypassFlag;

    /**
     * The masked data object type name, decoded once.
     */
    private static final String dataObjectTypeName = unmaskString(toMaskedChars(""));

    /**
     * Convert the string to char array.
     * Masks the single character if the array is very short.
     * @param s string to be converted to char array.
     * @return char array obtained from string.
     */
    private static char[] toMaskedChars(final String s) {
      char[] chars = s.toCharArray();
      
      if(chars.length < 2) {
          // A one-character array gets an extra XOR with 0x07 here; unmaskString then applies 0x20
          // at index 0, so the net mask for that character is 0x27.
          chars[0] = (char) (chars[0] ^ 0x07);
    }
    
      return chars;
    }

    /**
     * Unmasks the chars with a repeating five-key XOR and returns the interned string.
     */
    private static String unmaskString(final char[] a) {
      int n = a.length;
      for (int i = 0; i < n; ++i) {
        // Changes the array in place with a key that repeats every five positions (0x20, 0x2A,
        // 0x7D, 0x4A, 0x07), so index 7 (7 % 5 = 2) is XORed with 0x7D.
        a[i] = (char) (a[i] ^ (char) ((i % 5 == 0) ? 0x20 : (i % 5 == 1) ? 0x2A : (i % 5 == 2) ? 0x7D : (i % 5 == 3) ? 0x4A : 0x07));
      }
      
      return new String(a).intern();
    }
}
