/*
 * Defines a registry of named administrative permission types, each pairing an action string with
 * one or more resource strings plus several scope flags. Each constructor call registers the
 * instance in two static maps: VALUES keyed by name and ACTION_RESOURCE keyed by a string built
 * from the action and resources. The constructor rejects a reused name unless it matches an
 * existing entry exactly, and rejects a reused action/resource key. The public constants are built
 * in declaration order while the class initializes, so both maps are filled as it loads, and every
 * static lookup reads from them.
 */
package com.rsa.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class defining types of permission for administrative tasks.
 */
public class PermissionType implements Serializable
{

  /**
   * Only name is written by serialization because every other instance field is transient;
   * readResolve rebuilds the full object from that name.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Zero-length array passed to toArray only to fix the element type; toArray then allocates a new
   * array of the right size on each call.
   */
  private static final PermissionType[] EMPTY_PERMISSION_TYPE_ARRAY = new PermissionType[0];
  /**
   * Name-to-instance registry filled by the constructor. It must be declared before the constants:
   * static initializers run in textual order, and a later declaration would leave it null when the
   * first constant is built.
   */
  protected static final Map<String, PermissionType> VALUES = new HashMap<String, PermissionType>();
  /**
   * Registry keyed by getKey output, for example "READ:PRINCIPAL" for VIEW_PRINCIPAL or
   * "LINK_UNLINK:ADMIN_ROLE;PRINCIPAL" for ASSIGN_ADMIN_ROLE. Each key may map to one type only,
   * so two constants can share an action only if their resource lists differ.
   */
  protected static final Map<String, PermissionType> ACTION_RESOURCE = new HashMap<String, PermissionType>();

  // initially defined permission types
  public static final PermissionType VIEW_PRINCIPAL =
      new PermissionType("VIEW_PRINCIPAL", "READ", new String[] { "PRINCIPAL" }, true);
  /**
   * The four-argument form sets allowExclusion to true and leaves realmScopeOnly,
   * limitDomainAndISScopeRestriction, isDbInit and globalScope false. The principal and group
   * view, update and create types above and below use this same form.
   */
  public static final PermissionType VIEW_GROUP =
      new PermissionType("VIEW_GROUP", "READ", new String[] { "GROUP" }, true);
  /**
   * The three-argument form leaves every flag false, so this type allows no exclusion and has no
   * scope restriction.
   */
  public static final PermissionType VIEW_SECURITY_DOMAIN =
      new PermissionType("VIEW_SECURITY_DOMAIN", "READ", new String[] { "DOMAIN" });
  /**
   * Deprecated policy types are still built and registered, so each one keeps its READ key in
   * ACTION_RESOURCE. The fifth argument, true, sets realmScopeOnly.
   */
  @Deprecated
  public static final PermissionType VIEW_PASSWORD_POLICY =
      new PermissionType("VIEW_PASSWORD_POLICY", "READ", new String[] { "PASSWORD_POLICY" }, false, true);
  @Deprecated
  public static final PermissionType VIEW_LOCKOUT_POLICY =
      new PermissionType("VIEW_LOCKOUT_POLICY", "READ", new String[] { "LOCKOUT_POLICY" }, false, true);
  @Deprecated
  public static final PermissionType VIEW_SELFSERVICE_POLICY =
      new PermissionType("VIEW_SELFSERVICE_POLICY", "READ", new String[] { "SELFSERVICE_POLICY" }, false, true);
  @Deprecated
  public static final PermissionType VIEW_QUES_POLICY =
      new PermissionType("VIEW_QUES_POLICY", "READ", new String[] { "QUES_POLICY" }, false, true);

  /**
   * This call has eight arguments, so the final true is globalScope and isDbInit is false;
   * hasGlobalScope returns true for this type. The configuration, key and identity source types
   * below use the same argument pattern.
   */
  public static final PermissionType VIEW_SECURITY_QUESTIONS_LIST = new PermissionType(
      "VIEW_SECURITY_QUESTIONS_LIST", "READ", new String[] { "SECURITY_QUESTIONS_LIST" }, false,
      false, false, false, true);
  /**
   * Shares the SECURITY_QUESTIONS_LIST resource with the READ type above; the UPDATE action gives
   * it a distinct key, "UPDATE:SECURITY_QUESTIONS_LIST".
   */
  public static final PermissionType UPDATE_SECURITY_QUESTIONS_LIST = new PermissionType(
      "UPDATE_SECURITY_QUESTIONS_LIST", "UPDATE", new String[] { "SECURITY_QUESTIONS_LIST" }, false,
      false, false, false, true);

