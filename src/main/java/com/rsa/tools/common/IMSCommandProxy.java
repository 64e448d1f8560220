package com.rsa.tools.common;

import com.rsa.admin.GetPrincipalAdminRolesCommand;
import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.authn.AuthenticationCommandException;
import com.rsa.command.Command;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.CommandTargetPolicy;
import com.rsa.command.Connection;
import com.rsa.command.ConnectionFactory;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * Provides access to the IMS command and authentication functionality.
 */
public class IMSCommandProxy {
    /**
     * Initial context factory placed into the JNDI properties when connecting with explicit
     * credentials.
     */
    private static final String WLS_CONTEXT_FACTORY = "weblogic.jndi.WLInitialContextFactory";   

    // Location of the JNDI properties file.
    public static final String PROPERTIES_FILENAME = "jndi.properties";

    // Connection object to use to log in and execute commands
    private Connection connection;

    // For non-RSAPrincipal based stuff
    private final Map<String, String> userToguid = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Constructor for the IMSCommandProxy. Creates a new connection for the proxy.
     * @param commandTarget the target of the command, used to generate the right kind of connection.
     */
    public IMSCommandProxy(final CommandTarget commandTarget) {
        this.connection = ConnectionFactory.getConnection(commandTarget);
        // Each constructor also sets the process-wide default command target to this connection's
        // target, so the last proxy built wins.
        CommandTargetPolicy.setDefaultCommandTarget(this.connection.getTarget());
    }

    /**
     * Constructor for the IMSCommandProxy. Creates a new connection for the proxy from default.
     * @throws NamingException if an instance of RuntimeException is thrown during connection
     * creation, it is wrapped in a NamingException.
     */
    public IMSCommandProxy() throws NamingException {
        try {
            this.connection = ConnectionFactory.getConnection();
        } catch (RuntimeException e) {
            // Runtime failures from the connection factory are rethrown as a checked
            // NamingException carrying the original as root cause.
            NamingException ex = new NamingException("Failed to get connection");
            ex.setRootCause(e);
            throw(ex);
        }
        CommandTargetPolicy.setDefaultCommandTarget(this.connection.getTarget());
    }

    /**
     * Constructor for the IMSCommandProxy. Creates a new connection for the proxy.
     * @param cmdClientUserName User to connect with.
     * @param cmdClientUserPassword Password of the user connecting.
     * @param serverUrl The IMS server to wich the proxy will connect
     * @throws NamingException if an instance of RuntimeException is thrown during connection
     * creation, it is wrapped in a NamingException.
     */
    public IMSCommandProxy(final String cmdClientUserName,
                           final String cmdClientUserPassword,
                           final String serverUrl) throws NamingException {
        Properties props = new Properties();
        // The JNDI properties carry the user, password, server URL and context factory used to
        // open the connection.
        props.put(Context.SECURITY_PRINCIPAL, cmdClientUserName);
        props.put(Context.SECURITY_CREDENTIALS, cmdClientUserPassword);
        props.put(Context.PROVIDER_URL, serverUrl);
        props.put(Context.INITIAL_CONTEXT_FACTORY, WLS_CONTEXT_FACTORY);

        try {
            connection = ConnectionFactory.getConnection(props);
        }
        catch (RuntimeException e) {
            NamingException ex = new NamingException("Failed to get connection");
            ex.setRootCause(e);
            throw(ex);
        }
        CommandTargetPolicy.setDefaultCommandTarget(connection.getTarget());
    }

    /**
     * This method is used to execute a command on the server using the specified connection.
     * @param username the username of the caller executing the command; not used.
     * @param userGuid the guid of the caller executing the command.
     * @param command the Command object to execute
     * @throws SystemException if anything goes wrong during execution.
     * @throws CommandException if anything goes wrong during execution.
     */
    public void executeCommand(String username, String userGuid, Command command)
    throws SystemException, CommandException {
        // The username is ignored; only the guid goes to the server. The command must be a
        // TargetableCommand or a ClassCastException follows.
        this.connection.executeCommand(userGuid, (TargetableCommand)command);
    }

    /**
     * This method is used to execute a command on the server using the specified connection.
     * @param principal the principal of the caller executing the command.
     * @param command the Command object to execute
     * @throws SystemException if anything goes wrong during execution.
     * @throws CommandException if anything goes wrong during execution.
     */
    public void executeCommand(RSAPrincipal principal, Command command)
    throws SystemException, CommandException {
    	String guid = null;
    	// A null principal, or one without a guid, runs the command with a null caller guid.
    	if (principal!=null && principal.getGuid() != null) guid = principal.getGuid().getTypedGuid();
        this.connection.executeCommand(guid, (TargetableCommand)command);
    }

