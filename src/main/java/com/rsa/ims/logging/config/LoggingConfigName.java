/*
 * Defines the string constants shared by the logging configuration code: full configuration key
 * names, logger names, appender type names, and the table and column names of the log stores. Most
 * keys are built by joining the section prefix, a per-logger subsection and a per-setting suffix,
 * so a change to one piece such as SECTION changes every key built from it. LoggingConfigValidator
 * looks values up by these full names, so a map entry is checked only when its key matches one
 * exactly. The constants cover four loggers: trace, system, admin audit and runtime audit, plus
 * trap variants of the last three.
 */
package com.rsa.ims.logging.config;

/**
 * Fields of an interface are implicitly public, static and final. LOG_COLUMNS has one row per log
 * kind in the order admin audit, runtime audit, system. The rows differ in length: only the admin
 * row has batch_id and the business object columns, and only the runtime row has agent, policy,
 * arg7 to arg10 and client_ipv6 columns.
 */
public interface LoggingConfigName {

    // IMS DB tables and column names
    public static final String[][] LOG_COLUMNS =
    {
        // Admin Audit logs
        {
            // Common header columns
            "utc_log_time", "local_log_time", "server_node_ip", "id", "instance_id", "client_ip", "component_key", "log_level", "action_key", "action_id", "action_result", "result_key", "session_id", "serial", "batch_id",
             // Administrator columns
            "admin_id", "admin_idsrc_id", "admin_secdom_id", "admin_login_uid", "admin_fname", "admin_lname",
            // Business Object columns
            "realm_id", "obj1_type", "obj1_id", "obj1_idsrc_id", "obj1_secdom_id", "obj1_name", "obj2_type", "obj2_id", "obj2_idsrc_id", "obj2_secdom_id", "obj2_name",
            // Arguments
            "more_args",
            // Signature columns
            "signature_id"
        },
        // Runtime Audit logs
        {
            // Common header columns
            "utc_log_time", "local_log_time", "server_node_ip", "id", "instance_id", "client_ip", "component_key", "log_level", "action_key", "action_id", "action_result", "result_key", "session_id", "serial",
            // Actor columns
            "actor_id", "actor_idsrc_id", "actor_secdom_id", "actor_login_uid", "actor_fname", "actor_lname", "actor_realm_id",
            // Agent columns
            "agent_id", "agent_secdom_id", "agent_ip", "agent_name", "agent_type",
            // Authentication method
            "authmethod_id", "authmethod_name",
            // Risk evaluation columns
            "policy_id", "policy_expr",
            // Arguments
            "arg1", "arg2", "arg3", "arg4", "arg5", "arg6", "arg7", "arg8", "arg9", "arg10", "more_args",
            // Client IPv6
            "client_ipv6",
            // Signature columns
            "signature_id"

        },
        // System logs
        {
            // Common header columns
            "utc_log_time", "local_log_time", "server_node_ip", "id", "instance_id", "client_ip", "component_key", "log_level", "action_key", "action_id", "action_result", "result_key", "session_id", "serial",
            // Administrator columns
            "admin_id", "admin_idsrc_id", "admin_secdom_id", "admin_login_uid", "admin_fname", "admin_lname",
            // Arguments
            "arg1", "arg2", "arg3", "arg4", "arg5", "arg6",
            // Cause
            "cause",
            // Root cause
            "root_cause",
            // Signature columns
            "signature_id"
        }
    };

    /**
     * Six table names. The first three follow the same admin audit, runtime audit, system order as
     * the LOG_COLUMNS rows, and the last three are those same names with a "_CLU" suffix, in the
     * same order.
     */
    public static final String[] AUDIT_LOG_TABLES =  { "IMS_LOG_AUDIT_ADM", "IMS_LOG_AUDIT_RT",  "IMS_LOG_SYSTEM", "IMS_LOG_AUDIT_ADM_CLU",  "IMS_LOG_AUDIT_RT_CLU",  "IMS_LOG_SYSTEM_CLU"};

    // Used to define appenders
    public static final String APPENDER_TYPE_DATABASE   = "database";
    /**
     * "database" and "file" are the only items the validator accepts in a datastore list. The
     * match is exact and case-sensitive, so "File" or " file" is rejected.
     */
    public static final String APPENDER_TYPE_FILE       = "file";

    // Loggers-----------------------------------------------------------------
    public static final String TRACE_LOG      = "trace";
    /**
     * Logger names are also key fragments: LEVEL_SYSTEM is LEVEL + "." + "system", giving
     * "ims.logging.level.system".
     */
    public static final String SYSTEM_LOG     = "system";
    /**
     * "audit.admin" contains a dot, so keys built from it gain two path segments, as in
     * "ims.logging.level.audit.admin".
     */
    public static final String ADMIN_LOG      = "audit.admin";
    public static final String RUNTIME_LOG    = "audit.runtime";
    