  public static final PermissionType VIEW_ATTRIBUTE =
      new PermissionType("VIEW_ATTRIBUTE", "READ", new String[] { "ATTRIBUTE" }, false, true);

  public static final PermissionType VIEW_SESSION_MANAGEMENT =
      new PermissionType("VIEW_SESSION_MANAGEMENT", "READ", new String[] { "SESSION_MANAGEMENT" },
          false, true);
  public static final PermissionType VIEW_AUTH_GRADE = new PermissionType("VIEW_AUTH_GRADE", "READ",
      new String[] { "AUTHENTICATION_GRADE" }, false, true);
  public static final PermissionType VIEW_LOG =
      new PermissionType("VIEW_LOG", "READ", new String[] { "LOG" }, false, true);
  public static final PermissionType VIEW_ADMIN_ROLE =
      new PermissionType("VIEW_ADMIN_ROLE", "READ", new String[] { "ADMIN_ROLE" });
  public static final PermissionType VIEW_REPORT_QUERY =
      new PermissionType("VIEW_REPORT_QUERY", "READ", new String[] { "REPORT_QUERY" });
  public static final PermissionType VIEW_WEBTIER_DEPLOYMENT =
      new PermissionType("VIEW_WEBTIER_DEPLOYMENT", "READ", new String[] { "WEBTIER_DEPLOYMENT" });

  public static final PermissionType UPDATE_PRINCIPAL =
      new PermissionType("UPDATE_PRINCIPAL", "UPDATE", new String[] { "PRINCIPAL" }, true);
  public static final PermissionType UPDATE_GROUP =
      new PermissionType("UPDATE_GROUP", "UPDATE", new String[] { "GROUP" }, true);
  public static final PermissionType UPDATE_SECURITY_DOMAIN =
      new PermissionType("UPDATE_SECURITY_DOMAIN", "UPDATE", new String[] { "DOMAIN" });
  public static final PermissionType UPDATE_PASSWORD_POLICY =
      new PermissionType("UPDATE_PASSWORD_POLICY", "UPDATE", new String[] { "PASSWORD_POLICY" },
          false, true);
  public static final PermissionType UPDATE_LOCKOUT_POLICY =
      new PermissionType("UPDATE_LOCKOUT_POLICY", "UPDATE", new String[] { "LOCKOUT_POLICY" },
          false, true);
  public static final PermissionType UPDATE_SELFSERVICE_POLICY =
      new PermissionType("UPDATE_SELFSERVICE_POLICY", "UPDATE", new String[] { "SELFSERVICE_POLICY" },
          false, true);
  public static final PermissionType UPDATE_QUES_POLICY =
      new PermissionType("UPDATE_QUES_POLICY", "UPDATE", new String[] { "QUES_POLICY" }, false, true);
  /**
   * The RBA policy types have update, delete and create entries only; no READ entry for RBA_POLICY
   * is registered here, so getPermissionType("READ", "RBA_POLICY") returns null.
   */
  public static final PermissionType UPDATE_RBA_POLICY =
      new PermissionType("UPDATE_RBA_POLICY", "UPDATE", new String[] { "RBA_POLICY" }, false, true);

  public static final PermissionType UPDATE_ATTRIBUTE =
      new PermissionType("UPDATE_ATTRIBUTE", "UPDATE", new String[] { "ATTRIBUTE" }, false, true);

