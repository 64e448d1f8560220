/*
 * Manages a small store of password users kept as fields in a properties file, read and written
 * through a FieldsManager loader. A caller builds it with an action name and a file name, sets the
 * user options through the setters, calls execute, then reads the message from getResult. execute
 * fills the audit context, checks for a super admin role, loads the file and the crypto objects,
 * then runs the action; the write actions check for a primary instance, save the file and push the
 * properties to the database with SynchronizePropertiesCommand. Each user lives under a key
 * "user.N" with ".salt", ".hash" and ".groups" sibling fields, and a comma list of those keys sits
 * under USERS_KEY.
 */
package com.rsa.security.usermanager.tools;

import com.rsa.admin.GetPrincipalAdminRolesCommand;
import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.security.keymanager.SynchronizePropertiesCommand;
import com.rsa.tools.common.CLUAuditLogFactory;
import com.rsa.tools.common.CLUCommandException;
import com.rsa.tools.common.ReplicationUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * All state lives in instance fields filled by the constructor and setters; loader, digest and
 * random stay null until loadFields runs inside execute.
 */
public final class ManageUsersAPI {
    private static final AuditLog AUDIT_LOG = CLUAuditLogFactory.getLog(ManageUsersAPI.class);
    
    /**
     * Action names are matched with equalsIgnoreCase in execute, so "LIST" or "List" select the
     * same branch as "list".
     */
    public static final String CREATE = "create";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String LIST = "list";
    public static final String RELOAD = "reload";
    public static final String RESYNC = "resync";
    
    /**
     * Holds a comma list of user keys such as "user.1,user.3", not user names; the names are in
     * the fields named by those keys.
     */
    private static final String USERS_KEY = "com.rsa.pwd.auth.users";
    /**
     * Comma list of group names that must keep at least one member; delete refuses to remove the
     * last member of any group listed here.
     */
    private static final String NON_EMPTY_GROUPS_KEY = "com.rsa.pwd.auth.non.empty.groups";
    /**
     * Keys are this prefix plus a number, and the suffixes below are added to a key, e.g.
     * "user.2.hash", "user.2.salt", "user.2.groups".
     */
    private static final String USERS_PREFIX = "user.";
    private static final String HASH_SUFFIX = ".hash";
    private static final String SALT_SUFFIX = ".salt";
    private static final String GROUPS_SUFFIX = ".groups";
    
    private static final String BUNDLE_NAME = "resources.ManageUsersAPI";
    /**
     * Loaded once when the class initializes; a missing bundle makes getBundle throw, so the class
     * fails to initialize rather than falling back.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    /**
     * These texts become CLUCommandException messages, and some are also passed as audit
     * arguments.
     */
    private static final String MSG1 = "Failed to load encrypted data.";
    private static final String MSG2 = "Failed to update encrypted data.";
    private static final String MSG3 = "Failed to retrieve database configuration.";
    private static final String MSG4 = "Failed to update database configuration.";
    private static final String MSG5 = "This operation can be performed only on a primary instance.";
    private static final String MSG6 = "Failed to retrieve server connection information.";
    private static final String MSG7 = "Failed to initialize cryptographic providers.";
    private static final String MSG8 = "Failed to create password hash.";
    private static final String MSG9 = "Access denied. Only super administrator can use this utility.";
    
    /** Specifies if the command is running in replicationless mode. */
    private static final boolean REPLICATION_DISABLED = Boolean.getBoolean("ims.replication.disabled");

    private String adminGuid;
    /**
     * When true, the super admin check, the primary check and the database push in copyToDB are
     * all skipped.
     */
    private final boolean installer;
    
    /**
     * Lowercase names compared against lowercased group sets; a user in any of them gets a
     * per-user copy of the system key.
     */
    private final String[] adminGroups = {"operationsconsole-administrators"};

    private FieldsManager loader;    
    private MessageDigest digest;
    private SecureRandom random;
    