    /**
     * TRAP ends with a dot so it can prefix a logger name directly, giving TRAP_SYSTEM_LOG
     * "trap.system".
     */
    public static final String TRAP           = "trap.";
    public static final String TRAP_SYSTEM_LOG      = TRAP + SYSTEM_LOG;
    public static final String TRAP_ADMIN_LOG       = TRAP + ADMIN_LOG;
    /**
     * Evaluates to "trap.audit.runtime".
     */
    public static final String TRAP_RUNTIME_LOG     = TRAP + RUNTIME_LOG;

    // -- Section ----------------------------------------------------------------
    // Section name in configuration file
    public static final String SECTION        = "ims.logging";

    // -- Secondary sections -----------------------------------------------------------------
    // sub sections for each logger
    public static final String SUBSEC_ADMIN_AUDIT   = SECTION + ".audit.admin";
    /**
     * Subsections append the logger path to SECTION: SUBSEC_RUNTIME_AUDIT is
     * "ims.logging.audit.runtime", and the per-setting suffixes below are appended to these.
     */
    public static final String SUBSEC_RUNTIME_AUDIT = SECTION + ".audit.runtime";
    public static final String SUBSEC_SYSTEM        = SECTION + ".system";
    /**
     * The trace subsection is used by the file, layout and categories keys but has no datastore,
     * events, syslog or signing key here.
     */
    public static final String SUBSEC_TRACE         = SECTION + ".trace";
    
    // -- Events --------------------------------------------------------------------------
    // config key
    public static final String EVENTS               = ".events";
    // Events for each logs
    public static final String AUDIT_ADMIN_EVENTS   = SUBSEC_ADMIN_AUDIT + EVENTS;
    /**
     * Evaluates to "ims.logging.audit.runtime.events".
     */
    public static final String AUDIT_RUNTIME_EVENTS = SUBSEC_RUNTIME_AUDIT + EVENTS;
    public static final String SYSTEM_EVENTS        = SUBSEC_SYSTEM + EVENTS;    
    // Trap Events
    public static final String TRAP_AUDIT_ADMIN_EVENTS   = SECTION + "." + TRAP + ADMIN_LOG + EVENTS;
    /**
     * Trap event keys are built from SECTION rather than a subsection, giving
     * "ims.logging.trap.audit.runtime.events". The explicit "." is needed because SECTION has no
     * trailing dot.
     */
    public static final String TRAP_AUDIT_RUNTIME_EVENTS = SECTION + "." + TRAP + RUNTIME_LOG + EVENTS;
    public static final String TRAP_SYSTEM_EVENTS        = SECTION + "." + TRAP + SYSTEM_LOG + EVENTS;

    // -- Syslog related configurations -----------------------------------------------------------------------
    // config key
    public static final String USE_OS_LOGGER        = ".use_os_logger";
    /**
     * Each suffix starts with a dot because it is appended straight onto a subsection that has
     * none at its end.
     */
    public static final String SYSLOG_HOST          = ".syslog_host";
    public static final String SYSLOG_FACILITY      = ".syslog_facility";
    public static final String SYSLOG_LAYOUT        = ".syslog_layout";                
    // System log
    public static final String SYSTEM_USE_OS_LOGGER    = SUBSEC_SYSTEM + USE_OS_LOGGER;
    /**
     * Evaluates to "ims.logging.system.syslog_host".
     */
    public static final String SYSTEM_SYSLOG_HOST      = SUBSEC_SYSTEM + SYSLOG_HOST;
    public static final String SYSTEM_SYSLOG_FACILITY  = SUBSEC_SYSTEM + SYSLOG_FACILITY;
    public static final String SYSTEM_SYSLOG_LAYOUT    = SUBSEC_SYSTEM + SYSLOG_LAYOUT;
    // Admin Audit log
    public static final String ADMIN_USE_OS_LOGGER    = SUBSEC_ADMIN_AUDIT + USE_OS_LOGGER;
    /**
     * Evaluates to "ims.logging.audit.admin.syslog_host".
     */
    public static final String ADMIN_SYSLOG_HOST      = SUBSEC_ADMIN_AUDIT + SYSLOG_HOST;
    public static final String ADMIN_SYSLOG_FACILITY  = SUBSEC_ADMIN_AUDIT + SYSLOG_FACILITY;
    public static final String ADMIN_SYSLOG_LAYOUT    = SUBSEC_ADMIN_AUDIT + SYSLOG_LAYOUT;
    // Runtime Audit log
    public static final String RUNTIME_USE_OS_LOGGER    = SUBSEC_RUNTIME_AUDIT + USE_OS_LOGGER;
    /**
     * Evaluates to "ims.logging.audit.runtime.syslog_host". The matching facility key must hold a
     * non-negative Integer for the validator to accept it.
     */
    public static final String RUNTIME_SYSLOG_HOST      = SUBSEC_RUNTIME_AUDIT + SYSLOG_HOST;
    public static final String RUNTIME_SYSLOG_FACILITY  = SUBSEC_RUNTIME_AUDIT + SYSLOG_FACILITY;
    public static final String RUNTIME_SYSLOG_LAYOUT    = SUBSEC_RUNTIME_AUDIT + SYSLOG_LAYOUT;
    
    
    