  public static final PermissionType UPDATE_SESSION_MANAGEMENT =
      new PermissionType("UPDATE_SESSION_MANAGEMENT", "UPDATE",
          new String[] { "SESSION_MANAGEMENT" }, false, true);
  public static final PermissionType UPDATE_AUTH_GRADE = new PermissionType("UPDATE_AUTH_GRADE",
      "UPDATE", new String[] { "AUTHENTICATION_GRADE" }, false, true);
  public static final PermissionType UPDATE_LOG =
      new PermissionType("UPDATE_LOG", "UPDATE", new String[] { "LOG" }, false, true);
  public static final PermissionType UPDATE_ADMIN_ROLE =
      new PermissionType("UPDATE_ADMIN_ROLE", "UPDATE", new String[] { "ADMIN_ROLE" });
  public static final PermissionType UPDATE_REPORT_QUERY =
      new PermissionType("UPDATE_REPORT_QUERY", "UPDATE", new String[] { "REPORT_QUERY" });
  public static final PermissionType UPDATE_CONSOLE_PREFERENCE =
      new PermissionType("UPDATE_CONSOLE_PREFERENCE", "UPDATE", new String[] { "CONSOLE_PREFERENCE" },
          false, true);
  public static final PermissionType UPDATE_WEBTIER_DEPLOYMENT =
      new PermissionType("UPDATE_WEBTIER_DEPLOYMENT", "UPDATE", new String[] { "WEBTIER_DEPLOYMENT" });

  public static final PermissionType DELETE_PRINCIPAL =
      new PermissionType("DELETE_PRINCIPAL", "DELETE", new String[] { "PRINCIPAL" });
  public static final PermissionType DELETE_GROUP =
      new PermissionType("DELETE_GROUP", "DELETE", new String[] { "GROUP" });
  public static final PermissionType DELETE_SECURITY_DOMAIN =
      new PermissionType("DELETE_SECURITY_DOMAIN", "DELETE", new String[] { "DOMAIN" });
  public static final PermissionType DELETE_PASSWORD_POLICY =
      new PermissionType("DELETE_PASSWORD_POLICY", "DELETE", new String[] { "PASSWORD_POLICY" },
          false, true);
  public static final PermissionType DELETE_LOCKOUT_POLICY =
      new PermissionType("DELETE_LOCKOUT_POLICY", "DELETE", new String[] { "LOCKOUT_POLICY" }, false,
          true);
  public static final PermissionType DELETE_SELFSERVICE_POLICY =
      new PermissionType("DELETE_SELFSERVICE_POLICY", "DELETE", new String[] { "SELFSERVICE_POLICY" },
          false, true);
  public static final PermissionType DELETE_RBA_POLICY =
      new PermissionType("DELETE_RBA_POLICY", "DELETE", new String[] { "RBA_POLICY" }, false, true);
  public static final PermissionType DELETE_ATTRIBUTE =
      new PermissionType("DELETE_ATTRIBUTE", "DELETE", new String[] { "ATTRIBUTE" }, false, true);

  public static final PermissionType DELETE_SESSION_MANAGEMENT =
      new PermissionType("DELETE_SESSION_MANAGEMENT", "DELETE",
          new String[] { "SESSION_MANAGEMENT" }, false, true);
  public static final PermissionType DELETE_AUTH_GRADE = new PermissionType("DELETE_AUTH_GRADE",
      "DELETE", new String[] { "AUTHENTICATION_GRADE" }, false, true);
  public static final PermissionType DELETE_LOG =
      new PermissionType("DELETE_LOG", "DELETE", new String[] { "LOG" }, false, true);
  public static final PermissionType DELETE_ADMIN_ROLE =
      new PermissionType("DELETE_ADMIN_ROLE", "DELETE", new String[] { "ADMIN_ROLE" });
  public static final PermissionType DELETE_REPORT_QUERY =
      new PermissionType("DELETE_REPORT_QUERY", "DELETE", new String[] { "REPORT_QUERY" });
  public static final PermissionType DELETE_WEBTIER_DEPLOYMENT =
      new PermissionType("DELETE_WEBTIER_DEPLOYMENT", "DELETE", new String[] { "WEBTIER_DEPLOYMENT" });