    private final String action;
    private final String userManagerFile;
    private String userName;
    private String userPassword;
    private String userGroups;
    private String removeUserGroups;
    private boolean groupNotEmpty;
    private boolean userPasswordDisabled;
    
    /**
     * Set only by a successful action; for example a resync with installer true returns early from
     * copyToDB and leaves it null.
     */
    private String result;
    
    /**
     * Shortcut for installer use: no admin guid and installer set to true, so no role or primary
     * checks are done.
     */
    public ManageUsersAPI(String action, String userManagerFile) {
    	this(action, userManagerFile, null, null, true);
    }
    
    public ManageUsersAPI(String action, String userManagerFile, String configKey, String adminGuid, boolean installer) {
        this.action = action;
        this.userManagerFile = userManagerFile;
        this.adminGuid = adminGuid;
        this.installer = installer;

        userName = null;
        userPassword = null;
        userGroups = null;
        removeUserGroups = null;
        groupNotEmpty = false;
        userPasswordDisabled = false;
    }
        
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
    
    public void setUserPasswordDisabled(boolean userPasswordDisabled) {
        this.userPasswordDisabled = userPasswordDisabled;
    }
    
    public void setUserGroups(String userGroups) {
        this.userGroups = userGroups;
    }
    
    public void setRemoveUserGroups(String removeUserGroups) {
        this.removeUserGroups = removeUserGroups;
    }
    
    public void setGroupNotEmpty(boolean groupNotEmpty) {
        this.groupNotEmpty = groupNotEmpty;
    }
    
    public String getResult() {
        return result;
    }
    
    /**
     * Order matters: populateAuditContext may fill adminGuid from the caller principal before
     * checkSuperAdmin reads it, and loadFields must run before any action because every action
     * reads through loader. Missing arguments raise IllegalArgumentException, while access,
     * storage and database failures raise CLUCommandException.
     */
    public void execute() throws CLUCommandException {
    	populateAuditContext();
    	checkSuperAdmin();
    	loadFields();
        if (CREATE.equalsIgnoreCase(action)) {
            if (userName == null)
                throw new IllegalArgumentException(getString("create-user-name-not-set"));
            // With the password disabled, create may go ahead with a null password, and then no
            // salt or hash field is written.
            if (userPassword == null && !userPasswordDisabled)
                throw new IllegalArgumentException(getString("create-password-not-set"));
                
            checkPrimary();
            create();
        } else if (UPDATE.equalsIgnoreCase(action)) {
            if (userName == null)
                throw new IllegalArgumentException(getString("update-user-name-not-set"));
            // An update must change something: a new password, the disabled flag, groups to add or
            // groups to remove.
            if (userPassword == null && !userPasswordDisabled && userGroups == null && removeUserGroups == null)
                throw new IllegalArgumentException(getString("update-password-not-set"));
            
            checkPrimary();
            update();
        } else if (DELETE.equalsIgnoreCase(action)) {
            if (userName == null)
                throw new IllegalArgumentException(getString("delete-user-name-not-set"));
                
            checkPrimary();
            delete();
        } else if (LIST.equalsIgnoreCase(action)) {
            list();
        } else if (RELOAD.equalsIgnoreCase(action)) {
        	// Reload runs without checkPrimary, unlike resync and the write actions.
        	loadFromDB();
        } else if (RESYNC.equalsIgnoreCase(action)) {
        	checkPrimary();
        	copyToDB();
        } else {
            throw new IllegalArgumentException(String.format(getString("invalid-action"), action));
        }
    }
    