    /**
     * This method is used to execute a command on the server using the specified connection.
     * @param subject Subject of the caller executing the command.
     * @param command the Command object to execute
     * @throws SystemException if anything goes wrong during execution.
     * @throws CommandException if anything goes wrong during execution.
     */
    public void executeCommand(Subject subject, Command command)
    throws SystemException, CommandException {
        // The caller principal taken from the subject must be an RSAPrincipal, or the cast fails.
        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCallerPrincipal(subject);
        this.executeCommand(principal, command);
    }

    /**
     * This method is used to authenticate with the server
     * @param username the username to authenticate with
     * @param password the password to authenticate with.
     * @return the guid of the authenticated user
     * @throws CommandException if anything goes wrong during authentication.
     */
    public String login(String username, String password)
        throws CommandException, AuthenticationException {
        String guid;
        try {
            guid = this.connection.login(username, password);
            // Remembers the guid per username so logout(String) can end the session later; a
            // second login for the same name replaces the stored guid.
            userToguid.put(username, guid);
            return guid;
        } catch(AuthenticationCommandException e) {
            throw new AuthenticationException(e.getLocalizedMessage());
        }
    }

    /**
     * This method is used to authenticate with the server and create a RSAPrincipal
     * @param username the username to authenticate with
     * @param password the password to authenticate with.
     * @return the RSAPrincipal object
     * @throws CommandException if anything goes wrong during authentication.
     */    
    public RSAPrincipal getPrincipal(String username, String password)
        throws CommandException, AuthenticationException {
            String guid;
             try {
            // This login is not recorded in the username map, so logout(String) cannot end it; use
            // logout(RSAPrincipal).
            guid = this.connection.login(username, password);
            RSAPrincipal principal = new RSAPrincipal(username,
                    GUID.parse(guid), connection.getSessionId(guid), InetAddress.getLocalHost());
            return principal;
        } catch(AuthenticationCommandException e) {
            throw new AuthenticationException(e.getLocalizedMessage());
        } catch (GUID.UnknownGUIDTypeException exception) {
                throw new SystemException("Unexpected exception", exception);
        }catch (UnknownHostException exception) {
             throw new SystemException("Unexpected exception", exception);
        }
    }    
    
    /**
     * This method is used for log out from the system
     * @param username the username to log out with
     * @throws CommandException if anything goes wrong during log out.
     */
    public void logout(String username) throws CommandException {
        // Removing first means a repeated logout for the same name does nothing, and names never
        // logged in through login are ignored.
        String guid = userToguid.remove(username);
        if (guid != null) {
            this.connection.logout(guid);
        }
    }

    /**
     * This method is used for log out from the system
     * @param principal to log out with
     * @throws CommandException if anything goes wrong during log out.
     */
    public void logout(RSAPrincipal principal) throws CommandException {
        // Throws NullPointerException if the principal or its guid is null.
        this.connection.logout(principal.getGuid().getTypedGuid());
    }

    /**
     * Returns the connection.
     *
     * @return com.rsa.command.Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Check if the principal is Super Admin.
     *
     * @param principalId guid of the principal
     *
     * @throws CLUException
     */
    public void isSuperAdmin(String principalId) throws CLUException {
        this.checkSuperAdmin(principalId, null);
    }

    /**
     * Check if the principal is Super Admin.
     *
     * @param principalId guid of the principal
     * @param principal   IMS principal
     *
     * @throws CLUException
     */
    public void isSuperAdmin(String principalId, RSAPrincipal principal) throws CLUException {
        this.checkSuperAdmin(principalId, principal);
    }

    /**
     * Returns normally only when some admin role of the principal is a super admin role;
     * otherwise, or when the lookup fails, throws CLUException.
     */
    private void checkSuperAdmin(String principalId, RSAPrincipal principal) throws CLUException {
        /* Check if this is super admin */
        GetPrincipalAdminRolesCommand cmd = new GetPrincipalAdminRolesCommand();
        cmd.setGuid(principalId);
        try {
            if (null == principal) {
                // Without a principal, the checked guid is also used as the caller guid.
                this.executeCommand(principalId, principalId, cmd);
            } else {
                this.executeCommand(principal, cmd);
            }
        } catch (Exception e) {
            throw new CLUException("GetPrinciplaAdminRoles command failed", e);
        }
        AdminRoleDTO[] roles = cmd.getAdminRoles();
        // No roles, an empty array, leads to the rejection below.
        for (AdminRoleDTO element : roles) {
            if (element.isSuperAdminRole()) {
                // It is fine, return
                return;
            }
        }
        throw new CLUException("Only Super administrator can run this utility");
    }
}