  public static final PermissionType CREATE_PRINCIPAL =
      new PermissionType("CREATE_PRINCIPAL", "CREATE", new String[] { "PRINCIPAL" }, true);
  public static final PermissionType CREATE_GROUP =
      new PermissionType("CREATE_GROUP", "CREATE", new String[] { "GROUP" }, true);
  public static final PermissionType CREATE_SECURITY_DOMAIN =
      new PermissionType("CREATE_SECURITY_DOMAIN", "CREATE", new String[] { "DOMAIN" });
  public static final PermissionType CREATE_PASSWORD_POLICY =
      new PermissionType("CREATE_PASSWORD_POLICY", "CREATE", new String[] { "PASSWORD_POLICY" },
          false, true);
  public static final PermissionType CREATE_LOCKOUT_POLICY =
      new PermissionType("CREATE_LOCKOUT_POLICY", "CREATE", new String[] { "LOCKOUT_POLICY" }, false,
          true);
  public static final PermissionType CREATE_SELFSERVICE_POLICY =
      new PermissionType("CREATE_SELFSERVICE_POLICY", "CREATE", new String[] { "SELFSERVICE_POLICY" },
          false, true);
  public static final PermissionType CREATE_RBA_POLICY =
      new PermissionType("CREATE_RBA_POLICY", "CREATE", new String[] { "RBA_POLICY" }, false, true);
  public static final PermissionType CREATE_ATTRIBUTE =
      new PermissionType("CREATE_ATTRIBUTE", "CREATE", new String[] { "ATTRIBUTE" }, false, true);

  public static final PermissionType CREATE_SESSION_MANAGEMENT =
      new PermissionType("CREATE_SESSION_MANAGEMENT", "CREATE",
          new String[] { "SESSION_MANAGEMENT" }, false, true);
  public static final PermissionType CREATE_AUTH_GRADE = new PermissionType("CREATE_AUTH_GRADE",
      "CREATE", new String[] { "AUTHENTICATION_GRADE" }, false, true);
  public static final PermissionType CREATE_LOG =
      new PermissionType("CREATE_LOG", "CREATE", new String[] { "LOG" }, false, true);
  public static final PermissionType CREATE_ADMIN_ROLE =
      new PermissionType("CREATE_ADMIN_ROLE", "CREATE", new String[] { "ADMIN_ROLE" });
  public static final PermissionType CREATE_REPORT_QUERY =
      new PermissionType("CREATE_REPORT_QUERY", "CREATE", new String[] { "REPORT_QUERY" });
  public static final PermissionType CREATE_WEBTIER_DEPLOYMENT =
      new PermissionType("CREATE_WEBTIER_DEPLOYMENT", "CREATE", new String[] { "WEBTIER_DEPLOYMENT" });

  public static final PermissionType EXECUTE_REPORT_QUERY =
      new PermissionType("EXECUTE_REPORT_QUERY", "EXECUTE", new String[] { "REPORT_QUERY" });
  public static final PermissionType EXECUTE_AUDIT_QUERY =
      new PermissionType("EXECUTE_AUDIT_QUERY", "EXECUTE", new String[] { "AUDIT_QUERY" });
  public static final PermissionType MANAGE_REPORT_JOB =
      new PermissionType("MANAGE_REPORT_JOB", "MANAGE", new String[] { "REPORT_JOB" });
  public static final PermissionType MANAGE_ATTR_CATEGORY =
      new PermissionType("MANAGE_ATTR_CATEGORY", "MANAGE", new String[] { "ATTRIBUTE_CATEGORY" },
          false, true);
  /**
   * Shares the GROUP resource with the view, update, delete and create group types; the
   * LINK_UNLINK action keeps its key unique.
   */
  public static final PermissionType ASSIGN_GROUP_MEMBERS =
      new PermissionType("ASSIGN_GROUP_MEMBERS", "LINK_UNLINK", new String[] { "GROUP" });
  /**
   * Seven arguments: allowExclusion false, realmScopeOnly false, limitDomainAndISScopeRestriction
   * true, isDbInit false. Because there are two resources, its key is
   * "LINK_UNLINK:ADMIN_ROLE;PRINCIPAL", and lookups must pass both resources in this order.
   */
  public static final PermissionType ASSIGN_ADMIN_ROLE =
      new PermissionType("ASSIGN_ADMIN_ROLE", "LINK_UNLINK", new String[] { "ADMIN_ROLE", "PRINCIPAL" },
          false, false, true, false);
  /**
   * Both flags are false, so this registers the same state the three-argument constructor would.
   */
  public static final PermissionType CLEAR_RBA_DEVICE_BINDINGS =
      new PermissionType("CLEAR_RBA_DEVICE_BINDINGS", "CLEAR_RBA_DEVICE_BINDINGS", new String[] { "PRINCIPAL" },
          false, false);
  /**
   * The registered name "RESET_PRINCIPAL_PASSWORD" differs from the field name, so
   * getPermissionType(String) must be called with that string. RESET_KEY_PASSWORD below uses the
   * same action but the KEY resource, so the two keys differ.
   */
  public static final PermissionType RESET_PASSWORD =
      new PermissionType("RESET_PRINCIPAL_PASSWORD", "RESET_PASSWORD", new String[] { "PRINCIPAL" });
  /**
   * As with RESET_PASSWORD, the registered name "RESET_PRINCIPAL_LOCKOUT" is what name lookups and
   * serialization use, not the field name.
   */
  public static final PermissionType RESET_LOCKOUT =
      new PermissionType("RESET_PRINCIPAL_LOCKOUT", "LOCK_ACCOUNT", new String[] { "PRINCIPAL" });
  public static final PermissionType RESET_EMERGENCY_LOCKOUT =
      new PermissionType("RESET_PRINCIPAL_EMERGENCY_LOCKOUT", "EMERGENCY_LOCK_ACCOUNT", new String[] { "PRINCIPAL" });
  public static final PermissionType TERMINATE_SESSION =
      new PermissionType("TERMINATE_SESSION", "TERMINATE_SESSION", new String[] { "PRINCIPAL" });
  public static final PermissionType MANAGE_RBA_ENABLEMENT =
      new PermissionType("MANAGE_RBA_ENABLEMENT", "MANAGE_RBA_ENABLEMENT", new String[] { "PRINCIPAL" });