    /**
     * Any exception during the role lookup, such as a null guid or a failed command, is swallowed
     * and ends the same way as finding no super admin role: an audit entry and an ACCESS_DENIED
     * error.
     */
    private void checkSuperAdmin() throws CLUCommandException {
    	try {
    		if (installer)
    			return;
			GetPrincipalAdminRolesCommand cmd = new GetPrincipalAdminRolesCommand();
			cmd.setGuid(adminGuid);
			cmd.execute();
			AdminRoleDTO[] roles = cmd.getAdminRoles();
			for (AdminRoleDTO role : roles) {
				if (role.isSuperAdminRole())
					return;
			}
		} catch (Exception e) {
			// ignore
		}
    	
    	AUDIT_LOG.logAdminEvent(AdminActionKey.MANAGE_OC_ADMINISTRATORS, Result.FAIL,
    			ReasonKey.USER_NOT_SUPER_ADMIN, null, null);
		throw new CLUCommandException(MSG9, "ACCESS_DENIED");   
    }
    
	/**
	 * A failure to build ServerAccessInfo is reported as a connection info error, separately from
	 * the case where the server is reachable but not primary.
	 */
	private void checkPrimary() throws CLUCommandException {
		if (installer || REPLICATION_DISABLED)  // don't check if replication is disabled
			return;
		ServerAccessInfo si;
		try {
            si = new ServerAccessInfo();
        } catch (Exception e) {
            throw new CLUCommandException(MSG6, "FAILED_CONNECTION_INFO_FETCH", e);
        }
        
        if (!ReplicationUtil.isPrimary(si))
            throw new CLUCommandException(MSG5, "CMD_REJECTED");    	
	}

    /**
     * Pushes the local properties to the database; when called from create, update or delete, the
     * resync text it sets in result is replaced afterwards by that action's own message.
     */
    private void copyToDB() throws CLUCommandException {
    	if (installer)
    		return;
		try {
			SynchronizePropertiesCommand cmd = new SynchronizePropertiesCommand();
			cmd.execute();
			result = getString("resync-success");
		} catch (SystemException e) {
			throw new CLUCommandException(MSG4, "USERMGR_FAILED_DB_UPDATE", e);
		} catch (CommandException e) {
			throw new CLUCommandException(MSG4, "USERMGR_FAILED_DB_UPDATE", e);
		}
	}
    
    /**
     * Runs the same command as copyToDB but is not skipped for installer and is audited as a
     * reload; any other exception is reported as an encrypted store failure.
     */
    private void loadFromDB() throws CLUCommandException {
    	try {
			SynchronizePropertiesCommand cmd = new SynchronizePropertiesCommand();
			cmd.execute();
			AUDIT_LOG.logAdminEvent(AdminActionKey.RELOAD_OC_ADMINISTRATORS, null, null, getArgs());
			result = getString("reload-success");
		} catch (SystemException e) {
			AUDIT_LOG.logAdminEvent(AdminActionKey.RELOAD_OC_ADMINISTRATORS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
					null, null, getArgs(MSG3, e.getMessage()));
			throw new CLUCommandException(MSG3, "USERMGR_FAILED_DB_FETCH", e);
		} catch (CommandException e) {
			AUDIT_LOG.logAdminEvent(AdminActionKey.RELOAD_OC_ADMINISTRATORS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
					null, null, getArgs(MSG3, e.getMessage()));
			throw new CLUCommandException(MSG3, "USERMGR_FAILED_DB_FETCH", e);
		} catch (Exception e) {
			AUDIT_LOG.logAdminEvent(AdminActionKey.RELOAD_OC_ADMINISTRATORS, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
					null, null, getArgs(MSG2, e.getMessage()));
			throw new CLUCommandException(MSG2, "USERMGR_FAILED_ENCRYPTED_STORE", e);
		}
	}
    
