/*
 * Declares the catalog of audit action keys for system-level events. Each public constant pairs
 * its own field name with a numeric id and carries a @Description whose title names the event and
 * whose message is a template with numbered placeholders such as {0} and {3}. All constants are
 * built through the protected constructors, which pass the name, the id and, for five keys, an
 * external flag up to ActionKey. They are created in declaration order when the class initializes.
 * The static iterator and getEnum methods hand SystemActionKey.class to inherited lookups so that
 * they work on this class's keys. Ids run from 16001 to 16285 with gaps, and a few are declared
 * out of numeric order.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

/**
 *
 * This class represents system action keys used for audit logging.
 */
public class SystemActionKey extends ActionKey {
    /**
     * Pins the Java serialization stream version, so keys serialized earlier still deserialize.
     * Changing this number makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2145267150613095433L;
    /**
     * Base of this class's id block. Every id assigned below is greater than it, from
     * LICENSE_INSTALL at 16001 to OC_SYNC_REPLICA at 16285.
     */
    private static final int START = 16000;

    // License Group
    @Description(title = "Install license",
        message = "Administator “{0}” attempted to install license “{4}” for “{3}”")
    public static final SystemActionKey LICENSE_INSTALL = new SystemActionKey(
        "LICENSE_INSTALL",
        16001);

    /**
     * The placeholder order in the text differs from the index order: the license being replaced
     * is {5} and the new one is {4}. With index 4 "L-new", 5 "L-old" and 3 "ProductX", the text
     * reads "replace license “L-old” for “ProductX” with license “L-new”".
     */
    @Description(title = "Replace license",
        message = "Administrator “{0}” attempted to replace license “{5}” for “{3}” with license “{4}”")
    public static final SystemActionKey LICENSE_REPLACEMENT = new SystemActionKey(
        "LICENSE_REPLACEMENT",
        16002);

    /**
     * Uses the same slots as LICENSE_INSTALL: administrator at 0, license subject at 3, license at
     * 4. Indexes 1 and 2 are not referenced.
     */
    @Description(title = "Uninstall license",
        message = "Administrator “{0}” attempted to uninstall license “{4}” for “{3}”")
    public static final SystemActionKey LICENSE_UNINSTALL = new SystemActionKey(
        "LICENSE_UNINSTALL",
        16003);

    /**
     * System-initiated, so index 0 is not referenced. Three values at indexes 3, 4 and 5 are
     * printed one after another, and the text calls the one at 5 the instance.
     */
    @Description(title = "Check license",
        message = "System attempted to check the license for product “{3}” “{4}” on instance “{5}”")
    public static final SystemActionKey LICENSE_CHECK = new SystemActionKey(
        "LICENSE_CHECK",
        16004);

    /**
     * Only index 3 is referenced. It holds the filter that the database lookup was made with.
     */
    @Description(title = "Retrieve license from the database",
        message = "System attempted to retrieve a license from the database with filter “{3}”")
    public static final SystemActionKey LICENSE_GET = new SystemActionKey(
        "LICENSE_GET",
        16005);

    /**
     * Keeps LICENSE_CHECK's layout for indexes 3 to 5 and adds the feature at index 6. A caller
     * can reuse the same leading values and append one.
     */
    @Description(title = "Check license for feature",
        message = "System attempted to check the license for feature “{6}” of “{3}” “{4}” on instance “{5}”")
    public static final SystemActionKey FEATURE_LICENSE_CHECK = new SystemActionKey(
        "FEATURE_LICENSE_CHECK",
        16006);

    /**
     * Past-tense text with no actor slot. Index 3 is the log, and indexes 4 and 5 are the start
     * and end of the archived date range.
     */
    @Description(title = "Log archived",
        message = "Messages in log “{3}” archived from dates “{4}” through “{5}”")
    public static final SystemActionKey ARCHIVE_LOG = new SystemActionKey(
        "ARCHIVE_LOG",
        16007);

    // Plugin Group

    @Description(title = "Load plug-in",
        message = "System attempted to load plug-in “{3}” from file “{4}”")
    public static final SystemActionKey PLUGIN_LOADED = new SystemActionKey(
        "PLUGIN_LOADED",
        16008);

    /**
     * Indexes are reversed in the text compared with PLUGIN_LOADED: the plug-in stays at 3 and the
     * extension point is at 4, so {4} is printed first.
     */
    @Description(title = "Load extension point",
        message = "System attempted to load extension point “{4}” from plug-in “{3}”")
    public static final SystemActionKey EXTENSION_LOADED = new SystemActionKey(
        "EXTENSION_LOADED",
        16009);

    // Replication Group