  /**
   * MANAGE is also the action of MANAGE_REPORT_JOB, MANAGE_ATTR_CATEGORY and
   * MANAGE_SECURITY_DOMAIN_MAPPINGS; the TRUST resource keeps this key distinct.
   */
  public static final PermissionType MANAGE_TRUST = new PermissionType("MANAGE_TRUST", "MANAGE",
      new String[] { "TRUST" });

  public static final PermissionType VIEW_CONFIGURATION = new PermissionType("VIEW_CONFIGURATION",
      "READ", new String[] { "CONFIGURATION" }, false, false, false, false, true);

  public static final PermissionType UPDATE_CONFIGURATION = new PermissionType("UPDATE_CONFIGURATION",
      "UPDATE", new String[] { "CONFIGURATION" }, false, false, false, false, true);

  /**
   * The key types differ only by action over the single KEY resource, giving keys such as
   * "BIND:KEY" and "FETCH:KEY". All five are global scope.
   */
  public static final PermissionType BIND_KEY = new PermissionType("BIND_KEY", "BIND",
      new String[] { "KEY" }, false, false, false, false, true);
  public static final PermissionType UNBIND_KEY = new PermissionType("UNBIND_KEY", "UNBIND",
      new String[] { "KEY" }, false, false, false, false, true);
  public static final PermissionType FETCH_KEY = new PermissionType("FETCH_KEY", "FETCH",
      new String[] { "KEY" }, false, false, false, false, true);
  public static final PermissionType UPDATE_KEY = new PermissionType("UPDATE_KEY", "UPDATE",
      new String[] { "KEY" }, false, false, false, false, true);
  public static final PermissionType RESET_KEY_PASSWORD = new PermissionType("RESET_KEY_PASSWORD", "RESET_PASSWORD",
      new String[] { "KEY" }, false, false, false, false, true);

  public static final PermissionType CREATE_IDENTITY_SOURCE = new PermissionType("CREATE_IDENTITY_SOURCE", "CREATE",
      new String[] { "IDENTITY_SOURCE" }, false, false, false, false, true);
  public static final PermissionType VIEW_IDENTITY_SOURCE = new PermissionType("VIEW_IDENTITY_SOURCE", "READ",
      new String[] { "IDENTITY_SOURCE" }, false, false, false, false, true);
  public static final PermissionType UPDATE_IDENTITY_SOURCE = new PermissionType("UPDATE_IDENTITY_SOURCE", "UPDATE",
      new String[] { "IDENTITY_SOURCE" }, false, false, false, false, true);
  public static final PermissionType DELETE_IDENTITY_SOURCE = new PermissionType("DELETE_IDENTITY_SOURCE", "DELETE",
      new String[] { "IDENTITY_SOURCE" }, false, false, false, false, true);
  /**
   * The last constant before ROOT_PERMISSION, which registers under the key "ALL:ALL;ALL" built
   * from its two resources.
   */
  public static final PermissionType MANAGE_SECURITY_DOMAIN_MAPPINGS = new PermissionType("MANAGE_SECURITY_DOMAIN_MAPPINGS",
      "MANAGE", new String[] { "SECURITY_DOMAIN_MAPPINGS" });