    // -- Signing related configurations -----------------------------------------------------------------------
    // config key
    public static final String SIGNING_ENABLED                  = ".signing.enabled";
    // Config Key for each logger
    public static final String AUDIT_ADMIN_SIGNING_ENABLED      = SUBSEC_ADMIN_AUDIT + SIGNING_ENABLED;
    /**
     * Evaluates to "ims.logging.audit.runtime.signing.enabled".
     */
    public static final String AUDIT_RUNTIME_SIGNING_ENABLED    = SUBSEC_RUNTIME_AUDIT + SIGNING_ENABLED;
    /**
     * Written as a literal path rather than SUBSEC_SYSTEM + SIGNING_ENABLED, but it yields the
     * same "ims.logging.system.signing.enabled". A change to SUBSEC_SYSTEM would not reach this
     * key.
     */
    public static final String SYSTEM_SIGNING_ENABLED           = SECTION + ".system.signing.enabled";    

    
    // -- Trace -----------------------------------------------------------------
    // Trace Categories
    public static final String TRACE_CATEGORIES  = SUBSEC_TRACE + ".categories";

    
    // -- Log Level -----------------------------------------------------------------------------------------------
    public static final String LEVEL                   = SECTION + ".level";
    // Config Keys for each logs
    public static final String LEVEL_AUDIT_ADMIN       = LEVEL + "." + ADMIN_LOG;
    /**
     * Level keys put the logger name after LEVEL, the reverse of the subsection keys. Compare
     * "ims.logging.level.audit.runtime" with "ims.logging.audit.runtime.datastore".
     */
    public static final String LEVEL_AUDIT_RUNTIME     = LEVEL + "." + RUNTIME_LOG;
    public static final String LEVEL_SYSTEM            = LEVEL + "." + SYSTEM_LOG;
    public static final String LEVEL_TRACE             = LEVEL + "." + TRACE_LOG;
    // Trap log levels
    public static final String LEVEL_TRAP_AUDIT_ADMIN       = LEVEL + "." + TRAP + ADMIN_LOG;
    /**
     * Evaluates to "ims.logging.level.trap.audit.runtime". The validator accepts 0 to 4 for these
     * as for the other levels.
     */
    public static final String LEVEL_TRAP_AUDIT_RUNTIME     = LEVEL + "." + TRAP + RUNTIME_LOG;
    public static final String LEVEL_TRAP_SYSTEM            = LEVEL + "." + TRAP + SYSTEM_LOG;
    