    @Description(title = "Setup primary",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey SETUP_PRIMARY = new SystemActionKey(
        "SETUP_PRIMARY",
        16010);


    /**
     * Its message is identical to SETUP_PRIMARY's, so a rendered entry can only be told apart from
     * that key by the title or by id 16011.
     */
    @Description(title = "Remove primary",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey REMOVE_PRIMARY = new SystemActionKey(
        "REMOVE_PRIMARY",
        16011);


    /**
     * Third of seven replication keys, 16010 to 16016, that share one template with values at
     * indexes 3 and 4. The id decides which operation was logged.
     */
    @Description(title = "Promote primary",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey PROMOTE_PRIMARY = new SystemActionKey(
        "PROMOTE_PRIMARY",
        16012);


    /**
     * Shares the replication template. The text says "succeeded" whatever operation this is, so
     * the id 16013 is what marks an added replica.
     */
    @Description(title = "Add replica",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey ADD_REPLICA = new SystemActionKey(
        "ADD_REPLICA",
        16013);


    /**
     * Shares the replication template with the other six keys from 16010 to 16016. Only this id,
     * 16014, marks a removed replica.
     */
    @Description(title = "Remove replica",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey REMOVE_REPLICA = new SystemActionKey(
        "REMOVE_REPLICA",
        16014);


    /**
     * Same two-value replication message as its neighbours. Here the operation is identified by id
     * 16015.
     */
    @Description(title = "Attach replica",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey ATTACH_REPLICA = new SystemActionKey(
        "ATTACH_REPLICA",
        16015);


    /**
     * Last of the seven keys sharing the replication template. This is the final id, 16016, before
     * the registry block begins at 16017.
     */
    @Description(title = "Synchronize replica",
        message = "Replication “{3}” “{4}” succeeded")
    public static final SystemActionKey SYNCHRONIZE_REPLICA = new SystemActionKey(
        "SYNCHRONIZE_REPLICA",
        16016);

    // Registry group
    @Description(title = "Read cluster topology",
        message = "System attempted to retrieve the cluster topology")
    public static final SystemActionKey REGISTRY_TOPOLOGY_READ = new SystemActionKey(
        "REGISTRY_TOPOLOGY_READ",
        16017);

    /**
     * Unlike REGISTRY_TOPOLOGY_READ, which has no placeholders, this write names the instance at
     * index 3.
     */
    @Description(title = "Update cluster topology",
        message = "System attempted to update the cluster topology for instance “{3}”")
    public static final SystemActionKey REGISTRY_TOPOLOGY_WRITE = new SystemActionKey(
        "REGISTRY_TOPOLOGY_WRITE",
        16018);

    /**
     * Registry instance keys put the acting administrator at index 0 and the instance at index 3.
     */
    @Description(title = "Register instance",
        message = "Administrator “{0}” attempted to register instance “{3}”")
    public static final SystemActionKey REGISTRY_INSTANCE_REGISTRATION = new SystemActionKey(
        "REGISTRY_INSTANCE_REGISTRATION",
        16019);

    /**
     * Same slot layout as REGISTRY_INSTANCE_REGISTRATION, so the same argument array shape fills
     * it.
     */
    @Description(title = "Update instance",
        message = "Administrator “{0}” attempted to update instance “{3}”")
    public static final SystemActionKey REGISTRY_INSTANCE_UPDATE = new SystemActionKey(
        "REGISTRY_INSTANCE_UPDATE",
        16020);

    /**
     * The value at index 3 is shown as an instance ID here, whereas registration and update print
     * it as an instance.
     */
    @Description(title = "Deregister instance",
        message = "Administrator “{0}” attempted to deregister instance with ID “{3}”")
    public static final SystemActionKey REGISTRY_INSTANCE_DEREGISTER = new SystemActionKey(
        "REGISTRY_INSTANCE_DEREGISTER",
        16021);

    /**
     * Only the administrator at index 0 is printed. The instance that was read does not appear in
     * the text.
     */
    @Description(title = "Look up instance",
        message = "Administrator “{0}” attempted to read an instance")
    public static final SystemActionKey REGISTRY_INSTANCE_LOOKUP = new SystemActionKey(
        "REGISTRY_INSTANCE_LOOKUP",
        16022);

    /**
     * Component keys keep the instance at index 3 and add the component at index 4. The text
     * prints {4} before {3}.
     */
    @Description(title = "Register component",
        message = "Administrator “{0}” attempted to register component “{4}” on instance “{3}”")
    public static final SystemActionKey REGISTRY_COMPONENT_REGISTRATION = new SystemActionKey(
        "REGISTRY_COMPONENT_REGISTRATION",
        16023);

    /**
     * Same layout as component registration: component at 4, instance at 3, administrator at 0.
     */
    @Description(title = "Update component",
        message = "Administrator “{0}” attempted to update component “{4}” on instance “{3}”")
    public static final SystemActionKey REGISTRY_COMPONENT_UPDATE = new SystemActionKey(
        "REGISTRY_COMPONENT_UPDATE",
        16024);

    /**
     * Same slots as the other component keys. Only the preposition "from" differs in the text.
     */
    @Description(title = "Deregister component",
        message = "Administrator “{0}” attempted to deregister component “{4}” from instance “{3}”")
    public static final SystemActionKey REGISTRY_COMPONENT_DEREGISTER = new SystemActionKey(
        "REGISTRY_COMPONENT_DEREGISTER",
        16025);

    /**
     * Like REGISTRY_INSTANCE_LOOKUP, only index 0 is referenced, so the component read is not
     * named.
     */
    @Description(title = "Look up component",
        message = "Administrator “{0}” attempted to read a component")
    public static final SystemActionKey REGISTRY_COMPONENT_LOOKUP = new SystemActionKey(
        "REGISTRY_COMPONENT_LOOKUP",
        16026);

    /**
     * Extends the component layout with the patch at index 5. All four values 0, 3, 4 and 5 are
     * printed.
     */
    @Description(title = "Add component patch",
        message = "Administrator “{0}” attempted to add patch “{5}” to component “{4}” on instance “{3}”")
    public static final SystemActionKey REGISTRY_PATCH_ADD = new SystemActionKey(
        "REGISTRY_PATCH_ADD",
        16027);

    /**
     * Mirrors REGISTRY_PATCH_ADD slot for slot, so the two keys take the same arguments.
     */
    @Description(title = "Remove component patch",
        message = "Administrator “{0}” attempted to remove patch “{5}” from component “{4}” on instance “{3}”")
    public static final SystemActionKey REGISTRY_PATCH_REMOVE = new SystemActionKey(
        "REGISTRY_PATCH_REMOVE",
        16028);

    /**
     * No actor slot, only the instance at index 3. It pairs with REGISTRY_CLUSTER_UNCHANGED at
     * 16030 as the two outcomes of a topology check.
     */
    @Description(title = "Cluster topology updated",
        message = "Cluster topology for instance “{3}” has been updated")
    public static final SystemActionKey REGISTRY_CLUSTER_UPDATED = new SystemActionKey(
        "REGISTRY_CLUSTER_UPDATED",
        16029);

    /**
     * Counterpart of REGISTRY_CLUSTER_UPDATED, with the same single slot at index 3.
     */
    @Description(title = "Cluster topology unchanged",
        message = "Cluster topology for instance “{3}” has not been changed")
    public static final SystemActionKey REGISTRY_CLUSTER_UNCHANGED = new SystemActionKey(
        "REGISTRY_CLUSTER_UNCHANGED",
        16030);

    /**
     * Has no placeholders and closes the registry block at 16031. Batch-job ids start at 16032.
     */
    @Description(title = "Initialize registry",
        message = "System attempted to initialize the registry")
    public static final SystemActionKey REGISTRY_INITIALIZATION = new SystemActionKey(
        "REGISTRY_INITIALIZATION",
        16031);

    // Batch job Group
    @Description(title = "Delete batch job",
        message = "Administrator “{0}” attempted to delete batch job “{8}”")
    public static final SystemActionKey DELETE_BATCH_JOB = new SystemActionKey(
        "DELETE_BATCH_JOB",
        16032);

    /**
     * Unlike the surrounding batch-job keys, which print the job from index 8, this one prints
     * indexes 3 and 4, separated by a colon.
     */
    @Description(title = "Execute batch job",
        message = "Administrator “{0}” attempted to execute batch job “{3}”: “{4}”")
    public static final SystemActionKey EXECUTE_BATCH_JOB = new SystemActionKey(
        "EXECUTE_BATCH_JOB",
        16033);

    /**
     * Batch-job read, delete, add, schedule and cancel keys all name the job at index 8, beside
     * the administrator at 0.
     */
    @Description(title = "Read batch job",
        message = "Administrator “{0}” attempted to read batch job “{8}”")
    public static final SystemActionKey READ_BATCH_JOB = new SystemActionKey(
        "READ_BATCH_JOB",
        16034);

    /**
     * Scheduled-job variant of READ_BATCH_JOB, with the same index-8 slot for the job.
     */
    @Description(title = "Read scheduled job",
        message = "Administrator “{0}” attempted to read scheduled job “{8}”")
    public static final SystemActionKey READ_SCHEDULE_JOB = new SystemActionKey(
        "READ_SCHEDULE_JOB",
        16035);

    /**
     * Uses the index-8 job slot shared by most batch-job keys in this group.
     */
    @Description(title = "Add batch job",
        message = "Administrator “{0}” attempted to add batch job “{8}”")
    public static final SystemActionKey ADD_BATCH_JOB = new SystemActionKey(
        "ADD_BATCH_JOB",
        16036);

    /**
     * Index 0 is the administrator and index 8 is the job being scheduled.
     */
    @Description(title = "Schedule batch job",
        message = "Administrator “{0}” attempted to schedule batch job “{8}”")
    public static final SystemActionKey SCHEDULE_BATCH_JOB = new SystemActionKey(
        "SCHEDULE_BATCH_JOB",
        16037);

    /**
     * Scheduled-job counterpart of DELETE_BATCH_JOB, keeping the job at index 8.
     */
    @Description(title = "Delete scheduled job",
        message = "Administrator “{0}” attempted to delete scheduled job “{8}”")
    public static final SystemActionKey DELETE_SCHEDULE_JOB = new SystemActionKey(
        "DELETE_SCHEDULE_JOB",
        16038);

    /**
     * Same two slots as the other batch-job keys: 0 for the administrator and 8 for the job.
     */
    @Description(title = "Cancel batch job",
        message = "Administrator “{0}” attempted to cancel batch job “{8}”")
    public static final SystemActionKey CANCEL_BATCH_JOB = new SystemActionKey(
        "CANCEL_BATCH_JOB",
        16039);

    /**
     * Last of the index-8 job keys. Scheduled-job cancellation is kept apart from CANCEL_BATCH_JOB
     * at 16039 by its own id.
     */
    @Description(title = "Cancel scheduled job",
        message = "Administrator “{0}” attempted to cancel scheduled job “{8}”")
    public static final SystemActionKey CANCEL_SCHEDULE_JOB = new SystemActionKey(
        "CANCEL_SCHEDULE_JOB",
        16040);

    /**
     * Returns to index 3 for the job, unlike the index-8 keys just above it.
     */
    @Description(title = "Delete aged job",
        message = "Administrator “{0}” attempted to delete aged job “{3}”")
    public static final SystemActionKey DELETE_AGED_JOB = new SystemActionKey(
        "DELETE_AGED_JOB",
        16041);

    /**
     * The command text is printed from index 3.
     */
    @Description(title = "Execute command",
        message = "Administrator “{0}” attempted to execute command “{3}”")
    public static final SystemActionKey EXECUTE_COMMAND = new SystemActionKey(
        "EXECUTE_COMMAND",
        16042);

    /**
     * The evaluated expression is printed from index 3.
     */
    @Description(title = "Evaluate condition",
        message = "Administrator “{0}” attempted to evaluate the expression “{3}”")
    public static final SystemActionKey CONDITION_EVALUATION = new SystemActionKey(
        "CONDITION_EVALUATION",
        16043);

    /**
     * Only the administrator at index 0 is printed. The text names nothing about what was
     * accessed.
     */
    @Description(title = "Database access",
        message = "Administrator “{0}” attempted database access")
    public static final SystemActionKey ACCESS_DATABASE = new SystemActionKey(
        "ACCESS_DATABASE",
        16044);

    /**
     * The directory is printed from index 3.
     */
    @Description(title = "Directory access",
        message = "Administrator “{0}” attempted to access directory “{3}”")
    public static final SystemActionKey ACCESS_DIRECTORY = new SystemActionKey(
        "ACCESS_DIRECTORY",
        16045);

    // Realm Group

    @Description(title = "Create realm",
        message = "Administrator “{0}” attempted to create a realm")
    public static final SystemActionKey CREATE_REALM = new SystemActionKey(
        "CREATE_REALM",
        16046);

    /**
     * Realm keys 16046 to 16049 print only the administrator at index 0. The realm itself is not
     * in the text.
     */
    @Description(title = "Delete realm",
        message = "Administrator “{0}” attempted to delete a realm")
    public static final SystemActionKey DELETE_REALM = new SystemActionKey(
        "DELETE_REALM",
        16047);

    /**
     * Same single slot as the other realm keys.
     */
    @Description(title = "Update realm",
        message = "Administrator “{0}” attempted to update a realm")
    public static final SystemActionKey UPDATE_REALM = new SystemActionKey(
        "UPDATE_REALM",
        16048);

    /**
     * Closes the realm block. Security-domain keys follow at 16050 with the same single-slot
     * layout.
     */
    @Description(title = "Read realm",
        message = "Administrator “{0}” attempted to read a realm")
    public static final SystemActionKey READ_REALM = new SystemActionKey(
        "READ_REALM",
        16049);

    // Security domain group
    @Description(title = "Create security domain",
        message = "Administrator “{0}” attempted to create a security domain")
    public static final SystemActionKey CREATE_SECURITY_DOMAIN = new SystemActionKey(
        "CREATE_SECURITY_DOMAIN",
        16050);

    /**
     * Security-domain keys reference only index 0, so the domain is not named in the message.
     */
    @Description(title = "Delete security domain",
        message = "Administrator “{0}” attempted to delete a security domain")
    public static final SystemActionKey DELETE_SECURITY_DOMAIN = new SystemActionKey(
        "DELETE_SECURITY_DOMAIN",
        16051);

    /**
     * Same one-slot template shape as the other security-domain keys.
     */
    @Description(title = "Update security domain",
        message = "Administrator “{0}” attempted to update a security domain")
    public static final SystemActionKey UPDATE_SECURITY_DOMAIN = new SystemActionKey(
        "UPDATE_SECURITY_DOMAIN",
        16052);

    /**
     * Last security-domain key. Identity-source keys continue at 16054.
     */
    @Description(title = "Read security domain",
        message = "Administrator “{0}” attempted to read a security domain")
    public static final SystemActionKey READ_SECURITY_DOMAIN = new SystemActionKey(
        "READ_SECURITY_DOMAIN",
        16053);

    // identity source group
    @Description(title = "Register identity source",
        message = "Administrator “{0}” attempted to register an identity source")
    public static final SystemActionKey CREATE_IDENTITY_SOURCE = new SystemActionKey(
        "CREATE_IDENTITY_SOURCE",
        16054);

    /**
     * Identity-source keys print only the administrator at index 0.
     */
    @Description(title = "Delete registration of identity source",
        message = "Administrator “{0}” attempted to delete registration of an identity source")
    public static final SystemActionKey DELETE_IDENTITY_SOURCE = new SystemActionKey(
        "DELETE_IDENTITY_SOURCE",
        16055);

    /**
     * Same layout as the other identity-source keys: index 0 only.
     */
    @Description(title = "Update identity source",
        message = "Administrator “{0}” attempted to update an identity source")
    public static final SystemActionKey UPDATE_IDENTITY_SOURCE = new SystemActionKey(
        "UPDATE_IDENTITY_SOURCE",
        16056);

    /**
     * A read of an identity source, with index 0 as the only slot.
     */
    @Description(title = "Read identity source",
        message = "Administrator “{0}” attempted to read an identity source")
    public static final SystemActionKey READ_IDENTITY_SOURCE = new SystemActionKey(
        "READ_IDENTITY_SOURCE",
        16057);

    /**
     * Pairs with UNLINK_IDENTITY_SOURCES at 16059. Neither names the source or the realm.
     */
    @Description(title = "Link identity source",
        message = "Administrator “{0}” attempted to associate an identity source with a realm")
    public static final SystemActionKey LINK_IDENTITY_SOURCES = new SystemActionKey(
        "LINK_IDENTITY_SOURCES",
        16058);

    /**
     * Counterpart of LINK_IDENTITY_SOURCES, with the same single slot.
     */
    @Description(title = "Unlink identity source",
        message = "Administrator “{0}” attempted to disassociate an identity source from a realm")
    public static final SystemActionKey UNLINK_IDENTITY_SOURCES = new SystemActionKey(
        "UNLINK_IDENTITY_SOURCES",
        16059);

    // authenticator agent group
    @Description(title = "Read authenticators",
        message = "System attempted to read authenticators")
    public static final SystemActionKey READ_AUTHENTICATORS = new SystemActionKey(
        "READ_AUTHENTICATORS",
        16060);

    /**
     * Where READ_AUTHENTICATORS is system-initiated with no slots, this update names the
     * administrator at index 0.
     */
    @Description(title = "Update authenticators",
        message = "Administrator “{0}” attempted to update authenticators")
    public static final SystemActionKey UPDATE_AUTHENTICATORS = new SystemActionKey(
        "UPDATE_AUTHENTICATORS",
        16061);

    // Attribute Group

    @Description(title = "Create attribute",
        message = "Administrator “{0}” attempted to create an attribute")
    public static final SystemActionKey CREATE_ATTRIBUTE = new SystemActionKey(
        "CREATE_ATTRIBUTE",
        16062);

    /**
     * Attribute keys 16062 to 16068 reference only index 0.
     */
    @Description(title = "Read attribute",
        message = "Administrator “{0}” attempted to read an attribute definition")
    public static final SystemActionKey READ_ATTRIBUTE = new SystemActionKey(
        "READ_ATTRIBUTE",
        16063);

    /**
     * Same single administrator slot as the other attribute keys.
     */
    @Description(title = "Update attribute",
        message = "Administrator “{0}” attempted to update an attribute")
    public static final SystemActionKey UPDATE_ATTRIBUTE = new SystemActionKey(
        "UPDATE_ATTRIBUTE",
        16064);

    /**
     * Index 0 is the only value printed.
     */
    @Description(title = "Delete attribute",
        message = "Administrator “{0}” attempted to delete an attribute")
    public static final SystemActionKey DELETE_ATTRIBUTE = new SystemActionKey(
        "DELETE_ATTRIBUTE",
        16065);

    /**
     * Mapping keys share the attribute block's ids, 16066 to 16068, and its single-slot layout.
     */
    @Description(title = "Map attribute",
        message = "Administrator “{0}” attempted to map an attribute")
    public static final SystemActionKey CREATE_ATTRIBUTE_MAPPING = new SystemActionKey(
        "CREATE_ATTRIBUTE_MAPPING",
        16066);

    /**
     * A read of mappings, with only the administrator at index 0.
     */
    @Description(title = "Read attribute mapping",
        message = "Administrator “{0}” attempted to read mappings for an attribute definition")
    public static final SystemActionKey READ_ATTRIBUTE_MAPPING = new SystemActionKey(
        "READ_ATTRIBUTE_MAPPING",
        16067);

    /**
     * Closes the attribute block. Administrative-role keys begin at 16069.
     */
    @Description(title = "Delete attribute mapping",
        message = "Administrator “{0}” attempted to delete mapping of an attribute")
    public static final SystemActionKey DELETE_ATTRIBUTE_MAPPING = new SystemActionKey(
        "DELETE_ATTRIBUTE_MAPPING",
        16068);

    // Administrative Role Group

    @Description(title = "Create administrative role",
        message = "Administrator “{0}” attempted to create an administrative role")
    public static final SystemActionKey CREATE_ADMIN_ROLE = new SystemActionKey(
        "CREATE_ADMIN_ROLE",
        16069);

    /**
     * Administrative-role keys print only index 0.
     */
    @Description(title = "Delete administrative role",
        message = "Administrator “{0}” attempted to delete an administrative role")
    public static final SystemActionKey DELETE_ADMIN_ROLE = new SystemActionKey(
        "DELETE_ADMIN_ROLE",
        16070);

    /**
     * Same one-slot layout as the other administrative-role keys.
     */
    @Description(title = "Read administrative role",
        message = "Administrator “{0}” attempted to read an administrative role")
    public static final SystemActionKey READ_ADMIN_ROLE = new SystemActionKey(
        "READ_ADMIN_ROLE",
        16071);

    /**
     * Index 0 only. The role being updated is not named.
     */
    @Description(title = "Update administrative role",
        message = "Administrator “{0}” attempted to update an administrative role")
    public static final SystemActionKey UPDATE_ADMIN_ROLE = new SystemActionKey(
        "UPDATE_ADMIN_ROLE",
        16072);

    /**
     * Pairs with UNLINK_PRINCIPAL_ADMIN_ROLE at 16074. Neither names the principal or the role.
     */
    @Description(title = "Associate principal with administrative role",
        message = "Administrator “{0}” attempted to associate a principal with an administrative role")
    public static final SystemActionKey LINK_PRINCIPAL_ADMIN_ROLE = new SystemActionKey(
        "LINK_PRINCIPAL_ADMIN_ROLE",
        16073);

    /**
     * Counterpart of LINK_PRINCIPAL_ADMIN_ROLE, with the same single slot.
     */
    @Description(title = "Disassociate principal from administrative role",
        message = "Administrator “{0}” attempted to disassociate a principal from an administrative role")
    public static final SystemActionKey UNLINK_PRINCIPAL_ADMIN_ROLE = new SystemActionKey(
        "UNLINK_PRINCIPAL_ADMIN_ROLE",
        16074);

    // initialize permissions
    @Description(title = "Initialize permissions",
        message = "System attempted to load permission types from the database")
    public static final SystemActionKey INITIALIZE_PERMISSIONS = new SystemActionKey(
        "INITIALIZE_PERMISSIONS",
        16075);

    // authentication broker group
    @Description(title = "Initialize authentication broker",
        message = "System attempted to initialize the authentication broker")
    public static final SystemActionKey AUTHN_BROKER_INIT_EVENT = new SystemActionKey(
        "AUTHN_BROKER_INIT_EVENT",
        16076);

    // password policy group
    @Description(title = "Create password policy",
        message = "Administrator “{0}” attempted to create a password policy")
    public static final SystemActionKey CREATE_PWD_POLICY = new SystemActionKey(
        "CREATE_PWD_POLICY",
        16077);

    /**
     * In each of the password, lockout and authentication policy groups, the create key names no
     * policy while delete, update and read print it from index 4. Index 3 is not referenced.
     */
    @Description(title = "Delete password policy",
        message = "Administrator “{0}” attempted to delete password policy “{4}”")
    public static final SystemActionKey DELETE_PWD_POLICY = new SystemActionKey(
        "DELETE_PWD_POLICY",
        16078);

    /**
     * The policy name is at index 4, with the administrator at 0.
     */
    @Description(title = "Update password policy",
        message = "Administrator “{0}” attempted to update password policy “{4}”")
    public static final SystemActionKey UPDATE_PWD_POLICY = new SystemActionKey(
        "UPDATE_PWD_POLICY",
        16079);

    /**
     * Same two slots as the other password-policy keys after create.
     */
    @Description(title = "Read password policy",
        message = "Administrator “{0}” attempted to read password policy “{4}”")
    public static final SystemActionKey READ_PWD_POLICY = new SystemActionKey(
        "READ_PWD_POLICY",
        16080);

    // lockout policy group
    @Description(title = "Create lockout policy",
        message = "Administrator “{0}” attempted to create a lockout policy")
    public static final SystemActionKey CREATE_LOCKOUT_POLICY = new SystemActionKey(
        "CREATE_LOCKOUT_POLICY",
        16081);

    /**
     * Lockout-policy keys repeat the password-policy layout: the policy name is at index 4 except
     * on create.
     */
    @Description(title = "Delete lockout policy",
        message = "Administrator “{0}” attempted to delete lockout policy “{4}”")
    public static final SystemActionKey DELETE_LOCKOUT_POLICY = new SystemActionKey(
        "DELETE_LOCKOUT_POLICY",
        16082);

    /**
     * Index 4 holds the lockout policy name.
     */
    @Description(title = "Update lockout policy",
        message = "Administrator “{0}” attempted to update lockout policy “{4}”")
    public static final SystemActionKey UPDATE_LOCKOUT_POLICY = new SystemActionKey(
        "UPDATE_LOCKOUT_POLICY",
        16083);

    /**
     * Same slots as the other lockout-policy keys.
     */
    @Description(title = "Read lockout policy",
        message = "Administrator “{0}” attempted to read lockout policy “{4}”")
    public static final SystemActionKey READ_LOCKOUT_POLICY = new SystemActionKey(
        "READ_LOCKOUT_POLICY",
        16084);

    // authentication policy group
    @Description(title = "Create authentication policy",
        message = "Administrator “{0}” attempted to create an authentication policy")
    public static final SystemActionKey CREATE_AUTH_POLICY = new SystemActionKey(
        "CREATE_AUTH_POLICY",
        16085);

    /**
     * Authentication-policy keys follow the same layout: the policy is at index 4 for delete,
     * update and read.
     */
    @Description(title = "Delete authentication policy",
        message = "Administrator “{0}” attempted to delete authentication policy “{4}”")
    public static final SystemActionKey DELETE_AUTH_POLICY = new SystemActionKey(
        "DELETE_AUTH_POLICY",
        16086);

    /**
     * The policy name is at index 4, with the administrator at 0.
     */
    @Description(title = "Update authentication policy",
        message = "Administrator “{0}” attempted to update authentication policy “{4}” ")
    public static final SystemActionKey UPDATE_AUTH_POLICY = new SystemActionKey(
        "UPDATE_AUTH_POLICY",
        16087);

    /**
     * Closes the authentication-policy block. DENIAL_OF_SERVICE follows at 16089.
     */
    @Description(title = "Read authentication policy",
        message = "Administrator “{0}” attempted to read authentication policy “{4}”")
    public static final SystemActionKey READ_AUTH_POLICY = new SystemActionKey(
        "READ_AUTH_POLICY",
        16088);

    // denial of service group
    @Description(title = "Denial-of-service attack detected",
        message = "Denial-of-service attack detected. Server received “{4}” failed authentications from user “{3}”")
    public static final SystemActionKey DENIAL_OF_SERVICE = new SystemActionKey(
        "DENIAL_OF_SERVICE",
        16089);

    // password dictionary group
    @Description(title = "Read password dictionary",
        message = "System attempted to read the password dictionary")
    public static final SystemActionKey READ_PWD_DIC = new SystemActionKey(
        "READ_PWD_DIC",
        16090);

    /**
     * System-initiated, with no slots. The same dictionary is also covered by READ_PWD_DIC at
     * 16090 and STORE_PWD_DIC at 16240.
     */
    @Description(title = "Delete password dictionary",
        message = "System attempted to delete the password dictionary")
    public static final SystemActionKey DELETE_PWD_DIC = new SystemActionKey(
        "DELETE_PWD_DIC",
        16091);

    /**
     * Here index 0 holds the security domain, not the administrator as in most keys. The title is
     * shared with the three keys below and with 16192, so only the message or id tells them apart.
     */
    @Description(title = "Unlink policies from security domain",
        message = "Administrator attempted to unlink policies from security domain “{0}”")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_POLICIES = new SystemActionKey(
        "UNLINK_SECURITY_DOMAIN_POLICIES",
        16092);

    /**
     * Index 0 is the security domain. Only the id and the message separate this from the other
     * keys titled the same way.
     */
    @Description(title = "Unlink policies from security domain",
        message = "Administrator attempted to unlink the authentication policy from security domain “{0}”")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_AUTHN_POLICY = new SystemActionKey(
        "UNLINK_SECURITY_DOMAIN_AUTHN_POLICY",
        16093);

    /**
     * Password-policy variant of the unlink family, with the domain at index 0.
     */
    @Description(title = "Unlink policies from security domain",
        message = "Administrator attempted to unlink the password policy from security domain “{0}”")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_PWD_POLICY = new SystemActionKey(
        "UNLINK_SECURITY_DOMAIN_PWD_POLICY",
        16094);

    /**
     * Lockout-policy variant of the unlink family, again with the domain at index 0.
     */
    @Description(title = "Unlink policies from security domain",
        message = "Administrator attempted to unlink the lockout policy from security domain “{0}”")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_LCK_POLICY = new SystemActionKey(
        "UNLINK_SECURITY_DOMAIN_LCK_POLICY",
        16095);

    // group group
    @Description(title = "Create group",
        message = "Administrator “{0}” attempted to create a group")
    public static final SystemActionKey CREATE_GROUP = new SystemActionKey(
        "CREATE_GROUP",
        16096);

    /**
     * Group keys print the administrator at index 0. Apart from DELETE_GROUP and
     * CREATE_GROUP_PARTIAL_FAILURE, they name no group.
     */
    @Description(title = "Update group",
        message = "Administrator “{0}” attempted to update a group")
    public static final SystemActionKey UPDATE_GROUP = new SystemActionKey(
        "UPDATE_GROUP",
        16097);

    /**
     * Unregister has a different id from DELETE_GROUP at 16100. The text names no group here.
     */
    @Description(title = "Unregister group",
        message = "Administrator “{0}” attempted to unregister a group")
    public static final SystemActionKey UNREGISTER_GROUP = new SystemActionKey(
        "UNREGISTER_GROUP",
        16098);

    /**
     * Only index 0 is referenced.
     */
    @Description(title = "Read group",
        message = "Administrator “{0}” attempted to read a group")
    public static final SystemActionKey READ_GROUP = new SystemActionKey(
        "READ_GROUP",
        16099);

    /**
     * Unlike the other group keys, the group is printed from index 4.
     */
    @Description(title = "Delete group",
        message = "Administrator “{0}” attempted to delete group “{4}”, stored in an identity source")
    public static final SystemActionKey DELETE_GROUP = new SystemActionKey(
        "DELETE_GROUP",
        16100);

    /**
     * Pairs with UNLINK_GROUP_GROUP at 16102, and uses index 0 only.
     */
    @Description(title = "Associate group with group",
        message = "Administrator “{0}” attempted to associate a group with another group")
    public static final SystemActionKey LINK_GROUP_GROUP = new SystemActionKey(
        "LINK_GROUP_GROUP",
        16101);

    /**
     * Counterpart of LINK_GROUP_GROUP, with the same single slot.
     */
    @Description(title = "Disassociate group from group",
        message = "Administrator “{0}” attempted to disassociate a group from another group")
    public static final SystemActionKey UNLINK_GROUP_GROUP = new SystemActionKey(
        "UNLINK_GROUP_GROUP",
        16102);


    /**
     * Pairs with UNLINK_GROUP_PRINCIPAL at 16104.
     */
    @Description(title = "Associate group with principal",
        message = "Administrator “{0}” attempted to associate a group with a principal")
    public static final SystemActionKey LINK_GROUP_PRINCIPAL = new SystemActionKey(
        "LINK_GROUP_PRINCIPAL",
        16103);

    /**
     * The text names the principal before the group, the reverse of the title. It still has only
     * the index-0 slot.
     */
    @Description(title = "Disassociate group from principal",
        message = "Administrator “{0}” attempted to disassociate a principal from a group")
    public static final SystemActionKey UNLINK_GROUP_PRINCIPAL = new SystemActionKey(
        "UNLINK_GROUP_PRINCIPAL",
        16104);

    /**
     * Index 3 is the identity source and index 5 the group. Index 4 is not referenced.
     * CREATE_PRINCIPAL_PARTIAL_FAILURE at 16113 uses the same slots.
     */
    @Description(title = "Create group with partial failure",
        message = "Administrator “{0}” created group “{5}” in identity source “{3}”. Although the operation partially failed, the group might still exist in the directory")
    public static final SystemActionKey CREATE_GROUP_PARTIAL_FAILURE = new SystemActionKey(
        "CREATE_GROUP_PARTIAL_FAILURE",
        16105);

    // principal group:

    @Description(title = "Create principal",
        message = "Administrator “{0}” attempted to create a principal")
    public static final SystemActionKey CREATE_PRINCIPAL = new SystemActionKey(
        "CREATE_PRINCIPAL",
        16106);

   /**
    * Unlike CREATE_PRINCIPAL, this key prints a value at index 3 after the colon.
    */
   @Description(title = "Register principal",
       message = "Administrator “{0}” attempted to register a principal: “{3}”")
    public static final SystemActionKey REGISTER_PRINCIPAL = new SystemActionKey(
        "REGISTER_PRINCIPAL",
        16107);

    /**
     * Only the administrator at index 0 is printed.
     */
    @Description(title = "Unregister principal",
        message = "Administrator “{0}” attempted to unregister a principal")
    public static final SystemActionKey UNREGISTER_PRINCIPAL = new SystemActionKey(
        "UNREGISTER_PRINCIPAL",
        16108);


    /**
     * Delete is separate from UNREGISTER_PRINCIPAL at 16108. Neither names the principal.
     */
    @Description(title = "Delete principal",
        message = "Administrator “{0}” attempted to delete a principal")
    public static final SystemActionKey DELETE_PRINCIPAL = new SystemActionKey(
        "DELETE_PRINCIPAL",
        16109);

    /**
     * Same single-slot layout as the other principal keys.
     */
    @Description(title = "Update principal",
        message = "Administrator “{0}” attempted to update a principal")
    public static final SystemActionKey UPDATE_PRINCIPAL = new SystemActionKey(
        "UPDATE_PRINCIPAL",
        16110);

    /**
     * Index 0 only.
     */
    @Description(title = "Read principal",
        message = "Administrator “{0}” attempted to read a principal")
    public static final SystemActionKey READ_PRINCIPAL = new SystemActionKey(
        "READ_PRINCIPAL",
        16111);

    /**
     * The removed users are not listed in the text. Only index 0 is printed.
     */
    @Description(title = "Remove orphaned users",
        message = "Administrator “{0}” attempted to remove orphaned users")
    public static final SystemActionKey REMOVE_ORPHANED_PRINCIPALS = new SystemActionKey(
        "REMOVE_ORPHANED_PRINCIPALS",
        16112);

    /**
     * Same slots as CREATE_GROUP_PARTIAL_FAILURE: identity source at 3, user at 5, administrator
     * at 0.
     */
    @Description(title = "Create principal with partial failure",
        message = "Administrator “{0}” created a user “{5}” in identity source “{3}”. Although the operation partially failed, the user might still exist in the directory")
    public static final SystemActionKey CREATE_PRINCIPAL_PARTIAL_FAILURE = new SystemActionKey(
        "CREATE_PRINCIPAL_PARTIAL_FAILURE",
        16113);

    /**
     * Principal preference keys 16114 to 16117 print only the administrator at index 0.
     */
    @Description(title = "Assign console preferences to principal",
        message = "Administrator “{0}” attempted to assign preferences to a principal")
    public static final SystemActionKey CREATE_PRINCIPAL_PREFERENCES = new SystemActionKey(
        "CREATE_PRINCIPAL_PREFERENCES",
        16114);

    /**
     * Same single slot as the other preference keys.
     */
    @Description(title = "Remove console preferences for principal",
        message = "Administrator “{0}” attempted to remove preferences from a principal")
    public static final SystemActionKey DELETE_PRINCIPAL_PREFERENCES = new SystemActionKey(
        "DELETE_PRINCIPAL_PREFERENCES",
        16115);

    /**
     * Index 0 only.
     */
    @Description(title = "Update console preferences for principal",
        message = "Administrator “{0}” attempted to update preferences for a principal")
    public static final SystemActionKey UPDATE_PRINCIPAL_PREFERENCES = new SystemActionKey(
        "UPDATE_PRINCIPAL_PREFERENCES",
        16116);

    /**
     * Closes the principal-preference block. Realm preference keys follow at 16118.
     */
    @Description(title = "Read user preferences",
        message = "Administrator “{0}” attempted to read the preferences of a user")
    public static final SystemActionKey READ_PRINCIPAL_PREFERENCES = new SystemActionKey(
        "READ_PRINCIPAL_PREFERENCES",
        16117);

    /**
     * Realm preference keys 16118 to 16121 are written on two lines but take the same two
     * constructor arguments.
     */
    @Description(title = "Assign console preferences to realm",
        message = "Administrator “{0}” attempted to assign preferences for a realm")
    public static final SystemActionKey CREATE_REALM_PREFERENCES =
        new SystemActionKey("CREATE_REALM_PREFERENCES", 16118);

    /**
     * Only index 0 is printed. The realm is not named.
     */
    @Description(title = "Remove console preferences for realm",
        message = "Administrator “{0}” attempted to remove preferences from a realm")
    public static final SystemActionKey DELETE_REALM_PREFERENCES =
        new SystemActionKey("DELETE_REALM_PREFERENCES", 16119);

    /**
     * Same single-slot layout as the other realm preference keys.
     */
    @Description(title = "Update console preferences for realm",
        message = "Administrator “{0}” attempted to change preferences for a realm")
    public static final SystemActionKey UPDATE_REALM_PREFERENCES =
        new SystemActionKey("UPDATE_REALM_PREFERENCES", 16120);

    /**
     * Last id in the unbroken run from 16001. The next key, READ_SERVER_ACCESS_INFO, jumps to
     * 16130.
     */
    @Description(title = "Read console preferences for realm",
        message = "Administrator “{0}” attempted to read preferences for a realm")
    public static final SystemActionKey READ_REALM_PREFERENCES =
        new SystemActionKey("READ_REALM_PREFERENCES", 16121);

    /*
     * Server access and report properties
     */
    @Description(title = "Read server access info",
        message = "System attempted to read server access info")
    public static final SystemActionKey READ_SERVER_ACCESS_INFO = new SystemActionKey(
        "READ_SERVER_ACCESS_INFO",
        16130);

    /**
     * System-initiated, with no placeholders. 16132 is not assigned in this class, and JMS_INIT
     * takes 16133.
     */
    @Description(title = "Read report property",
        message = "System attempted to access a report property")
    public static final SystemActionKey READ_REPORT_PROPERTY = new SystemActionKey(
        "READ_REPORT_PROPERTY",
        16131);

    /*
     * JMS system actions
     */

    @Description(title = "Initialize JMS", message = "System attempted to initialize the JMS system")
    public static final SystemActionKey JMS_INIT = new SystemActionKey(
        "JMS_INIT", 16133);

    /**
     * No placeholders. It sits between JMS_INIT and JMS_PUBLISH_EVENT in the JMS block 16133 to
     * 16135.
     */
    @Description(title = "Handle JMS event", message = "System attempted to process a received JMS event from broadcast")
    public static final SystemActionKey JMS_HANDLE_EVENT = new SystemActionKey(
        "JMS_HANDLE_EVENT", 16134);

    /**
     * The publishing side, as opposed to JMS_HANDLE_EVENT's receiving side. Neither has slots.
     */
    @Description(title = "Publish JMS event", message = "System attempted to broadcast a JMS event for event consumers")
    public static final SystemActionKey JMS_PUBLISH_EVENT = new SystemActionKey(
        "JMS_PUBLISH_EVENT", 16135);

    /*
     * Cache clustering messages
     */
    @Description(title = "Cache clustering startup", message = "Cache JMS clustering system for cache instance “{3}” was initialized")
    public static final SystemActionKey JMS_CLUSTERING_START = new SystemActionKey(
        "JMS_CLUSTERING_START", 16136);

    /**
     * Cache clustering keys 16136 to 16141 name the cache instance at index 3. This one pairs with
     * JMS_CLUSTERING_START.
     */
    @Description(title = "Cache clustering shutdown", message = "Cache JMS clustering system for cache instance “{3}” was shut down")
    public static final SystemActionKey JMS_CLUSTERING_SHUTDOWN = new SystemActionKey(
        "JMS_CLUSTERING_SHUTDOWN", 16137);

    /**
     * Same index-3 cache-instance slot as the other clustering keys.
     */
    @Description(title = "Cache notification event", message = "Cache JMS clustering system for cache instance “{3}” sent a batch message notification")
    public static final SystemActionKey JMS_SEND_BATCH_NOTIFICATION = new SystemActionKey(
        "JMS_SEND_BATCH_NOTIFICATION", 16138);

    /**
     * Index 3 names the cache instance whose contents were downloaded.
     */
    @Description(title = "Cache contents download", message = "System attempted to download cache contents for cache instance “{3}”")
    public static final SystemActionKey JMS_CONTENTS_DOWNLOAD = new SystemActionKey(
        "JMS_CONTENTS_DOWNLOAD", 16139);

    /**
     * The text reports a verification of the deferred download, while
     * JMS_DEFERRED_CONTENTS_DOWNLOAD at 16141 reports its completion.
     */
    @Description(title = "Schedule deferred cache contents download", message = "System attempted to verify deferred cache contents download for cache instance “{3}”")
    public static final SystemActionKey JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD = new SystemActionKey(
        "JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD", 16140);

    /**
     * Completion counterpart of JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD, with the same index-3
     * slot.
     */
    @Description(title = "Deferred cache contents download", message = "System completed deferred cache contents download for cache instance “{3}”")
    public static final SystemActionKey JMS_DEFERRED_CONTENTS_DOWNLOAD = new SystemActionKey(
        "JMS_DEFERRED_CONTENTS_DOWNLOAD", 16141);

    /*
     * Session management messages
     */
    @Description(title = "Add session configuration", message = "Administrator “{0}” added session configuration information")
    public static final SystemActionKey SESSION_ADD_CONFIGURATION = new SystemActionKey(
        "SESSION_ADD_CONFIGURATION", 16142);

    /**
     * Session configuration keys are worded in the past tense rather than as attempts, and print
     * only index 0.
     */
    @Description(title = "Fetch session configuration", message = "Administrator “{0}” fetched session configuration information")
    public static final SystemActionKey SESSION_READ_CONFIGURATION = new SystemActionKey(
        "SESSION_READ_CONFIGURATION", 16143);

    /**
     * Same single administrator slot as the other session configuration keys.
     */
    @Description(title = "Update session configuration", message = "Administrator “{0}” updated session configuration information")
    public static final SystemActionKey SESSION_UPDATE_CONFIGURATION = new SystemActionKey(
        "SESSION_UPDATE_CONFIGURATION", 16144);

    /**
     * Index 0 only.
     */
    @Description(title = "Delete session configuration", message = "Administrator “{0}” deleted session configuration information")
    public static final SystemActionKey SESSION_DELETE_CONFIGURATION = new SystemActionKey(
        "SESSION_DELETE_CONFIGURATION", 16145);

    /**
     * Closes the configuration search at 16146. Lifetime keys follow.
     */
    @Description(title = "Search session configuration", message = "Administrator “{0}” searched session configuration information")
    public static final SystemActionKey SESSION_SEARCH_CONFIGURATION = new SystemActionKey(
        "SESSION_SEARCH_CONFIGURATION", 16146);

    /**
     * Lifetime keys 16147 to 16150 add the configuration name at index 3.
     */
    @Description(title = "Add session lifetime", message = "Administrator “{0}” added a session lifetime configuration named “{3}”")
    public static final SystemActionKey SESSION_ADD_LIFETIME_CONFIGURATION = new SystemActionKey(
        "SESSION_ADD_LIFETIME_CONFIGURATION", 16147);

    /**
     * The lifetime configuration name is at index 3.
     */
    @Description(title = "Fetch session lifetime", message = "Administrator “{0}” fetched a session lifetime configuration named “{3}”")
    public static final SystemActionKey SESSION_READ_LIFETIME_CONFIGURATION = new SystemActionKey(
        "SESSION_READ_LIFETIME_CONFIGURATION", 16148);

    /**
     * Same two slots as the other named lifetime keys.
     */
    @Description(title = "Update session lifetime", message = "Administrator “{0}” updated a session lifetime configuration named “{3}”")
    public static final SystemActionKey SESSION_UPDATE_LIFETIME_CONFIGURATION = new SystemActionKey(
        "SESSION_UPDATE_LIFETIME_CONFIGURATION", 16149);

    /**
     * Index 3 is the name of the deleted lifetime configuration.
     */
    @Description(title = "Delete session lifetime", message = "Administrator “{0}” deleted a session lifetime configuration named “{3}”")
    public static final SystemActionKey SESSION_DELETE_LIFETIME_CONFIGURATION = new SystemActionKey(
        "SESSION_DELETE_LIFETIME_CONFIGURATION", 16150);

    /**
     * A search names no single configuration, so only index 0 is referenced.
     */
    @Description(title = "Search session lifetime", message = "Administrator “{0}” searched session lifetime configurations")
    public static final SystemActionKey SESSION_SEARCH_LIFETIME_CONFIGURATION = new SystemActionKey(
        "SESSION_SEARCH_LIFETIME_CONFIGURATION", 16151);

    /**
     * Index 0 only. Configuration service keys follow at 16153.
     */
    @Description(title = "Search active sessions", message = "Administrator “{0}” searched active sessions")
    public static final SystemActionKey SESSION_SEARCH_ACTIVE = new SystemActionKey(
        "SESSION_SEARCH_ACTIVE", 16152);

    // Configuration service functions
    @Description(title = "Read configuration",
        message = "Administrator “{0}” read configuration data for scope “{3}”, section “{4}”")
    public static final SystemActionKey CONF_READ = new SystemActionKey(
        "CONF_READ", 16153);

    /**
     * Index order differs from CONF_READ: scope is {4} and parameter {3}, followed by the value at
     * {5} and an extra text at {6} after the period.
     */
    @Description(title = "Install congfiguration metadata",
        message = "Administrator “{0}” installed configuration metadata for scope “{4}”, parameter “{3}”, value “{5}”. “{6}”")
    public static final SystemActionKey CONF_METADATA_INSTALLED = new SystemActionKey(
        "CONF_METADATA_INSTALLED", 16154);

    /**
     * Uses CONF_READ's layout, scope at 3 and section at 4, not the installed-metadata layout
     * above.
     */
    @Description(title = "Remove congfiguration metadata",
        message = "Administrator “{0}” removed configuration metadata for scope “{3}”, section “{4}”")
    public static final SystemActionKey CONF_METADATA_REMOVED = new SystemActionKey(
        "CONF_METADATA_REMOVED", 16155);

    /**
     * Same as CONF_METADATA_INSTALLED without the value slot. Scope is 4, parameter 3 and the
     * trailing text 6.
     */
    @Description(title = "Change configuration metadata",
        message = "Administrator “{0}” changed configuration metadata for scope “{4}”, parameter “{3}”. “{6}”")
    public static final SystemActionKey CONF_METADATA_CHANGED = new SystemActionKey(
        "CONF_METADATA_CHANGED", 16156);

    /**
     * Parameter at 3, scope at 4, value at 5. Index 6 is printed without quotes.
     * CONF_VALUE_DELETED at 16255 and CONF_VALUE_UPDATED at 16256 share this layout.
     */
    @Description(title = "Add configuration",
        message = "Administrator “{0}” added configuration parameter “{3}” for scope “{4}”, value “{5}”. {6}")
    public static final SystemActionKey CONF_VALUE_ADDED = new SystemActionKey(
        "CONF_VALUE_ADDED", 16157);

    /**
     * Connection-pool keys 16158 to 16160 name their target at index 3.
     */
    @Description(title = "Retrieve connection", message = "System attempted to retrieve connection for “{3}”")
    public static final SystemActionKey CONN_POOL_GET_CONNECTION = new SystemActionKey(
        "CONN_POOL_GET_CONNECTION", 16158);

    /**
     * Pairs with CONN_POOL_RESTORE at 16160 for the same pool named at index 3.
     */
    @Description(title = "Primary connection pool failed", message = "Primary connection pool for “{3}” failed")
    public static final SystemActionKey CONN_POOL_FAILOVER = new SystemActionKey(
        "CONN_POOL_FAILOVER", 16159);

    /**
     * Counterpart of CONN_POOL_FAILOVER, with the same single slot.
     */
    @Description(title = "Primary connection pool restored", message = "Primary connection pool for “{3}” restored")
    public static final SystemActionKey CONN_POOL_RESTORE = new SystemActionKey(
        "CONN_POOL_RESTORE", 16160);

    // SNMP Events
    @Description(title = "Read SNMP agent configuration", message = "System attempted to read SNMP agent configuration parameter “{3}”")
    public static final SystemActionKey SNMP_READ_CONFIG = new SystemActionKey(
        "SNMP_READ_CONFIG", 16161);

    /**
     * No placeholders, unlike SNMP_READ_CONFIG, which names the parameter at index 3.
     */
    @Description(title = "Start SNMP agent", message = "System attempted to start an SNMP agent")
    public static final SystemActionKey SNMP_AGENT_START = new SystemActionKey(
        "SNMP_AGENT_START", 16162);

    /**
     * Counterpart of SNMP_AGENT_START. SNMP_TEST_TRAP comes much later at 16235.
     */
    @Description(title = "Stop SNMP agent", message = "System attempted to stop an SNMP agent")
    public static final SystemActionKey SNMP_AGENT_STOP = new SystemActionKey(
        "SNMP_AGENT_STOP", 16163);

    // Key manager
    @Description(title = "Bind key",
        message = "Administrator “{0}” bound key “{3}”")
    public static final SystemActionKey KM_KEY_BIND = new SystemActionKey(
        "KM_KEY_BIND",
        16164);

    /**
     * Key manager keys 16164 to 16168 print the administrator at 0 and the key at 3.
     */
    @Description(title = "Unbind key",
        message = "Administrator “{0}” unbound key “{3}”")
    public static final SystemActionKey KM_KEY_UNBIND = new SystemActionKey(
        "KM_KEY_UNBIND",
        16165);

    /**
     * Same two slots as the other key manager keys.
     */
    @Description(title = "Fetch key",
        message = "Administrator “{0}” fetched key “{3}”")
    public static final SystemActionKey KM_KEY_FETCH = new SystemActionKey(
        "KM_KEY_FETCH",
        16166);

    /**
     * Index 3 names the updated key.
     */
    @Description(title = "Update key",
        message = "Administrator “{0}” updated key “{3}”")
    public static final SystemActionKey KM_KEY_UPDATE = new SystemActionKey(
        "KM_KEY_UPDATE",
        16167);

    /**
     * Index 3 names the key whose password was reset.
     */
    @Description(title = "Reset key password",
        message = "Administrator “{0}” reset password for key “{3}”")
    public static final SystemActionKey KM_KEY_PASSWORD_RESET = new SystemActionKey(
        "KM_KEY_PASSWORD_RESET",
        16168);

    // AA logs
    @Description(title = "SSO request",
        message = "System processed an SSO request")
    public static final SystemActionKey AA_PROCESS_REQUEST = new SystemActionKey(
        "AA_PROCESS_REQUEST",
        16169);

    // ConsoleIntegrationService
    @Description(title = "Console Integration Service initialization",
        message = "System attempted to initialize the Console Integration Service")
    public static final SystemActionKey CONSOLE_INTEGRATION_INIT = new SystemActionKey(
        "CONSOLE_INTEGRATION_INIT",
        16170);

    /**
     * Console integration keys 16170 to 16174 are system-initiated and have no placeholders.
     */
    @Description(title = "Console Integration Service: Register menu",
        message = "System attempted to register a menu")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGMENU = new SystemActionKey(
        "CONSOLE_INTEGRATION_REGMENU",
        16171);

    /**
     * No slots. It is set apart from CONSOLE_INTEGRATION_REGMENU only by the id and the text.
     */
    @Description(title = "Console Integration Service: Register domain object menu",
        message = "System attempted to register a domain object menu")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGDOMENU = new SystemActionKey(
        "CONSOLE_INTEGRATION_REGDOMENU",
        16172);

    /**
     * Has no placeholders, like the other console integration keys.
     */
    @Description(title = "Console Integration Service: Register page help",
        message = "System attempted to register page help")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGPAGEHELP = new SystemActionKey(
        "CONSOLE_INTEGRATION_REGPAGEHELP",
        16173);

    /**
     * Last console integration key at 16174.
     */
    @Description(title = "Console Integration Service: Register console configurations",
        message = "System attempted to register console configurations")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGCONSOLECONFIG = new SystemActionKey(
        "CONSOLE_INTEGRATION_REGCONSOLECONFIG",
        16174);

    /**
     * Link counterpart of UNLINK_SECURITY_DOMAIN_POLICIES at 16092. Here too index 0 is the
     * security domain.
     */
    @Description(title = "Link policies to security domain",
        message = "Administrator attempted to link policies to security domain “{0}”")
    public static final SystemActionKey LINK_SECURITY_DOMAIN_POLICIES = new SystemActionKey(
        "LINK_SECURITY_DOMAIN_POLICIES",
        16175);

    /**
     * Paired with SYSTEM_SHUTDOWN at 16177. Neither has slots.
     */
    @Description(title = "System startup",
        message = "System attempted to start up")
    public static final SystemActionKey SYSTEM_STARTUP = new SystemActionKey(
        "SYSTEM_STARTUP",
        16176);

    /**
     * Counterpart of SYSTEM_STARTUP.
     */
    @Description(title = "System shutdown",
        message = "System attempted to shut down")
    public static final SystemActionKey SYSTEM_SHUTDOWN = new SystemActionKey(
        "SYSTEM_SHUTDOWN",
        16177);

    /**
     * First key here to use the three-argument constructor with true. The others are 16179, 16180,
     * 16227 and 16254. Its title is shared with the next two keys.
     */
    @Description(title = "Replication status",
        message = "A replication connection has been broken")
    public static final SystemActionKey REPLICATION_NETWORK_FAILURE = new SystemActionKey(
        "REPLICATION_NETWORK_FAILURE", 16178, true);

    /**
     * Passes the external flag true and shares the title "Replication status" with 16178 and
     * 16180.
     */
    @Description(title = "Replication status",
        message = "A replication process is either stopped or abnormal")
    public static final SystemActionKey REPLICATION_PROCESS_FAILURE = new SystemActionKey(
        "REPLICATION_PROCESS_FAILURE", 16179, true);

    /**
     * Third consecutive key built with the external flag set. It has no placeholders.
     */
    @Description(title = "Replication status",
        message = "A replication process stopped with an error")
    public static final SystemActionKey REPLICATION_PROCESS_ERROR = new SystemActionKey(
        "REPLICATION_PROCESS_ERROR", 16180, true);

    /**
     * Built with the two-argument constructor, so no external flag is passed here.
     */
    @Description(title = "Generate script",
        message = "System attempted to generate a replication-related script")
    public static final SystemActionKey GENERATE_SCRIPT = new SystemActionKey(
        "GENERATE_SCRIPT", 16181);

    /**
     * No actor slot. The administrator is mentioned in the text but not printed from an argument.
     */
    @Description(title = "Replica setup", message = "Administrator attempted to create or modify the replication setup")
    public static final SystemActionKey REPLICATION_SYSTEM_SETUP = new SystemActionKey(
        "REPLICATION_SYSTEM_SETUP", 16182);

    /**
     * System-initiated, while the export and import keys that follow are attributed to an
     * administrator.
     */
    @Description(title = "Terminate database operation",
        message = "System attempted to terminate a database import or export job")
    public static final SystemActionKey TERMINATE_DB_COMMAND = new SystemActionKey(
        "TERMINATE_DB_COMMAND", 16183);

    /**
     * No placeholders. It pairs with IMPORT_DB_COMMAND at 16185.
     */
    @Description(title = "Export database",
        message = "Administrator attempted to export the database contents")
    public static final SystemActionKey EXPORT_DB_COMMAND = new SystemActionKey(
        "EXPORT_DB_COMMAND", 16184);

    /**
     * Counterpart of EXPORT_DB_COMMAND, with no slots.
     */
    @Description(title = "Import database",
        message = "Administrator attempted to import the database contents")
    public static final SystemActionKey IMPORT_DB_COMMAND = new SystemActionKey(
        "IMPORT_DB_COMMAND", 16185);


    /**
     * The actor is an operating system user at index 3, not an administrator at 0. The script is
     * at 4 and the host at 5.
     */
    @Description(title = "Execute SQL script",
            message = "Operating system user “{3}” attempted to execute SQL script “{4}” on host “{5}”")
    public static final SystemActionKey EXECUTE_SQL_SCRIPT = new SystemActionKey(
            "EXECUTE_SQL_SCRIPT", 16186);

    /**
     * Index 3 holds the replica sites, printed as one value.
     */
    @Description(title = "Pull out-of-band updates from replicas",
            message = "Administrator attempted to pull out-of-band updates from replica sites “{3}”")
    public static final SystemActionKey PULL_FROM_REPLICAS = new SystemActionKey(
            "PULL_FROM_REPLICAS", 16187);

    // self-service troubleshooting policy group
    @Description(title = "Create self-service troubleshooting policy",
            message = "Administrator “{0}” attempted to create an self-service troubleshooting policy")
    public static final SystemActionKey CREATE_SELFSERVICE_POLICY = new SystemActionKey(
        "CREATE_SELFSERVICE_POLICY",
        16188);

    /**
     * Self-service policy keys follow the other policy groups: create names no policy, and the
     * rest print it at index 4.
     */
    @Description(title = "Delete self-service troubleshooting policy",
        message = "Administrator “{0}” attempted to delete self-service troubleshooting policy “{4}”")
    public static final SystemActionKey DELETE_SELFSERVICE_POLICY = new SystemActionKey(
        "DELETE_SELFSERVICE_POLICY",
        16189);

    /**
     * The policy name is at index 4.
     */
    @Description(title = "Update self-service troubleshooting policy",
        message = "Administrator “{0}” attempted to update self-service troubleshooting policy “{4}”")
    public static final SystemActionKey UPDATE_SELFSERVICE_POLICY = new SystemActionKey(
        "UPDATE_SELFSERVICE_POLICY",
        16190);

    /**
     * Same slots as the other self-service policy keys.
     */
    @Description(title = "Read self-service troubleshooting policy",
        message = "Administrator “{0}” attempted to read self-service troubleshooting policy “{4}”")
    public static final SystemActionKey READ_SELFSERVICE_POLICY = new SystemActionKey(
        "READ_SELFSERVICE_POLICY",
        16191);

    /**
     * Index 0 is the security domain. The title is shared with 16092 to 16095, so the id or
     * message identifies this variant.
     */
    @Description(title = "Unlink policies from security domain",
            message = "Administrator attempted to unlink the self-service troubleshooting policy from security domain “{0}”")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_SELFSERVICE_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_SELFSERVICE_POLICY",
            16192);

    /**
     * Identity mapping keys 16193 to 16196 print only the administrator at index 0.
     */
    @Description(title = "Create identity mapping",
            message = "Administrator “{0}” attempted to create an identity mapping")
    public static final SystemActionKey CREATE_IDENTITY_MAPPING = new SystemActionKey(
            "CREATE_IDENTITY_MAPPING",
            16193);

    /**
     * Same single slot as the other identity mapping keys.
     */
    @Description(title = "Update identity mapping",
            message = "Administrator “{0}” attempted to update an identity mapping")
    public static final SystemActionKey UPDATE_IDENTITY_MAPPING = new SystemActionKey(
            "UPDATE_IDENTITY_MAPPING",
            16194);

    /**
     * Index 0 only.
     */
    @Description(title = "Read identity mapping",
            message = "Administrator “{0}” attempted to read an identity mapping")
    public static final SystemActionKey READ_IDENTITY_MAPPING = new SystemActionKey(
            "READ_IDENTITY_MAPPING",
            16195);

    /**
     * Last identity mapping key. Security question policy keys start at 16197.
     */
    @Description(title = "Delete identity mapping",
            message = "Administrator “{0}” attempted to delete an identity mapping")
    public static final SystemActionKey DELETE_IDENTITY_MAPPING = new SystemActionKey(
            "DELETE_IDENTITY_MAPPING",
            16196);

    // Security Questions Policy
    @Description(title = "Create security question policy",
        message = "Administrator “{0}” attempted to create security question policy “{4}”")
    public static final SystemActionKey CREATE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
        "CREATE_SECURITY_QUESTIONS_POLICY",
        16197);

    /**
     * Unlike the other policy groups, create here also names the policy at index 4, so all four
     * keys take the same slots.
     */
    @Description(title = "Delete security question policy",
        message = "Administrator “{0}” attempted to delete security question policy “{4}”")
    public static final SystemActionKey DELETE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
        "DELETE_SECURITY_QUESTIONS_POLICY",
        16198);

    /**
     * The policy name is at index 4.
     */
    @Description(title = "Update security question policy",
        message = "Administrator “{0}” attempted to update security question policy “{4}”")
    public static final SystemActionKey UPDATE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
        "UPDATE_SECURITY_QUESTIONS_POLICY",
        16199);

    /**
     * Same slots as the other security question policy keys.
     */
    @Description(title = "Read security question policy",
        message = "Administrator “{0}” attempted to read security question policy “{4}”")
    public static final SystemActionKey READ_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
        "READ_SECURITY_QUESTIONS_POLICY",
        16200);

    // Trust Group
    @Description(title = "Create trust",
        message = "Administrator “{0}” attempted to create a trust")
    public static final SystemActionKey CREATE_TRUST = new SystemActionKey(
        "CREATE_TRUST",
        16201);

    /**
     * Trust keys 16201 to 16204 print only index 0.
     */
    @Description(title = "Update trust",
        message = "Administrator “{0}” attempted to update a trust")
    public static final SystemActionKey UPDATE_TRUST = new SystemActionKey(
        "UPDATE_TRUST",
        16202);

    /**
     * Same single slot as the other trust keys.
     */
    @Description(title = "Read trust",
        message = "Administrator “{0}” attempted to read a trust")
    public static final SystemActionKey READ_TRUST = new SystemActionKey(
        "READ_TRUST",
        16203);

    /**
     * Last of the trust block. The next id used is 16211, leaving 16205 to 16210 unassigned in
     * this class.
     */
    @Description(title = "Delete trust",
        message = "Administrator “{0}” attempted to delete a trust")
    public static final SystemActionKey DELETE_TRUST = new SystemActionKey(
        "DELETE_TRUST",
        16204);

     /**
      * Trust domain keys occupy 16211 to 16214 and trust instance keys 16221 to 16224. Each block
      * starts at a round offset rather than right after the previous one.
      */
     @Description(title = "Create trust domain",
        message = "Administrator “{0}” attempted to create a trust domain")
    public static final SystemActionKey CREATE_TRUST_DOMAIN = new SystemActionKey(
        "CREATE_TRUST_DOMAIN",
        16211);

    /**
     * Index 0 only, like the other trust domain keys.
     */
    @Description(title = "Update trust domain",
        message = "Administrator “{0}” attempted to update a trust domain")
    public static final SystemActionKey UPDATE_TRUST_DOMAIN = new SystemActionKey(
        "UPDATE_TRUST_DOMAIN",
        16212);

    /**
     * Same single administrator slot.
     */
    @Description(title = "Read trust domain",
        message = "Administrator “{0}” attempted to read a trust domain")
    public static final SystemActionKey READ_TRUST_DOMAIN = new SystemActionKey(
        "READ_TRUST_DOMAIN",
        16213);

    /**
     * Closes the trust domain block. 16215 to 16220 are not used here.
     */
    @Description(title = "Delete trust domain",
        message = "Administrator “{0}” attempted to delete a trust domain")
    public static final SystemActionKey DELETE_TRUST_DOMAIN = new SystemActionKey(
        "DELETE_TRUST_DOMAIN",
        16214);

     /**
      * First of the trust instance keys at 16221. Its slots match the trust and trust domain keys.
      */
     @Description(title = "Create trust instance",
        message = "Administrator “{0}” attempted to create a trust instance")
    public static final SystemActionKey CREATE_TRUST_INSTANCE = new SystemActionKey(
        "CREATE_TRUST_INSTANCE",
        16221);

    /**
     * Index 0 only.
     */
    @Description(title = "Update trust instance",
        message = "Administrator “{0}” attempted to update a trust instance")
    public static final SystemActionKey UPDATE_TRUST_INSTANCE = new SystemActionKey(
        "UPDATE_TRUST_INSTANCE",
        16222);

    /**
     * Same layout as the other trust instance keys.
     */
    @Description(title = "Read trust instance",
        message = "Administrator “{0}” attempted to read a trust instance")
    public static final SystemActionKey READ_TRUST_INSTANCE = new SystemActionKey(
        "READ_TRUST_INSTANCE",
        16223);

    /**
     * Last trust instance key. The file usage keys continue directly at 16225.
     */
    @Description(title = "Delete trust instance",
        message = "Administrator “{0}” attempted to delete a trust instance")
    public static final SystemActionKey DELETE_TRUST_INSTANCE = new SystemActionKey(
        "DELETE_TRUST_INSTANCE",
        16224);

    // File usage messages
    @Description(title = "Read data file usage",
        message = "Administrator “{0}” attempted to read a usage data file")
    public static final SystemActionKey READ_DATA_FILE_USAGE = new SystemActionKey(
        "READ_DATA_FILE_USAGE", 16225);

    /**
     * Index 0 only. It pairs with READ_DATA_FILE_USAGE at 16225.
     */
    @Description(title = "Read log file usage",
        message = "Administrator “{0}” attempted to read a log usage file")
    public static final SystemActionKey READ_LOG_FILE_USAGE = new SystemActionKey(
        "READ_LOG_FILE_USAGE", 16226);

    /**
     * The only key outside the replication set that passes the external flag true.
     */
    @Description(title = "Database space usage alert",
        message = "The database storage monitoring process produced an alert")
    public static final SystemActionKey DB_SPACE_USAGE_ALERT = new SystemActionKey(
        "DB_SPACE_USAGE_ALERT", 16227, true);

    // Attribute categories
    @Description(title = "Create attribute",
        message = "Administrator “{0}” attempted to create an attribute category")
    public static final SystemActionKey CREATE_ATTRIBUTE_CATEGORY = new SystemActionKey(
        "CREATE_ATTRIBUTE_CATEGORY",
        16228);

    /**
     * Shares the title of UPDATE_ATTRIBUTE at 16064, as the create variant above does with 16062.
     * The message and id distinguish the category keys.
     */
    @Description(title = "Update attribute",
        message = "Administrator “{0}” attempted to update an attribute category")
    public static final SystemActionKey UPDATE_ATTRIBUTE_CATEGORY = new SystemActionKey(
        "UPDATE_ATTRIBUTE_CATEGORY",
        16229);

    /**
     * Here index 0 is the recipient and index 1 the subject. These are the rare keys that print
     * index 1.
     */
    @Description(title = "Send SMTP message",
        message = "System attempted to send an SMTP message to “{0}” with the subject “{1}”")
    public static final SystemActionKey SEND_SMTP_MESSAGE = new SystemActionKey(
        "SEND_SMTP_MESSAGE",
        16230);

    /**
     * System-initiated, with no placeholders.
     */
    @Description(title = "SMTP connect",
        message = "System attempted to connect to the SMTP server in order to configure it")
    public static final SystemActionKey SMTP_CONNECT = new SystemActionKey(
        "SMTP_CONNECT",
        16231);

    /**
     * Declared between 16231 and 16232 but given id 16274, so ids do not follow declaration order
     * here.
     */
    @Description(title = "Database backup",
        message = "System attempted to backup the database")
    public static final SystemActionKey DATABASE_BACKUP = new SystemActionKey(
        "DATABASE_BACKUP",
        16274);

    /**
     * Continues the numeric sequence from SMTP_CONNECT at 16231, after the out-of-order
     * DATABASE_BACKUP.
     */
    @Description(title = "Database backup and restore",
        message = "System attempted to back up or restore the database")
    public static final SystemActionKey DB_BACKUP_RESTORE = new SystemActionKey(
        "DB_BACKUP_RESTORE",
        16232);

    /**
     * No placeholders. It sits next to DB_SPACE_USAGE_ALERT in meaning, but that key carries the
     * external flag and this one does not.
     */
    @Description(title = "Database space management",
        message = "System attempted to configure the database table space usage")
    public static final SystemActionKey DB_SPACE_USAGE_MANAGEMENT = new SystemActionKey(
        "DB_SPACE_USAGE_MANAGEMENT",
        16233);

    /**
     * System-initiated, with no slots.
     */
    @Description(title = "Oracle common management utility",
        message = "System attempted to configure the Oracle database")
    public static final SystemActionKey ORACLE_COMMON_OPERATION = new SystemActionKey(
        "ORACLE_COMMON_OPERATION",
        16234);

    /**
     * Distinct from the SNMP agent keys at 16161 to 16163. It has no placeholders.
     */
    @Description(title = "SNMP test trap",
        message = "System attempted to send an SNMP test trap")
    public static final SystemActionKey SNMP_TEST_TRAP = new SystemActionKey(
        "SNMP_TEST_TRAP",
        16235);

    /**
     * Index 0 holds the key's GUID rather than an administrator.
     */
    @Description(title = "Delete log signing key",
        message = "System attempted to delete a log signing key with GUID “{0}”")
    public static final SystemActionKey DELETE_SIGNING_KEY = new SystemActionKey(
        "DELETE_SIGNING_KEY",
        16236);

    // Command Target Service cache
    @Description(title = "Flush command target cache",
        message = "System flushed the command target cache")
    public static final SystemActionKey FLUSH_COMMAND_TARGET_CACHE = new SystemActionKey(
        "FLUSH_COMMAND_TARGET_CACHE",
        16237);

    /**
     * Entry-level counterpart of FLUSH_COMMAND_TARGET_CACHE. Neither prints a value.
     */
    @Description(title = "Flush command target cache entry",
        message = "System flushed a command target cache entry")
    public static final SystemActionKey FLUSH_COMMAND_TARGET_CACHE_ENTRY = new SystemActionKey(
        "FLUSH_COMMAND_TARGET_CACHE_ENTRY",
        16238);

    /**
     * Index 4 holds the trust. Index 3 is not referenced in this text.
     */
    @Description(title = "Create command target",
        message = "System attempted to create a command target for trust “{4}”")
    public static final SystemActionKey CREATE_COMMAND_TARGET = new SystemActionKey(
        "CREATE_COMMAND_TARGET",
        16239);

    /**
     * Completes the dictionary keys alongside READ_PWD_DIC at 16090 and DELETE_PWD_DIC at 16091.
     */
    @Description(title = "Store password dictionary",
        message = "System attempted to store the password dictionary")
    public static final SystemActionKey STORE_PWD_DIC = new SystemActionKey(
        "STORE_PWD_DIC",
        16240);

    /**
     * Index 0 is the archive log file, as in ARCHIVE_LOG_FILE_VERIFY.
     */
    @Description(title = "Sign archive log file",
        message = "An archive log batch job tried to sign archive log file “{0}”")
    public static final SystemActionKey ARCHIVE_LOG_FILE_SIGN = new SystemActionKey(
        "ARCHIVE_LOG_FILE_SIGN",
        16241);

    /**
     * Same index-0 file slot as ARCHIVE_LOG_FILE_SIGN.
     */
    @Description(title = "Verify archive log file signature",
        message = "An archive log batch job tried to verify the signature of file “{0}”")
    public static final SystemActionKey ARCHIVE_LOG_FILE_VERIFY = new SystemActionKey(
        "ARCHIVE_LOG_FILE_VERIFY",
        16242);

    /**
     * XML serializer keys 16243 to 16247 carry no actor. This one has no placeholders.
     */
    @Description(title = "XML serializer configuration",
        message = "XML serializer tried to perform a configuration")
    public static final SystemActionKey XML_SERIALIZER_CONFIGURATION = new SystemActionKey(
        "XML_SERIALIZER_CONFIGURATION",
        16243);

    /**
     * No placeholders, like XML_SERIALIZER_CONFIGURATION.
     */
    @Description(title = "XML serializer initializing",
        message = "XML serializer tried to initialize the engine")
    public static final SystemActionKey XML_SERIALIZER_INITIALIZING = new SystemActionKey(
        "XML_SERIALIZER_INITIALIZING",
        16244);

    /**
     * Index 0 is the class and index 1 the property. The title is shared with
     * XML_SERIALIZER_PARSING at 16246.
     */
    @Description(title = "XML serializer parsing failure",
        message = "XML serializer failed to parse bean structure for class “{0}”, property “{1}”")
    public static final SystemActionKey XML_SERIALIZER_BEAN_PARSING = new SystemActionKey(
        "XML_SERIALIZER_BEAN_PARSING",
        16245);

    /**
     * No placeholders. The id or message separates it from the bean-parsing key with the same
     * title.
     */
    @Description(title = "XML serializer parsing failure",
        message = "XML serializer failed to parse the XML structure")
    public static final SystemActionKey XML_SERIALIZER_PARSING = new SystemActionKey(
        "XML_SERIALIZER_PARSING",
        16246);

    /**
     * Index 0 holds the class that could not be loaded.
     */
    @Description(title = "XML serializer class-loading failure",
        message = "XML serializer failed to load class “{0}”")
    public static final SystemActionKey XML_SERIALIZER_CLASS_LOADING = new SystemActionKey(
        "XML_SERIALIZER_CLASS_LOADING",
        16247);

    /**
     * Index 0 is the source table of the copied entries.
     */
    @Description(title = "Copy audit log entries",
        message = "Batch job attempted to copy CLU audit log entries from table “{0}”")
    public static final SystemActionKey CLU_AUDIT_LOG_COPY = new SystemActionKey(
        "CLU_AUDIT_LOG_COPY",
        16248);

    // session framework failure cases
    @Description(title = "Force session logoff",
        message = "Session was terminated because it exceeded the maximum number of sessions allowed per instance")
    public static final SystemActionKey SESSION_MAX_LIMIT_FORCED_LOGOFF = new SystemActionKey(
        "SESSION_MAX_LIMIT_FORCED_LOGOFF",
        16249);

    /**
     * Shares its title with SESSION_MAX_LIMIT_FORCED_LOGOFF, which covers the per-instance limit.
     * 16251 is skipped before the next key at 16252.
     */
    @Description(title = "Force session logoff",
        message = "Session was terminated because it exceeded the maximum number of sessions allowed per user")
    public static final SystemActionKey SESSION_USER_LIMIT_FORCED_LOGOFF = new SystemActionKey(
        "SESSION_USER_LIMIT_FORCED_LOGOFF",
        16250);

    // deployment uuid
    @Description(title = "Initialize deployment UUID",
        message = "System attempted to initialize the deployment UUID")
    public static final SystemActionKey REGISTRY_INIT_DEPLOYMENT_UUID = new SystemActionKey(
       "REGISTRY_INIT_DEPLOYMENT_UUID",
        16252);

    // security questions
    @Description(title = "Processing answers to security questions",
        message = "System was processing the user's answers to security questions")
    public static final SystemActionKey PROCESS_SECURITY_QUESTIONS = new SystemActionKey(
        "PROCESS_SECURITY_QUESTIONS",
        16253);

      /**
       * Passes the external flag true. It is the last of the five such keys in this class.
       */
      @Description(title = "Replication process status",
              message = "Replication propagation process restarting for scheduled maintenance")
      public static final SystemActionKey REPLICATION_PROCESS_STATUS = new SystemActionKey
                                                 ("REPLICATION_PROCESS_STATUS", 
                                                  16254, true);

    /**
     * Same layout as CONF_VALUE_ADDED: parameter at 3, scope at 4, value at 5, and an unquoted
     * index 6.
     */
    @Description(title = "Delete configuration",
        message = "Administrator “{0}” deleted configuration parameter “{3}” from scope “{4}”, value “{5}”. {6}")
    public static final SystemActionKey CONF_VALUE_DELETED = new SystemActionKey(
        "CONF_VALUE_DELETED", 16255);

    /**
     * Update counterpart of CONF_VALUE_ADDED and CONF_VALUE_DELETED, with identical slots.
     */
    @Description(title = "Update configuration",
        message = "Administrator “{0}” updated configuration parameter “{3}” for scope “{4}”, value “{5}”. {6}")
    public static final SystemActionKey CONF_VALUE_UPDATED = new SystemActionKey(
        "CONF_VALUE_UPDATED", 16256);

    /**
     * Operations Console keys take 16276 to 16285 and are declared before SYNC_PROPERTIES at
     * 16257. 16275 is not assigned in this class.
     */
    @Description(title = "Promote replica to be primary via OC",
            message = "Operations Console administrator “{0}” attempted to promote replica instance to primary instance")
    public static final SystemActionKey OC_PROMOTE_REPLICA = new SystemActionKey(
            "OC_PROMOTE_REPLICA",
            16276);

    /**
     * Index 0 is the Operations Console administrator, as in all keys from 16276 to 16285.
     */
    @Description(title = "Add replica to primary via OC",
            message = "Operations Console administrator “{0}” attempted to add a replica instance to the deployment")
    public static final SystemActionKey OC_ADD_REPLICA = new SystemActionKey(
            "OC_ADD_REPLICA",
            16277);

    /**
     * Same single slot as the other Operations Console keys.
     */
    @Description(title = "Remove replica via OC",
            message = "Operations Console administrator “{0}” attempted to remove a replica instance")
    public static final SystemActionKey OC_REMOVE_REPLICA = new SystemActionKey(
            "OC_REMOVE_REPLICA",
            16278);

    /**
     * Index 0 only. The replica is not named in the text.
     */
    @Description(title = "Attach detached replica via OC",
            message = "Operations Console administrator “{0}” attempted to re-attach replica instance to the primary instance")
    public static final SystemActionKey OC_ATTACH_REPLICA = new SystemActionKey(
            "OC_ATTACH_REPLICA",
            16279);

    /**
     * Index 0 only.
     */
    @Description(title = "View replication status via OC",
            message = "Operations Console administrator “{0}” attempted to view replication status")
    public static final SystemActionKey OC_REPLICATION_STATUS = new SystemActionKey(
            "OC_REPLICATION_STATUS",
            16280);

    /**
     * Pairs in meaning with OC_ATTACH_DEMOTED_PRIMARY at 16282. Both print only index 0.
     */
    @Description(title = "Clean demoted primary via OC",
            message = "Operations Console administrator “{0}” attempted to clean the demoted primary instance")
    public static final SystemActionKey OC_CLEAN_DEMOTED_PRIMARY = new SystemActionKey(
            "OC_CLEAN_DEMOTED_PRIMARY",
            16281);

    /**
     * Index 0 only.
     */
    @Description(title = "Attach a demoted primary instance via OC",
            message = "Operations Console administrator “{0}” attempted to attach a demoted primary instance")
    public static final SystemActionKey OC_ATTACH_DEMOTED_PRIMARY = new SystemActionKey(
            "OC_ATTACH_DEMOTED_PRIMARY",
            16282);

    /**
     * Index 0 only. The cleaned replica is not named.
     */
    @Description(title = "Clean a replica deleted when offline via OC",
            message = "Operations Console administrator “{0}” attempted to clean an offline replica instance that was previously deleted")
    public static final SystemActionKey OC_CLEAN_DELETED_OFFLINE_REPLICA = new SystemActionKey(
            "OC_CLEAN_DELETED_OFFLINE_REPLICA",
            16283);

    /**
     * Index 0 only.
     */
    @Description(title = "List all instances via OC",
            message = "Operations Console administrator “{0}” attempted to list all instances in the deployment")
    public static final SystemActionKey OC_LIST_INSTANCES = new SystemActionKey(
            "OC_LIST_INSTANCES",
            16284);

    /**
     * Highest id in the class, 16285.
     */
    @Description(title = "Synchronize replica with primary instances via OC",
            message = "Operations Console administrator “{0}” attempted to synchronize all replicas instances")
    public static final SystemActionKey OC_SYNC_REPLICA = new SystemActionKey(
            "OC_SYNC_REPLICA",
            16285);

    /**
     * Resumes the numeric sequence at 16257, after CONF_VALUE_UPDATED at 16256, despite being
     * declared after the 16276 to 16285 block.
     */
    @Description(title = "Synchronize properties",
            message = "Synchronize system properties.")
    public static final SystemActionKey SYNC_PROPERTIES = new SystemActionKey(
            "SYNC_PROPERTIES",
            16257);

    /**
     * No placeholders. The text reports a failure rather than an attempt.
     */
    @Description(title = "Update batch job status",
            message = "System failed to update batch job's status")
    public static final SystemActionKey UPDATE_BATCH_JOB_STATUS_ERROR = new SystemActionKey(
            "UPDATE_BATCH_JOB_STATUS_ERROR",
            16258);

    /**
     * Indexes 3, 4 and 5 are the primary, the replica and the direction. They are printed without
     * the curly quotes that most templates use.
     */
    @Description(title = "Check replication status",
            message = "System checked replicaton status between the primary {3} and the replica {4} in the direction {5}")
    public static final SystemActionKey REPLICATION_LINK_STATUS = new SystemActionKey(
            "REPLICATION_LINK_STATUS", 16259);

    /**
     * For example, 120 at index 3 and 500 at index 4 render "found 120 MB used out of 500 MB
     * allocated". The values are printed unquoted.
     */
    @Description(title = "Check replication archive log usage",
            message = "System checked replication archive log usage and found {3} MB used out of {4} MB allocated")
    public static final SystemActionKey REPLICATION_ARCHIVE_LOG_USAGE_CHECK = new SystemActionKey(
            "REPLICATION_ARCHIVE_LOG_USAGE_CHECK", 16260);

    /**
     * Protected constructor.
     *
     * @param key - String name of the action
     * @param id - int identifier for action
     */
    protected SystemActionKey(String key, int id) {
       // The two-argument form passes no external flag, leaving that choice to the matching
       // ActionKey constructor. Most keys in this class are built this way.
       super (key, id);
    }

    /**
     * Protected constructor.
     *
     * @param key - String name of the action
     * @param id  - int identifier for action
     * @param external - whether is external event
     */
    protected SystemActionKey(String key, int id, boolean external) {
        // Used only for the five keys created with true: 16178, 16179, 16180, 16227 and 16254.
        super (key, id, external);
     }

    /**
     * Method returns an iterator set of all the action keys.
     * @return - iterator for action keys set.
     */
    public static Iterator iterator(){
       // The class literal scopes the inherited lookup to this class. The iterator is raw, so
       // callers cast each element themselves.
       return iterator(SystemActionKey.class);
    }

    /**
     * Being static and final, this cannot be hidden by a subclass. Lookups by name always go
     * through this SystemActionKey-scoped version.
     */
    public static final SystemActionKey getEnum(String value){
       // A null result passes through the cast unchanged. A non-SystemActionKey result would throw
       // ClassCastException.
       return (SystemActionKey)getEnum(SystemActionKey.class, value);
    }

    /**
     * Final, so every subclass reports SystemActionKey as its enum class, the same class literal
     * that iterator and getEnum pass.
     */
    public final Class<?> getEnumClass(){
       // Returns the same class literal passed by iterator() and getEnum, keeping all three tied
       // to this class.
       return SystemActionKey.class;
    }
 }