  // Pseudo permission type indicates that admin has all access
  public static final PermissionType ROOT_PERMISSION =
      new PermissionType("ROOT_PERMISSION", "ALL", new String[] { "ALL", "ALL" });

  /**
   * Transient and final, so it is not written by serialization. A deserialized copy gets its
   * values only by being replaced through readResolve.
   */
  private final transient String action;

  /**
   * Held by reference to the array passed in. getKey and isIdentical read it, and
   * getAdminResources hands out this same array.
   */
  private final transient String[] resources;

  private final transient boolean allowExclusion;

  private final transient boolean realmScopeOnly;

  /**
   * Set only through the seven- and eight-argument constructors; among the shown constants only
   * ASSIGN_ADMIN_ROLE sets it to true.
   */
  private final transient boolean limitDomainAndISScopeRestriction;
  
  private final transient boolean globalScope;

  /**
   * The only field written by serialization; readResolve uses it as the VALUES key.
   */
  private final String name;

  /**
   * Not final, unlike the other flags; the constructor sets it from isDbInit. Its state in the
   * stored and the new instance decides whether a same-named registration replaces, throws or does
   * nothing.
   */
  private transient boolean isDBInitialized = false;

  /**
   * Constructor used by predefined Permissions.
   *
   * @param name
   *            String value for Permission
   * @param action
   *            String value for the action
   * @param adminResources
   *            String value for adminResources
   */
  protected PermissionType(String name, String action, String[] adminResources)
  {
    // Delegates with allowExclusion false, which in turn sets every other flag false.
    this(name, action, adminResources, false);
  }

  /**
   * Constructor used by predefined Permissions.
   *
   * @param name
   *            String value for Permission
   * @param action
   *            String value for the action
   * @param adminResources
   *            String value for adminResources
   * @param allowExclusion
   *            allow exclusion based on domain/detail for this permission type
   */
  protected PermissionType(String name, String action, String[] adminResources, boolean allowExclusion)
  {
    // Fills realmScopeOnly, limitDomainAndISScopeRestriction and isDbInit with false.
    this(name, action, adminResources, allowExclusion, false, false, false);
  }

  /**
   * Used by the many constants that pass false, true to mark a type realmScopeOnly without
   * allowing exclusion.
   */
  protected PermissionType(String name, String action, String[] adminResources, boolean allowExclusion,
      boolean realmScopeOnly)
  {
    this(name, action, adminResources, allowExclusion, realmScopeOnly, false, false);
  }

  /**
   * Adds globalScope false. Any constant needing global scope must call the eight-argument
   * constructor directly.
   */
  protected PermissionType(String name, String action, String[] adminResources, boolean allowExclusion,
      boolean realmScopeOnly, boolean limitDomainAndISScopeRestriction, boolean isDbInit)
  {
    this(name, action, adminResources, allowExclusion, realmScopeOnly, limitDomainAndISScopeRestriction, isDbInit, false);
  }

