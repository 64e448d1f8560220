package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.ims.admin.IMSPermissionType;

import java.util.Set;

/**
 * One permission of an admin role: an action on up to two resources, an optional condition and
 * optional custom attributes.
 */
public class Permission
{

    /**
     * The id of this permission
     */
    private GUID m_id;


    /**
     * The 'if' expression
     */
    private String m_condition;


    /**
     * The action of this permission (view, set,...)
     */
    private String m_action;


    /**
     * The object type of the first resource. If the first object is a regular object, this attribute will be null. If
     * the first resource is an application, this attribute is "NIM"
     */
    private String m_res1Name;


    /**
     * The object type of the second resource. If the second object is a regular object, this attribute will be null. If
     * the second resource is an application, this attribute is "NIM", otherwise it is one of "group", "user", "account"
     */
    private String m_res2Name;


    /**
     * A set of guid of custom attributes (if any)
     */
    private Set<GUID> m_attributes;


    public Permission()
    {

    }


    public GUID getId()
    {
        return m_id;
    }


    public void setId(
            GUID p_id)
    {
        m_id = p_id;
    }


    public String getCondition()
    {
        return m_condition;
    }


    public void setCondition(
            String p_condition)
    {
        m_condition = p_condition;
    }


    public String getAction()
    {
        return m_action;
    }


    public void setAction(
            String p_action)
    {
        m_action = p_action;
    }


    public String getRes1Name()
    {
        return m_res1Name;
    }


    public void setRes1Name(
            String p_res1Name)
    {
        m_res1Name = p_res1Name;
    }


    public String getRes2Name()
    {
        return m_res2Name;
    }


    public void setRes2Name(
            String p_res2Name)
    {
        m_res2Name = p_res2Name;
    }


    public Set<GUID> getAttributes()
    {
        return m_attributes;
    }


    public void setAttributes(
            Set<GUID> p_attributes)
    {
        m_attributes = p_attributes;
    }


    /**
     * Compares action, both resource names, condition and attributes, treating two nulls as equal;
     * the id is ignored.
     */
    public boolean equals(
            Object p_obj)
    {
        if (this == p_obj)
        {
            return true;
        }
        if ( !(p_obj instanceof Permission))
        {
            return false;
        }
        Permission perm = (Permission) p_obj;
        return (
                (m_action == null ? perm.m_action == null : m_action.equals(perm.m_action)) &&
                (m_res1Name == null ? perm.m_res1Name == null : m_res1Name.equals(perm.m_res1Name)) &&
                (m_res2Name == null ? perm.m_res2Name == null : m_res2Name.equals(perm.m_res2Name)) &&
                (m_condition == null ? perm.m_condition == null : m_condition.equals(perm.m_condition)) &&
                (m_attributes == null ? perm.m_attributes == null : m_attributes.equals(perm.m_attributes)));
    }


    /**
     * Hashes only the permission type derived from action and resource names, so permissions equal
     * under equals always hash alike, while permissions differing only in condition or attributes
     * collide.
     */
    public int hashCode()
    {
        return getPermissionType().hashCode();
    }


    /**
     * Derived from action and both resource names; the condition and attributes play no part.
     */
    public PermissionType getPermissionType()
    {
        return IMSPermissionType.getPermissionType(m_action, m_res1Name, m_res2Name);
    }

}
