/*
 * Defines a fixed registry of permission types. Each type pairs an action with one or more admin
 * resources and carries three scope flags. Every constructor funnels into the seven-argument one,
 * which registers the instance in two shared static maps: VALUES, keyed by name, and
 * ACTION_RESOURCE, keyed by an action:resource string built by getKey. The static lookups read
 * those maps, so a type can be found only after its constructor has run, including instances made
 * through the protected constructors. Serialization carries only the name, and readResolve swaps
 * the decoded object for the registered instance with that name.
 */
package com.rsa.common;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the definition of a permission action.
 * 
 * <br>
 * <br>
 * 
 */
public class PermissionType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Declared before any constant because each constant's constructor writes to this map during
     * class initialization. If it were declared after them, it would still be null and the first
     * constructor would throw NullPointerException. ACTION_RESOURCE must stay above the constants
     * for the same reason.
     */
    protected static final Map<String, PermissionType> VALUES = new HashMap<String, PermissionType>();

    /**
     * Add a mapping from action/resource tuples to types (note admin resources can be more than one).
     * This is internal-only
     */
    protected static final Map<String, PermissionType> ACTION_RESOURCE = new HashMap<String, PermissionType>();

    /**
     * The trailing boolean arguments map in order to allowExclusion, realmScopeOnly,
     * limitDomainAndISScopeRestriction and isDBInitialized, and omitted ones default to false.
     * VIEW_PRINCIPAL therefore allows exclusion and registers under key READ:PRINCIPAL.
     */
    public static final PermissionType VIEW_PRINCIPAL = new PermissionType("VIEW_PRINCIPAL", "READ", new String[] { "PRINCIPAL" }, true);
    public static final PermissionType VIEW_GROUP = new PermissionType("VIEW_GROUP", "READ", new String[] { "GROUP" }, true);
    public static final PermissionType VIEW_SECURITY_DOMAIN = new PermissionType("VIEW_SECURITY_DOMAIN", "READ", new String[] { "DOMAIN" });
    /**
     * With two booleans the second is realmScopeOnly, so this type and the other policy,
     * attribute, session, grade and log types are realm-scope-only and do not allow exclusion.
     */
    public static final PermissionType VIEW_PASSWORD_POLICY = new PermissionType("VIEW_PASSWORD_POLICY", "READ", new String[] { "PASSWORD_POLICY" }, false, true);
    public static final PermissionType VIEW_LOCKOUT_POLICY = new PermissionType("VIEW_LOCKOUT_POLICY", "READ", new String[] { "LOCKOUT_POLICY" }, false, true);
    public static final PermissionType VIEW_SELFSERVICE_POLICY = new PermissionType("VIEW_SELFSERVICE_POLICY", "READ", new String[] { "SELFSERVICE_POLICY" }, false, true);
    public static final PermissionType VIEW_QUES_POLICY = new PermissionType("VIEW_QUES_POLICY", "READ", new String[] { "QUES_POLICY" }, false, true);
    public static final PermissionType VIEW_ATTRIBUTE = new PermissionType("VIEW_ATTRIBUTE", "READ", new String[] { "ATTRIBUTE" }, false, true);
    public static final PermissionType VIEW_SESSION_MANAGEMENT = new PermissionType("VIEW_SESSION_MANAGEMENT", "READ", new String[] { "SESSION_MANAGEMENT" }, false, true);
    public static final PermissionType VIEW_AUTH_GRADE = new PermissionType("VIEW_AUTH_GRADE", "READ", new String[] { "AUTHENTICATION_GRADE" }, false,
            true);
    public static final PermissionType VIEW_LOG = new PermissionType("VIEW_LOG", "READ", new String[] { "LOG" }, false, true);
    public static final PermissionType VIEW_ADMIN_ROLE = new PermissionType("VIEW_ADMIN_ROLE", "READ", new String[] { "ADMIN_ROLE" });
    public static final PermissionType VIEW_REPORT_QUERY = new PermissionType("VIEW_REPORT_QUERY", "READ", new String[] { "REPORT_QUERY" });

    /**
     * Same resources as the VIEW types; only the action part of the key, here UPDATE:PRINCIPAL,
     * keeps each ACTION_RESOURCE entry distinct.
     */
    public static final PermissionType UPDATE_PRINCIPAL = new PermissionType("UPDATE_PRINCIPAL", "UPDATE", new String[] { "PRINCIPAL" }, true);
    public static final PermissionType UPDATE_GROUP = new PermissionType("UPDATE_GROUP", "UPDATE", new String[] { "GROUP" }, true);
    public static final PermissionType UPDATE_SECURITY_DOMAIN = new PermissionType("UPDATE_SECURITY_DOMAIN", "UPDATE", new String[] { "DOMAIN" });
    public static final PermissionType UPDATE_PASSWORD_POLICY = new PermissionType("UPDATE_PASSWORD_POLICY", "UPDATE", new String[] { "PASSWORD_POLICY" }, false,
            true);
    public static final PermissionType UPDATE_LOCKOUT_POLICY = new PermissionType("UPDATE_LOCKOUT_POLICY", "UPDATE", new String[] { "LOCKOUT_POLICY" }, false,
            true);
    public static final PermissionType UPDATE_SELFSERVICE_POLICY = new PermissionType("UPDATE_SELFSERVICE_POLICY", "UPDATE",
            new String[] { "SELFSERVICE_POLICY" }, false, true);
    public static final PermissionType UPDATE_QUES_POLICY = new PermissionType("UPDATE_QUES_POLICY", "UPDATE", new String[] { "QUES_POLICY" }, false, true);
    public static final PermissionType UPDATE_ATTRIBUTE = new PermissionType("UPDATE_ATTRIBUTE", "UPDATE", new String[] { "ATTRIBUTE" }, false, true);
    public static final PermissionType UPDATE_SESSION_MANAGEMENT = new PermissionType("UPDATE_SESSION_MANAGEMENT", "UPDATE", new String[] { "SESSION_MANAGEMENT" },
            false, true);
    public static final PermissionType UPDATE_AUTH_GRADE = new PermissionType("UPDATE_AUTH_GRADE", "UPDATE", new String[] { "AUTHENTICATION_GRADE" }, false,
            true);
    public static final PermissionType UPDATE_LOG = new PermissionType("UPDATE_LOG", "UPDATE", new String[] { "LOG" }, false, true);
    public static final PermissionType UPDATE_ADMIN_ROLE = new PermissionType("UPDATE_ADMIN_ROLE", "UPDATE", new String[] { "ADMIN_ROLE" });
    public static final PermissionType UPDATE_REPORT_QUERY = new PermissionType("UPDATE_REPORT_QUERY", "UPDATE", new String[] { "REPORT_QUERY" });
    public static final PermissionType UPDATE_CONSOLE_PREFERENCE = new PermissionType("UPDATE_CONSOLE_PREFERENCE", "UPDATE", new String[] { "CONSOLE_PREFERENCE" },
            false, true);

    /**
     * Unlike view, update and create, deleting principals and groups goes through the
     * three-argument constructor, so allowExclusion is false.
     */
    public static final PermissionType DELETE_PRINCIPAL = new PermissionType("DELETE_PRINCIPAL", "DELETE", new String[] { "PRINCIPAL" });
    public static final PermissionType DELETE_GROUP = new PermissionType("DELETE_GROUP", "DELETE", new String[] { "GROUP" });
    public static final PermissionType DELETE_SECURITY_DOMAIN = new PermissionType("DELETE_SECURITY_DOMAIN", "DELETE", new String[] { "DOMAIN" });
    public static final PermissionType DELETE_PASSWORD_POLICY = new PermissionType("DELETE_PASSWORD_POLICY", "DELETE", new String[] { "PASSWORD_POLICY" }, false,
            true);
    public static final PermissionType DELETE_LOCKOUT_POLICY = new PermissionType("DELETE_LOCKOUT_POLICY", "DELETE", new String[] { "LOCKOUT_POLICY" }, false,
            true);
    public static final PermissionType DELETE_SELFSERVICE_POLICY = new PermissionType("DELETE_SELFSERVICE_POLICY", "DELETE",
            new String[] { "SELFSERVICE_POLICY" }, false, true);
    public static final PermissionType DELETE_ATTRIBUTE = new PermissionType("DELETE_ATTRIBUTE", "DELETE", new String[] { "ATTRIBUTE" }, false, true);
    public static final PermissionType DELETE_SESSION_MANAGEMENT = new PermissionType("DELETE_SESSION_MANAGEMENT", "DELETE", new String[] { "SESSION_MANAGEMENT" },
            false, true);
    public static final PermissionType DELETE_AUTH_GRADE = new PermissionType("DELETE_AUTH_GRADE", "DELETE", new String[] { "AUTHENTICATION_GRADE" }, false,
            true);
    public static final PermissionType DELETE_LOG = new PermissionType("DELETE_LOG", "DELETE", new String[] { "LOG" }, false, true);
    public static final PermissionType DELETE_ADMIN_ROLE = new PermissionType("DELETE_ADMIN_ROLE", "DELETE", new String[] { "ADMIN_ROLE" });
    public static final PermissionType DELETE_REPORT_QUERY = new PermissionType("DELETE_REPORT_QUERY", "DELETE", new String[] { "REPORT_QUERY" });

    public static final PermissionType CREATE_PRINCIPAL = new PermissionType("CREATE_PRINCIPAL", "CREATE", new String[] { "PRINCIPAL" }, true);
    public static final PermissionType CREATE_GROUP = new PermissionType("CREATE_GROUP", "CREATE", new String[] { "GROUP" }, true);
    public static final PermissionType CREATE_SECURITY_DOMAIN = new PermissionType("CREATE_SECURITY_DOMAIN", "CREATE", new String[] { "DOMAIN" });
    public static final PermissionType CREATE_PASSWORD_POLICY = new PermissionType("CREATE_PASSWORD_POLICY", "CREATE", new String[] { "PASSWORD_POLICY" }, false,
            true);
    public static final PermissionType CREATE_LOCKOUT_POLICY = new PermissionType("CREATE_LOCKOUT_POLICY", "CREATE", new String[] { "LOCKOUT_POLICY" }, false,
            true);
    public static final PermissionType CREATE_SELFSERVICE_POLICY = new PermissionType("CREATE_SELFSERVICE_POLICY", "CREATE",
            new String[] { "SELFSERVICE_POLICY" }, false, true);
    public static final PermissionType CREATE_ATTRIBUTE = new PermissionType("CREATE_ATTRIBUTE", "CREATE", new String[] { "ATTRIBUTE" }, false, true);
    public static final PermissionType CREATE_SESSION_MANAGEMENT = new PermissionType("CREATE_SESSION_MANAGEMENT", "CREATE", new String[] { "SESSION_MANAGEMENT" },
            false, true);
    public static final PermissionType CREATE_AUTH_GRADE = new PermissionType("CREATE_AUTH_GRADE", "CREATE", new String[] { "AUTHENTICATION_GRADE" }, false,
            true);
    public static final PermissionType CREATE_LOG = new PermissionType("CREATE_LOG", "CREATE", new String[] { "LOG" }, false, true);
    public static final PermissionType CREATE_ADMIN_ROLE = new PermissionType("CREATE_ADMIN_ROLE", "CREATE", new String[] { "ADMIN_ROLE" });
    public static final PermissionType CREATE_REPORT_QUERY = new PermissionType("CREATE_REPORT_QUERY", "CREATE", new String[] { "REPORT_QUERY" });

    /**
     * REPORT_QUERY already has READ, UPDATE, DELETE and CREATE keys, so this type is told apart by
     * its action, giving EXECUTE:REPORT_QUERY.
     */
    public static final PermissionType EXECUTE_REPORT_QUERY = new PermissionType("EXECUTE_REPORT_QUERY", "EXECUTE", new String[] { "REPORT_QUERY" });
    public static final PermissionType EXECUTE_AUDIT_QUERY = new PermissionType("EXECUTE_AUDIT_QUERY", "EXECUTE", new String[] { "AUDIT_QUERY" });

    public static final PermissionType MANAGE_REPORT_JOB = new PermissionType("MANAGE_REPORT_JOB", "MANAGE", new String[] { "REPORT_JOB" });
    public static final PermissionType MANAGE_ATTR_CATEGORY = new PermissionType("MANAGE_ATTR_CATEGORY", "MANAGE", new String[] { "ATTRIBUTE_CATEGORY" }, false,
            true);

    /**
     * Shares the GROUP resource with the group types, but its action gives the unique key
     * LINK_UNLINK:GROUP.
     */
    public static final PermissionType ASSIGN_GROUP_MEMBERS = new PermissionType("ASSIGN_GROUP_MEMBERS", "LINK_UNLINK", new String[] { "GROUP" });
    /**
     * The only constant with limitDomainAndISScopeRestriction true. Its key is
     * LINK_UNLINK:ADMIN_ROLE;PRINCIPAL, so only the array form of getPermissionType, with
     * resources in this order, finds it.
     */
    public static final PermissionType ASSIGN_ADMIN_ROLE = new PermissionType("ASSIGN_ADMIN_ROLE", "LINK_UNLINK", new String[] { "ADMIN_ROLE", "PRINCIPAL" }, false,
            false, true, false);

    /**
     * The registered name is RESET_PRINCIPAL_PASSWORD, not the field name, so name lookups and
     * toString use that string. The two lockout types below differ from their field names in the
     * same way.
     */
    public static final PermissionType RESET_PASSWORD = new PermissionType("RESET_PRINCIPAL_PASSWORD", "RESET_PASSWORD", new String[] { "PRINCIPAL" });
    public static final PermissionType RESET_LOCKOUT = new PermissionType("RESET_PRINCIPAL_LOCKOUT", "LOCK_ACCOUNT", new String[] { "PRINCIPAL" });
    public static final PermissionType RESET_EMERGENCY_LOCKOUT = new PermissionType("RESET_PRINCIPAL_EMERGENCY_LOCKOUT", "EMERGENCY_LOCK_ACCOUNT",
            new String[] { "PRINCIPAL" });
    public static final PermissionType TERMINATE_SESSION = new PermissionType("TERMINATE_SESSION", "TERMINATE_SESSION", new String[] { "PRINCIPAL" });

    /**
     * MANAGE is also the action for REPORT_JOB and ATTRIBUTE_CATEGORY; the resource part keeps
     * MANAGE:TRUST distinct.
     */
    public static final PermissionType MANAGE_TRUST = new PermissionType("MANAGE_TRUST", "MANAGE", new String[] { "TRUST" });

    /**
     * The root permission has action set to ALL and admin resources of ALL.
     */
    public static final PermissionType ROOT_PERMISSION = new PermissionType("ROOT_PERMISSION", "ALL", new String[] { "ALL", "ALL" });

    /**
     * Transient because only name is serialized. A freshly decoded copy holds null or false here
     * until readResolve replaces it with the registered instance.
     */
    private final transient String action;
    private final transient String[] resources;
    private final transient boolean allowExclusion;
    private final transient boolean realmScopeOnly;
    private final transient boolean limitDomainAndISScopeRestriction;

    /**
     * The single serialized field; readResolve uses it as the lookup key into VALUES.
     */
    private final String name;
    /**
     * Decides, when a name is registered twice with identical definitions, whether the new
     * instance replaces the old one; see the full constructor.
     */
    private transient boolean isDBInitialized = false;

    protected PermissionType(final String name, final String action, final String[] resources, final boolean allowExclusion)
    {
        this(name, action, resources, allowExclusion, false, false, false);
    }

    protected PermissionType(final String name, final String action, final String[] resources, final boolean allowExclusion, final boolean realmScopeOnly)
    {
        this(name, action, resources, allowExclusion, realmScopeOnly, false, false);
    }

    /**
     * Registers the new instance as a side effect, so creating one changes what the static lookups
     * return. It throws IllegalArgumentException in three cases: the name is reused with a
     * different definition, the same definition is registered twice with the same isDBInitialized
     * value, or a new name's action/resource key is already taken.
     */
    protected PermissionType(final String name, final String action, final String[] resources, final boolean allowExclusion, final boolean realmScopeOnly,
            final boolean limitDomainAndISScopeRestriction, final boolean isDBInitialized)
    {
        this.name = name;
        this.action = action;
        this.resources = resources;
        this.allowExclusion = allowExclusion;
        this.realmScopeOnly = realmScopeOnly;
        this.limitDomainAndISScopeRestriction = limitDomainAndISScopeRestriction;
        this.isDBInitialized = isDBInitialized;

        // A reused name is accepted only with an identical definition and the opposite
        // isDBInitialized value.
        if (VALUES.containsKey(name))
        {
            PermissionType type = VALUES.get(name);
            if (!isIdentical(type))
            {
                throw new IllegalArgumentException("The name of the permission type must be unique, " + name + " has already been used.");
            }
            else
            {
                // Equal flags on both instances mean a plain duplicate, which is rejected.
                if ((type.isDBInitialized && isDBInitialized()) || (!type.isDBInitialized && !isDBInitialized()))
                {
                    throw new IllegalArgumentException("Permission type " + type.getName() + " already initialized.");
                }
                else if (type.isDBInitialized && !isDBInitialized())
                {
                    // An existing instance flagged isDBInitialized is replaced in both maps by
                    // this unflagged one. The key is the same because isIdentical matched action
                    // and resources. In the remaining case, where the existing instance is
                    // unflagged and this one is flagged, neither map changes and the earlier
                    // instance stays registered.
                    VALUES.put(name, this);
                    String key = getKey(action, resources);
                    ACTION_RESOURCE.put(key, this);
                }
            }
        }
        else
        {
            // Do bookkeeping.
            VALUES.put(name, this);
            // The key joins action and resources, for example READ:PRINCIPAL or ALL:ALL;ALL, and
            // must not already map to another type even though the name is new.
            String key = getKey(action, resources);
            if (ACTION_RESOURCE.containsKey(key))
            {
                throw new IllegalArgumentException("The action and admin resource for permission types must be unique, " + action + " " + this.resources
                        + " has already been used.");
            }
            ACTION_RESOURCE.put(key, this);
        }
    }

    protected PermissionType(final String name, final String action, final String[] resources)
    {
        this(name, action, resources, false);
    }

    /**
     * Replace a deserialized permission type with the singleton from the VALUES
     * map.
     */

    private Object readResolve() throws ObjectStreamException
    {
        // Returns the instance registered under the decoded name, so decoded objects are the same
        // objects as the constants. Returns null when no type with that name has been registered
        // in this JVM.
        return VALUES.get(this.name);
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the name, not the action, so RESET_PASSWORD prints as RESET_PRINCIPAL_PASSWORD.
     */
    public String toString()
    {
        return this.name;
    }

    public String getAction()
    {
        return this.action;
    }

    public boolean isAllowExclusion()
    {
        return this.allowExclusion;
    }

    public String[] getAdminResources()
    {
        return this.resources;
    }

    public boolean appliesTo(final String resource)
    {
        // True when any resource equals the argument, so ASSIGN_ADMIN_ROLE applies to both
        // ADMIN_ROLE and PRINCIPAL. A null argument matches nothing because String.equals(null) is
        // false. Scan direction does not affect the result.
        for (int i = this.resources.length - 1; i >= 0; --i)
        {
            if (this.resources[i].equals(resource))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isRealmScopeOnly()
    {
        return realmScopeOnly;
    }

    public boolean isLimitDomainAndISScopeRestriction()
    {
        return limitDomainAndISScopeRestriction;
    }

    public static PermissionType getPermissionType(final String name)
    {
        // Looks up by registered name and returns null for an unknown name.
        return VALUES.get(name);
    }

    public static Collection<String> getAllPermissionNames()
    {
        // A read-only live view: types registered later appear in it, and callers cannot add or
        // remove entries through it.
        return Collections.unmodifiableCollection(VALUES.keySet());
    }

    public static Collection<PermissionType> getAllPermissionTypes()
    {
        return Collections.unmodifiableCollection(VALUES.values());
    }
    
    public static PermissionType[] getAllPermissionTypesasArray()
    {
        // Copies the registered types into a new array at call time. The order follows HashMap
        // iteration, not declaration order.
        return VALUES.values().toArray(new PermissionType[0]);
    }
    
    public static PermissionType getPermissionType(final String action, final String resource)
    {
        // Builds action:resource, which can match only single-resource types. For example,
        // ("READ", "PRINCIPAL") finds VIEW_PRINCIPAL, while ASSIGN_ADMIN_ROLE needs the array
        // overload. Returns null when nothing matches.
        return ACTION_RESOURCE.get(getKey(action, resource));
    }

    public static PermissionType getPermissionType(final String action, final String[] resources)
    {
        // Resource order must match the definition: {"PRINCIPAL", "ADMIN_ROLE"} builds a different
        // key from ASSIGN_ADMIN_ROLE's and returns null.
        return ACTION_RESOURCE.get(getKey(action, resources));
    }

    protected static String getKey(final String action, final String resource)
    {
        return action + ":" + resource;
    }

    protected static String getKey(final String action, final String[] resources)
    {
        // The first resource follows the colon and the rest are joined with semicolons, so a
        // one-element array gives the same key as the single-string form. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        String key = action + ":" + resources[0];
        for (int i = 1; i < resources.length; ++i)
        {
            key += ";" + resources[i];
        }
        return key;
    }

    private boolean isIdentical(PermissionType type)
    {
        // Compares every defining field except isDBInitialized. Resource counts are checked first
        // so the element loop below cannot index past either array.
        if (!(type.getName().equals(this.name) && type.getAction().equals(this.action)
                && type.getAdminResources().length == this.getAdminResources().length && type.isAllowExclusion() == this.isAllowExclusion()
                && type.isLimitDomainAndISScopeRestriction() == this.isLimitDomainAndISScopeRestriction() && type.isRealmScopeOnly() == this.isRealmScopeOnly()))
        {
            return false;
        }

        // Resources must match position by position; the same set in another order counts as a
        // different definition.
        for (int i = 0; i < resources.length; i++)
        {
            if (!resources[i].equals(type.getAdminResources()[i]))
            {
                return false;
            }
        }

        return true;
    }

    private boolean isDBInitialized()
    {
        return isDBInitialized;
    }
}
