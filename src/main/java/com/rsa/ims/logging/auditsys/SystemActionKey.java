/*
 * Defines the catalogue of system-level audit actions as shared constants of an ActionKey
 * subclass. Each constant is built once, during class initialization, from a string key and a
 * numeric id equal to START plus an offset. Each constant also carries a Description annotation
 * holding a title and a message pattern. The numbered placeholders such as {0} and {3} in a
 * pattern refer to positions in the argument list supplied when an entry is written; no argument
 * values are stored here. A few constants pass an extra true flag through the three-argument
 * constructor. The static iterator and getEnum methods and getEnumClass hand the SystemActionKey
 * class token to the inherited helpers, so callers can walk the constants or resolve one from a
 * string.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

/**
 * The constants are instances of this class rather than Java enum members. That is why the static
 * helpers below must pass SystemActionKey.class to the inherited methods to say which key family
 * they work on. Adding an action means adding a public static final constant here with its own
 * Description annotation and a START-based id.
 */
public class SystemActionKey extends ActionKey {

    /**
     * Fixes the Java serialization version for this class, so the runtime does not compute one
     * from the class shape. If this value changes, instances serialized under the old value fail
     * to deserialize with InvalidClassException, so leave it as is when adding constants.
     */
    private static final long serialVersionUID = -2145267150613095433L;

    /**
     * Base of this class's id range; every constant passes START plus a positive offset. For
     * example, LICENSE_INSTALL passes 16001 and the last declared constant passes 16384. Offsets
     * are neither contiguous nor in declaration order: 122 to 129 are unused, and
     * DATABASE_BACKUP's 274 is declared before 258. Scan the whole list for the largest offset in
     * use, currently 384, before picking a new one. Because START is a constant variable, each
     * START + n is folded to a literal at compile time.
     */
    private static final int START = 16000;

    /**
     * Passes id 16001. In the pattern, {0} is the administrator, {3} is what the license is
     * installed for and {4} is the license itself. Slots 1 and 2 are skipped, so the argument list
     * must reach index 4 for every placeholder here to get a value.
     */
    @Description(title = "Install license", message = "Administator \u201c{0}\u201d attempted to install license \u201c{4}\u201d for \u201c{3}\u201d")
    public static final SystemActionKey LICENSE_INSTALL = new SystemActionKey("LICENSE_INSTALL", START + 1);

    /**
     * Passes id 16002. {5} is the license being replaced and {4} is the new one, so the text reads
     * them in the reverse of index order. A caller that swaps them would log the replacement
     * backwards.
     */
    @Description(title = "Replace license", message = "Administrator \u201c{0}\u201d attempted to replace license \u201c{5}\u201d for \u201c{3}\u201d with license \u201c{4}\u201d")
    public static final SystemActionKey LICENSE_REPLACEMENT = new SystemActionKey("LICENSE_REPLACEMENT", START + 2);

    /**
     * Passes id 16003. Uses the same slot layout as LICENSE_INSTALL: {0} administrator, {3}
     * target, {4} license. A caller can therefore build the argument list for both keys the same
     * way.
     */
    @Description(title = "Uninstall license", message = "Administrator \u201c{0}\u201d attempted to uninstall license \u201c{4}\u201d for \u201c{3}\u201d")
    public static final SystemActionKey LICENSE_UNINSTALL = new SystemActionKey("LICENSE_UNINSTALL", START + 3);

    /**
     * Passes id 16004. The pattern starts with "System" and has no {0} slot. In this form the
     * product fills {3} and {4}, and the instance fills {5}.
     */
    @Description(title = "Check license", message = "System attempted to check the license for product \u201c{3}\u201d \u201c{4}\u201d on instance \u201c{5}\u201d")
    public static final SystemActionKey LICENSE_CHECK = new SystemActionKey("LICENSE_CHECK", START + 4);

    /**
     * Passes id 16005. Only {3} appears, and it holds the filter, so the argument list needs to
     * reach index 3 and no further.
     */
    @Description(title = "Retrieve license from the database", message = "System attempted to retrieve a license from the database with filter \u201c{3}\u201d")
    public static final SystemActionKey LICENSE_GET = new SystemActionKey("LICENSE_GET", START + 5);

    /**
     * Passes id 16006. Keeps LICENSE_CHECK's product and instance slots at {3}, {4} and {5}, and
     * adds the feature at {6}. The same argument array can be reused with one more element
     * appended.
     */
    @Description(title = "Check license for feature", message = "System attempted to check the license for feature \u201c{6}\u201d of \u201c{3}\u201d \u201c{4}\u201d on instance \u201c{5}\u201d")
    public static final SystemActionKey FEATURE_LICENSE_CHECK = new SystemActionKey("FEATURE_LICENSE_CHECK", START + 6);

    /**
     * Passes id 16007. The start and end of the archived date range fill {4} and {5}, and the log
     * name fills {3}. This pattern has no actor slot.
     */
    @Description(title = "Log archived", message = "Messages in log \u201c{3}\u201d archived from dates \u201c{4}\u201d through \u201c{5}\u201d")
    public static final SystemActionKey ARCHIVE_LOG = new SystemActionKey("ARCHIVE_LOG", START + 7);

    /**
     * Passes id 16008. {3} is the plug-in and {4} is the file it came from.
     */
    @Description(title = "Load plug-in", message = "System attempted to load plug-in \u201c{3}\u201d from file \u201c{4}\u201d")
    public static final SystemActionKey PLUGIN_LOADED = new SystemActionKey("PLUGIN_LOADED", START + 8);

    /**
     * Passes id 16009. The plug-in stays at {3}, as in PLUGIN_LOADED, while the extension point
     * takes {4}. The text mentions {4} first.
     */
    @Description(title = "Load extension point", message = "System attempted to load extension point \u201c{4}\u201d from plug-in \u201c{3}\u201d")
    public static final SystemActionKey EXTENSION_LOADED = new SystemActionKey("EXTENSION_LOADED", START + 9);