  /**
   * Every overload ends here. Fields are assigned before registration because isIdentical,
   * isDBInitialized and getKey read them below.
   */
  protected PermissionType(String name, String action, String[] adminResources, boolean allowExclusion,
      boolean realmScopeOnly, boolean limitDomainAndISScopeRestriction, boolean isDbInit, boolean globalScope) {
    this.name = name;
    this.action = action;
    this.resources = adminResources;
    this.allowExclusion = allowExclusion;
    this.realmScopeOnly = realmScopeOnly;
    this.limitDomainAndISScopeRestriction = limitDomainAndISScopeRestriction;
    this.isDBInitialized = isDbInit;
    this.globalScope = globalScope;

    // A reused name takes one of four paths. Properties differ: throw. Both instances have the
    // same isDBInitialized: throw "already initialized". Stored true and new false: the new
    // instance replaces the old one in both maps. Stored false and new true: nothing is thrown and
    // nothing is registered.
    if (PermissionType.VALUES.containsKey(name)) {
      PermissionType permission = PermissionType.VALUES.get(name);

      // isIdentical compares name, action, resources and every flag except isDBInitialized, so a
      // same-named type with any other difference is always rejected.
      if (!isIdentical(permission)) {
        throw new IllegalArgumentException("The name of the permission type must be unique, "
            + name + " has already been used.");
      } else if ((permission.isDBInitialized && isDBInitialized())
          || (!permission.isDBInitialized && !isDBInitialized())) {
        throw new IllegalArgumentException("Permission type " + permission.getName()
            + " already initialized.");
      } else if (permission.isDBInitialized && !isDBInitialized()) {
        // Replacement writes both maps. isIdentical has already confirmed the same action and
        // resources, so the key overwrites the old entry instead of adding a new one. Any static
        // field holding the old instance still points to it.
        VALUES.put(name, this); // replace existing one
        String key = getKey(action, adminResources);
        ACTION_RESOURCE.put(key, this);
      }

    } else {
      // A new name must also bring a new action/resource pair. For example, a second type with
      // action "READ" and resources {"PRINCIPAL"} under another name throws here, because
      // "READ:PRINCIPAL" belongs to VIEW_PRINCIPAL.
      VALUES.put(name, this);
      String key = getKey(action, adminResources);
      if (ACTION_RESOURCE.containsKey(key)) {
        throw new IllegalArgumentException("The action and admin resource for permission types must "
            + "be unique, " + action + " " + resources + " has already been used.");
      }
      ACTION_RESOURCE.put(key, this);

    }

  }

  /**
   * Provide serialization support.
   *
   * @return the resolved object instance
   */
  private Object readResolve()
  {
    // Returns the registered instance for the name, so deserialized values are the same objects as
    // the constants and can be compared with ==. It returns null if the name is not registered in
    // the running JVM.
    return VALUES.get(name);
  }

  /**
   * Returns the Name.
   *
   * @return the Name
   */
  public String getName()
  {
    return name;
  }

  /**
   * return string representation.
   *
   * @return string representation
   */
  @Override
  public String toString()
  {
    // Returns the registered name, which is not always the field name; RESET_PASSWORD prints as
    // RESET_PRINCIPAL_PASSWORD.
    return name;
  }

  /**
   * Returns the Action.
   *
   * @return the Action
   */
  public String getAction()
  {
    return action;
  }

  /**
   * Check if permission type allows exclusion.
   *
   * @return allow or disallow
   */
  public boolean isAllowExclusion()
  {
    return allowExclusion;
  }

  /**
   * Returns the Admin Resources array.
   *
   * @return the AdminResources
   */
  public String[] getAdminResources()
  {
    // Returns the array held by the instance, not a copy. Changes made by a caller are seen later
    // by appliesTo and isIdentical, but the key already stored in ACTION_RESOURCE stays the same.
    return resources;
  }

  /**
   * Check if this permission type is appliable for the given resource.
   *
   * @param resource
   *            checked resource
   * @return true if applied
   */
  public boolean appliesTo(String resource)
  {
    // Tests membership against every resource, so ASSIGN_ADMIN_ROLE applies to both "ADMIN_ROLE"
    // and "PRINCIPAL". The scan order does not change the result, and a null argument returns
    // false because equals(null) is false.
    for (int i = resources.length - 1; i >= 0; --i) {
      if (resources[i].equals(resource))
        return true;
    }
    return false;
  }

  /**
   * Returns the value of realmScopeOnly.
   *
   * @return the realmScopeOnly
   */
  public boolean isRealmScopeOnly()
  {
    return realmScopeOnly;
  }

  /**
   * Returns true if this permission has global scope, false otherwise.
   *
   * @return globalScope
   */
  public boolean hasGlobalScope() {
    // True only for types built with the eight-argument constructor and a final true, such as the
    // configuration, key, identity source and security questions list types.
    return globalScope;
  }


  /**
   * Returns the value of limitDomainAndISScopeRestriction.
   *
   * @return the limitDomainAndISScopeRestriction
   */
  public boolean isLimitDomainAndISScopeRestriction()
  {
    return limitDomainAndISScopeRestriction;
  }

  /**
   * get the permission types with a given name.
   *
   * @param name
   *            the name
   * @return the permission object corresponding to the name
   */
  public static PermissionType getPermissionType(String name)
  {
    // Returns null for an unknown name. After a replacement in the constructor, it returns the
    // replacing instance.
    return VALUES.get(name);
  }

