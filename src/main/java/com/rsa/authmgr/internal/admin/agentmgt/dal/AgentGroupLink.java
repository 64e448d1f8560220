package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Type;

/**
 * Persistent entity to establish the link between Agent and 
 * Group Object.
 *
 */
@Entity
@Table(name = "AM_AGENT_GROUP")
public class AgentGroupLink extends DataObjectWithGeneratedGuidBase implements
  Versioned, DataObject {

  /**
   *property name for agentId.
   */
  public static final String AGENT_ID = "agentId";

  /**
   *property name for groupId.
   */
  public static final String GROUP_ID = "groupId";

  /**
   * The GUID of Agent.
   */
  private GUID agentId;
  
  /**
   * The GUID of Group.
   */
  private GUID groupId;  

  /**
   * rowVersion.
   */
  private long rowVersion = -1;
  
  /**
   * To return Agent id.
   * 
   * @return agentId
   */
  @Basic
  @Column(nullable = false, length = 32)
  @Type(type =
    "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType" )
  public GUID getAgentId() {
    return agentId;
  }

  /**
   * To set Agent Id.
   * 
   * @param agentId
   */
  public void setAgentId(GUID agentId) {
    this.agentId = agentId;
  }

  /**
   * To return Group Id.
   * 
   * @return the groupId
   */
  @Basic
  @Column(nullable = false, length = 32)
  @Type(type =
    "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType" )
  public GUID getGroupId() {
    return groupId;
  }

  /**
   * To set Group.
   * 
   * @param groupId
   *          the groupId to set
   */
  public void setGroupId(GUID groupId) {
    this.groupId = groupId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.authmgr.internal.admin.common.dal.DataObject#getNaturalKey()
   */
  @Override
  @Transient
  public String getNaturalKey() {
    return getId().getId();
  }
  
  /**
   * To get Type of DataObject.
   * 
   * @return the data object type name.
   */
  @Override
  @Transient
  public String getDataObjectType() {
    return dataObjectTypeName;
  }
  
  /**
   * To get row version.
   * 
   * @return rowVersion
   */
  @Override
  @Version
  @Column(name="ROW_VERSION")
  public long getRowVersion() {
    return rowVersion;
  }

  /**
   * Set the row version. 
   * 
   */
  @Override
  public void setRowVersion(long aVersion) {
    rowVersion = aVersion;
  }

  protected void validateValue() throws InvalidArgumentException {

  }
  
  private static char[] decodeChars(String s) {
    char [] c = s.toCharArray();
    if (c.length < 2)
      c[0] = (char)(c[0] ^ 0x66);
    return c;
  }
 
  private static String decodeString(char[] ropen) {
    char [] r; int i;
    for (r = ropen, i = 0; r.length > i; i++)
      r[i] = (char)(r[i] ^ ((i % 5 == 0) ? 0x32 : ((i % 5 == 1) ? 0x23 : ((i % 5 == 2) ? 0x26 : ((i % 5 == 3) ? 0x43 : 0x66)))));
    return (new String(r)).intern();
  }
  
  private static final String dataObjectTypeName = decodeString(decodeChars(""));
}