    /**
     * Passes id 16010. This pattern is shared word for word by the keys at offsets 10 to 14 and
     * 16. Only the key name and id tell those entries apart, so anything that shows just the
     * message loses which replication step ran.
     */
    @Description(title = "Setup primary", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey SETUP_PRIMARY = new SystemActionKey("SETUP_PRIMARY", START + 10);

    /**
     * Passes id 16011. Shares the "Replication {3} {4} succeeded" text with SETUP_PRIMARY, so only
     * the key and id distinguish it.
     */
    @Description(title = "Remove primary", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey REMOVE_PRIMARY = new SystemActionKey("REMOVE_PRIMARY", START + 11);

    /**
     * Passes id 16012. Uses the same two slots, {3} and {4}, as the other replication-step keys.
     */
    @Description(title = "Promote primary", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey PROMOTE_PRIMARY = new SystemActionKey("PROMOTE_PRIMARY", START + 12);

    /**
     * Passes id 16013. Also uses the shared two-slot replication message.
     */
    @Description(title = "Add replica", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey ADD_REPLICA = new SystemActionKey("ADD_REPLICA", START + 13);

    /**
     * Passes id 16014. Also uses the shared replication message; offset 15 below breaks the run
     * with its own text.
     */
    @Description(title = "Remove replica", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey REMOVE_REPLICA = new SystemActionKey("REMOVE_REPLICA", START + 14);

    /**
     * Passes id 16015. Unlike its neighbours, this pattern has a single slot, {3}, for the
     * hostname.
     */
    @Description(title = "Attach replica", message = "Replica attach for hostname \u201c{3}\u201d")
    public static final SystemActionKey ATTACH_REPLICA = new SystemActionKey("ATTACH_REPLICA", START + 15);

    /**
     * Passes id 16016. Returns to the shared replication text after ATTACH_REPLICA's different
     * pattern at 15.
     */
    @Description(title = "Synchronize replica", message = "Replication \u201c{3}\u201d \u201c{4}\u201d succeeded")
    public static final SystemActionKey SYNCHRONIZE_REPLICA = new SystemActionKey("SYNCHRONIZE_REPLICA", START + 16);

    /**
     * Passes id 16017. The pattern has no placeholders, so any arguments a caller supplies are not
     * shown in this message.
     */
    @Description(title = "Read cluster topology", message = "System attempted to retrieve the cluster topology")
    public static final SystemActionKey REGISTRY_TOPOLOGY_READ = new SystemActionKey("REGISTRY_TOPOLOGY_READ",
            START + 17);

    /**
     * Passes id 16018. The instance whose topology is updated fills {3}.
     */
    @Description(title = "Update cluster topology", message = "System attempted to update the cluster topology for instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_TOPOLOGY_WRITE = new SystemActionKey("REGISTRY_TOPOLOGY_WRITE",
            START + 18);

    /**
     * Passes id 16019. In the instance keys at offsets 19 to 21, {3} carries the instance: a name
     * for register and update, an ID for deregister.
     */
    @Description(title = "Register instance", message = "Administrator \u201c{0}\u201d attempted to register instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_INSTANCE_REGISTRATION = new SystemActionKey("REGISTRY_INSTANCE_REGISTRATION",
            START + 19);

    /**
     * Passes id 16020. Uses the same slot layout as REGISTRY_INSTANCE_REGISTRATION: {0} actor and
     * {3} instance.
     */
    @Description(title = "Update instance", message = "Administrator \u201c{0}\u201d attempted to update instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_INSTANCE_UPDATE = new SystemActionKey("REGISTRY_INSTANCE_UPDATE",
            START + 20);

    /**
     * Passes id 16021. Here {3} is described as an instance ID rather than a name, so the value
     * passed should match that wording.
     */
    @Description(title = "Deregister instance", message = "Administrator \u201c{0}\u201d attempted to deregister instance with ID \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_INSTANCE_DEREGISTER = new SystemActionKey("REGISTRY_INSTANCE_DEREGISTER",
            START + 21);

    /**
     * Passes id 16022. There is no instance slot, so only {0} appears in the text.
     */
    @Description(title = "Look up instance", message = "Administrator \u201c{0}\u201d attempted to read an instance")
    public static final SystemActionKey REGISTRY_INSTANCE_LOOKUP = new SystemActionKey("REGISTRY_INSTANCE_LOOKUP",
            START + 22);

    /**
     * Passes id 16023. The component keys at offsets 23 to 26 keep the instance at {3}, matching
     * the instance keys, and put the component at {4}.
     */
    @Description(title = "Register component", message = "Administrator \u201c{0}\u201d attempted to register component \u201c{4}\u201d on instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_COMPONENT_REGISTRATION = new SystemActionKey(
            "REGISTRY_COMPONENT_REGISTRATION", START + 23);

    /**
     * Passes id 16024. Same {3}/{4} layout as component registration.
     */
    @Description(title = "Update component", message = "Administrator \u201c{0}\u201d attempted to update component \u201c{4}\u201d on instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_COMPONENT_UPDATE = new SystemActionKey("REGISTRY_COMPONENT_UPDATE",
            START + 24);

    /**
     * Passes id 16025. Same layout; the text says "from instance" rather than "on instance".
     */
    @Description(title = "Deregister component", message = "Administrator \u201c{0}\u201d attempted to deregister component \u201c{4}\u201d from instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_COMPONENT_DEREGISTER = new SystemActionKey(
            "REGISTRY_COMPONENT_DEREGISTER", START + 25);

    /**
     * Passes id 16026. Like the instance lookup, only {0} is used.
     */
    @Description(title = "Look up component", message = "Administrator \u201c{0}\u201d attempted to read a component")
    public static final SystemActionKey REGISTRY_COMPONENT_LOOKUP = new SystemActionKey("REGISTRY_COMPONENT_LOOKUP",
            START + 26);

    /**
     * Passes id 16027. Extends the component layout by one slot: {3} instance, {4} component, {5}
     * patch.
     */
    @Description(title = "Add component patch", message = "Administrator \u201c{0}\u201d attempted to add patch \u201c{5}\u201d to component \u201c{4}\u201d on instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_PATCH_ADD = new SystemActionKey("REGISTRY_PATCH_ADD", START + 27);

    /**
     * Passes id 16028. Same three-slot layout as REGISTRY_PATCH_ADD, so one argument array serves
     * both.
     */
    @Description(title = "Remove component patch", message = "Administrator \u201c{0}\u201d attempted to remove patch \u201c{5}\u201d from component \u201c{4}\u201d on instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_PATCH_REMOVE = new SystemActionKey("REGISTRY_PATCH_REMOVE",
            START + 28);

    /**
     * Passes id 16029. Paired with REGISTRY_CLUSTER_UNCHANGED at 16030. The caller picks one of
     * the two by whether the topology changed, and both take the instance at {3}.
     */
    @Description(title = "Cluster topology updated", message = "Cluster topology for instance \u201c{3}\u201d has been updated")
    public static final SystemActionKey REGISTRY_CLUSTER_UPDATED = new SystemActionKey("REGISTRY_CLUSTER_UPDATED",
            START + 29);

    /**
     * Passes id 16030. This is the no-change counterpart of 16029.
     */
    @Description(title = "Cluster topology unchanged", message = "Cluster topology for instance \u201c{3}\u201d has not been changed")
    public static final SystemActionKey REGISTRY_CLUSTER_UNCHANGED = new SystemActionKey("REGISTRY_CLUSTER_UNCHANGED",
            START + 30);

    /**
     * Passes id 16031. No placeholders.
     */
    @Description(title = "Initialize registry", message = "System attempted to initialize the registry")
    public static final SystemActionKey REGISTRY_INITIALIZATION = new SystemActionKey("REGISTRY_INITIALIZATION",
            START + 31);

    /**
     * Passes id 16032. This and the batch and scheduled job keys at offsets 34 to 40 name the job
     * at {8}. Their argument lists must therefore reach index 8, while EXECUTE_BATCH_JOB and
     * DELETE_AGED_JOB use low slots.
     */
    @Description(title = "Delete batch job", message = "Administrator \u201c{0}\u201d attempted to delete batch job \u201c{8}\u201d")
    public static final SystemActionKey DELETE_BATCH_JOB = new SystemActionKey("DELETE_BATCH_JOB", START + 32);

    /**
     * Passes id 16033. Unlike its neighbours, the job fills {3} and {4} rather than {8}, so the
     * same argument array cannot be reused between this and DELETE_BATCH_JOB.
     */
    @Description(title = "Execute batch job", message = "Administrator \u201c{0}\u201d attempted to execute batch job \u201c{3}\u201d: \u201c{4}\u201d")
    public static final SystemActionKey EXECUTE_BATCH_JOB = new SystemActionKey("EXECUTE_BATCH_JOB", START + 33);

    /**
     * Passes id 16034. The job is at {8}.
     */
    @Description(title = "Read batch job", message = "Administrator \u201c{0}\u201d attempted to read batch job \u201c{8}\u201d")
    public static final SystemActionKey READ_BATCH_JOB = new SystemActionKey("READ_BATCH_JOB", START + 34);

    /**
     * Passes id 16035. The scheduled-job keys at 35, 38 and 40 also put the job at {8}.
     */
    @Description(title = "Read scheduled job", message = "Administrator \u201c{0}\u201d attempted to read scheduled job \u201c{8}\u201d")
    public static final SystemActionKey READ_SCHEDULE_JOB = new SystemActionKey("READ_SCHEDULE_JOB", START + 35);

    /**
     * Passes id 16036. The job is at {8}.
     */
    @Description(title = "Add batch job", message = "Administrator \u201c{0}\u201d attempted to add batch job \u201c{8}\u201d")
    public static final SystemActionKey ADD_BATCH_JOB = new SystemActionKey("ADD_BATCH_JOB", START + 36);

    /**
     * Passes id 16037. The job is at {8}.
     */
    @Description(title = "Schedule batch job", message = "Administrator \u201c{0}\u201d attempted to schedule batch job \u201c{8}\u201d")
    public static final SystemActionKey SCHEDULE_BATCH_JOB = new SystemActionKey("SCHEDULE_BATCH_JOB", START + 37);

    /**
     * Passes id 16038. The job is at {8}.
     */
    @Description(title = "Delete scheduled job", message = "Administrator \u201c{0}\u201d attempted to delete scheduled job \u201c{8}\u201d")
    public static final SystemActionKey DELETE_SCHEDULE_JOB = new SystemActionKey("DELETE_SCHEDULE_JOB", START + 38);

    /**
     * Passes id 16039. Cancel has separate keys for batch jobs (39) and scheduled jobs (40).
     */
    @Description(title = "Cancel batch job", message = "Administrator \u201c{0}\u201d attempted to cancel batch job \u201c{8}\u201d")
    public static final SystemActionKey CANCEL_BATCH_JOB = new SystemActionKey("CANCEL_BATCH_JOB", START + 39);

    /**
     * Passes id 16040. This is the last of the {8}-slot job keys.
     */
    @Description(title = "Cancel scheduled job", message = "Administrator \u201c{0}\u201d attempted to cancel scheduled job \u201c{8}\u201d")
    public static final SystemActionKey CANCEL_SCHEDULE_JOB = new SystemActionKey("CANCEL_SCHEDULE_JOB", START + 40);

    /**
     * Passes id 16041. The aged job is named at {3}, not {8}.
     */
    @Description(title = "Delete aged job", message = "Administrator \u201c{0}\u201d attempted to delete aged job \u201c{3}\u201d")
    public static final SystemActionKey DELETE_AGED_JOB = new SystemActionKey("DELETE_AGED_JOB", START + 41);

    /**
     * Passes id 16042. The command fills {3}.
     */
    @Description(title = "Execute command", message = "Administrator \u201c{0}\u201d attempted to execute command \u201c{3}\u201d")
    public static final SystemActionKey EXECUTE_COMMAND = new SystemActionKey("EXECUTE_COMMAND", START + 42);

    /**
     * Passes id 16043. The expression being evaluated fills {3}.
     */
    @Description(title = "Evaluate condition", message = "Administrator \u201c{0}\u201d attempted to evaluate the expression \u201c{3}\u201d")
    public static final SystemActionKey CONDITION_EVALUATION = new SystemActionKey("CONDITION_EVALUATION", START + 43);

    /**
     * Passes id 16044. The text has no placeholder at all, not even {0}.
     */
    @Description(title = "Database access", message = "Database access attempted by system")
    public static final SystemActionKey ACCESS_DATABASE = new SystemActionKey("ACCESS_DATABASE", START + 44);

    /**
     * Passes id 16045. The directory fills {3}.
     */
    @Description(title = "Directory access", message = "Administrator \u201c{0}\u201d attempted to access directory \u201c{3}\u201d")
    public static final SystemActionKey ACCESS_DIRECTORY = new SystemActionKey("ACCESS_DIRECTORY", START + 45);

    /**
     * Passes id 16046. The keys named REALM (46 to 49) are worded as top-level security domain and
     * take four consecutive offsets in the order create, delete, update, read. The security domain
     * (50 to 53), identity source (54 to 57) and several policy families below use the same order.
     */
    @Description(title = "Create top-level security domain", message = "Administrator \u201c{0}\u201d attempted to create a top-level security domain")
    public static final SystemActionKey CREATE_REALM = new SystemActionKey("CREATE_REALM", START + 46);

    /**
     * Passes id 16047. Second in the create, delete, update, read block.
     */
    @Description(title = "Delete top-level security domain", message = "Administrator \u201c{0}\u201d attempted to delete a top-level security domain")
    public static final SystemActionKey DELETE_REALM = new SystemActionKey("DELETE_REALM", START + 47);

    /**
     * Passes id 16048. Third in the block.
     */
    @Description(title = "Update top-level security domain", message = "Administrator \u201c{0}\u201d attempted to update top-level security domain")
    public static final SystemActionKey UPDATE_REALM = new SystemActionKey("UPDATE_REALM", START + 48);

    /**
     * Passes id 16049. Closes the realm block.
     */
    @Description(title = "Read top-level security domain", message = "Administrator \u201c{0}\u201d attempted to read top-level security domain")
    public static final SystemActionKey READ_REALM = new SystemActionKey("READ_REALM", START + 49);

    /**
     * Passes id 16050. Opens the security domain block, which uses the same four-offset order as
     * the realm keys.
     */
    @Description(title = "Create security domain", message = "Administrator \u201c{0}\u201d attempted to create a security domain")
    public static final SystemActionKey CREATE_SECURITY_DOMAIN = new SystemActionKey("CREATE_SECURITY_DOMAIN",
            START + 50);

    /**
     * Passes id 16051. Delete step of the security domain block.
     */
    @Description(title = "Delete security domain", message = "Administrator \u201c{0}\u201d attempted to delete a security domain")
    public static final SystemActionKey DELETE_SECURITY_DOMAIN = new SystemActionKey("DELETE_SECURITY_DOMAIN",
            START + 51);

    /**
     * Passes id 16052. Update step.
     */
    @Description(title = "Update security domain", message = "Administrator \u201c{0}\u201d attempted to update a security domain")
    public static final SystemActionKey UPDATE_SECURITY_DOMAIN = new SystemActionKey("UPDATE_SECURITY_DOMAIN",
            START + 52);

    /**
     * Passes id 16053. Read step, closing the block.
     */
    @Description(title = "Read security domain", message = "Administrator \u201c{0}\u201d attempted to read a security domain")
    public static final SystemActionKey READ_SECURITY_DOMAIN = new SystemActionKey("READ_SECURITY_DOMAIN", START + 53);

    /**
     * Passes id 16054. In the identity source block, create, delete and update name the source at
     * {3}, while READ_IDENTITY_SOURCE at 16057 has no slot for it.
     */
    @Description(title = "Create identity source", message = "Administrator \u201c{0}\u201d attempted to create an identity source \u201c{3}\u201d")
    public static final SystemActionKey CREATE_IDENTITY_SOURCE = new SystemActionKey("CREATE_IDENTITY_SOURCE",
            START + 54);

    /**
     * Passes id 16055. The source is at {3}.
     */
    @Description(title = "Delete identity source", message = "Administrator \u201c{0}\u201d attempted to delete an identity source \u201c{3}\u201d")
    public static final SystemActionKey DELETE_IDENTITY_SOURCE = new SystemActionKey("DELETE_IDENTITY_SOURCE",
            START + 55);

    /**
     * Passes id 16056. The source is at {3}.
     */
    @Description(title = "Update identity source", message = "Administrator \u201c{0}\u201d attempted to update an identity source \u201c{3}\u201d")
    public static final SystemActionKey UPDATE_IDENTITY_SOURCE = new SystemActionKey("UPDATE_IDENTITY_SOURCE",
            START + 56);

    /**
     * Passes id 16057. Only {0} appears.
     */
    @Description(title = "Read identity source", message = "Administrator \u201c{0}\u201d attempted to read an identity source")
    public static final SystemActionKey READ_IDENTITY_SOURCE = new SystemActionKey("READ_IDENTITY_SOURCE", START + 57);

    /**
     * Passes id 16058. Its counterpart UNLINK_IDENTITY_SOURCES is at 16059. Neither names the
     * source in its text.
     */
    @Description(title = "Link identity source", message = "Administrator \u201c{0}\u201d attempted to associate an identity source with system")
    public static final SystemActionKey LINK_IDENTITY_SOURCES = new SystemActionKey("LINK_IDENTITY_SOURCES",
            START + 58);

    /**
     * Passes id 16059. Counterpart of 16058.
     */
    @Description(title = "Unlink identity source", message = "Administrator \u201c{0}\u201d attempted to disassociate an identity source from system")
    public static final SystemActionKey UNLINK_IDENTITY_SOURCES = new SystemActionKey("UNLINK_IDENTITY_SOURCES",
            START + 59);

    /**
     * Passes id 16060. Worded as a system action without {0}, whereas UPDATE_AUTHENTICATORS at
     * 16061 names an administrator.
     */
    @Description(title = "Read authenticators", message = "System attempted to read authenticators")
    public static final SystemActionKey READ_AUTHENTICATORS = new SystemActionKey("READ_AUTHENTICATORS",
            START + 60);

    /**
     * Passes id 16061. Only {0} appears.
     */
    @Description(title = "Update authenticators", message = "Administrator \u201c{0}\u201d attempted to update authenticators")
    public static final SystemActionKey UPDATE_AUTHENTICATORS = new SystemActionKey("UPDATE_AUTHENTICATORS",
            START + 61);

    /**
     * Passes id 16062. The attribute keys at 62 to 65 run in the order create, read, update,
     * delete, which differs from the realm and domain blocks.
     */
    @Description(title = "Create attribute", message = "Administrator \u201c{0}\u201d attempted to create an attribute")
    public static final SystemActionKey CREATE_ATTRIBUTE = new SystemActionKey("CREATE_ATTRIBUTE", START + 62);

    /**
     * Passes id 16063. Read step of the attribute block.
     */
    @Description(title = "Read attribute", message = "Administrator \u201c{0}\u201d attempted to read an attribute definition")
    public static final SystemActionKey READ_ATTRIBUTE = new SystemActionKey("READ_ATTRIBUTE", START + 63);

    /**
     * Passes id 16064. Shares its title with UPDATE_ATTRIBUTE_CATEGORY at 16229; the key and
     * message tell them apart.
     */
    @Description(title = "Update attribute", message = "Administrator \u201c{0}\u201d attempted to update an attribute")
    public static final SystemActionKey UPDATE_ATTRIBUTE = new SystemActionKey("UPDATE_ATTRIBUTE", START + 64);

    /**
     * Passes id 16065. Delete step, closing the attribute block.
     */
    @Description(title = "Delete attribute", message = "Administrator \u201c{0}\u201d attempted to delete an attribute")
    public static final SystemActionKey DELETE_ATTRIBUTE = new SystemActionKey("DELETE_ATTRIBUTE", START + 65);

    /**
     * Passes id 16066. The mapping keys at 66 to 68 cover create, read and delete with no update
     * key. A separate bulk delete for an identity source's mappings sits at 16379.
     */
    @Description(title = "Map attribute", message = "Administrator \u201c{0}\u201d attempted to map an attribute")
    public static final SystemActionKey CREATE_ATTRIBUTE_MAPPING = new SystemActionKey("CREATE_ATTRIBUTE_MAPPING",
            START + 66);

    /**
     * Passes id 16067. Read step of the mapping keys.
     */
    @Description(title = "Read attribute mapping", message = "Administrator \u201c{0}\u201d attempted to read mappings for an attribute definition")
    public static final SystemActionKey READ_ATTRIBUTE_MAPPING = new SystemActionKey("READ_ATTRIBUTE_MAPPING",
            START + 67);

    /**
     * Passes id 16068. Delete step of the mapping keys.
     */
    @Description(title = "Delete attribute mapping", message = "Administrator \u201c{0}\u201d attempted to delete mapping of an attribute")
    public static final SystemActionKey DELETE_ATTRIBUTE_MAPPING = new SystemActionKey("DELETE_ATTRIBUTE_MAPPING",
            START + 68);

    /**
     * Passes id 16069. The administrative role keys at 69 to 72 run in the order create, delete,
     * read, update.
     */
    @Description(title = "Create administrative role", message = "Administrator \u201c{0}\u201d attempted to create an administrative role")
    public static final SystemActionKey CREATE_ADMIN_ROLE = new SystemActionKey("CREATE_ADMIN_ROLE", START + 69);

    /**
     * Passes id 16070. Delete step of the role block.
     */
    @Description(title = "Delete administrative role", message = "Administrator \u201c{0}\u201d attempted to delete an administrative role")
    public static final SystemActionKey DELETE_ADMIN_ROLE = new SystemActionKey("DELETE_ADMIN_ROLE", START + 70);

    /**
     * Passes id 16071. Read step of the role block.
     */
    @Description(title = "Read administrative role", message = "Administrator \u201c{0}\u201d attempted to read an administrative role")
    public static final SystemActionKey READ_ADMIN_ROLE = new SystemActionKey("READ_ADMIN_ROLE", START + 71);

    /**
     * Passes id 16072. Update step, closing the role block.
     */
    @Description(title = "Update administrative role", message = "Administrator \u201c{0}\u201d attempted to update an administrative role")
    public static final SystemActionKey UPDATE_ADMIN_ROLE = new SystemActionKey("UPDATE_ADMIN_ROLE", START + 72);

    /**
     * Passes id 16073. Paired with the disassociate key at 16074.
     */
    @Description(title = "Associate principal with administrative role", message = "Administrator \u201c{0}\u201d attempted to associate a principal with an administrative role")
    public static final SystemActionKey LINK_PRINCIPAL_ADMIN_ROLE = new SystemActionKey(
            "LINK_PRINCIPAL_ADMIN_ROLE", START + 73);

    /**
     * Passes id 16074. Counterpart of 16073.
     */
    @Description(title = "Disassociate principal from administrative role", message = "Administrator \u201c{0}\u201d attempted to disassociate a principal from an administrative role")
    public static final SystemActionKey UNLINK_PRINCIPAL_ADMIN_ROLE = new SystemActionKey(
            "UNLINK_PRINCIPAL_ADMIN_ROLE", START + 74);

    /**
     * Passes id 16075. No placeholders.
     */
    @Description(title = "Initialize permissions", message = "System attempted to load permission types from the database")
    public static final SystemActionKey INITIALIZE_PERMISSIONS = new SystemActionKey("INITIALIZE_PERMISSIONS",
            START + 75);

    /**
     * Passes id 16076. No placeholders.
     */
    @Description(title = "Initialize authentication broker", message = "System attempted to initialize the authentication broker")
    public static final SystemActionKey AUTHN_BROKER_INIT_EVENT = new SystemActionKey("AUTHN_BROKER_INIT_EVENT",
            START + 76);

    /**
     * Passes id 16077. In the password policy block (77 to 80), create has no {4}, while delete,
     * update and read name the existing policy at {4}. {3} is unused in these texts.
     */
    @Description(title = "Create password policy", message = "Administrator \u201c{0}\u201d attempted to create a password policy")
    public static final SystemActionKey CREATE_PWD_POLICY = new SystemActionKey("CREATE_PWD_POLICY", START + 77);

    /**
     * Passes id 16078. The policy is at {4}.
     */
    @Description(title = "Delete password policy", message = "Administrator \u201c{0}\u201d attempted to delete password policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_PWD_POLICY = new SystemActionKey("DELETE_PWD_POLICY", START + 78);

    /**
     * Passes id 16079. The policy is at {4}.
     */
    @Description(title = "Update password policy", message = "Administrator \u201c{0}\u201d attempted to update password policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_PWD_POLICY = new SystemActionKey("UPDATE_PWD_POLICY", START + 79);

    /**
     * Passes id 16080. Closes the password policy block.
     */
    @Description(title = "Read password policy", message = "Administrator \u201c{0}\u201d attempted to read password policy \u201c{4}\u201d")
    public static final SystemActionKey READ_PWD_POLICY = new SystemActionKey("READ_PWD_POLICY", START + 80);

    /**
     * Passes id 16081. The lockout policy block (81 to 84) follows the password block's order and
     * its {4} convention.
     */
    @Description(title = "Create lockout policy", message = "Administrator \u201c{0}\u201d attempted to create a lockout policy")
    public static final SystemActionKey CREATE_LOCKOUT_POLICY = new SystemActionKey("CREATE_LOCKOUT_POLICY",
            START + 81);

    /**
     * Passes id 16082. The policy is at {4}.
     */
    @Description(title = "Delete lockout policy", message = "Administrator \u201c{0}\u201d attempted to delete lockout policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_LOCKOUT_POLICY = new SystemActionKey("DELETE_LOCKOUT_POLICY",
            START + 82);

    /**
     * Passes id 16083. The policy is at {4}.
     */
    @Description(title = "Update lockout policy", message = "Administrator \u201c{0}\u201d attempted to update lockout policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_LOCKOUT_POLICY = new SystemActionKey("UPDATE_LOCKOUT_POLICY",
            START + 83);

    /**
     * Passes id 16084. Closes the lockout block.
     */
    @Description(title = "Read lockout policy", message = "Administrator \u201c{0}\u201d attempted to read lockout policy \u201c{4}\u201d")
    public static final SystemActionKey READ_LOCKOUT_POLICY = new SystemActionKey("READ_LOCKOUT_POLICY", START + 84);

    /**
     * Passes id 16085. The authentication policy block (85 to 88) repeats the same order and {4}
     * convention.
     */
    @Description(title = "Create authentication policy", message = "Administrator \u201c{0}\u201d attempted to create an authentication policy")
    public static final SystemActionKey CREATE_AUTH_POLICY = new SystemActionKey("CREATE_AUTH_POLICY", START + 85);

    /**
     * Passes id 16086. The policy is at {4}.
     */
    @Description(title = "Delete authentication policy", message = "Administrator \u201c{0}\u201d attempted to delete authentication policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_AUTH_POLICY = new SystemActionKey("DELETE_AUTH_POLICY", START + 86);

    /**
     * Passes id 16087. The policy is at {4}.
     */
    @Description(title = "Update authentication policy", message = "Administrator \u201c{0}\u201d attempted to update authentication policy \u201c{4}\u201d ")
    public static final SystemActionKey UPDATE_AUTH_POLICY = new SystemActionKey("UPDATE_AUTH_POLICY", START + 87);

    /**
     * Passes id 16088. Closes the authentication policy block.
     */
    @Description(title = "Read authentication policy", message = "Administrator \u201c{0}\u201d attempted to read authentication policy \u201c{4}\u201d")
    public static final SystemActionKey READ_AUTH_POLICY = new SystemActionKey("READ_AUTH_POLICY", START + 88);

    /**
     * Passes id 16089. {3} is the user and {4} is the number of failed authentications. Both come
     * from the caller, so this text only reports a count that was already worked out elsewhere.
     */
    @Description(title = "Denial-of-service attack detected", message = "Denial-of-service attack detected. Server received \u201c{4}\u201d failed authentications from user \u201c{3}\u201d")
    public static final SystemActionKey DENIAL_OF_SERVICE = new SystemActionKey("DENIAL_OF_SERVICE", START + 89);

    /**
     * Passes id 16090. Read and delete of the dictionary are at 90 and 91, while STORE_PWD_DIC is
     * far away at 240.
     */
    @Description(title = "Read password dictionary", message = "System attempted to read the password dictionary")
    public static final SystemActionKey READ_PWD_DIC = new SystemActionKey("READ_PWD_DIC", START + 90);

    /**
     * Passes id 16091. Delete counterpart of 16090.
     */
    @Description(title = "Delete password dictionary", message = "System attempted to delete the password dictionary")
    public static final SystemActionKey DELETE_PWD_DIC = new SystemActionKey("DELETE_PWD_DIC", START + 91);

    /**
     * Passes id 16092. This key and the three after it (93 to 95) share one title. Only the
     * message and key show whether all policies or only the authentication, password or lockout
     * policy were unlinked. Each takes the domain at {3}.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink policies from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_POLICIES = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_POLICIES", START + 92);

    /**
     * Passes id 16093. Authentication policy only.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the authentication policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_AUTHN_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_AUTHN_POLICY", START + 93);

    /**
     * Passes id 16094. Password policy only.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the password policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_PWD_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_PWD_POLICY", START + 94);

    /**
     * Passes id 16095. Lockout policy only. Later unlink keys follow the same pattern at 16192,
     * 16321 and 16384.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the lockout policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_LCK_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_LCK_POLICY", START + 95);

    /**
     * Passes id 16096. The group keys run from 96 to 104. Create, update, unregister and read name
     * no group, while DELETE_GROUP puts it at {4}.
     */
    @Description(title = "Create group", message = "Administrator \u201c{0}\u201d attempted to create a group")
    public static final SystemActionKey CREATE_GROUP = new SystemActionKey("CREATE_GROUP", START + 96);

    /**
     * Passes id 16097. Only {0} appears.
     */
    @Description(title = "Update group", message = "Administrator \u201c{0}\u201d attempted to update a group")
    public static final SystemActionKey UPDATE_GROUP = new SystemActionKey("UPDATE_GROUP", START + 97);

    /**
     * Passes id 16098. Only {0} appears.
     */
    @Description(title = "Unregister group", message = "Administrator \u201c{0}\u201d attempted to unregister a group")
    public static final SystemActionKey UNREGISTER_GROUP = new SystemActionKey("UNREGISTER_GROUP", START + 98);

    /**
     * Passes id 16099. Only {0} appears.
     */
    @Description(title = "Read group", message = "Administrator \u201c{0}\u201d attempted to read a group")
    public static final SystemActionKey READ_GROUP = new SystemActionKey("READ_GROUP", START + 99);

    /**
     * Passes id 16100. The group is at {4}.
     */
    @Description(title = "Delete group", message = "Administrator \u201c{0}\u201d attempted to delete group \u201c{4}\u201d, stored in an identity source")
    public static final SystemActionKey DELETE_GROUP = new SystemActionKey("DELETE_GROUP", START + 100);

    /**
     * Passes id 16101. The group-with-group link and unlink keys are at 101 and 102.
     */
    @Description(title = "Associate group with group", message = "Administrator \u201c{0}\u201d attempted to associate a group with another group")
    public static final SystemActionKey LINK_GROUP_GROUP = new SystemActionKey("LINK_GROUP_GROUP", START + 101);

    /**
     * Passes id 16102. Counterpart of 16101.
     */
    @Description(title = "Disassociate group from group", message = "Administrator \u201c{0}\u201d attempted to disassociate a group from another group")
    public static final SystemActionKey UNLINK_GROUP_GROUP = new SystemActionKey("UNLINK_GROUP_GROUP", START + 102);

    /**
     * Passes id 16103. The group-with-principal link and unlink keys are at 103 and 104.
     */
    @Description(title = "Associate group with principal", message = "Administrator \u201c{0}\u201d attempted to associate a group with a principal")
    public static final SystemActionKey LINK_GROUP_PRINCIPAL = new SystemActionKey("LINK_GROUP_PRINCIPAL",
            START + 103);

    /**
     * Passes id 16104. Counterpart of 16103.
     */
    @Description(title = "Disassociate group from principal", message = "Administrator \u201c{0}\u201d attempted to disassociate a principal from a group")
    public static final SystemActionKey UNLINK_GROUP_PRINCIPAL = new SystemActionKey("UNLINK_GROUP_PRINCIPAL",
            START + 104);

    /**
     * Passes id 16105. Worded in the past tense ("created") rather than "attempted". {3} is the
     * identity source and {5} is the group, with {4} unused by this pattern.
     */
    @Description(title = "Create group with partial failure", message = "Administrator \u201c{0}\u201d created group \u201c{5}\u201d in identity source \u201c{3}\u201d. Although the operation partially failed, the group might still exist in the directory")
    public static final SystemActionKey CREATE_GROUP_PARTIAL_FAILURE = new SystemActionKey(
            "CREATE_GROUP_PARTIAL_FAILURE", START + 105);

    /**
     * Passes id 16106. The principal keys run from 106 to 111. Of these, only REGISTER_PRINCIPAL
     * has a slot, {3}.
     */
    @Description(title = "Create principal", message = "Administrator \u201c{0}\u201d attempted to create a principal")
    public static final SystemActionKey CREATE_PRINCIPAL = new SystemActionKey("CREATE_PRINCIPAL", START + 106);

    /**
     * Passes id 16107. The principal is at {3}.
     */
    @Description(title = "Register principal", message = "Administrator \u201c{0}\u201d attempted to register a principal: \u201c{3}\u201d")
    public static final SystemActionKey REGISTER_PRINCIPAL = new SystemActionKey("REGISTER_PRINCIPAL", START + 107);

    /**
     * Passes id 16108. Only {0} appears.
     */
    @Description(title = "Unregister principal", message = "Administrator \u201c{0}\u201d attempted to unregister a principal")
    public static final SystemActionKey UNREGISTER_PRINCIPAL = new SystemActionKey("UNREGISTER_PRINCIPAL",
            START + 108);

    /**
     * Passes id 16109. Only {0} appears.
     */
    @Description(title = "Delete principal", message = "Administrator \u201c{0}\u201d attempted to delete a principal")
    public static final SystemActionKey DELETE_PRINCIPAL = new SystemActionKey("DELETE_PRINCIPAL", START + 109);

    /**
     * Passes id 16110. Only {0} appears.
     */
    @Description(title = "Update principal", message = "Administrator \u201c{0}\u201d attempted to update a principal")
    public static final SystemActionKey UPDATE_PRINCIPAL = new SystemActionKey("UPDATE_PRINCIPAL", START + 110);

    /**
     * Passes id 16111. Closes the principal keys.
     */
    @Description(title = "Read principal", message = "Administrator \u201c{0}\u201d attempted to read a principal")
    public static final SystemActionKey READ_PRINCIPAL = new SystemActionKey("READ_PRINCIPAL", START + 111);

    /**
     * Passes id 16112. The batch-side cleanup outcomes are separate keys at 16261 and 16262.
     */
    @Description(title = "Clean up unresolvable users", message = "Administrator \u201c{0}\u201d attempted to clean up unresolvable users")
    public static final SystemActionKey REMOVE_ORPHANED_PRINCIPALS = new SystemActionKey(
            "REMOVE_ORPHANED_PRINCIPALS", START + 112);

    /**
     * Passes id 16113. Same slot layout as CREATE_GROUP_PARTIAL_FAILURE: {3} identity source, {5}
     * user, {4} unused.
     */
    @Description(title = "Create principal with partial failure", message = "Administrator \u201c{0}\u201d created a user \u201c{5}\u201d in identity source \u201c{3}\u201d. Although the operation partially failed, the user might still exist in the directory")
    public static final SystemActionKey CREATE_PRINCIPAL_PARTIAL_FAILURE = new SystemActionKey(
            "CREATE_PRINCIPAL_PARTIAL_FAILURE", START + 113);

    /**
     * Passes id 16114. The principal preference keys at 114 to 117 and the realm preference keys
     * at 118 to 121 both run create, delete, update, read.
     */
    @Description(title = "Assign console preferences to principal", message = "Administrator \u201c{0}\u201d attempted to assign preferences to a principal")
    public static final SystemActionKey CREATE_PRINCIPAL_PREFERENCES = new SystemActionKey(
            "CREATE_PRINCIPAL_PREFERENCES", START + 114);

    /**
     * Passes id 16115. Delete step of the principal preference keys.
     */
    @Description(title = "Remove console preferences for principal", message = "Administrator \u201c{0}\u201d attempted to remove preferences from a principal")
    public static final SystemActionKey DELETE_PRINCIPAL_PREFERENCES = new SystemActionKey(
            "DELETE_PRINCIPAL_PREFERENCES", START + 115);

    /**
     * Passes id 16116. Update step of the principal preference keys.
     */
    @Description(title = "Update console preferences for principal", message = "Administrator \u201c{0}\u201d attempted to update preferences for a principal")
    public static final SystemActionKey UPDATE_PRINCIPAL_PREFERENCES = new SystemActionKey(
            "UPDATE_PRINCIPAL_PREFERENCES", START + 116);

    /**
     * Passes id 16117. Read step of the principal preference keys.
     */
    @Description(title = "Read user preferences", message = "Administrator \u201c{0}\u201d attempted to read the preferences of a user")
    public static final SystemActionKey READ_PRINCIPAL_PREFERENCES = new SystemActionKey("READ_PRINCIPAL_PREFERENCES",
            START + 117);

    /**
     * Passes id 16118. Opens the realm preference block.
     */
    @Description(title = "Assign console preferences", message = "Administrator \u201c{0}\u201d attempted to assign preferences for top-level security domain")
    public static final SystemActionKey CREATE_REALM_PREFERENCES = new SystemActionKey("CREATE_REALM_PREFERENCES",
            START + 118);

    /**
     * Passes id 16119. Delete step of the realm preference block.
     */
    @Description(title = "Remove console preferences", message = "Administrator \u201c{0}\u201d attempted to remove preferences from top-level security domain")
    public static final SystemActionKey DELETE_REALM_PREFERENCES = new SystemActionKey("DELETE_REALM_PREFERENCES",
            START + 119);

    /**
     * Passes id 16120. Update step of the realm preference block.
     */
    @Description(title = "Update console preferences", message = "Administrator \u201c{0}\u201d attempted to change preferences for top-level security domain")
    public static final SystemActionKey UPDATE_REALM_PREFERENCES = new SystemActionKey("UPDATE_REALM_PREFERENCES",
            START + 120);

    /**
     * Passes id 16121. This is the last offset in the unbroken run that began at 1.
     */
    @Description(title = "Read console preferences", message = "Administrator \u201c{0}\u201d attempted to read preferences for top-level security domain")
    public static final SystemActionKey READ_REALM_PREFERENCES = new SystemActionKey("READ_REALM_PREFERENCES",
            START + 121);

    /**
     * Passes id 16130. Offsets 122 to 129 are unused between READ_REALM_PREFERENCES and this key.
     */
    @Description(title = "Read server access info", message = "System attempted to read server access info")
    public static final SystemActionKey READ_SERVER_ACCESS_INFO = new SystemActionKey("READ_SERVER_ACCESS_INFO",
            START + 130);

    /**
     * Passes id 16131. Offset 132 is then unused before JMS_INIT.
     */
    @Description(title = "Read report property", message = "System attempted to access a report property")
    public static final SystemActionKey READ_REPORT_PROPERTY = new SystemActionKey("READ_REPORT_PROPERTY",
            START + 131);

    /**
     * Passes id 16133. The JMS keys run from 133 to 141. The three before JMS_CLUSTERING_START
     * have no placeholders.
     */
    @Description(title = "Initialize JMS", message = "System attempted to initialize the JMS system")
    public static final SystemActionKey JMS_INIT = new SystemActionKey("JMS_INIT", START + 133);

    /**
     * Passes id 16134. No placeholders.
     */
    @Description(title = "Handle JMS event", message = "System attempted to process a received JMS event from broadcast")
    public static final SystemActionKey JMS_HANDLE_EVENT = new SystemActionKey("JMS_HANDLE_EVENT", START + 134);

    /**
     * Passes id 16135. No placeholders.
     */
    @Description(title = "Publish JMS event", message = "System attempted to broadcast a JMS event for event consumers")
    public static final SystemActionKey JMS_PUBLISH_EVENT = new SystemActionKey("JMS_PUBLISH_EVENT", START + 135);

    /**
     * Passes id 16136. From here to 141 the cache instance fills {3}.
     */
    @Description(title = "Cache clustering startup", message = "Cache JMS clustering system for cache instance \u201c{3}\u201d was initialized")
    public static final SystemActionKey JMS_CLUSTERING_START = new SystemActionKey("JMS_CLUSTERING_START",
            START + 136);

    /**
     * Passes id 16137. The cache instance is at {3}.
     */
    @Description(title = "Cache clustering shutdown", message = "Cache JMS clustering system for cache instance \u201c{3}\u201d was shut down")
    public static final SystemActionKey JMS_CLUSTERING_SHUTDOWN = new SystemActionKey("JMS_CLUSTERING_SHUTDOWN",
            START + 137);

    /**
     * Passes id 16138. The cache instance is at {3}.
     */
    @Description(title = "Cache notification event", message = "Cache JMS clustering system for cache instance \u201c{3}\u201d sent a batch message notification")
    public static final SystemActionKey JMS_SEND_BATCH_NOTIFICATION = new SystemActionKey(
            "JMS_SEND_BATCH_NOTIFICATION", START + 138);

    /**
     * Passes id 16139. The cache instance is at {3}.
     */
    @Description(title = "Cache contents download", message = "System attempted to download cache contents for cache instance \u201c{3}\u201d")
    public static final SystemActionKey JMS_CONTENTS_DOWNLOAD = new SystemActionKey("JMS_CONTENTS_DOWNLOAD",
            START + 139);

    /**
     * Passes id 16140. This key covers scheduling or verifying a deferred download, while 16141
     * records its completion. Both take the cache instance at {3}.
     */
    @Description(title = "Schedule deferred cache contents download", message = "System attempted to verify deferred cache contents download for cache instance \u201c{3}\u201d")
    public static final SystemActionKey JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD = new SystemActionKey(
            "JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD", START + 140);

    /**
     * Passes id 16141. Completion counterpart of 16140.
     */
    @Description(title = "Deferred cache contents download", message = "System completed deferred cache contents download for cache instance \u201c{3}\u201d")
    public static final SystemActionKey JMS_DEFERRED_CONTENTS_DOWNLOAD = new SystemActionKey(
            "JMS_DEFERRED_CONTENTS_DOWNLOAD", START + 141);

    /**
     * Passes id 16142. The session configuration keys at 142 to 146 use only {0}.
     */
    @Description(title = "Add session configuration", message = "Administrator \u201c{0}\u201d added session configuration information")
    public static final SystemActionKey SESSION_ADD_CONFIGURATION = new SystemActionKey("SESSION_ADD_CONFIGURATION",
            START + 142);

    /**
     * Passes id 16143. Only {0} appears.
     */
    @Description(title = "Fetch session configuration", message = "Administrator \u201c{0}\u201d fetched session configuration information")
    public static final SystemActionKey SESSION_READ_CONFIGURATION = new SystemActionKey("SESSION_READ_CONFIGURATION",
            START + 143);

    /**
     * Passes id 16144. Only {0} appears.
     */
    @Description(title = "Update session configuration", message = "Administrator \u201c{0}\u201d updated session configuration information")
    public static final SystemActionKey SESSION_UPDATE_CONFIGURATION = new SystemActionKey(
            "SESSION_UPDATE_CONFIGURATION", START + 144);

    /**
     * Passes id 16145. Only {0} appears.
     */
    @Description(title = "Delete session configuration", message = "Administrator \u201c{0}\u201d deleted session configuration information")
    public static final SystemActionKey SESSION_DELETE_CONFIGURATION = new SystemActionKey(
            "SESSION_DELETE_CONFIGURATION", START + 145);

    /**
     * Passes id 16146. Only {0} appears.
     */
    @Description(title = "Search session configuration", message = "Administrator \u201c{0}\u201d searched session configuration information")
    public static final SystemActionKey SESSION_SEARCH_CONFIGURATION = new SystemActionKey(
            "SESSION_SEARCH_CONFIGURATION", START + 146);

    /**
     * Passes id 16147. The lifetime keys at 147 to 150 name the configuration at {3}. The search
     * key at 151 does not.
     */
    @Description(title = "Add session lifetime", message = "Administrator \u201c{0}\u201d added a session lifetime configuration named \u201c{3}\u201d")
    public static final SystemActionKey SESSION_ADD_LIFETIME_CONFIGURATION = new SystemActionKey(
            "SESSION_ADD_LIFETIME_CONFIGURATION", START + 147);

    /**
     * Passes id 16148. The configuration is at {3}.
     */
    @Description(title = "Fetch session lifetime", message = "Administrator \u201c{0}\u201d fetched a session lifetime configuration named \u201c{3}\u201d")
    public static final SystemActionKey SESSION_READ_LIFETIME_CONFIGURATION = new SystemActionKey(
            "SESSION_READ_LIFETIME_CONFIGURATION", START + 148);

    /**
     * Passes id 16149. The configuration is at {3}.
     */
    @Description(title = "Update session lifetime", message = "Administrator \u201c{0}\u201d updated a session lifetime configuration named \u201c{3}\u201d")
    public static final SystemActionKey SESSION_UPDATE_LIFETIME_CONFIGURATION = new SystemActionKey(
            "SESSION_UPDATE_LIFETIME_CONFIGURATION", START + 149);

    /**
     * Passes id 16150. The configuration is at {3}.
     */
    @Description(title = "Delete session lifetime", message = "Administrator \u201c{0}\u201d deleted a session lifetime configuration named \u201c{3}\u201d")
    public static final SystemActionKey SESSION_DELETE_LIFETIME_CONFIGURATION = new SystemActionKey(
            "SESSION_DELETE_LIFETIME_CONFIGURATION", START + 150);

    /**
     * Passes id 16151. Only {0} appears.
     */
    @Description(title = "Search session lifetime", message = "Administrator \u201c{0}\u201d searched session lifetime configurations")
    public static final SystemActionKey SESSION_SEARCH_LIFETIME_CONFIGURATION = new SystemActionKey(
            "SESSION_SEARCH_LIFETIME_CONFIGURATION", START + 151);

    /**
     * Passes id 16152. Only {0} appears.
     */
    @Description(title = "Search active sessions", message = "Administrator \u201c{0}\u201d searched active sessions")
    public static final SystemActionKey SESSION_SEARCH_ACTIVE = new SystemActionKey("SESSION_SEARCH_ACTIVE",
            START + 152);

    /**
     * Passes id 16153. {3} is the scope and {4} is the section. CONF_METADATA_REMOVED at 16155
     * uses the same layout.
     */
    @Description(title = "Read configuration", message = "Administrator \u201c{0}\u201d read configuration data for scope \u201c{3}\u201d, section \u201c{4}\u201d")
    public static final SystemActionKey CONF_READ = new SystemActionKey("CONF_READ", START + 153);

    /**
     * Passes id 16154. Here the slots are swapped relative to CONF_READ: {3} is the parameter and
     * {4} is the scope. {5} is the value and {6} is quoted extra text, so an argument array built
     * for CONF_READ cannot be reused here.
     */
    @Description(title = "Install configuration metadata", message = "Administrator \u201c{0}\u201d installed configuration metadata for scope \u201c{4}\u201d, parameter \u201c{3}\u201d, value \u201c{5}\u201d. \u201c{6}\u201d")
    public static final SystemActionKey CONF_METADATA_INSTALLED = new SystemActionKey("CONF_METADATA_INSTALLED",
            START + 154);

    /**
     * Passes id 16155. Same {3} scope, {4} section layout as CONF_READ.
     */
    @Description(title = "Remove configuration metadata", message = "Administrator \u201c{0}\u201d removed configuration metadata for scope \u201c{3}\u201d, section \u201c{4}\u201d")
    public static final SystemActionKey CONF_METADATA_REMOVED = new SystemActionKey("CONF_METADATA_REMOVED",
            START + 155);

    /**
     * Passes id 16156. {3} is the parameter and {4} is the scope, as in CONF_METADATA_INSTALLED,
     * but there is no value slot.
     */
    @Description(title = "Change configuration metadata", message = "Administrator \u201c{0}\u201d changed configuration metadata for scope \u201c{4}\u201d, parameter \u201c{3}\u201d. \u201c{6}\u201d")
    public static final SystemActionKey CONF_METADATA_CHANGED = new SystemActionKey("CONF_METADATA_CHANGED",
            START + 156);

    /**
     * Passes id 16157. {3} is the parameter, {4} the scope and {5} the value. {6} is left
     * unquoted, unlike in the metadata messages. CONF_VALUE_DELETED (16255) and CONF_VALUE_UPDATED
     * (16256) share this layout.
     */
    @Description(title = "Add configuration", message = "Administrator \u201c{0}\u201d added configuration parameter \u201c{3}\u201d for scope \u201c{4}\u201d, value \u201c{5}\u201d. {6}")
    public static final SystemActionKey CONF_VALUE_ADDED = new SystemActionKey("CONF_VALUE_ADDED", START + 157);

    /**
     * Passes id 16158. The connection pool keys take the target at {3}: 158 to 160 here, and
     * CONN_POOL_OFFLINE at 16336.
     */
    @Description(title = "Retrieve connection", message = "System attempted to retrieve connection for \u201c{3}\u201d")
    public static final SystemActionKey CONN_POOL_GET_CONNECTION = new SystemActionKey("CONN_POOL_GET_CONNECTION",
            START + 158);

    /**
     * Passes id 16159. The target is at {3}.
     */
    @Description(title = "Primary connection pool failed", message = "Primary connection pool for \u201c{3}\u201d failed")
    public static final SystemActionKey CONN_POOL_FAILOVER = new SystemActionKey("CONN_POOL_FAILOVER", START + 159);

    /**
     * Passes id 16160. The target is at {3}.
     */
    @Description(title = "Primary connection pool restored", message = "Primary connection pool for \u201c{3}\u201d restored")
    public static final SystemActionKey CONN_POOL_RESTORE = new SystemActionKey("CONN_POOL_RESTORE", START + 160);

    /**
     * Passes id 16161. The parameter is at {3}. The SNMP start and stop keys follow at 162 and
     * 163, and the test trap is at 16235.
     */
    @Description(title = "Read SNMP agent configuration", message = "System attempted to read SNMP agent configuration parameter \u201c{3}\u201d")
    public static final SystemActionKey SNMP_READ_CONFIG = new SystemActionKey("SNMP_READ_CONFIG", START + 161);

    /**
     * Passes id 16162. No placeholders.
     */
    @Description(title = "Start SNMP agent", message = "System attempted to start an SNMP agent")
    public static final SystemActionKey SNMP_AGENT_START = new SystemActionKey("SNMP_AGENT_START", START + 162);

    /**
     * Passes id 16163. No placeholders.
     */
    @Description(title = "Stop SNMP agent", message = "System attempted to stop an SNMP agent")
    public static final SystemActionKey SNMP_AGENT_STOP = new SystemActionKey("SNMP_AGENT_STOP", START + 163);

    /**
     * Passes id 16164. The KM keys at 164 to 168 all name the key at {3}, next to the actor at
     * {0}.
     */
    @Description(title = "Bind key", message = "Administrator \u201c{0}\u201d bound key \u201c{3}\u201d")
    public static final SystemActionKey KM_KEY_BIND = new SystemActionKey("KM_KEY_BIND", START + 164);

    /**
     * Passes id 16165. Same layout.
     */
    @Description(title = "Unbind key", message = "Administrator \u201c{0}\u201d unbound key \u201c{3}\u201d")
    public static final SystemActionKey KM_KEY_UNBIND = new SystemActionKey("KM_KEY_UNBIND", START + 165);

    /**
     * Passes id 16166. Same layout.
     */
    @Description(title = "Fetch key", message = "Administrator \u201c{0}\u201d fetched key \u201c{3}\u201d")
    public static final SystemActionKey KM_KEY_FETCH = new SystemActionKey("KM_KEY_FETCH", START + 166);

    /**
     * Passes id 16167. Same layout.
     */
    @Description(title = "Update key", message = "Administrator \u201c{0}\u201d updated key \u201c{3}\u201d")
    public static final SystemActionKey KM_KEY_UPDATE = new SystemActionKey("KM_KEY_UPDATE", START + 167);

    /**
     * Passes id 16168. Same layout.
     */
    @Description(title = "Reset key password", message = "Administrator \u201c{0}\u201d reset password for key \u201c{3}\u201d")
    public static final SystemActionKey KM_KEY_PASSWORD_RESET = new SystemActionKey("KM_KEY_PASSWORD_RESET",
            START + 168);

    /**
     * Passes id 16169. No placeholders.
     */
    @Description(title = "SSO request", message = "System processed an SSO request")
    public static final SystemActionKey AA_PROCESS_REQUEST = new SystemActionKey("AA_PROCESS_REQUEST", START + 169);

    /**
     * Passes id 16170. The console integration keys at 170 to 174 have no placeholders.
     */
    @Description(title = "Console Integration Service initialization", message = "System attempted to initialize the Console Integration Service")
    public static final SystemActionKey CONSOLE_INTEGRATION_INIT = new SystemActionKey("CONSOLE_INTEGRATION_INIT",
            START + 170);

    /**
     * Passes id 16171. No placeholders.
     */
    @Description(title = "Console Integration Service: Register menu", message = "System attempted to register a menu")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGMENU = new SystemActionKey(
            "CONSOLE_INTEGRATION_REGMENU", START + 171);

    /**
     * Passes id 16172. No placeholders.
     */
    @Description(title = "Console Integration Service: Register domain object menu", message = "System attempted to register a domain object menu")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGDOMENU = new SystemActionKey(
            "CONSOLE_INTEGRATION_REGDOMENU", START + 172);

    /**
     * Passes id 16173. No placeholders.
     */
    @Description(title = "Console Integration Service: Register page help", message = "System attempted to register page help")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGPAGEHELP = new SystemActionKey(
            "CONSOLE_INTEGRATION_REGPAGEHELP", START + 173);

    /**
     * Passes id 16174. No placeholders.
     */
    @Description(title = "Console Integration Service: Register console configurations", message = "System attempted to register console configurations")
    public static final SystemActionKey CONSOLE_INTEGRATION_REGCONSOLECONFIG = new SystemActionKey(
            "CONSOLE_INTEGRATION_REGCONSOLECONFIG", START + 174);

    /**
     * Passes id 16175. Counterpart of UNLINK_SECURITY_DOMAIN_POLICIES at 16092; both take the
     * domain at {3}.
     */
    @Description(title = "Link policies to security domain", message = "Administrator \u201c{0}\u201d attempted to link policies to security domain \u201c{3}\u201d")
    public static final SystemActionKey LINK_SECURITY_DOMAIN_POLICIES = new SystemActionKey(
            "LINK_SECURITY_DOMAIN_POLICIES", START + 175);

    /**
     * Passes id 16176. Paired with SYSTEM_SHUTDOWN at 16177.
     */
    @Description(title = "System startup", message = "System attempted to start up")
    public static final SystemActionKey SYSTEM_STARTUP = new SystemActionKey("SYSTEM_STARTUP", START + 176);

    /**
     * Passes id 16177. Counterpart of 16176.
     */
    @Description(title = "System shutdown", message = "System attempted to shut down")
    public static final SystemActionKey SYSTEM_SHUTDOWN = new SystemActionKey("SYSTEM_SHUTDOWN", START + 177);

    /**
     * Passes id 16178 and true through the three-argument constructor. This is one of five such
     * constants, with ids 16178, 16179, 16180, 16227 and 16254; every other constant uses the
     * two-argument constructor. This key and the next two also share one title.
     */
    @Description(title = "Replication status", message = "A replication connection has been broken")
    public static final SystemActionKey REPLICATION_NETWORK_FAILURE = new SystemActionKey(
            "REPLICATION_NETWORK_FAILURE", START + 178, true);

    /**
     * Passes id 16179 with the true flag.
     */
    @Description(title = "Replication status", message = "A replication process is either stopped or abnormal")
    public static final SystemActionKey REPLICATION_PROCESS_FAILURE = new SystemActionKey(
            "REPLICATION_PROCESS_FAILURE", START + 179, true);

    /**
     * Passes id 16180 with the true flag.
     */
    @Description(title = "Replication status", message = "A replication process stopped with an error")
    public static final SystemActionKey REPLICATION_PROCESS_ERROR = new SystemActionKey("REPLICATION_PROCESS_ERROR",
            START + 180, true);

    /**
     * Passes id 16181. No placeholders.
     */
    @Description(title = "Generate script", message = "System attempted to generate a replication-related script")
    public static final SystemActionKey GENERATE_SCRIPT = new SystemActionKey("GENERATE_SCRIPT", START + 181);

    /**
     * Passes id 16182. Only {0} appears.
     */
    @Description(title = "Replica setup", message = "Administrator \u201c{0}\u201d attempted to create or modify the replication setup")
    public static final SystemActionKey REPLICATION_SYSTEM_SETUP = new SystemActionKey("REPLICATION_SYSTEM_SETUP",
            START + 182);

    /**
     * Passes id 16183. The database job keys run from 183 to 186. EXECUTE_SQL_SCRIPT puts the
     * action at {3}.
     */
    @Description(title = "Terminate database operation", message = "System attempted to terminate a database import or export job")
    public static final SystemActionKey TERMINATE_DB_COMMAND = new SystemActionKey("TERMINATE_DB_COMMAND",
            START + 183);

    /**
     * Passes id 16184. Only {0} appears.
     */
    @Description(title = "Export database", message = "Administrator \u201c{0}\u201d attempted to export the database contents")
    public static final SystemActionKey EXPORT_DB_COMMAND = new SystemActionKey("EXPORT_DB_COMMAND", START + 184);

    /**
     * Passes id 16185. Only {0} appears.
     */
    @Description(title = "Import database", message = "Administrator \u201c{0}\u201d attempted to import the database contents")
    public static final SystemActionKey IMPORT_DB_COMMAND = new SystemActionKey("IMPORT_DB_COMMAND", START + 185);

    /**
     * Passes id 16186. The action is at {3}.
     */
    @Description(title = "Execute SQL script", message = "Administrator \u201c{0}\u201d attempted to perform action \u201c{3}\u201d using the store utility")
    public static final SystemActionKey EXECUTE_SQL_SCRIPT = new SystemActionKey("EXECUTE_SQL_SCRIPT", START + 186);

    /**
     * Passes id 16187. The replica sites fill {3}.
     */
    @Description(title = "Pull out-of-band updates from replicas", message = "Administrator \u201c{0}\u201d attempted to pull out-of-band updates from replica sites \u201c{3}\u201d")
    public static final SystemActionKey PULL_FROM_REPLICAS = new SystemActionKey("PULL_FROM_REPLICAS", START + 187);

    /**
     * Passes id 16188. The self-service policy block at 188 to 191 follows the create, delete,
     * update, read order and the {4} convention of the earlier policy blocks. Its unlink key is at
     * 192.
     */
    @Description(title = "Create self-service troubleshooting policy", message = "Administrator \u201c{0}\u201d attempted to create an self-service troubleshooting policy")
    public static final SystemActionKey CREATE_SELFSERVICE_POLICY = new SystemActionKey("CREATE_SELFSERVICE_POLICY",
            START + 188);

    /**
     * Passes id 16189. The policy is at {4}.
     */
    @Description(title = "Delete self-service troubleshooting policy", message = "Administrator \u201c{0}\u201d attempted to delete self-service troubleshooting policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_SELFSERVICE_POLICY = new SystemActionKey("DELETE_SELFSERVICE_POLICY",
            START + 189);

    /**
     * Passes id 16190. The policy is at {4}.
     */
    @Description(title = "Update self-service troubleshooting policy", message = "Administrator \u201c{0}\u201d attempted to update self-service troubleshooting policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_SELFSERVICE_POLICY = new SystemActionKey("UPDATE_SELFSERVICE_POLICY",
            START + 190);

    /**
     * Passes id 16191. Closes the self-service policy block.
     */
    @Description(title = "Read self-service troubleshooting policy", message = "Administrator \u201c{0}\u201d attempted to read self-service troubleshooting policy \u201c{4}\u201d")
    public static final SystemActionKey READ_SELFSERVICE_POLICY = new SystemActionKey("READ_SELFSERVICE_POLICY",
            START + 191);

    /**
     * Passes id 16192. Shares its title with the unlink keys at 92 to 95; the domain is at {3}.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the self-service troubleshooting policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_SELFSERVICE_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_SELFSERVICE_POLICY", START + 192);

    /**
     * Passes id 16193. The identity mapping keys at 193 to 196 run create, update, read, delete,
     * unlike the policy blocks.
     */
    @Description(title = "Create identity mapping", message = "Administrator \u201c{0}\u201d attempted to create an identity mapping")
    public static final SystemActionKey CREATE_IDENTITY_MAPPING = new SystemActionKey("CREATE_IDENTITY_MAPPING",
            START + 193);

    /**
     * Passes id 16194. Update step.
     */
    @Description(title = "Update identity mapping", message = "Administrator \u201c{0}\u201d attempted to update an identity mapping")
    public static final SystemActionKey UPDATE_IDENTITY_MAPPING = new SystemActionKey("UPDATE_IDENTITY_MAPPING",
            START + 194);

    /**
     * Passes id 16195. Read step.
     */
    @Description(title = "Read identity mapping", message = "Administrator \u201c{0}\u201d attempted to read an identity mapping")
    public static final SystemActionKey READ_IDENTITY_MAPPING = new SystemActionKey("READ_IDENTITY_MAPPING",
            START + 195);

    /**
     * Passes id 16196. Delete step, closing the block.
     */
    @Description(title = "Delete identity mapping", message = "Administrator \u201c{0}\u201d attempted to delete an identity mapping")
    public static final SystemActionKey DELETE_IDENTITY_MAPPING = new SystemActionKey("DELETE_IDENTITY_MAPPING",
            START + 196);

    /**
     * Passes id 16197. The security question policy block at 197 to 200 names the policy at {4} in
     * all four steps, including create.
     */
    @Description(title = "Create security question policy", message = "Administrator \u201c{0}\u201d attempted to create security question policy \u201c{4}\u201d")
    public static final SystemActionKey CREATE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
            "CREATE_SECURITY_QUESTIONS_POLICY", START + 197);

    /**
     * Passes id 16198. The policy is at {4}.
     */
    @Description(title = "Delete security question policy", message = "Administrator \u201c{0}\u201d attempted to delete security question policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
            "DELETE_SECURITY_QUESTIONS_POLICY", START + 198);

    /**
     * Passes id 16199. The policy is at {4}.
     */
    @Description(title = "Update security question policy", message = "Administrator \u201c{0}\u201d attempted to update security question policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
            "UPDATE_SECURITY_QUESTIONS_POLICY", START + 199);

    /**
     * Passes id 16200. Closes the block.
     */
    @Description(title = "Read security question policy", message = "Administrator \u201c{0}\u201d attempted to read security question policy \u201c{4}\u201d")
    public static final SystemActionKey READ_SECURITY_QUESTIONS_POLICY = new SystemActionKey(
            "READ_SECURITY_QUESTIONS_POLICY", START + 200);

    /**
     * Passes id 16201. The trust (201 to 204), trust domain (211 to 214) and trust instance (221
     * to 224) blocks each start one past a multiple of ten and run create, update, read, delete.
     * This leaves 205 to 210 and 215 to 220 unused.
     */
    @Description(title = "Create trust", message = "Administrator \u201c{0}\u201d attempted to create a trust")
    public static final SystemActionKey CREATE_TRUST = new SystemActionKey("CREATE_TRUST", START + 201);

    /**
     * Passes id 16202. Update step of the trust block.
     */
    @Description(title = "Update trust", message = "Administrator \u201c{0}\u201d attempted to update a trust")
    public static final SystemActionKey UPDATE_TRUST = new SystemActionKey("UPDATE_TRUST", START + 202);

    /**
     * Passes id 16203. Read step of the trust block.
     */
    @Description(title = "Read trust", message = "Administrator \u201c{0}\u201d attempted to read a trust")
    public static final SystemActionKey READ_TRUST = new SystemActionKey("READ_TRUST", START + 203);

    /**
     * Passes id 16204. Delete step of the trust block.
     */
    @Description(title = "Delete trust", message = "Administrator \u201c{0}\u201d attempted to delete a trust")
    public static final SystemActionKey DELETE_TRUST = new SystemActionKey("DELETE_TRUST", START + 204);

    /**
     * Passes id 16211. Opens the trust domain block.
     */
    @Description(title = "Create trust domain", message = "Administrator \u201c{0}\u201d attempted to create a trust domain")
    public static final SystemActionKey CREATE_TRUST_DOMAIN = new SystemActionKey("CREATE_TRUST_DOMAIN", START + 211);

    /**
     * Passes id 16212. Update step of the trust domain block.
     */
    @Description(title = "Update trust domain", message = "Administrator \u201c{0}\u201d attempted to update a trust domain")
    public static final SystemActionKey UPDATE_TRUST_DOMAIN = new SystemActionKey("UPDATE_TRUST_DOMAIN", START + 212);

    /**
     * Passes id 16213. Read step of the trust domain block.
     */
    @Description(title = "Read trust domain", message = "Administrator \u201c{0}\u201d attempted to read a trust domain")
    public static final SystemActionKey READ_TRUST_DOMAIN = new SystemActionKey("READ_TRUST_DOMAIN", START + 213);

    /**
     * Passes id 16214. Delete step of the trust domain block.
     */
    @Description(title = "Delete trust domain", message = "Administrator \u201c{0}\u201d attempted to delete a trust domain")
    public static final SystemActionKey DELETE_TRUST_DOMAIN = new SystemActionKey("DELETE_TRUST_DOMAIN", START + 214);

    /**
     * Passes id 16221. Opens the trust instance block.
     */
    @Description(title = "Create trust instance", message = "Administrator \u201c{0}\u201d attempted to create a trust instance")
    public static final SystemActionKey CREATE_TRUST_INSTANCE = new SystemActionKey("CREATE_TRUST_INSTANCE",
            START + 221);

    /**
     * Passes id 16222. Update step of the trust instance block.
     */
    @Description(title = "Update trust instance", message = "Administrator \u201c{0}\u201d attempted to update a trust instance")
    public static final SystemActionKey UPDATE_TRUST_INSTANCE = new SystemActionKey("UPDATE_TRUST_INSTANCE",
            START + 222);

    /**
     * Passes id 16223. Read step of the trust instance block.
     */
    @Description(title = "Read trust instance", message = "Administrator \u201c{0}\u201d attempted to read a trust instance")
    public static final SystemActionKey READ_TRUST_INSTANCE = new SystemActionKey("READ_TRUST_INSTANCE", START + 223);

    /**
     * Passes id 16224. Delete step of the trust instance block.
     */
    @Description(title = "Delete trust instance", message = "Administrator \u201c{0}\u201d attempted to delete a trust instance")
    public static final SystemActionKey DELETE_TRUST_INSTANCE = new SystemActionKey("DELETE_TRUST_INSTANCE",
            START + 224);

    /**
     * Passes id 16225. Paired with the log usage read at 16226.
     */
    @Description(title = "Read data file usage", message = "Administrator \u201c{0}\u201d attempted to read a usage data file")
    public static final SystemActionKey READ_DATA_FILE_USAGE = new SystemActionKey("READ_DATA_FILE_USAGE",
            START + 225);

    /**
     * Passes id 16226. Counterpart of 16225.
     */
    @Description(title = "Read log file usage", message = "Administrator \u201c{0}\u201d attempted to read a log usage file")
    public static final SystemActionKey READ_LOG_FILE_USAGE = new SystemActionKey("READ_LOG_FILE_USAGE", START + 226);

    /**
     * Passes id 16227 and the true flag, one of the five constants built through the
     * three-argument constructor.
     */
    @Description(title = "Database space usage alert", message = "The database storage monitoring process produced an alert")
    public static final SystemActionKey DB_SPACE_USAGE_ALERT = new SystemActionKey("DB_SPACE_USAGE_ALERT",
            START + 227, true);

    /**
     * Passes id 16228. Reuses the title of CREATE_ATTRIBUTE at 16062, so only the key and message
     * separate a category entry from an attribute entry.
     */
    @Description(title = "Create attribute", message = "Administrator \u201c{0}\u201d attempted to create an attribute category")
    public static final SystemActionKey CREATE_ATTRIBUTE_CATEGORY = new SystemActionKey("CREATE_ATTRIBUTE_CATEGORY",
            START + 228);

    /**
     * Passes id 16229. Reuses UPDATE_ATTRIBUTE's title in the same way.
     */
    @Description(title = "Update attribute", message = "Administrator \u201c{0}\u201d attempted to update an attribute category")
    public static final SystemActionKey UPDATE_ATTRIBUTE_CATEGORY = new SystemActionKey("UPDATE_ATTRIBUTE_CATEGORY",
            START + 229);

    /**
     * Passes id 16230. {3} is the recipient and {4} is the subject.
     */
    @Description(title = "Send SMTP message", message = "System attempted to send an SMTP message to \u201c{3}\u201d with the subject \u201c{4}\u201d")
    public static final SystemActionKey SEND_SMTP_MESSAGE = new SystemActionKey("SEND_SMTP_MESSAGE", START + 230);

    /**
     * Passes id 16231. No placeholders.
     */
    @Description(title = "SMTP connect", message = "System attempted to connect to the SMTP server in order to configure it")
    public static final SystemActionKey SMTP_CONNECT = new SystemActionKey("SMTP_CONNECT", START + 231);

    /**
     * Passes id 16232. The database keys at 232 to 234 have no placeholders.
     */
    @Description(title = "Database backup and restore", message = "System attempted to back up or restore the database")
    public static final SystemActionKey DB_BACKUP_RESTORE = new SystemActionKey("DB_BACKUP_RESTORE", START + 232);

    /**
     * Passes id 16233. No placeholders.
     */
    @Description(title = "Database space management", message = "System attempted to configure the database table space usage")
    public static final SystemActionKey DB_SPACE_USAGE_MANAGEMENT = new SystemActionKey(
            "DB_SPACE_USAGE_MANAGEMENT", START + 233);

    /**
     * Passes id 16234. No placeholders.
     */
    @Description(title = "Oracle common management utility", message = "System attempted to configure the Oracle database")
    public static final SystemActionKey ORACLE_COMMON_OPERATION = new SystemActionKey("ORACLE_COMMON_OPERATION",
            START + 234);

    /**
     * Passes id 16235. The earlier SNMP keys are at 161 to 163.
     */
    @Description(title = "SNMP test trap", message = "System attempted to send an SNMP test trap")
    public static final SystemActionKey SNMP_TEST_TRAP = new SystemActionKey("SNMP_TEST_TRAP", START + 235);

    /**
     * Passes id 16236. The key's GUID fills {3}.
     */
    @Description(title = "Delete log signing key", message = "System attempted to delete a log signing key with GUID \u201c{3}\u201d")
    public static final SystemActionKey DELETE_SIGNING_KEY = new SystemActionKey("DELETE_SIGNING_KEY", START + 236);

    /**
     * Passes id 16237. The whole-cache and single-entry flush keys are at 237 and 238.
     */
    @Description(title = "Flush command target cache", message = "System flushed the command target cache")
    public static final SystemActionKey FLUSH_COMMAND_TARGET_CACHE = new SystemActionKey("FLUSH_COMMAND_TARGET_CACHE",
            START + 237);

    /**
     * Passes id 16238. Counterpart of 16237.
     */
    @Description(title = "Flush command target cache entry", message = "System flushed a command target cache entry")
    public static final SystemActionKey FLUSH_COMMAND_TARGET_CACHE_ENTRY = new SystemActionKey(
            "FLUSH_COMMAND_TARGET_CACHE_ENTRY", START + 238);

    /**
     * Passes id 16239. The trust fills {4}, and {3} is unused by this pattern.
     */
    @Description(title = "Create command target", message = "System attempted to create a command target for trust \u201c{4}\u201d")
    public static final SystemActionKey CREATE_COMMAND_TARGET = new SystemActionKey("CREATE_COMMAND_TARGET",
            START + 239);

    /**
     * Passes id 16240. Read and delete of the dictionary are at 16090 and 16091.
     */
    @Description(title = "Store password dictionary", message = "System attempted to store the password dictionary")
    public static final SystemActionKey STORE_PWD_DIC = new SystemActionKey("STORE_PWD_DIC", START + 240);

    /**
     * Passes id 16241. Paired with the signature check at 16242; both take the file at {3}.
     */
    @Description(title = "Sign archive log file", message = "An archive log batch job tried to sign archive log file \u201c{3}\u201d")
    public static final SystemActionKey ARCHIVE_LOG_FILE_SIGN = new SystemActionKey("ARCHIVE_LOG_FILE_SIGN",
            START + 241);

    /**
     * Passes id 16242. The file is at {3}.
     */
    @Description(title = "Verify archive log file signature", message = "An archive log batch job tried to verify the signature of file \u201c{3}\u201d")
    public static final SystemActionKey ARCHIVE_LOG_FILE_VERIFY = new SystemActionKey("ARCHIVE_LOG_FILE_VERIFY",
            START + 242);

    /**
     * Passes id 16243. The XML serializer keys run from 243 to 247.
     */
    @Description(title = "XML serializer configuration", message = "XML serializer tried to perform a configuration")
    public static final SystemActionKey XML_SERIALIZER_CONFIGURATION = new SystemActionKey(
            "XML_SERIALIZER_CONFIGURATION", START + 243);

    /**
     * Passes id 16244. No placeholders.
     */
    @Description(title = "XML serializer initializing", message = "XML serializer tried to initialize the engine")
    public static final SystemActionKey XML_SERIALIZER_INITIALIZING = new SystemActionKey(
            "XML_SERIALIZER_INITIALIZING", START + 244);

    /**
     * Passes id 16245. {3} is the class and {4} is the property. This key shares its title with
     * 16246, which has no placeholders.
     */
    @Description(title = "XML serializer parsing failure", message = "XML serializer failed to parse bean structure for class \u201c{3}\u201d, property \u201c{4}\u201d")
    public static final SystemActionKey XML_SERIALIZER_BEAN_PARSING = new SystemActionKey(
            "XML_SERIALIZER_BEAN_PARSING", START + 245);

    /**
     * Passes id 16246. No placeholders.
     */
    @Description(title = "XML serializer parsing failure", message = "XML serializer failed to parse the XML structure")
    public static final SystemActionKey XML_SERIALIZER_PARSING = new SystemActionKey("XML_SERIALIZER_PARSING",
            START + 246);

    /**
     * Passes id 16247. The class is at {3}.
     */
    @Description(title = "XML serializer class-loading failure", message = "XML serializer failed to load class \u201c{3}\u201d")
    public static final SystemActionKey XML_SERIALIZER_CLASS_LOADING = new SystemActionKey(
            "XML_SERIALIZER_CLASS_LOADING", START + 247);

    /**
     * Passes id 16248. The source table fills {3}.
     */
    @Description(title = "Copy audit log entries", message = "Batch job attempted to copy CLU audit log entries from table \u201c{3}\u201d")
    public static final SystemActionKey CLU_AUDIT_LOG_COPY = new SystemActionKey("CLU_AUDIT_LOG_COPY", START + 248);

    /**
     * Passes id 16249. This and 16250 share one title; only the message tells a per-instance limit
     * from a per-user limit.
     */
    @Description(title = "Force session logoff", message = "Session was terminated because it exceeded the maximum number of sessions allowed per instance")
    public static final SystemActionKey SESSION_MAX_LIMIT_FORCED_LOGOFF = new SystemActionKey(
            "SESSION_MAX_LIMIT_FORCED_LOGOFF", START + 249);

    /**
     * Passes id 16250. Offset 251 is unused before the next key.
     */
    @Description(title = "Force session logoff", message = "Session was terminated because it exceeded the maximum number of sessions allowed per user")
    public static final SystemActionKey SESSION_USER_LIMIT_FORCED_LOGOFF = new SystemActionKey(
            "SESSION_USER_LIMIT_FORCED_LOGOFF", START + 250);

    /**
     * Passes id 16252. No placeholders.
     */
    @Description(title = "Initialize deployment UUID", message = "System attempted to initialize the deployment UUID")
    public static final SystemActionKey REGISTRY_INIT_DEPLOYMENT_UUID = new SystemActionKey(
            "REGISTRY_INIT_DEPLOYMENT_UUID", START + 252);

    /**
     * Passes id 16253. No placeholders.
     */
    @Description(title = "Processing answers to security questions", message = "System was processing the user's answers to security questions")
    public static final SystemActionKey PROCESS_SECURITY_QUESTIONS = new SystemActionKey(
            "PROCESS_SECURITY_QUESTIONS", START + 253);

    /**
     * Passes id 16254 with the true flag, the last of the five constants built through the
     * three-argument constructor.
     */
    @Description(title = "Replication process status", message = "Replication propagation process restarting for scheduled maintenance")
    public static final SystemActionKey REPLICATION_PROCESS_STATUS = new SystemActionKey(
            "REPLICATION_PROCESS_STATUS", START + 254, true);

    /**
     * Passes id 16255. Uses CONF_VALUE_ADDED's layout: {3} parameter, {4} scope, {5} value, {6}
     * unquoted.
     */
    @Description(title = "Delete configuration", message = "Administrator \u201c{0}\u201d deleted configuration parameter \u201c{3}\u201d from scope \u201c{4}\u201d, value \u201c{5}\u201d. {6}")
    public static final SystemActionKey CONF_VALUE_DELETED = new SystemActionKey("CONF_VALUE_DELETED", START + 255);

    /**
     * Passes id 16256. Uses the same layout.
     */
    @Description(title = "Update configuration", message = "Administrator \u201c{0}\u201d updated configuration parameter \u201c{3}\u201d for scope \u201c{4}\u201d, value \u201c{5}\u201d. {6}")
    public static final SystemActionKey CONF_VALUE_UPDATED = new SystemActionKey("CONF_VALUE_UPDATED", START + 256);

    /**
     * Passes id 16257. No placeholders.
     */
    @Description(title = "Synchronize properties", message = "Synchronize system properties.")
    public static final SystemActionKey SYNC_PROPERTIES = new SystemActionKey("SYNC_PROPERTIES", START + 257);

    /**
     * Passes id 16274, although the next declaration uses 258. Declaration order does not track id
     * order, so look up offsets by value rather than by position.
     */
    @Description(title = "Database backup", message = "System attempted to backup the database")
    public static final SystemActionKey DATABASE_BACKUP = new SystemActionKey("DATABASE_BACKUP", START + 274);

    /**
     * Passes id 16258. This resumes the run after 257.
     */
    @Description(title = "Update batch job status", message = "System failed to update batch job's status")
    public static final SystemActionKey UPDATE_BATCH_JOB_STATUS_ERROR = new SystemActionKey(
            "UPDATE_BATCH_JOB_STATUS_ERROR", START + 258);

    /**
     * Passes id 16276. The OC keys run from 276 to 285 and leave 275 unused. Only OC_ADD_REPLICA
     * uses a slot beyond {0}.
     */
    @Description(title = "Promote replica to be primary via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to promote a replica instance to primary instance")
    public static final SystemActionKey OC_PROMOTE_REPLICA = new SystemActionKey("OC_PROMOTE_REPLICA", START + 276);

    /**
     * Passes id 16277. The replica instance fills {3}.
     */
    @Description(title = "Add replica to primary via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to add replica instance \u201c{3}\u201d")
    public static final SystemActionKey OC_ADD_REPLICA = new SystemActionKey("OC_ADD_REPLICA", START + 277);

    /**
     * Passes id 16278. Only {0} appears.
     */
    @Description(title = "Remove replica via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to remove a replica instance")
    public static final SystemActionKey OC_REMOVE_REPLICA = new SystemActionKey("OC_REMOVE_REPLICA", START + 278);

    /**
     * Passes id 16279. Only {0} appears.
     */
    @Description(title = "Attach detached replica via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to reattach a replica instance to the primary instance")
    public static final SystemActionKey OC_ATTACH_REPLICA = new SystemActionKey("OC_ATTACH_REPLICA", START + 279);

    /**
     * Passes id 16280. Only {0} appears.
     */
    @Description(title = "View replication status via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to view replication status")
    public static final SystemActionKey OC_REPLICATION_STATUS = new SystemActionKey("OC_REPLICATION_STATUS",
            START + 280);

    /**
     * Passes id 16281. Only {0} appears.
     */
    @Description(title = "Clean demoted primary via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to clean the demoted primary instance")
    public static final SystemActionKey OC_CLEAN_DEMOTED_PRIMARY = new SystemActionKey("OC_CLEAN_DEMOTED_PRIMARY",
            START + 281);

    /**
     * Passes id 16282. Only {0} appears.
     */
    @Description(title = "Attach a demoted primary instance via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to attach a demoted primary instance")
    public static final SystemActionKey OC_ATTACH_DEMOTED_PRIMARY = new SystemActionKey("OC_ATTACH_DEMOTED_PRIMARY",
            START + 282);

    /**
     * Passes id 16283. Only {0} appears.
     */
    @Description(title = "Clean a replica deleted when offline via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to clean an offline replica instance that was previously deleted")
    public static final SystemActionKey OC_CLEAN_DELETED_OFFLINE_REPLICA = new SystemActionKey(
            "OC_CLEAN_DELETED_OFFLINE_REPLICA", START + 283);

    /**
     * Passes id 16284. Only {0} appears.
     */
    @Description(title = "List all instances via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to list all instances in the deployment")
    public static final SystemActionKey OC_LIST_INSTANCES = new SystemActionKey("OC_LIST_INSTANCES", START + 284);

    /**
     * Passes id 16285. This ends the OC run; the next declaration drops back to 259.
     */
    @Description(title = "Synchronize replica with primary instances via OC", message = "Operations Console administrator \u201c{0}\u201d attempted to synchronize all replicas instances")
    public static final SystemActionKey OC_SYNC_REPLICA = new SystemActionKey("OC_SYNC_REPLICA", START + 285);

    /**
     * Passes id 16259. The placeholders are written without the curly quotation marks the other
     * messages use. {3} is the primary, {4} the replica and {5} the direction.
     */
    @Description(title = "Check replication status", message = "System checked replicaton status between the primary {3} and the replica {4} in the direction {5}")
    public static final SystemActionKey REPLICATION_LINK_STATUS = new SystemActionKey("REPLICATION_LINK_STATUS",
            START + 259);

    /**
     * Passes id 16260. {3} is the space used and {4} the space allocated. With 40 and 100 at those
     * indices, the text reads "found 40 MB used out of 100 MB allocated".
     */
    @Description(title = "Check replication archive log usage", message = "System checked replication archive log usage and found {3} MB used out of {4} MB allocated")
    public static final SystemActionKey REPLICATION_ARCHIVE_LOG_USAGE_CHECK = new SystemActionKey(
            "REPLICATION_ARCHIVE_LOG_USAGE_CHECK", START + 260);

    /**
     * Passes id 16261. {3} is the user that could not be cleaned up and {4} is its identity
     * source.
     */
    @Description(title = "Clean up unresolvable users and groups", message = "The system attempted to clean up unresolvable principals, but was unable to clean up user \u201c{3}\u201d in identity source \u201c{4}\u201d.")
    public static final SystemActionKey BATCH_CLEANUP_ORPHANED_PRINCIPALS_SKIP = new SystemActionKey(
            "BATCH_CLEANUP_ORPHANED_PRINCIPALS_SKIP", START + 261);

    /**
     * Passes id 16262. {3} is the number of users found and {4} is the cleanup limit, both
     * unquoted. With 750 and 500, the text reads "Found 750 users, which exceeded the automated
     * cleanup limit of 500 users."
     */
    @Description(title = "Clean up unresolvable users and groups", message = "Cleanup of unresolvable users was not possible. Found {3} users, which exceeded the automated cleanup limit of {4} users.")
    public static final SystemActionKey BATCH_CLEANUP_ORPHANED_PRINCIPALS_LIMIT_HIT = new SystemActionKey(
            "BATCH_CLEANUP_ORPHANED_PRINCIPALS_LIMIT_HIT", START + 262);

    /**
     * Passes id 16263. Here {0} holds the user being searched for, not an administrator as in most
     * other messages.
     */
    @Description(title = "Find user across Identity Sources ", message = "System attempted to find user \u201c{0}\u201d across identity sources")
    public static final SystemActionKey FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE = new SystemActionKey(
            "FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE", START + 263);

    /**
     * Passes id 16264. The user is at {3}. The time period in the text is fixed wording, not a
     * slot.
     */
    @Description(title = "System cannot process this authentication request", message = "User cannot be found across identity sources.  User \u201c{3}\u201d will not be allowed to authenticate for the next 60 minutes.")
    public static final SystemActionKey MARK_FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE_FAILURE = new SystemActionKey(
            "MARK_FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE_FAILURE", START + 264);

    /**
     * Passes id 16265. {3} and {4} are the two identity sources being compared.
     */
    @Description(title = "Attempting to determine whether the given identity sources connect to the same directory server", message = "System cannot determine whether identity source \u201c{3}\u201d and identity source \u201c{4}\u201d are connecting to the same directory server.")
    public static final SystemActionKey DETERMINE_RELATED_IDENTITY_SOURCE = new SystemActionKey(
            "DETERMINE_RELATED_IDENTITY_SOURCE", START + 265);

    /**
     * Passes id 16266. Offsets 267 to 273 are unused after this key.
     */
    @Description(title = "Search users", message = "System attempted to search users in identity source \u201c{3}\u201d ")
    public static final SystemActionKey SEARCH_PRINCIPALS = new SystemActionKey("SEARCH_PRINCIPALS", START + 266);

    /**
     * Passes id 16286. Its update counterpart is far away at 16324. Both put the list at {4}.
     */
    @Description(title = "Read security questions list", message = "Administrator \u201c{0}\u201d attempted to read security questions list \u201c{4}\u201d")
    public static final SystemActionKey READ_SECURITY_QUESTIONS_LIST = new SystemActionKey(
            "READ_SECURITY_QUESTIONS_LIST", START + 286);

    /**
     * Passes id 16287. No placeholders.
     */
    @Description(title = "RBA user count", message = "System attempted to count the number of RBA users")
    public static final SystemActionKey RBA_USER_COUNT = new SystemActionKey("RBA_USER_COUNT", START + 287);

    /**
     * Passes id 16288. No placeholders.
     */
    @Description(title = "AA offline task", message = "System attempted to run AA offline task")
    public static final SystemActionKey AA_OFFLINE_TASK = new SystemActionKey("AA_OFFLINE_TASK", START + 288);

    /**
     * Passes id 16289. No placeholders.
     */
    @Description(title = "RBA device management", message = "System attempted to cleanup expired and over the limit user devices")
    public static final SystemActionKey RBA_DEVICE_MANAGEMENT = new SystemActionKey("RBA_DEVICE_MANAGEMENT",
            START + 289);

    /**
     * Passes id 16290. Paired with START_SERVICE at 16291; both put the service at {3}.
     */
    @Description(title = "Stop service", message = "Attempting to stop service \u201c{3}\u201d ")
    public static final SystemActionKey STOP_SERVICE = new SystemActionKey("STOP_SERVICE", START + 290);

    /**
     * Passes id 16291. Offsets 292 and 293 are unused after this key.
     */
    @Description(title = "Start Service", message = "Attempting to start service \u201c{3}\u201d.")
    public static final SystemActionKey START_SERVICE = new SystemActionKey("START_SERVICE", START + 291);

    /**
     * Passes id 16294. The identity source fills {3}.
     */
    @Description(title = "Failed to connect to identity source", message = "Cannot process requests that need access to identity source \u201c{3}\u201d.  The identity source is currently unreachable.")
    public static final SystemActionKey IDENTITY_SOURCE_GET_CONNECTION_FAILED = new SystemActionKey(
            "IDENTITY_SOURCE_GET_CONNECTION_FAILED", START + 294);

    /**
     * Passes id 16295. The message is joined from two string literals with +, which an annotation
     * allows because the result is a constant expression. In java.text.MessageFormat syntax, the
     * doubled apostrophe in user''s stands for one literal apostrophe.
     */
    @Description(title = "System cannot process this authentication request", message = "The user''s distinguished name has changed. Cannot contact primary instance to update the user."
            + "Authentication requests from \u201c{3}\u201d to this instance will not be successful until primary updates the user.")
    public static final SystemActionKey TRACK_USER_MOVE_IN_REPLICA_FAILED_REACHING_PRIMARY = new SystemActionKey(
            "TRACK_USER_MOVE_IN_REPLICA_FAILED_REACHING_PRIMARY", START + 295);

    /**
     * Passes id 16296. Three literals are joined. The leading spaces on the second and third
     * pieces keep words apart across the joins, and {3} names the user.
     */
    @Description(title = "System cannot process this authentication request", message = "The user''s distinguished name has changed. Either the primary could not update the user or"
            + " the primary cannot be contacted. Authentication requests from \u201c{3}\u201d to this instance will not be successful"
            + " until primary updates the user.")
    public static final SystemActionKey TRACK_USER_MOVE_IN_REPLICA_FAILED = new SystemActionKey(
            "TRACK_USER_MOVE_IN_REPLICA_FAILED", START + 296);

    /**
     * Passes id 16297. The identity source fills {3}.
     */
    @Description(title = "System cannot initialize related identity source cache", message = "System cannot initialize related identity sources for identity source \u201c{3}\u201d")
    public static final SystemActionKey BUILD_RELATED_IDENTITY_SOURCE_CACHE_FAILED = new SystemActionKey(
            "BUILD_RELATED_IDENTITY_SOURCE_CACHE_FAILED", START + 297);

    /**
     * Passes id 16298. The title and the message both use the doubled apostrophe form, and the
     * identity source fills {3}.
     */
    @Description(title = "System cannot lookup directory server''s root DSE attributes", message = "System cannot lookup directory server''s root DSE attributes for identity source \u201c{3}\u201d")
    public static final SystemActionKey UNABLE_LOOKUP_NAMING_CONTEXTS_ROOT_DSE = new SystemActionKey(
            "UNABLE_LOOKUP_NAMING_CONTEXTS_ROOT_DSE", START + 298);

    /**
     * Passes id 16299. {3} is the principal and {4} is the identity source whose change prompted
     * the update.
     */
    @Description(title = "Update principal", message = "System attempted to update principal \u201c{3}\u201d based on changes made in identity source \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_PRINCIPAL_FOR_LDAP_CHANGE = new SystemActionKey(
            "UPDATE_PRINCIPAL_FOR_LDAP_CHANGE", START + 299);

    /**
     * Passes id 16300. The backup keys at 300, 303 and 304 put the location or backup at {3}.
     */
    @Description(title = "Create Backup", message = "Created backup in the original primary instance at \u201c{3}\u201d")
    public static final SystemActionKey CREATE_BACKUP_ORIG_PRIMARY = new SystemActionKey("CREATE_BACKUP_ORIG_PRIMARY",
            START + 300);

    /**
     * Passes id 16301. The user ID fills {3}.
     */
    @Description(title = "Duplicate user ID user found", message = "User ID \u201c{3}\u201d already exists. User IDs must be unique within an identity source")
    public static final SystemActionKey PRINCIPAL_WITH_DUPLICATE_USERID = new SystemActionKey(
            "PRINCIPAL_WITH_DUPLICATE_USERID", START + 301);

    /**
     * Passes id 16302. The user ID fills {3}.
     */
    @Description(title = "Invalid user state", message = "User ID \u201c{3}\u201d already exists. User IDs must be unique within an identity source")
    public static final SystemActionKey INVALID_PRINCIPAL = new SystemActionKey("INVALID_PRINCIPAL", START + 302);

    /**
     * Passes id 16303. The location fills {3}.
     */
    @Description(title = "Import Backup", message = "Importing backup on the promoted Replica instance from the following location \u201c{3}\u201d")
    public static final SystemActionKey IMPORT_BACKUP_PROMOTED_REPLICA = new SystemActionKey(
            "IMPORT_BACKUP_PROMOTED_REPLICA", START + 303);

    /**
     * Passes id 16304. Offsets 305 to 316 are unused after this key.
     */
    @Description(title = "Transfer Backup", message = "Transferred backup \u201c{3}\u201d to the promoted Replica instance")
    public static final SystemActionKey TRANSFER_BACKUP_PROMOTED_REPLICA = new SystemActionKey(
            "TRANSFER_BACKUP_PROMOTED_REPLICA", START + 304);

    /**
     * Passes id 16317. The RBA policy block at 317 to 320 follows the create, delete, update, read
     * order with the policy at {4}. Its unlink key is at 321.
     */
    @Description(title = "Create RBA policy", message = "Administrator \u201c{0}\u201d attempted to create an RBA policy")
    public static final SystemActionKey CREATE_RBA_POLICY = new SystemActionKey("CREATE_RBA_POLICY", START + 317);

    /**
     * Passes id 16318. The policy is at {4}.
     */
    @Description(title = "Delete RBA policy", message = "Administrator \u201c{0}\u201d attempted to delete RBA policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_RBA_POLICY = new SystemActionKey("DELETE_RBA_POLICY", START + 318);

    /**
     * Passes id 16319. The policy is at {4}.
     */
    @Description(title = "Update RBA policy", message = "Administrator \u201c{0}\u201d attempted to update RBA policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_RBA_POLICY = new SystemActionKey("UPDATE_RBA_POLICY", START + 319);

    /**
     * Passes id 16320. Closes the RBA policy block.
     */
    @Description(title = "Read RBA policy", message = "Administrator \u201c{0}\u201d attempted to read RBA policy \u201c{4}\u201d")
    public static final SystemActionKey READ_RBA_POLICY = new SystemActionKey("READ_RBA_POLICY", START + 320);

    /**
     * Passes id 16321. Shares the unlink title with 92 to 95 and 192; the domain is at {3}.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the RBA policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_RBA_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_RBA_POLICY", START + 321);

    /**
     * Passes id 16322. The procedure fills {0}, the slot most other messages use for the acting
     * administrator.
     */
    @Description(title = "AA maintenance task", message = "System attempted to run AA maintenance task procedure \u201c{0}\u201d")
    public static final SystemActionKey AA_MAINTENANCE_TASK = new SystemActionKey("AA_MAINTENANCE_TASK", START + 322);

    /**
     * Passes id 16323. No placeholders.
     */
    @Description(title = "Risk Based Authentication attempt", message = "User attempted to authenticate via RBA")
    public static final SystemActionKey RBA_AUTHN_ATTEMPT = new SystemActionKey("RBA_AUTHN_ATTEMPT", START + 323);

    /**
     * Passes id 16324. The list fills {4}, as in READ_SECURITY_QUESTIONS_LIST at 16286.
     */
    @Description(title = "update security questions list", message = "Administrator \u201c{0}\u201d attempted to read security questions list \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_SECURITY_QUESTIONS_LIST = new SystemActionKey(
            "UPDATE_SECURITY_QUESTIONS_LIST", START + 324);

    /**
     * Passes id 16325. The security domain mapping keys at 325 to 328 run create, read, update,
     * delete, and each takes the identity source at {3}.
     */
    @Description(title = "Create Security Domain mapping", message = "Administrator \u201c{0}\u201d attempted to create security domain mapping for identity source \u201c{3}\u201d")
    public static final SystemActionKey CREATE_SECURITY_DOMAIN_MAPPING = new SystemActionKey(
            "CREATE_SECURITY_DOMAIN_MAPPING", START + 325);

    /**
     * Passes id 16326. Read step.
     */
    @Description(title = "Read Security Domain mapping", message = "Administrator \u201c{0}\u201d attempted to read security domain mapping for identity source \u201c{3}\u201d")
    public static final SystemActionKey READ_SECURITY_DOMAIN_MAPPING = new SystemActionKey(
            "READ_SECURITY_DOMAIN_MAPPING", START + 326);

    /**
     * Passes id 16327. Update step.
     */
    @Description(title = "Update Security Domain mapping", message = "Administrator \u201c{0}\u201d attempted to update security domain mapping for identity source \u201c{3}\u201d")
    public static final SystemActionKey UPDATE_SECURITY_DOMAIN_MAPPING = new SystemActionKey(
            "UPDATE_SECURITY_DOMAIN_MAPPING", START + 327);

    /**
     * Passes id 16328. Delete step, closing the block.
     */
    @Description(title = "Delete Security Domain mapping", message = "Administrator \u201c{0}\u201d attempted to delete security domain mapping for identity source \u201c{3}\u201d")
    public static final SystemActionKey DELETE_SECURITY_DOMAIN_MAPPING = new SystemActionKey(
            "DELETE_SECURITY_DOMAIN_MAPPING", START + 328);

    /**
     * Passes id 16329. No placeholders.
     */
    @Description(title = "Unable to read active users from the system configuration", message = "System failed to read the licensed number of active users from the system configuration")
    public static final SystemActionKey READ_ACTIVE_USERS = new SystemActionKey("READ_ACTIVE_USERS", START + 329);

    /**
     * Passes id 16330. No placeholders.
     */
    @Description(title = "Getting last instance update time", message = "System attempted to get last instance update time")
    public static final SystemActionKey REGISTRY_INSTANCE_MOST_RECENT_UPDATE_TIME = new SystemActionKey(
            "REGISTRY_INSTANCE_MOST_RECENT_UPDATE_TIME", START + 330);

    /**
     * Passes id 16331. The file service keys at 331 to 334 run create, delete, append, open, with
     * no placeholders.
     */
    @Description(title = "Creating new file for upload service", message = "Administrator attempted to create new file for upload service")
    public static final SystemActionKey FILE_SERVICE_CREATE_FILE = new SystemActionKey("FILE_SERVICE_CREATE_FILE",
            START + 331);

    /**
     * Passes id 16332. No placeholders.
     */
    @Description(title = "Deleting uploaded file", message = "Administrator attempted to delete uploaded file")
    public static final SystemActionKey FILE_SERVICE_DELETE_FILE = new SystemActionKey("FILE_SERVICE_DELETE_FILE",
            START + 332);

    /**
     * Passes id 16333. No placeholders.
     */
    @Description(title = "Appending data to file for upload", message = "Administrator attempted to append data to upload file")
    public static final SystemActionKey FILE_SERVICE_APPEND_FILE = new SystemActionKey("FILE_SERVICE_APPEND_FILE",
            START + 333);

    /**
     * Passes id 16334. No placeholders.
     */
    @Description(title = "Opening uploaded file", message = "Administrator attempted to open uploaded file")
    public static final SystemActionKey FILE_SERVICE_OPEN_FILE = new SystemActionKey("FILE_SERVICE_OPEN_FILE",
            START + 334);

    /**
     * Passes id 16335. No placeholders.
     */
    @Description(title = "Web-tier time not in sync", message = "Web-tier time is not in sync with biz-tier server")
    public static final SystemActionKey WEBTIER_BIZTIER_TIME_NOT_IN_SYNC = new SystemActionKey(
            "WEBTIER_BIZTIER_TIME_NOT_IN_SYNC", START + 335);

    /**
     * Passes id 16336. Takes the target at {3}, like the earlier pool keys at 158 to 160.
     */
    @Description(title = "All connection pools failed", message = "All connection pools for \u201c{3}\u201d failed")
    public static final SystemActionKey CONN_POOL_OFFLINE = new SystemActionKey("CONN_POOL_OFFLINE", START + 336);

    /**
     * Passes id 16337. Paired with the restore key at 16338; both take a location at {3}.
     */
    @Description(title = "Create Backup", message = "Create backup of internal database at \u201c{3}\u201d")
    public static final SystemActionKey CREATE_DATABASE_BACKUP = new SystemActionKey("CREATE_DATABASE_BACKUP",
            START + 337);

    /**
     * Passes id 16338. The source location is at {3}.
     */
    @Description(title = "Restore database", message = "Restore backup of internal database from \u201c{3}\u201d")
    public static final SystemActionKey RESTORE_DATABASE_BACKUP = new SystemActionKey("RESTORE_DATABASE_BACKUP",
            START + 338);

    /**
     * Passes id 16339. No placeholders.
     */
    @Description(title = "Invalid license signing material", message = "System does not recognize license signing material")
    public static final SystemActionKey LICENSE_INVALID_SIGNING_MATERIAL = new SystemActionKey(
            "LICENSE_INVALID_SIGNING_MATERIAL", START + 339);
    
    /**
     * Passes id 16340. The secrets keys at 340 to 343 have no placeholders.
     */
    @Description(title = "Import secrets", message = "Import contents of the password-protected file into the system fingerprint.")
    public static final SystemActionKey IMPORT_SECRETS = new SystemActionKey("IMPORT_SECRETS", START + 340);
    
    /**
     * Passes id 16341. No placeholders.
     */
    @Description(title = "Export secrets", message = "Export contents of the system fingerprint to the password-protected file.")
    public static final SystemActionKey EXPORT_SECRETS = new SystemActionKey("EXPORT_SECRETS", START + 341);
    
    /**
     * Passes id 16342. No placeholders.
     */
    @Description(title = "Recover secrets", message = "Recover the system fingerprint.")
    public static final SystemActionKey RECOVER_SECRETS = new SystemActionKey("RECOVER_SECRETS", START + 342);
    
    /**
     * Passes id 16343. No placeholders.
     */
    @Description(title = "Change master password", message = "Change the master password for the system fingerprint.")
    public static final SystemActionKey CHANGE_SECRETS_MASTER_PASSWORD = 
    		new SystemActionKey("CHANGE_SECRETS_MASTER_PASSWORD", START + 343);
    
    /**
     * Passes id 16344. {3} is the certificate and {4} is the keystore.
     */
    @Description(title = "Import certificate", message = "Import the certificate \u201c{3}\u201d into the keystore \u201c{4}\u201d.")
    public static final SystemActionKey MANAGE_SSL_CERT_IMPORT = new SystemActionKey("MANAGE_SSL_CERT_IMPORT", START + 344);
    
    /**
     * Passes id 16345. The server fills {3}.
     */
    @Description(title = "Configure server", message = "Configure the server \u201c{3}\u201d to use the new private key alias and password.")
    public static final SystemActionKey MANAGE_SSL_CERT_CONFIG_SERVER = new SystemActionKey("MANAGE_SSL_CERT_CONFIG_SERVER", START + 345);

    /**
     * Passes id 16346. The OC identity source keys at 346 to 348 take {3} for the source and {4}
     * for whose credentials were used. The message is a compile-time concatenation.
     */
    @Description(title = "Create identity source", message = 
            "Operations Console administrator \u201c{0}\u201d attempted to create an " +
            "identity source \u201c{3}\u201d using Super Admin credentials of \u201c{4}\u201d.")
    public static final SystemActionKey OC_CREATE_IDENTITY_SOURCE = 
            new SystemActionKey("OC_CREATE_IDENTITY_SOURCE", START + 346);

    /**
     * Passes id 16347. Same three-slot layout as 16346.
     */
    @Description(title = "Delete identity source", message = 
            "Operations Console administrator \u201c{0}\u201d attempted to delete an " +
            "identity source \u201c{3}\u201d using Super Admin credentials of \u201c{4}\u201d.")
    public static final SystemActionKey OC_DELETE_IDENTITY_SOURCE = 
            new SystemActionKey("OC_DELETE_IDENTITY_SOURCE", START + 347);

    /**
     * Passes id 16348. Same layout as 16346.
     */
    @Description(title = "Update identity source", message = 
            "Operations Console administrator \u201c{0}\u201d attempted to update an " +
            "identity source \u201c{3}\u201d using Super Admin credentials of \u201c{4}\u201d.")
    public static final SystemActionKey OC_UPDATE_IDENTITY_SOURCE = 
            new SystemActionKey("OC_UPDATE_IDENTITY_SOURCE", START + 348);
    
    /**
     * Passes id 16349. No placeholders.
     */
    @Description(title = "Copy database logs", message = 
            "System attempted to copy database audit logs from external database to internal database.")
    public static final SystemActionKey COPY_DATABASE_LOGS = new SystemActionKey("COPY_DATABASE_LOGS", START + 349);

    /**
     * Passes id 16350. No placeholders.
     */
    @Description(title = "Critical System Event Notification", message =
        "System encountered a critical event.")
    public static final SystemActionKey CRITICAL_NOTIFICATION = new SystemActionKey("CRITICAL_NOTIFICATION", START + 350);
	
    /**
     * Passes id 16351. The instance fills {3}.
     */
    @Description(title = "Delete batch job restircted to non-existing instance", message = "Administrator \u201c{0}\u201d"
    + " attempted to delete job restricted to non-existing instance \u201c{3}\u201d")
	public static final SystemActionKey DELETE_JOB_RESTRICTED_TO_NON_EXISTING_INSTANCE =
								new SystemActionKey("DELETE_JOB_RESTRICTED_TO_NON_EXISTING_INSTANCE", START + 351);
	
    /**
     * Passes id 16352. Its update counterpart is at 16353 and takes the instance at {3}.
     */
    @Description(title = "Look up instance version", message = "Administrator \u201c{0}\u201d attempted to read an instance's version")
    public static final SystemActionKey REGISTRY_INSTANCE_VERSION_LOOKUP = new SystemActionKey("REGISTRY_INSTANCE_VERSION_LOOKUP",
            START + 352);

    /**
     * Passes id 16353. The instance is at {3}.
     */
    @Description(title = "Update instance version", message = "System attempted to update the version for the instance \u201c{3}\u201d")
    public static final SystemActionKey REGISTRY_INSTANCE_VERSION_UPDATE = new SystemActionKey("REGISTRY_INSTANCE_VERSION_UPDATE", 
            START + 353);

    /**
     * Passes id 16354. The customization keys are at 354 and 355. The keystore keys follow at 356
     * to 359 in the order create, update, read, delete.
     */
    @Description(title = "Update Webtier Customization", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to update Webtier Customization Configuration")
	public static final SystemActionKey UPDATE_WEBTIER_CUSTOMIZATION =
								new SystemActionKey("UPDATE_WEBTIER_CUSTOMIZATION", START + 354);

    /**
     * Passes id 16355. Only {0} appears.
     */
    @Description(title = "Read Webtier Customization", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to read Webtier Customization Configuration")
	public static final SystemActionKey READ_WEBTIER_CUSTOMIZATION =
								new SystemActionKey("READ_WEBTIER_CUSTOMIZATION", START + 355);

    /**
     * Passes id 16356. Opens the keystore block.
     */
    @Description(title = "Create Webtier Keystore", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to create Webtier Keystore Configuration")
	public static final SystemActionKey CREATE_WEBTIER_KEYSTORE =
								new SystemActionKey("CREATE_WEBTIER_KEYSTORE", START + 356);

    /**
     * Passes id 16357. Update step of the keystore block.
     */
    @Description(title = "Update Webtier Keystore", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to update Webtier Keystore Configuration")
	public static final SystemActionKey UPDATE_WEBTIER_KEYSTORE =
								new SystemActionKey("UPDATE_WEBTIER_KEYSTORE", START + 357);

    /**
     * Passes id 16358. Read step of the keystore block.
     */
    @Description(title = "Read Webtier Keystore", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to read Webtier Keystore Configuration")
	public static final SystemActionKey READ_WEBTIER_KEYSTORE =
								new SystemActionKey("READ_WEBTIER_KEYSTORE", START + 358);

    /**
     * Passes id 16359. Delete step of the keystore block.
     */
    @Description(title = "Delete Webtier Keystore", message = "Administrator \u201c{0}\u201d"
    		+ " attempted to delete Webtier Keystore Configuration")
	public static final SystemActionKey DELETE_WEBTIER_KEYSTORE =
								new SystemActionKey("DELETE_WEBTIER_KEYSTORE", START + 359);

    /**
     * Passes id 16360. The event fills {3}.
     */
    @Description(title = "System Event Dispatch", message = "System attempted to dispatch event \u201c{3}\u201d")
    public static final SystemActionKey EVENT_DISPATCH = new SystemActionKey("EVENT_DISPATCH", START + 360);

    /**
     * Passes id 16361. The single-replica case takes the instance at {3}, while 16362 covers all
     * replicas and has no slot.
     */
    @Description(title = "Replica state set to Out of Sync", message = "Instance \u201c{3}\u201d is marked Out of Sync. Synchronize this replica")
    public static final SystemActionKey REPLICA_OUT_OF_SYNC = new SystemActionKey("REPLICA_OUT_OF_SYNC",
            START + 361);

    /**
     * Passes id 16362. No placeholders.
     */
    @Description(title = "All replicas set to Out of Sync", message = "All active replicas have been marked Out of Sync. Synchronize each replica")
    public static final SystemActionKey PRIMARY_OUT_OF_SYNC = new SystemActionKey("PRIMARY_OUT_OF_SYNC",
            START + 362);

    /**
     * Passes id 16363. The user fills {3}.
     */
    @Description(title="System cannot perform password change", message="System cannot perform password change for user \u201c{3}\u201d")
    public static final SystemActionKey CANNOT_PERFORM_PASSWORD_CHANGE = new SystemActionKey("CANNOT_PERFORM_PASSWORD_CHANGE",
    		START + 363);

    /**
     * Passes id 16364. No placeholders.
     */
    @Description(title = "Unable to notify replicas to update firewall settings", message = "System was unable to notify replicas to update firewall settings for legacy trust. A restart of the replicas is required.")
    public static final SystemActionKey ERROR_NOTIFY_FIREWALL_UPDATE_ON_REPLICAS = new SystemActionKey("ERROR_NOTIFY_FIREWALL_UPDATE_ON_REPLICAS", 
            START + 364);

    /**
     * Passes id 16365. Only {0} appears.
     */
    @Description(title = "Replica Promotion for maintenance", message = "Operations Console administrator \u201c{0}\u201d attempted to promote a replica instance to primary instance for maintenance")
    public static final SystemActionKey OC_PLANNED_PROMOTE_REPLICA = 
    		new SystemActionKey("OC_PLANNED_PROMOTE_REPLICA", START + 365);
    
    /**
     * Passes id 16366. {3} is the library name in quotation marks and {4} is the security level
     * without them.
     */
    @Description(title = "FIPS140 compliant libraries", message = "Server is using \u201c{3}\u201d FIPS140 cryptographic libraries. (Security Level: {4})")
    public static final SystemActionKey FIPS_ENABLED = new SystemActionKey("FIPS_ENABLED", START + 366);
    
    /**
     * Passes id 16367. The state fills {3}, without quotation marks.
     */
    @Description(title = "FIPS140 Self-Test", message = "The FIPS140 cryptographic libraries completed internal self-tests. (State: {3})")
    public static final SystemActionKey FIPS_SELF_TESTS = new SystemActionKey("FIPS_SELF_TESTS", START + 367);
    
    /**
     * Passes id 16368. The library name fills {3}.
     */
    @Description(title = "Libraries are not FIPS140 compliant ", message = "The \u201c{3}\u201d cryptographic libraries are not FIPS-140 compliant.")
    public static final SystemActionKey FIPS_NOT_ENABLED = new SystemActionKey("FIPS_NOT_ENABLED", START + 368);

    /**
     * Passes id 16369. The protocol keys run from 369 to 373 with no placeholders.
     */
    @Description(title = "Enabling protocol  ", message = "The strict protocol is being enabled.")
    public static final SystemActionKey ENABLING_PROTOCOL = new SystemActionKey("ENABLING_PROTOCOL",START + 369);

    /**
     * Passes id 16370. No placeholders.
     */
    @Description(title = "Disabling protocol  ", message = "The strict protocol is being disabled.")
    public static final SystemActionKey DISABLING_PROTOCOL = new SystemActionKey("DISABLING_PROTOCOL",START + 370);
    /**
     * Passes id 16371. No placeholders.
     */
    @Description(title = "Invalid argument  ", message = "Enter a argument type boolean (true/false)")
    public static final SystemActionKey INVALID_ARGUMENT = new SystemActionKey("INVALID_ARGUMENT",START + 371);
    /**
     * Passes id 16372. This is the failure counterpart of 16373.
     */
    @Description(title = "Failed to update the protocol version  ", message = "Failed to update the wrapper files with the specified TLS protocol version.")
    public static final SystemActionKey PROTOCOL_VERSION_UPDATE_FAILED = new SystemActionKey("PROTOCOL_VERSION_UPDATE_FAILED",START + 372);
    /**
     * Passes id 16373. This is the success counterpart of 16372.
     */
    @Description(title = "Protocol version updated sucessfully  ", message = "The system TLS protocol version has been updated successfully in the wrapper files")
    public static final SystemActionKey PROTOCOL_VERSION_UPDATE_SUCCESS = new SystemActionKey("PROTOCOL_VERSION_UPDATE_SUCCESS",START + 373);

    /**
     * Passes id 16374. The keys at 374 to 378 have no placeholders.
     */
    @Description(title = "Read STS configuration", message = "System attempted to read the security token service configuration")
    public static final SystemActionKey READ_STS_CONFIGURATION = new SystemActionKey("READ_STS_CONFIGURATION", START + 374);

    /**
     * Passes id 16375. No placeholders.
     */
    @Description(title = "Update STS configuration", message = "System attempted to update the security token service configuration")
    public static final SystemActionKey UPDATE_STS_CONFIGURATION = new SystemActionKey("UPDATE_STS_CONFIGURATION", START + 375);

    /**
     * Passes id 16376. No placeholders.
     */
    @Description(title = "Read STS token generator", message = "System attempted to read a security token generator")
    public static final SystemActionKey READ_STS_TOKEN_GENERATOR = new SystemActionKey("READ_STS_TOKEN_GENERATOR", START + 376);

    /**
     * Passes id 16377. No placeholders.
     */
    @Description(title = "Read STS token validator", message = "System attempted to read a security token validator")
    public static final SystemActionKey READ_STS_TOKEN_VALIDATOR = new SystemActionKey("READ_STS_TOKEN_VALIDATOR", START + 377);

    /**
     * Passes id 16378. No placeholders.
     */
    @Description(title = "Read STS token profile", message = "System attempted to read a security token profile")
    public static final SystemActionKey READ_STS_TOKEN_PROFILE = new SystemActionKey("READ_STS_TOKEN_PROFILE", START + 378);

    /**
     * Passes id 16379. This is separate from the per-mapping delete at 16068; only {0} appears.
     */
    @Description(title = "Delete attribute mappings of identity source", message = "Administrator \u201c{0}\u201d attempted to delete the attribute mappings of an identity source")
    public static final SystemActionKey DELETE_ATTRIBUTE_MAPPINGS_FOR_IS = new SystemActionKey(
            "DELETE_ATTRIBUTE_MAPPINGS_FOR_IS", START + 379);

    /**
     * Passes id 16380. The STS policy block at 380 to 383 follows the create, delete, update, read
     * order with the policy at {4}. Its unlink key is at 384.
     */
    @Description(title = "Create STS policy", message = "Administrator \u201c{0}\u201d attempted to create an STS policy")
    public static final SystemActionKey CREATE_STS_POLICY = new SystemActionKey("CREATE_STS_POLICY", START + 380);

    /**
     * Passes id 16381. The policy is at {4}.
     */
    @Description(title = "Delete STS policy", message = "Administrator \u201c{0}\u201d attempted to delete STS policy \u201c{4}\u201d")
    public static final SystemActionKey DELETE_STS_POLICY = new SystemActionKey("DELETE_STS_POLICY", START + 381);

    /**
     * Passes id 16382. The policy is at {4}.
     */
    @Description(title = "Update STS policy", message = "Administrator \u201c{0}\u201d attempted to update STS policy \u201c{4}\u201d")
    public static final SystemActionKey UPDATE_STS_POLICY = new SystemActionKey("UPDATE_STS_POLICY", START + 382);

    /**
     * Passes id 16383. Closes the STS policy block.
     */
    @Description(title = "Read STS policy", message = "Administrator \u201c{0}\u201d attempted to read STS policy \u201c{4}\u201d")
    public static final SystemActionKey READ_STS_POLICY = new SystemActionKey("READ_STS_POLICY", START + 383);

    /**
     * Passes id 16384, the largest offset in use, so a new key would start from 385 unless it
     * fills one of the unused gaps.
     */
    @Description(title = "Unlink policies from security domain", message = "Administrator \u201c{0}\u201d attempted to unlink the STS policy from security domain \u201c{3}\u201d")
    public static final SystemActionKey UNLINK_SECURITY_DOMAIN_STS_POLICY = new SystemActionKey(
            "UNLINK_SECURITY_DOMAIN_STS_POLICY", START + 384);
    
    /**
     * Protected, so keys can only be created in this package or by subclasses. Every constant
     * above except the five flagged ones comes through here.
     */
    protected SystemActionKey(final String key, final int id) {
        // Hands the key name and computed id to ActionKey unchanged; no range or uniqueness check
        // is made at this level.
        super(key, id);
    }
    
    /**
     * Used by the five constants whose ids are 16178, 16179, 16180, 16227 and 16254, all of which
     * pass true.
     */
    protected SystemActionKey(final String key, final int id, final boolean external) {
        // Forwards the flag to ActionKey together with the key and id; what the flag changes is
        // decided there.
        super(key, id, external);
    }
    
    /**
     * Returns a raw Iterator, so callers must cast each element to SystemActionKey.
     */
    public static Iterator iterator() {
        // Calls the inherited static helper with this class's token. Without it, the call would
        // not say which key family to iterate.
        return iterator(SystemActionKey.class);
    }
    
    /**
     * Resolves a string to a constant through the inherited class-based lookup. The cast lets a
     * null result pass through, but throws ClassCastException if the lookup returns an object of
     * another class.
     */
    public static final SystemActionKey getEnum(final String value) {
        // Passes SystemActionKey.class so the inherited lookup searches this class's keys, then
        // narrows the result for the caller.
        return (SystemActionKey)getEnum(SystemActionKey.class, value);
    }
    
    /**
     * Declared final, so a subclass cannot report a different class. Every instance, including any
     * built by a subclass through the protected constructors, answers SystemActionKey.class.
     */
    public final Class<?> getEnumClass() {
        return SystemActionKey.class;
    }
}