  /**
   * return all possible permission names.
   *
   * @return the collection of names of all possible permission types
   */
  public static Collection<String> getAllPermissionNames()
  {
    // Returns a read-only view backed by VALUES, so it reflects any later registration instead of
    // a snapshot.
    return Collections.unmodifiableCollection(VALUES.keySet());
  }

  /**
   * return all possible permission types.
   *
   * @return the collection of all possible permission types
   */
  public static Collection<PermissionType> getAllPermissionTypes()
  {
    // Also a live read-only view; its iteration order follows the HashMap, not declaration order.
    return Collections.unmodifiableCollection(VALUES.values());
  }

  /**
   * return all possible permission types in array.
   *
   * @return the collection of all possible permission types in array
   */
  public static PermissionType[] getAllPermissionTypesasArray()
  {
    // Unlike the two methods above, this copies the current values into a new array, so later
    // registrations are not reflected.
    return VALUES.values().toArray(EMPTY_PERMISSION_TYPE_ARRAY);
  }

  /**
   * get the permission types by action/resource pair.
   *
   * @param action
   *            specified action
   * @param resource
   *            specified resource
   * @return the permission object corresponding to the action/resource pair
   */
  public static PermissionType getPermissionType(String action, String resource)
  {
    // The single-resource key matches only types with exactly one resource. For example,
    // getPermissionType("LINK_UNLINK", "ADMIN_ROLE") returns null because ASSIGN_ADMIN_ROLE is
    // keyed with ";PRINCIPAL" appended.
    return ACTION_RESOURCE.get(getKey(action, resource));
  }

  /**
   * get the permission types by action/resources pair.
   *
   * @param action
   *            specified action
   * @param resources
   *            specified resources
   * @return the permission object corresponding to the action/resources pair
   */
  public static PermissionType getPermissionType(String action, String[] resources)
  {
    // Resource order must match the registered order: {"ADMIN_ROLE", "PRINCIPAL"} finds
    // ASSIGN_ADMIN_ROLE, but the reversed array builds "LINK_UNLINK:PRINCIPAL;ADMIN_ROLE" and
    // returns null.
    return ACTION_RESOURCE.get(getKey(action, resources));
  }

  /**
   * get ACTION_RESOURCE key.
   *
   * @param action
   *            specified action
   * @param resource
   *            specified resource
   * @return the generated key
   */
  protected static String getKey(String action, String resource)
  {
    // Uses string concatenation, so a null action or resource becomes the text "null" instead of
    // throwing.
    String key = action + ":" + resource;
    return key;
  }

  /**
   * get ACTION_RESOURCES key.
   *
   * @param action
   *            specified action
   * @param resources
   *            specified resources
   * @return the generated key
   */
  protected static String getKey(String action, String[] resources)
  {
    // Reads resources[0], so an empty array throws ArrayIndexOutOfBoundsException. A one-element
    // array gives the same key as the String overload, which is why both lookups can find
    // single-resource types.
    String key = action + ":" + resources[0];
    for (int i = 1; i < resources.length; i++) {
      // Joins any further resources with ";", for example {"ALL", "ALL"} with action "ALL" becomes
      // "ALL:ALL;ALL".
      key += ";" + resources[i];
    }

    return key;
  }

  private boolean isIdentical(PermissionType permission)
  {
    // Compares array lengths before the element loop, so the loop below never indexes past the
    // other array. isDBInitialized is left out because the constructor handles that flag
    // separately.
    if (permission.getName().equals(this.name)
        && permission.getAction().equals(this.action)
        && permission.getAdminResources().length == this.getAdminResources().length
        && permission.isAllowExclusion() == this.isAllowExclusion()
        && permission.isLimitDomainAndISScopeRestriction() == this.isLimitDomainAndISScopeRestriction()
        && permission.isRealmScopeOnly() == this.isRealmScopeOnly()
        && permission.hasGlobalScope() == this.hasGlobalScope()) {
      // Element-by-element equals, so the order of resources counts as a difference.
      for (int i = 0; i < resources.length; i++) {
        if (!resources[i].equals(permission.getAdminResources()[i])) {
          return false;
        }
      }
      return true;
    } else
      return false;
  }

  /**
   * Read by the constructor on the new instance, while the stored instance's flag is read directly
   * from its field.
   */
  private boolean isDBInitialized()
  {
    return isDBInitialized;
  }

}