    /**
     * The file is resolved inside FieldsManager.DEFAULT_PROP_DIR; if it does not exist the loader
     * is set up without loading, so the reads find no fields and create starts from an empty user
     * list. A CryptoException is caught first and reported as a crypto init failure; anything else
     * becomes a fetch failure.
     */
    private void loadFields() throws CLUCommandException {
    	File infile = new File(FieldsManager.DEFAULT_PROP_DIR, userManagerFile);
        try {
        	random = CryptoFactory.getInstance().getSecureRandom();
        	digest = CryptoFactory.getInstance().getMessageDigest();
			if (infile.exists()) {
	        	loader = PropertiesLoaderUtil.getPropertiesLoader(null);
	            loader.setPropertiesFile(userManagerFile);
				loader.loadFields();
			} else {
				loader = PropertiesLoaderUtil.getPropertiesLoader(null);
				loader.setPropertiesFile(userManagerFile);
			}				
		} catch (CryptoException e) {
			throw new CLUCommandException(MSG7, "USERMGR_FAILED_CRYPTO_INIT", e);
		} catch (Exception e) {
			throw new CLUCommandException(MSG1, "USERMGR_FAILED_ENCRYPTED_FETCH", e);
		}
    }

    private void create() throws CLUCommandException {
        Set<String> users = getUserNames();
        // Names are compared in lower case, so "Admin" is rejected when "admin" already exists.
        if (users.contains(userName.toLowerCase())) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.CREATE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.USER_EXISTS,
        			null, null, getArgs());
            throw new IllegalArgumentException(String.format(getString("create-failed"), userName));
        }
        
        // Gaps are reused: with user.1 and user.3 in use, the new user gets user.2.
        String userKey = getFirstUnusedKey();
        createOrUpdateCommon(userKey);
        result = String.format(getString("create-success"), userName);
    }
    
    private void update() throws CLUCommandException {
        Map<String, String> users = getUsers();
        // The lookup ignores case, and createOrUpdateCommon then rewrites the stored name with the
        // casing given now.
        String userKey = users.get(userName.toLowerCase());
        if (userKey == null) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.UPDATE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.USER_DOES_NOT_EXIST,
        			null, null, getArgs());
            throw new IllegalArgumentException(String.format(getString("update-failed"), userName));
        }
        
        createOrUpdateCommon(userKey);
        result = String.format(getString("update-success"), userName);
    }
    
    /**
     * Writes every change to the loader in memory, then saves the file and pushes to the database.
     * The success audit event is logged only after all of these succeed; any failure is audited
     * and rethrown as a CLUCommandException.
     */
    private void createOrUpdateCommon(String userKey) throws CLUCommandException {
    	AdminActionKey adminAction;
    	if (CREATE.equalsIgnoreCase(action))
    		adminAction = AdminActionKey.CREATE_OC_ADMINISTRATOR;
    	else
    		adminAction = AdminActionKey.UPDATE_OC_ADMINISTRATOR;
        try {
            loader.setTextField(userKey, userName.toCharArray());
            if (userPassword != null) {
                // A fresh 16-byte salt is fed to the digest ahead of the password, so the stored
                // hash covers salt followed by password bytes; getBytes uses the platform default
                // charset.
                byte[] salt = random.generateSeed(16);
                digest.update(salt);
                byte[] hash = digest.digest(userPassword.getBytes());
                loader.setBinaryField(userKey + SALT_SUFFIX, salt);
                loader.setBinaryField(userKey + HASH_SUFFIX, hash);
            } else if (UPDATE.equalsIgnoreCase(action) && userPasswordDisabled) {
            	try {
            		loader.removeField(userKey + SALT_SUFFIX);
                } catch (FieldException e) {} 
                try {
                    loader.removeField(userKey + HASH_SUFFIX);
                } catch (FieldException e) {}
            }
            // Taken before the groups are rewritten so that losing admin membership can be
            // detected further down.
            boolean wasAdmin = hasAdminRole(getCurrentGroups(userKey, true));
            if (userGroups != null || removeUserGroups != null) {
            	String groups;
            	// With only removals, the current stored list is rebuilt here before removeGroups
            	// filters it.
            	if (userGroups != null)
            		groups = combineGroups(userKey + GROUPS_SUFFIX, userGroups);
            	else
            		groups = combineGroups(userKey + GROUPS_SUFFIX, "");
            	if (removeUserGroups != null)
            		groups = removeGroups(groups, removeUserGroups);
            	
            	// An empty result removes the groups field instead of storing an empty string.
            	if (groups.length() > 0) {
            		loader.setTextField(userKey + GROUPS_SUFFIX, groups.toCharArray());
                	// Only groups added in this call are marked non-empty, and only when the user
                	// still has at least one group afterwards.
                	if (groupNotEmpty && userGroups != null) {
                		groups = combineGroups(NON_EMPTY_GROUPS_KEY, userGroups);
                		loader.setTextField(NON_EMPTY_GROUPS_KEY, groups.toCharArray());
                	}
            	} else {
                    try {
                        loader.removeField(userKey + GROUPS_SUFFIX);
                    } catch (FieldException e) {}
            	}
            }
            // The key set is a TreeSet, so re-adding an existing key on update changes nothing;
            // for create it registers the new key.
            Set<String> users = getUserKeys();
            users.add(userKey);
            loader.setTextField(USERS_KEY, convertToCSV(users).toCharArray());
            
            // Admin status is judged on the membership after this call's additions and removals,
            // in lower case.
            if (hasAdminRole(getUpdatedGroups(userKey, true))) {
            	// The key copy needs the plain password, so an admin updated without a new
            	// password keeps whatever copy exists; losing admin membership deletes it.
            	if (userPassword != null)
            		loader.createOrUpdateUserCopyOfSystemKey(userName.toCharArray(), userPassword.toCharArray());
            } else if (wasAdmin) {
            	loader.deleteUserCopyOfSystemKey(userName.toCharArray());
            }
            
            // The file is saved before the database push, so if copyToDB fails the file already
            // holds the change.
            loader.saveFields();
            copyToDB();
        } catch (CryptoException e) {
        	AUDIT_LOG.logAdminEvent(adminAction, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
        			null, null, getArgs(MSG8, e.getMessage()));
        	throw new CLUCommandException(MSG8, "USERMGR_FAILED_PASSWORD_HASH", e);
        } catch (CLUCommandException e) {
        	AUDIT_LOG.logAdminEvent(adminAction, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
        			null, null, getArgs(e.getMessage()));
        	throw e;
        } catch (Exception e) {
        	AUDIT_LOG.logAdminEvent(adminAction, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
        			null, null, getArgs(MSG2, e.getMessage()));
        	throw new CLUCommandException(MSG2, "USERMGR_FAILED_ENCRYPTED_STORE", e);
        }
        AUDIT_LOG.logAdminEvent(adminAction, null, (DomainObjectDetails) null, getArgs());
    }
    
    /**
     * Reads the stored groups field as a sorted set, lowercased when asked; an absent field gives
     * an empty set.
     */
    private Set<String> getCurrentGroups(String userKey, boolean lowerCased) {
        return getCommaListKeys(userKey + GROUPS_SUFFIX, lowerCased);
    }
    
    /**
     * Only called with true here: returns the stored groups plus the added ones minus the removed
     * ones, trimmed and lowercased. Example: stored "Ops,Dev", add " QA ", remove "dev" gives
     * {ops, qa}.
     */
    private Set<String> getUpdatedGroups(String userKey, boolean lowerCased) {
    	if (lowerCased) {
    		Set<String> groups = getCurrentGroups(userKey, true);
    		if (userGroups != null) {
    			for (String group : userGroups.toLowerCase().split(",")) {
    				if (!groups.contains(group.trim()))
    					groups.add(group.trim());
    			}
    		}
    		if (removeUserGroups != null) {
    			for (String group : removeUserGroups.toLowerCase().split(",")) {
    				groups.remove(group.trim());
    			}
    		}
    		return groups;
    	} else {
	        Set<String> groups = getCurrentGroups(userKey, true);
	        Set<String> newGroups = getCurrentGroups(userKey, false);
	        if (userGroups != null) {
		        for (String group : userGroups.split(",")) {
		            if (!groups.contains(group.trim().toLowerCase())) {
		            	groups.add(group.toLowerCase().trim());
		                newGroups.add(group.trim());
		            }
		        }
	        }
	        if (removeUserGroups != null) {
		        for (String group : removeUserGroups.split(",")) {
		            if (!groups.contains(group.trim().toLowerCase())) {
		            	groups.remove(group.toLowerCase().trim());
		                newGroups.remove(group.trim());
		            }
		        }
	        }
	        return newGroups;
    	}
    }
    
    /**
     * Returns false on null; matching is exact against adminGroups, so callers pass lowercased
     * sets.
     */
    private boolean hasAdminRole(Set<String> groups) {
    	if (groups == null)
    		return false;
    	for (String g : adminGroups) {
    		if (groups.contains(g))
    			return true;
    	}
    	return false;
    }
    
    /**
     * Checks run in order: the user exists, is not the last user, and is not the last member of a
     * non-empty group; only then are the four fields removed.
     */
    private void delete() throws CLUCommandException {
        Map<String, String> users = getUsers();
        String userKey = users.remove(userName.toLowerCase());
        if (userKey == null) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.USER_DOES_NOT_EXIST,
        			null, null, getArgs());
            throw new IllegalArgumentException(String.format(getString("delete-failed"), userName));
        }
        // The map no longer holds the target, so empty means the target was the only user.
        if (users.isEmpty()) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.DELETE_LAST_USER_DENIED,
        			null, null, getArgs());
            throw new IllegalArgumentException(getString("delete-last-failed"));
        }
        checkNonEmptyGroups(userKey + GROUPS_SUFFIX);
        
        boolean wasAdmin = hasAdminRole(getCurrentGroups(userKey, true));
        // removeField swallows FieldException, so a user with no salt, hash or groups field
        // deletes fine.
        removeField(userKey);
        removeField(userKey + SALT_SUFFIX);
        removeField(userKey + HASH_SUFFIX);
        removeField(userKey + GROUPS_SUFFIX);
        try {
            // The list is rebuilt from the map values, so keys whose name field was missing or
            // unreadable drop out of USERS_KEY as well.
            loader.setTextField(USERS_KEY, convertToCSV(users.values()).toCharArray());
            
            if (wasAdmin) {
            	loader.deleteUserCopyOfSystemKey(userName.toCharArray());
            }
            
            loader.saveFields();
            copyToDB();
        } catch (CLUCommandException e) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
        			null, null, getArgs(e.getMessage()));
        	throw e;
        } catch (Exception e) {
        	AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
        			null, null, getArgs(MSG2, e.getMessage()));
        	throw new CLUCommandException(MSG2, "USERMGR_FAILED_ENCRYPTED_STORE", e);
        }
        AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, null, null, getArgs());
        result = String.format(getString("delete-success"), userName);
    }
    
    private void removeField(String key) {
        try {
            loader.removeField(key);
        } catch (FieldException e) {}
    }
    
    /**
     * Users are sorted by stored name with case-sensitive order, each shown with its raw group CSV
     * or a placeholder; the heading shows the file path and lines are numbered from 1.
     */
    private void list() {
        Map<String, String> users = new TreeMap<String, String>();
        Set<String> keys = getUserKeys();
        final String noGroup = getString("no-group-membership");
        for (String key : keys) {
            try {
                String user = getField(key);
                if (user != null) {
                    String group = getField(key + GROUPS_SUFFIX);
                    users.put(user, group == null ? noGroup : group);
                }
            } catch (FieldException e) {}
        }
        
        String format = getString("display");
        result = String.format(getString("list-heading"),
            new File(FieldsManager.DEFAULT_PROP_DIR, loader.getPropertiesFile()));
        int i = 1;
        for (Map.Entry<String, String> user : users.entrySet()) {
            result += String.format(format, i++, user.getKey(), user.getValue());
        }
        AUDIT_LOG.logAdminEvent(AdminActionKey.LIST_OC_ADMINISTRATORS, null, null, getArgs());
    }
    
    /**
     * Keeps the stored list in its original casing and appends each new group not already present,
     * comparing in lower case; the TreeSet returns them sorted. Example: stored "Ops", adding
     * "ops, Dev" gives "Dev,Ops".
     */
    private String combineGroups(String groupsKey, String userGroupsList) {
        Set<String> groups = getCommaListKeys(groupsKey, true);
        Set<String> newGroups = getCommaListKeys(groupsKey, false);
        for (String group : userGroupsList.split(",")) {
            if (!groups.contains(group.trim().toLowerCase())) {
                newGroups.add(group.trim());
            }
        }
        return convertToCSV(newGroups);
    }
    
    /**
     * Drops every group whose trimmed lowercase form is in the removal list; kept items go into a
     * HashSet, so the output order is not sorted.
     */
    private String removeGroups(String groupsList, String removeGroupsList) {
    	Set<String> newGroups = new HashSet<String>();
    	Set<String> removeGroups = new HashSet<String>();
        for (String group : removeGroupsList.split(",")) {
        	removeGroups.add(group.trim().toLowerCase());
        }
        for (String group : groupsList.split(",")) {
            if (!removeGroups.contains(group.trim().toLowerCase())) {
            	newGroups.add(group);
            }
        }
        return convertToCSV(newGroups);
    }
    
    /**
     * Narrows the user's groups to those marked non-empty, then counts members of each across all
     * users, the one being deleted included. Example: "ops" is marked non-empty and only user.2 is
     * in it, so its count is 1 and deleting user.2 is refused.
     */
    private void checkNonEmptyGroups(String groupsKey) {
        Set<String> groups = getCommaListKeys(groupsKey, true);
        Set<String> nonEmptyGroups = getCommaListKeys(NON_EMPTY_GROUPS_KEY, true);
        Iterator<String> group = groups.iterator();
        while (group.hasNext()) {
            if (!nonEmptyGroups.contains(group.next()))
                group.remove();
        }
        if (groups.isEmpty())
            return;
        // The user being deleted belongs to every group left here, so each group's count is at
        // least 1.
        Map<String, Integer> counts = new HashMap<String, Integer>(groups.size());
        Set<String> userKeys = getUserKeys();
        for (String user : userKeys) {
            Set<String> userGrpList = getCommaListKeys(user + GROUPS_SUFFIX, true);
            for (String group1 : groups) {
                if (userGrpList.contains(group1)) {
                    Integer count = counts.get(group1);
                    if (count == null)
                        counts.put(group1, 1);
                    else
                        counts.put(group1, count + 1);
                }
            }
        }
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (count.getValue() == 1) {
            	AUDIT_LOG.logAdminEvent(AdminActionKey.DELETE_OC_ADMINISTRATOR, Result.FAIL,
            			ReasonKey.DELETE_LAST_GROUP_USER_DENIED, null, null, getArgs());
            	String msg = getString("delete-last-group-user-failed");
                throw new IllegalArgumentException(String.format(msg, userName, count.getKey()));
            }
        }
    }

    /**
     * Joins items in the collection's iteration order with bare commas; the trailing comma is
     * removed, and an empty collection gives "".
     */
    private String convertToCSV(Collection<String> set) {
        if (set.isEmpty()) {
            return "";
        }
        StringBuilder commaList = new StringBuilder();
        for (String item : set) {
            commaList.append(item).append(',');
        }
        return commaList.deleteCharAt(commaList.length() - 1).toString();
    }
    
    /**
     * Probes user.1, user.2 and onward until a name field is missing or cannot be read; there is
     * no upper bound.
     */
    private String getFirstUnusedKey() {
        for (int i = 1; ; i++) {
            String key = USERS_PREFIX + i;
            try {
                String user = getField(key);
                if (user == null)
                    return key;
            } catch (FieldException e) {
                return key;
            }
        }
    }
    
    private Set<String> getUserKeys() {
        return getCommaListKeys(USERS_KEY, true);
    }
    
    /**
     * An absent field or a read error gives an empty sorted set; items are split on commas but not
     * trimmed.
     */
    private Set<String> getCommaListKeys(String keyTab, boolean lowerCased) {
        try {
            String keyList = getField(keyTab);
            Set<String> set = new TreeSet<String>();
            if (keyList == null)
                return set;
            String[] keys = keyList.split(",");
            for (String key : keys) {
            	if (lowerCased)
            		set.add(key.toLowerCase());
            	else
            		set.add(key);
            }
            return set;
        } catch (FieldException e) {
            return new TreeSet<String>();
        }
    }
    
    /**
     * Collects lowercased names for the uniqueness check; keys whose name is missing or unreadable
     * are skipped.
     */
    private Set<String> getUserNames() {
        Set<String> keys = getUserKeys();
        Set<String> users = new HashSet<String>(keys.size());
        for (String key : keys) {
            try {
                String user = getField(key);
                if (user != null)
                    users.add(user.toLowerCase());
            } catch (FieldException e) {}
        }
        return users;
    }
    
    /**
     * Maps lowercased name to key; if two keys hold names that differ only in case, the later key
     * in sorted order wins.
     */
    private Map<String, String> getUsers() {
        Set<String> keys = getUserKeys();
        Map<String, String> users = new HashMap<String, String>(keys.size());
        for (String key : keys) {
            try {
                String user = getField(key);
                if (user != null)
                    users.put(user.toLowerCase(), key);
            } catch (FieldException e) {}
        }
        return users;
    }
    
    /**
     * A null char array becomes null; a FieldException passes to the caller, which decides whether
     * to ignore it.
     */
    private String getField(String keyTab) throws FieldException {
    	char[] fieldChars = loader.getTextField(keyTab);
    	if (fieldChars == null)
    		return null;
    	return new String(fieldChars);
    }
    
    /**
     * A missing key returns a marker such as "!ManageUsersAPI.key!" instead of throwing, so
     * messages still produce text.
     */
    private static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString("ManageUsersAPI." + key);
        } catch (MissingResourceException e) {
            return '!' + "ManageUsersAPI." + key + '!';
        }
    }
    
    /**
     * Only used when no guid was passed in: copies the guid, client address and user details from
     * the caller principal; with no principal or no guid, adminGuid stays null and the super admin
     * check fails unless installer is set.
     */
    private void populateAuditContext() {
    	if (adminGuid == null) {
	        final RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCallerPrincipal();
	        if(principal != null) {
	            if(principal.getGuid() != null) {
	                adminGuid = principal.getGuid().getTypedGuid();
	            }
	            if(principal.getNetAddress() != null) {
	                AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, principal.getNetAddress().getHostAddress());
	            }
	            AuditContext.setValue(AuditContext.Key.USER_DETAILS, new SimpleUserDetails(principal.getSessionID(),
	                    principal.getGuid(), null, null, principal.getName(), null, null));
	        }
    	}
    }
    
    private String[] getArgs() {
    	return getArgs(null, null);
    }
    
    private String[] getArgs(String arg1) {
    	return getArgs(arg1, null);
    }
    
    /**
     * Fixed seven-slot order: name, disabled flag, groups to add, groups to remove, non-empty
     * flag, then two optional message parts; the password is never included.
     */
    private String[] getArgs(String arg1, String arg2) {
    	return new String[] {
	    	userName,
	        Boolean.toString(userPasswordDisabled),
	        userGroups,
	        removeUserGroups,
	        Boolean.toString(groupNotEmpty),
	        arg1,
	        arg2
        };
    }
}