    // -- Data store -----------------------------------------------------------------------------------------------
    // config key
    public static final String DATASTORE           = ".datastore";
    // Config Key for each logger
    public static final String AUDIT_ADMIN_DATASTORE        = SUBSEC_ADMIN_AUDIT + DATASTORE;
    /**
     * Evaluates to "ims.logging.audit.runtime.datastore". Only these three loggers have a
     * datastore key; trace has none.
     */
    public static final String AUDIT_RUNTIME_DATASTORE      = SUBSEC_RUNTIME_AUDIT + DATASTORE;
    public static final String SYSTEM_DATASTORE             = SUBSEC_SYSTEM + DATASTORE;
    
    
    // -- File Appender Configurations -----------------------------------------------------------------------------------------------
    // Layout
    public static final String LAYOUT                       = ".file.layout";
    // config key for each logger
    public static final String AUDIT_ADMIN_LAYOUT           = SUBSEC_ADMIN_AUDIT + LAYOUT;
    /**
     * Layout keys end in ".file.layout", for example "ims.logging.audit.runtime.file.layout". The
     * validator checks them for type only.
     */
    public static final String AUDIT_RUNTIME_LAYOUT         = SUBSEC_RUNTIME_AUDIT + LAYOUT;
    public static final String SYSTEM_LAYOUT                = SUBSEC_SYSTEM + LAYOUT;
    public static final String TRACE_LAYOUT                 = SUBSEC_TRACE + LAYOUT;    
    // File name
    public static final String FILENAME                             = ".file.name";
    // config key for each logger
    public static final String AUDIT_ADMIN_FILE_NAME                = SUBSEC_ADMIN_AUDIT + FILENAME;
    /**
     * Evaluates to "ims.logging.audit.runtime.file.name". The validator rejects only an empty
     * string.
     */
    public static final String AUDIT_RUNTIME_FILE_NAME              = SUBSEC_RUNTIME_AUDIT + FILENAME;
    public static final String SYSTEM_FILE_NAME                     = SUBSEC_SYSTEM + FILENAME;
    public static final String TRACE_FILE_NAME                      = SUBSEC_TRACE + FILENAME;   
    // Rotation Type
    public static final String ROTATION_TYPE                        = ".file.rotation_type";
    // config key for each logger
    public static final String AUDIT_ADMIN_FILE_ROTATION_TYPE       = SUBSEC_ADMIN_AUDIT + ROTATION_TYPE;
    /**
     * Rotation type keys, such as "ims.logging.audit.runtime.file.rotation_type", are accepted by
     * the validator for 0 to 2.
     */
    public static final String AUDIT_RUNTIME_FILE_ROTATION_TYPE     = SUBSEC_RUNTIME_AUDIT + ROTATION_TYPE;
    public static final String SYSTEM_FILE_ROTATION_TYPE            = SUBSEC_SYSTEM + ROTATION_TYPE;
    public static final String TRACE_FILE_ROTATION_TYPE             = SUBSEC_TRACE + ROTATION_TYPE;    
    // Rotation size
    public static final String ROTATION_SIZE                        = ".file.rotation_size";
    // config key for each logger
    public static final String AUDIT_ADMIN_FILE_ROTATION_SIZE       = SUBSEC_ADMIN_AUDIT + ROTATION_SIZE;
    /**
     * Rotation size keys are accepted by the validator for 0 to 10240.
     */
    public static final String AUDIT_RUNTIME_FILE_ROTATION_SIZE     = SUBSEC_RUNTIME_AUDIT + ROTATION_SIZE;
    public static final String SYSTEM_FILE_ROTATION_SIZE            = SUBSEC_SYSTEM + ROTATION_SIZE;
    public static final String TRACE_FILE_ROTATION_SIZE             = SUBSEC_TRACE + ROTATION_SIZE;    
    // Max backup index
    public static final String MAX_BACKUP_INDEX                     = ".file.max_backup_index";
    // config key for each logger
    public static final String AUDIT_ADMIN_FILE_MAX_BACKUP_INDEX      = SUBSEC_ADMIN_AUDIT + MAX_BACKUP_INDEX;
    /**
     * Max backup index keys are accepted by the validator for 0 to 10000.
     */
    public static final String AUDIT_RUNTIME_FILE_MAX_BACKUP_INDEX    = SUBSEC_RUNTIME_AUDIT + MAX_BACKUP_INDEX;
    public static final String SYSTEM_FILE_MAX_BACKUP_INDEX           = SUBSEC_SYSTEM + MAX_BACKUP_INDEX;
    public static final String TRACE_FILE_MAX_BACKUP_INDEX            = SUBSEC_TRACE + MAX_BACKUP_INDEX;
    //Rotation schedule
    public static final String ROTATION_SCHEDULE                        = ".file.rotation_schedule";
    // config key for each logger
    public static final String AUDIT_ADMIN_FILE_ROTATION_SCHEDULE       = SUBSEC_ADMIN_AUDIT + ROTATION_SCHEDULE;
    /**
     * Rotation schedule keys, such as "ims.logging.audit.runtime.file.rotation_schedule", are
     * accepted by the validator for 0 to 5.
     */
    public static final String AUDIT_RUNTIME_FILE_ROTATION_SCHEDULE     = SUBSEC_RUNTIME_AUDIT + ROTATION_SCHEDULE;
    public static final String SYSTEM_FILE_ROTATION_SCHEDULE            = SUBSEC_SYSTEM + ROTATION_SCHEDULE;
    /**
     * Evaluates to "ims.logging.trace.file.rotation_schedule".
     */
    public static final String TRACE_FILE_ROTATION_SCHEDULE             = SUBSEC_TRACE + ROTATION_SCHEDULE;   
    
}
